/*
 * Runs the SDK's account and payment network calls: checking a stored login, registering, checking
 * whether a username is free, and polling a WeChat payment result. Each call fills a UserBean or
 * WechatPayBean with the game, the channel and a URL built from the SDK config, posts it through
 * HttpUtil, and copies fields from the reply back onto the same bean. loadData reads the saved
 * JSON record of the last user from the app's files directory. getFastRegisterUsername and
 * checkLogin use that record's "username" to mark one-click accounts. queryWechatPayResult does
 * its work on its own thread and hands the outcome back on the UI thread.
 */
package com.pritatix.sdk.channel.pritatix.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.bean.WechatPayBean;
import com.pritatix.sdk.channel.pritatix.pay.wechat.PritatixWechatService;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.DESPlus;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PritatixActivityUtils;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class LTHttpUtil {

	/**
	 * 检测用户是否已经登录
	 * 
	 * @param activity
	 * @param user
	 * @return
	 */
	public static UserBean checkLogin(Activity activity, UserBean user) {
		// If the local DB does not report this user as logged in, null is returned at once and no
		// request is sent.
		if (!DbUtils.defaultDB().isUserLogin(activity, user)) {
			return null;
		}
		UserBean userBeanBack;
		user.setGame(PritatixService.getGame());
		user.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl() + ConstantUtil.PRITATIX_CHECKLOGIN);
		user.setNeedActivate(SdkConfigUtil.getSdkConfig().getNeedActivate());
		// The cookie sent is the session id encrypted with mobileKey; a successful reply replaces
		// it with the server's cookie.
		user.setCookie(CookieUtil.encryptMobileCookie(user.getSid(), ConstantUtil.mobileKey));

		String fastRegisterUsername = getFastRegisterUsername();
		// Marks the user as a one-click account before the request when the saved record names the
		// same user.
		if (!TextUtils.isEmpty(fastRegisterUsername) && fastRegisterUsername.equals(user.getUsername())) {
			user.setIsFast("1");
		}
		user.setChannelNo(PropertiesUtil.getPropertiesValue("channelType"));
		BaseBean baseBean = HttpUtil.post(user, ConstantUtil.TIMEOUT_LOGIN);
		// A null reply becomes an "error" bean, so the status check below fails and the method
		// returns null; the message and type set here are not read on that path.
		if (baseBean == null) {
			baseBean = new BaseBean();
			baseBean.setStatus("error");
			baseBean.setMessage("\u6570\u636e\u89e3\u6790\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
			baseBean.setType("-10");
		}
		if ("success".equals(baseBean.getStatus())) {
			String result = baseBean.getMessage();
			// On success the reply's message field holds JSON that maps onto HttpReturnBean.
			HttpReturnBean bean = new Gson().fromJson(result, HttpReturnBean.class);
			if (bean == null) {
				return null;
			}
			// The username sent is kept before the server's name overwrites it, so the check
			// against the saved record uses the name the caller gave.
			String oldUsername = user.getUsername();
			user.setCookie(bean.getCookie());
			user.setUsername(bean.getUsername());
			user.setIsFast(bean.getIsFast());
			user.setWarnEndDate(bean.getWarnEndDate());
			user.setAdult(bean.getAdult());
			user.setRealNameAuth(bean.getRealNameAuth());
			// Errors reading the saved record are only printed, so a successful login still
			// completes, keeping the server's isFast value.
			try {
				String savedUser = LTHttpUtil.loadData();
				if (savedUser != null && !"".equals(savedUser)) {
					JSONObject msgObj = new JSONObject(savedUser);
					String newUsername = msgObj.optString("username");
					// A match sets isFast to "1" even when the server's reply says otherwise.
					if (oldUsername.equals(newUsername)) {
						user.setIsFast("1");
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The account status comes from the reply's type, not its status.
			user.setStatus(baseBean.getType());
			userBeanBack = user;
			// Stores the updated user as the current login in the local DB.
			DbUtils.defaultDB().newUserLogin(activity, userBeanBack);
		} else {
			userBeanBack = null;
		}

		return userBeanBack;
	}

	/**
	 * 获取一键注册的用户名
	 * 
	 * @return
	 */
	public static String getFastRegisterUsername() {
		try {
			// Returns the record's "username", which is empty when the key is missing. It returns
			// null when there is no record, the file is empty, or reading or parsing fails.
			String savedUser = loadData();
			if (savedUser != null && !"".equals(savedUser)) {
				JSONObject msgObj = new JSONObject(savedUser);
				String username = msgObj.optString("username");
				return username;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取本地保存的上一次登录的用户数据
	 * 
	 * @throws IOException
	 */
	public static String loadData() throws IOException {
		BufferedReader br = null;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			// The file is read from filesDir/PRITATIX_FILE_PATH/PRITATIX_FILE_NAME under the
			// current activity's files directory.
			String BASE_PATH = PritatixActivityUtils.getActivity().getFilesDir().getPath();
			File file = new File(BASE_PATH, "/" + ConstantUtil.PRITATIX_FILE_PATH);
			// Creates the directory if it is missing, even though this method only reads from it.
			if (!file.exists())
				file.mkdirs();
			File file2 = new File(BASE_PATH, "/" + ConstantUtil.PRITATIX_FILE_PATH + "/"
					+ ConstantUtil.PRITATIX_FILE_NAME);
			if (!file2.exists())
				return null;
			FileInputStream is = new FileInputStream(file2);
			br = new BufferedReader(new InputStreamReader(is));
			String line = new String();
			// readLine drops line breaks, so a record spread over several lines is joined into one
			// string before the caller parses it.
			while ((line = br.readLine()) != null) {
				stringBuilder.append(line);
			}
			// An empty file is treated the same as a missing one and returns null.
			if ("".equals(stringBuilder.toString()))
				return null;
			else
				return stringBuilder.toString();
		} catch (FileNotFoundException e) {
			// Only FileNotFoundException shows a toast and returns null. Other IOExceptions reach
			// the caller after the finally block closes the reader.
			Toast.makeText(PritatixActivityUtils.getActivity(),
					"SDK loadData\u53d1\u751f\u5f02\u5e38\uff01\u52a0\u8f7d\u672c\u6b21\u7528\u6237\u6570\u636e\u5931\u8d25",
					Toast.LENGTH_SHORT).show();
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return null;
	}

	/**
	 * 查询微信支付结果
	 */
	public static void queryWechatPayResult(final Activity activity, final String pritatixNo,
			final IPritaTixCallback callback, final WebView webView) {
		// Runs on a worker thread, so the sleeps and requests never block the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Waits 3 s before querying. If that query fails, it waits 3 s more and tries once
				// again, so a failing case takes about 6 s plus two timeouts.
				SystemClock.sleep(3000);
				WechatPayBean wechatPayBean = new WechatPayBean();
				wechatPayBean.setUrl(SdkConfigUtil.getSdkConfig().getPayUrl() + ConstantUtil.QUERY_WECHAT_PAY_RESULT);
				wechatPayBean.setChannelNo(PropertiesUtil.getPropertiesValue("channelType"));
				wechatPayBean.setPritatixNo(pritatixNo);
				HttpReturnBean result = HttpUtil.httpPostV2(wechatPayBean, ConstantUtil.TIMEOUT_DEFAULT);
				if (result == null || result.getStatus() == null || !"success".equals(result.getStatus())) {
					SystemClock.sleep(3000);
					result = HttpUtil.httpPostV2(wechatPayBean, ConstantUtil.TIMEOUT_DEFAULT);
				}
				// Success means a non-null reply whose status is exactly "success"; any other
				// reply counts as failure.
				final boolean payResultInfo = result != null && result.getStatus() != null
						&& "success".equals(result.getStatus());

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (payResultInfo) {// 获取充值结果
							// payResultInfo is always true on this branch.
							PritatixWechatService.defaultService().payResultCallBack(payResultInfo, callback, webView);
						} else {
							Toast.makeText(activity, "\u652f\u4ed8\u7ed3\u679c\u67e5\u8be2\u5931\u8d25",
									Toast.LENGTH_SHORT).show();
							// 失败
							PayBackBean payBacdkBean = new PayBackBean();
							// On failure, the callback gets a fail bean with the channel type and
							// a message, and then the activity is closed.
							payBacdkBean.setResultCode(BaseConstantUtil.STATUS_FAIL);
							payBacdkBean.setStatus(BaseConstantUtil.STATUS_FAIL);
							payBacdkBean.setResultMsg("\u652f\u4ed8\u7ed3\u679c\u67e5\u8be2\u5931\u8d25");
							payBacdkBean.setChannelType(PritatixService.getChannelType());
							String backStr = payBacdkBean.objToStr();
							CallBackUtil.defaultService().payCallBack(backStr, callback);
							activity.finish();
						}
					}
				});
				// Called from the worker thread right after the UI work is posted, so the tip may
				// close before the callback runs.
				ProgressUtil.dismissPayTip();
			}
		}).start();
	}

	public static UserBean registerPritatix(Activity activity, UserBean user) {
		user.setGame(PritatixService.getGame());
		DESPlus des;
		String userpwd;
		try {
			// The password sent is the username encrypted with DES under mobileKey. If encryption
			// fails, the method returns null without sending a request.
			des = new DESPlus(ConstantUtil.mobileKey);
			userpwd = des.encrypt(user.getUsername());
		} catch (Exception e) {
			return null;
		}
		user.setUserpwd(userpwd);
		// The session id is set to the username, so the check below adds the sid to the key
		// whenever the username is not empty.
		user.setSid(user.getUsername());
		user.setImei(((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		user.setMedia(GlobalParams.getMedia());
		user.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl() + ConstantUtil.PRITATIX_REGISTER);

		// The signed string joins the fields with "|", for example "name|encPwd|imei|game|name",
		// and is then encrypted into the request key.
		String keyStr = user.getUsername() + "|" + user.getUserpwd() + "|" + user.getImei() + "|"
				+ user.getGame();
		if (user.getSid() != null && !"".equals(user.getSid())) {
			keyStr = keyStr + "|" + user.getSid();
		}
		String mobileKey = CookieUtil.encryptMsg(keyStr, ConstantUtil.mobileKey);
		user.setKey(mobileKey);
		HttpReturnBean result = HttpUtil.httpPostByJsonBack(user);

		// There are three outcomes. A null reply returns null. Status "-100" returns the user with
		// the server's message and the password still encrypted. Any other status resets the
		// password to the plain username, and only HTTP_RESULT_SUC then returns the user with the
		// server's sid.
		if (result == null) {
			return null;
		} else if ("-100".equals(result.getStatus())) {
			user.setMessage(result.getMessage());
		} else {
			user.setUserpwd(user.getUsername());
			if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus())) {
				user.setSid(result.getSid());
			} else {
				return null;
			}
		}

		return user;
	}

	// 验证用户名是否可用
	public static UserBean verifyPritatixUserName(UserBean user) {
		// The OS code is fixed at "1".
		user.setGame(PritatixService.getGame());
		user.setOs("1");
		user.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_ACCOUNT_VERIFY);
		HttpReturnBean result = HttpUtil.httpPostByJsonBack(user);
		// A null reply shows a long toast and returns null.
		if (result == null) {
			Toast.makeText(PritatixActivityUtils.getActivity(),
					"\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002", Toast.LENGTH_LONG).show();
			return null;
		} else if ("-100".equals(result.getStatus())) {
			user.setMessage(result.getMessage());
		} else {
			// Only status "1" counts as available; it copies the sid and isFast. Any other status
			// returns null.
			if (result != null && "1".equals(result.getStatus())) {
				user.setSid(result.getSid());
				user.setIsFast(result.getIsFast());
				return user;
			} else {
				return null;
			}
		}
		return user;
	}

}
