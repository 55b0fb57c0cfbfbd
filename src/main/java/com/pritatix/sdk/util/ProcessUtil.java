/*
 * Checks whether a package is installed by listing every installed package through PackageManager
 * and searching their names. isAlipay applies this to a fixed package name and, if that package is
 * missing, opens a download address with an ACTION_VIEW intent.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ProcessUtil {
	public static String alipay_url = "https://tfs.alipayobjects.com/L1/71/100/and/alipay_wap_main.apk";

	/**
	 * 判断是否安装支付宝,未安装时打开下载地址
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static boolean isAlipay(Context context) {
		String packageName = "com.eg.android.AlipayGphone";
		// 判断是否安装支付宝
		boolean isAlipay = isAvilible(context, packageName);
		// The result still reports not installed after the download page has been opened.
		if (!isAlipay) {
			Uri uri = Uri.parse(alipay_url);
			Intent openServiceIntent = new Intent(
					"android.intent.action.VIEW", uri);
			context.startActivity(openServiceIntent);
		}
		return isAlipay;
	}
	
	/**
	 * 判断apk是否安装
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            要判断的apk的包名
	 * @return
	 */
	public static boolean isAvilible(Context context, String packageName) {

		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

		// 用于存储所有已安装程序的包名
		List<String> packageNames = new ArrayList<String>();
		if (pinfo != null) {
			// Names are copied into a list so contains does an exact, case-sensitive match; a null
			// package list gives false.
			for (int i = 0; i < pinfo.size(); i++) {
				String packName = pinfo.get(i).packageName;
				packageNames.add(packName);
			}
		}
		// 判断packageNames中是否有目标程序的包名，有true，没有false
		return packageNames.contains(packageName);
	}
}
