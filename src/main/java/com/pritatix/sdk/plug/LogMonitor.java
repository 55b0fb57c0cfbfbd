/*
 * Sends a one-time activation report for the game and channel read from the properties, when the
 * plug is initialised. A flag in the "activate_report_file" preferences gates it: 0 means not yet
 * sent, 1 is written before sending, and 2 is written once the server accepts the report or the
 * retries run out. activateLog builds the request map through getSDKParams, adds the media and
 * client version, serialises it with Gson and hands it to doReport. doReport posts on a shared
 * thread pool and calls itself again on failure, counting down the static TIMES_PUSH budget.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * <p>
 * 激活
 * </p>
 *
 */

public class LogMonitor extends PlugBase {

	/**
	 * Both fields are assigned in init before doActivate reads them, so a direct call to
	 * doActivate before init sends null game and channel values.
	 */
	private String mChannelNo;
	private String mGame;

	/**
	 * Path appended to the log-monitor base URL that SdkConfigManager supplies.
	 */
	public static final String LOG_MONITOR_ACTIVATE = "/api/mg_log!addMgActivateLog.action";

	/**
	 * Retry budget shared by every instance and every report, because it is static. activateLog
	 * resets it to 3, and the HTTP callbacks decrement it.
	 */
	private static int TIMES_PUSH = 3;

	@Override
	public void init(Context context) {
		super.init(context);

		mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
		mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
		// Must stay after the two property reads above, since activateLog takes mGame and
		// mChannelNo as its arguments.
		doActivate(context);
	}

