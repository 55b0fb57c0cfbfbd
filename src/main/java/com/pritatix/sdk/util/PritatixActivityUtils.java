/*
 * Holds process-wide static references for the SDK: the host Activity set by init and used by
 * showInfo for long toasts, a separate SDK Activity, the screen orientation value, a callback, the
 * last page name, and dialogs in public fields. Each getter returns null, or 0 for the
 * orientation, until its setter or init has run.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.action.Customdialog;
import com.pritatix.sdk.channel.pritatix.view.CustomDialog;

/**
 * 对项目上下文对象的管理的工具类
 * 
 * 
 */
public class PritatixActivityUtils {

	//当前页面名称
	private static String lastPage;
	
	private static Activity activity;
	/**
	 * 设备横竖屏方向
	 */
	private static int screenOrientation = 0;

	private static Activity sdkActivity;

	public static ProgressDialog mAutoLoginWaitingDlg;

	public static CustomDialog dialogPortait;//竖屏对话框

	public static Customdialog homeDialog;


	private static IPritaTixCallback callback;

	public static void init(Activity acty) {
		activity = acty;
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Needs init first, since the toast uses the stored Activity as its context.
	 */
	public static void showInfo(String info) {
		Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
	}

	public static int getScreenOrientation() {
		return screenOrientation;
	}

	public static void setScreenOrientation(int screenOrientation) {
		PritatixActivityUtils.screenOrientation = screenOrientation;
	}

	public static Activity getSdkActivity() {
		return sdkActivity;
	}

	public static void setSdkActivity(Activity sdkActivity) {
		PritatixActivityUtils.sdkActivity = sdkActivity;
	}
	
	public static void setCallback(IPritaTixCallback c){
		callback = c;
	}
	
	public static IPritaTixCallback getCallback(){
		return callback;
	}

	public static String getLastPage() {
		return lastPage;
	}
	
	
	public static void setLastPage(String s){
		lastPage = s;
	}
}