	public void doActivate(Context context) {
		// 看看是否上报过激活
		Integer activate_reported_type = (Integer) SharedPreferencesUtil.get(context,
				"activate_report_file", "activate_reported_type", 0);
		// A missing key reads as the default 0, so only a fresh install reaches the report. Any
		// stored 1 or 2 skips it, so once the flag is written no later init sends again.
		if (activate_reported_type == 0) {
			// 此处先做激活状态标记
			SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 1);
			// Returns as soon as the task is queued, because the post runs on the executor.
			activateLog(context, mGame, mChannelNo);
			// The cast needs the init context to be an Activity, or a ClassCastException is thrown
			// here.
			ShushuLogHelper.getInstance().activateReport((Activity) context);
		}
	}

	public void activateLog(Context context, String gameCode, String channelNo) {
		// Restores the full budget, so each activation gets up to four attempts no matter how
		// earlier reports ended.
		TIMES_PUSH = 3;
		// gameCode is passed twice: the first copy is the string that gets signed, and the second
		// is stored as the gameCode field.
		Map params = getSDKParams(context, gameCode, gameCode, channelNo);
		// getSDKParams returns null when any step of building the map throws; nothing is posted
		// then, and the flag stays at 1.
		if (params == null) {
			return;
		}
		// 自定义媒体
		String media = PropertiesUtil.getPropertiesValue("media");
		// An unset or empty "media" property falls back to the "channelType" property.
		params.put("media",
				(media == null || "".equals(media)) ? PropertiesUtil.getPropertiesValue("channelType")
						: media);
		// 添加版本号
		params.put("clientVer", ApkUtil.getVersionName(context));
		Gson gson = new Gson();
		// The "extend" entry is already a JSON string, so it appears as a quoted string inside
		// this JSON and not as a nested object.
		String sp = gson.toJson(params);
		doReport(context, SdkConfigManager.getInstanse().getLogmonitorUrl() + LOG_MONITOR_ACTIVATE, sp, gameCode);

	}

	/**
	 * Created on the first report. With zero core threads, no upper limit and a SynchronousQueue,
	 * each submitted task gets its own thread, and idle threads end after 60 seconds.
	 */
	private static ThreadPoolExecutor mExecutor;

	/**
	 * Posts the report and retries on failure. A failure is a blank reply, the network-busy text,
	 * or a status other than "success". With a budget of 3 the check passes at 3, 2, 1 and 0, so
	 * there are up to four attempts in total. A reply that cannot be read is retried the same
	 * way.
	 */
	private static void doReport(final Context context, final String url, final String params, final String gameCode) {
		if (mExecutor == null) {
			mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String post_url = url;
				// The whole JSON travels as the value of a single "params" form field.
				String post_params = "params=" + params;
				HttpUtils.asyncPost(post_url, post_params, new Callable<String>() {

					@Override
					public void call(String result) {
						// Failure from the network layer: an empty reply or the network-busy text
						// counts as a failed attempt before any JSON parsing.
						if (PreCheck.isAnyBlank(result) || result.contains("您当前网络不佳，请稍后再试")) {
							// Post-decrement compares the old value. Starting from 3, the checks
							// see 3, 2 and 1 and retry, then see 0 and stop, leaving TIMES_PUSH at
							// -1.
							if (TIMES_PUSH-- < 1) {
								// 触发三次，三次之内都不成功，则不上报了
								BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail network abnormal !  ");
								// Writing 2 on giving up means doActivate will not try again on
								// any later launch.
								SharedPreferencesUtil.put(context, "activate_report_file",
										"activate_reported_type", 2);
								return;
							}
							// Retrying re-enters doReport, which submits a fresh task that posts
							// the same body again.
							doReport(context, url, params, gameCode);
							return;
						}

						try {
							JSONObject jsonObject = new JSONObject(result);
							// getString throws when "status" is absent, so such a reply lands in
							// the catch and uses up a retry.
							String status = jsonObject.getString("status");
							if ("success".equals(status)) {
								BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report success");
								SharedPreferencesUtil.put(context, "activate_report_file",
										"activate_reported_type", 2);
							} else {
								if (TIMES_PUSH-- < 1) {
									// 触发三次，三次之内都不成功，则不上报了
									BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail " + jsonObject.getString("message"));
									SharedPreferencesUtil.put(context, "activate_report_file",
											"activate_reported_type", 2);
									return;
								}
								doReport(context, url, params, gameCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The same shared budget covers unparseable replies, so the three
							// failure kinds together allow at most three retries.
							if (TIMES_PUSH-- < 1) {
								SharedPreferencesUtil.put(context, "activate_report_file",
										"activate_reported_type", 2);
								return;
							}
							doReport(context, url, params, gameCode);
						}
					}
				});
			}
		});
	}

	/**
	 * The first argument is only used in the MD5 signature, as params + SdkConstant.G_2 + date; it
	 * is not stored in the map. Any exception while reading device data or encrypting makes the
	 * whole method return null.
	 */
	private static Map getSDKParams(Context context, String params, String gameCode, String channelType) {
		try {
			Map tmpParams = new HashMap();
			String date = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
			// The signature covers the same formatted date sent as "createDate", so both come from
			// one timestamp.
			String sign = MD5Util.getMD5(params + SdkConstant.G_2 + date);

			// gameType is fixed at 1.
			tmpParams.put("gameType", 1);
			tmpParams.put("gameCode", gameCode);

			tmpParams.put("sign", sign);
			tmpParams.put("createDate", date);
			tmpParams.put("channel", channelType);
			// The OS version, device model, IMEI and MAC are passed through AesUtil.aesEncrypt.
			// The plug list, SDK version, package, ABI and brand go out as plain text.
			tmpParams.put("osVer",
					AesUtil.aesEncrypt(PhoneUtil.getOsVersion()));
			tmpParams.put("terminInfo",
					AesUtil.aesEncrypt(PhoneUtil.getDeviceMODEL()));

			String tmpimei = "";
			String tmpmac = "";
			// For the game code "wd", the IMEI and MAC come from other PhoneUtil getters than for
			// every other game.
			if ("wd".equals(gameCode)) {
				tmpimei = PhoneUtil.getWdImei(context);
				tmpmac = PhoneUtil.getLocalMacAddressFromWifiInfo(context);
			} else {
				tmpimei = PhoneUtil.getImei(context);
				tmpmac = PhoneUtil.getMac(context);
			}

			tmpParams.put("imei", AesUtil.aesEncrypt(tmpimei));
			tmpParams.put("mac", AesUtil.aesEncrypt(tmpmac));

			Map extend = new HashMap();
			StringBuffer plugSB = new StringBuffer();

			// Only plugs listed in SdkConstant.MONITOR_PLUGS are reported, each as name_value
			// followed by a full-width comma. With no matching plug, the "plug" key is left out.
			String[] plugs = PropertiesUtil.getPlugs();
			if (plugs != null) {
				for (String plug : plugs) {
					if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(plug)) {
						plugSB.append(plug + "_" + PropertiesUtil.getPropertiesValue(plug) + "，");
					}
				}
				String all = plugSB.toString();
				if (!TextUtils.isEmpty(all)) {
					// Drops the one-character trailing separator. For example, entries a_1 and b_2
					// build "a_1，b_2，", and this turns it into "a_1，b_2".
					extend.put("plug", all.substring(0, all.length() - 1));
				}
			}

			extend.put("oaid", AesUtil.aesEncrypt(SdkConfigManager.getInstanse().getOaid()));
			extend.put("encode", "1");
			extend.put("androidId", AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context)));
			extend.put("sdkVer", PropertiesUtil.getPropertiesValue("sdkVersionName"));
			extend.put("package_name", context.getPackageName());
			extend.put("cpu_abi", PhoneUtil.getCPUABI());
			extend.put("brand", PhoneUtil.getDeviceBrand());
			// extend is serialised here on its own, so the outer map holds it as a string value.
			tmpParams.put("extend", JsonUtil.getInstance().toJson(extend));

			return tmpParams;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
