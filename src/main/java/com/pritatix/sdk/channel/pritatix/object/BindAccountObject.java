/*
 * Lets a WebView page bind an existing account to the current user in two steps and change a bound
 * phone by calling this object from JavaScript. bindPritatixAccount encrypts the password and
 * posts a can-bind check. On success it stores the returned bind username and phone and the plain
 * password in instance fields, then loads the step-2 page with this same object attached.
 * bindPritatixAccountStep2 and upgradePhone post the final request and, on success, close the
 * activity and save the login locally. Each request rebuilds the cookie from the sid, and the
 * code-request methods share one static timestamp that throttles repeated clicks.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.channel.pritatix.util.DbUtils;
import com.pritatix.sdk.channel.pritatix.util.GlobalParams;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DESPlus;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.util.Date;

@SuppressLint("JavascriptInterface")
public class BindAccountObject extends BaseObject {

	// 绑定的用户名
	private String bindUsername = "";
	// 绑定的手机
	private String bindPhone = "";

	/**
	 * Static and shared by getBindPhoneCode and getAccountPhoneCode, so the throttle window spans
	 * both methods and every instance of this class; zero means no code has been requested yet.
	 */
	private static long LAST_REQUEST_DATE = 0;
	/**
	 * Plain-text password kept by bindPritatixAccount or upgradePhone, saved as the user password
	 * once the server confirms the bind.
	 */
	private String pwd = "";

	public BindAccountObject(Activity activity, WebView webView,
			UserBean userBean, IPritaTixCallback callback) {
		super(activity, webView, userBean, callback);
	}

	/**
	 * 绑定雷霆账号
	 */
	@JavascriptInterface
	public String bindPritatixAccount(String username, String pwd) {
		// The same key encrypts the password here and the sid cookie below.
		String key = ConstantUtil.mobileKey;

		String desPwd;
		try {
			desPwd = new DESPlus(key).encrypt(pwd);
		} catch (Exception e) {
			Toast.makeText(activity, "加密失败", Toast.LENGTH_LONG).show();
			return "";
		}

		final String sid = this.userBean.getSid();
		String cookie = CookieUtil.encryptMobileCookie(sid,
				ConstantUtil.mobileKey);
		// Replaces the inherited bean with a fresh one that carries only the sid, so fields set by
		// earlier calls are not posted; step 2 and the other methods keep using this new bean.
		userBean = new UserBean();
		userBean.setSid(sid);
		userBean.setCookie(cookie);

		userBean.setUsername(username);
		userBean.setPwd(desPwd);
		userBean.setGame(PritatixService.getGame());
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()
				+ ConstantUtil.PRITATIX_ACCOUNT_CAN_BIND);
		// A null result is treated as a network failure and produces a message instead of an
		// exception.
		HttpReturnBean httpReturnBean = HttpUtil.httpPostByJsonBack(userBean);
		String error = "";
		if (httpReturnBean == null) {
			error = "网络异常，请稍后再试。";
		} else {
			if (BaseConstantUtil.HTTP_RESULT_SUC.equals(httpReturnBean.getStatus())) {
				// These values feed the phone check in step 2 and the getters the step-2 page
				// reads.
				this.bindUsername = httpReturnBean.getBindUsername();
				this.bindPhone = httpReturnBean.getBindPhone();
				this.pwd = pwd;
				// JavaScript bridge methods do not run on the UI thread, so the page change is
				// posted to it, as WebView calls require.
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()
								+ ConstantUtil.PAGE_URL_BIND_ACCOUNT_2);
						// Attaches this same instance to the step-2 page, so it sees the bind
						// username, phone and password stored above.
						view.addJavascriptInterface(BindAccountObject.this,
								ConstantUtil.JS_OBJECT);
					}
				};
				activity.runOnUiThread(runnable);
			} else {
				error = httpReturnBean.getMessage();
			}
		}
		return error;
	}

	@JavascriptInterface
	public String register() {
		// Marks the flow as a bind and clears the global sid before starting registration with the
		// same callback, then closes this screen.
		GlobalParams.setIsbind("true");
		GlobalParams.setSid("");
		PritatixSDK.getInstance().register(callback);
		activity.finish();
		return "";
	}

	@JavascriptInterface
	public String bindPritatixAccountStep2(String phone, String activeKey) {
		// Only the phone returned by the can-bind check is accepted; before step 1 succeeds
		// bindPhone is empty, so any non-empty phone is rejected.
		if (!this.bindPhone.equals(phone)) {
			return "与绑定手机号不一致";
		}
		String cookie = CookieUtil.encryptMobileCookie(this.userBean.getSid(),
				ConstantUtil.mobileKey);
		userBean.setCookie(cookie);
		userBean.setPhone(phone);
		// The username comes from the step-1 server result, not from what the user typed.
		userBean.setUsername(this.bindUsername);
		userBean.setPhoneActiveKey(activeKey);
		userBean.setSid(userBean.getSid());
		userBean.setGame(PritatixService.getGame());
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_ACCOUNT_BIND);

		HttpReturnBean httpReturnBean = HttpUtil.httpPostByJsonBack(this.userBean);
		String res = "";
		if (httpReturnBean == null) {
			res = "网络异常，请稍后再试。";
		} else {
			if (BaseConstantUtil.HTTP_RESULT_SUC.equals(httpReturnBean.getStatus())) {
				// On success res stays empty; the stored plain password and fast-login flag "2"
				// are added before the bean is saved as a new login.
				Toast.makeText(activity, "绑定成功", Toast.LENGTH_LONG).show();
				activity.finish();
				userBean.setUserpwd(pwd);
				userBean.setIsFast("2");
				DbUtils.defaultDB().newUserLogin(activity, userBean);
			} else {
				res = httpReturnBean.getMessage();
			}
		}
		return res;
	}

	@JavascriptInterface
	public String getBindUsername() {
		return this.bindUsername;
	}

	/**
	 * 获取绑定的手机
	 */
	@JavascriptInterface
	public String getBindPhone() {
		return this.bindPhone;
	}

	/**
	 * 获取用户信息
	 */
	@Override
	@JavascriptInterface
	public UserBean getUserBean() {
		// Delegates to the base class; the annotation here lets the page call it.
		return super.getUserBean();
	}

	public void setBindUsername(String bindUsername) {
		this.bindUsername = bindUsername;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	@Override
	@JavascriptInterface
	public String getDesPwd(String pwd) {
		// Same encryption as the bind step; returns the ciphertext, or an empty string after a
		// toast if encryption throws.
		String key = ConstantUtil.mobileKey;
		try {

			pwd = new DESPlus(key).encrypt(pwd);
		} catch (Exception e) {
			Toast.makeText(activity, "加密失败", Toast.LENGTH_LONG).show();
			pwd = "";
		}
		return pwd;
	}

	/**
	 * 获取验证码
	 */
	@JavascriptInterface
	public String getBindPhoneCode(String phone) {
		// For calls at times t and t+d, the second is refused when d is below CLICK_SPACE. The
		// timestamp is reset even when a call is refused, so rapid clicks keep pushing the next
		// allowed request further out.
		if (LAST_REQUEST_DATE == 0) {
			LAST_REQUEST_DATE = new Date().getTime();
		} else {
			long spaceTime = new Date().getTime() - LAST_REQUEST_DATE;
			LAST_REQUEST_DATE = new Date().getTime();
			if (spaceTime < ConstantUtil.CLICK_SPACE) {
				return "请求已发送，请不要重复点击";
			}
		}
		this.userBean.setPhone(phone);
		String cookie = CookieUtil.encryptMobileCookie(this.userBean.getSid(),
				ConstantUtil.mobileKey);
		this.userBean.setCookie(cookie);
		this.userBean
				.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()
						+ ConstantUtil.PRITATIX_PHONE_UPGRADE_MESSAGE);
		HttpReturnBean httpReturnBean = HttpUtil
				.httpPostByJsonBack(this.userBean);
		String res;
		if (httpReturnBean == null) {
			res = "系统繁忙，请稍后再试。";
		} else {
			// Status "error" returns the server message and "success" a fixed confirmation; any
			// other status, including none, is reported as the daily quota being used up.
			if ("error".equals(httpReturnBean.getStatus())) {
				res = httpReturnBean.getMessage();
			} else if ("success".equals(httpReturnBean.getStatus())) {
				res = "发送成功，请及时填写！";
			} else {
				res = "你今天的额度已使用完，请明天再试。";
			}
		}
		return res;
	}

	// 修改绑定手机
	@JavascriptInterface
	public String upgradePhone(String phone, String phoneActiveKey,
			String upgradepwd) {
		// Keeps the plain password before the parameter is replaced by its ciphertext, so it can
		// be saved after success.
		this.pwd = upgradepwd;
		String key = ConstantUtil.mobileKey;
		try {
			upgradepwd = new DESPlus(key).encrypt(upgradepwd);
		} catch (Exception e) {
			Toast.makeText(activity, "加密失败", Toast.LENGTH_LONG).show();
			return "";
		}
		String cookie = CookieUtil.encryptMobileCookie(this.userBean.getSid(),
				ConstantUtil.mobileKey);
		this.userBean.setCookie(cookie);
		userBean.setPhone(phone);
		userBean.setPwd(upgradepwd);
		userBean.setPhoneActiveKey(phoneActiveKey);
		userBean.setSid(userBean.getSid());
		userBean.setGame(PritatixService.getGame());
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_UPGRADE_PHONE);
		HttpReturnBean httpReturnBean = HttpUtil.httpPostByJsonBack(this.userBean);
		String res = "";
		if (httpReturnBean == null) {
			res = "系统繁忙请稍后再试";
		} else {
			if (BaseConstantUtil.HTTP_RESULT_SUC.equals(httpReturnBean.getStatus())) {
				Toast.makeText(activity, "绑定成功", Toast.LENGTH_LONG).show();
				activity.finish();
				// The username and bind flag come from the server response before the login record
				// is saved.
				this.userBean.setUsername(httpReturnBean.getUsername());
				this.userBean.setUserpwd(this.pwd);
				this.userBean.setIsFast("2");
				this.userBean.setBind(httpReturnBean.getBind());
				DbUtils.defaultDB().newUserLogin(activity, this.userBean);
			} else {
				res = httpReturnBean.getMessage();
			}
		}
		return res;
	}

	/**
	 * 获取验证码
	 */
	@JavascriptInterface
	public String getAccountPhoneCode(String phone) {
		// Same throttle and status mapping as getBindPhoneCode; only the endpoint differs. A call
		// to either method within CLICK_SPACE of the other is refused.
		if (LAST_REQUEST_DATE == 0) {
			LAST_REQUEST_DATE = new Date().getTime();
		} else {
			long spaceTime = new Date().getTime() - LAST_REQUEST_DATE;
			LAST_REQUEST_DATE = new Date().getTime();
			if (spaceTime < ConstantUtil.CLICK_SPACE) {
				return "请求已发送，请不要重复点击";
			}
		}
		this.userBean.setPhone(phone);
		String cookie = CookieUtil.encryptMobileCookie(this.userBean.getSid(),
				ConstantUtil.mobileKey);
		this.userBean.setCookie(cookie);
		this.userBean
				.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()
						+ ConstantUtil.PRITATIX_ACCOUNT_BIND_MESSAGE);
		HttpReturnBean httpReturnBean = HttpUtil
				.httpPostByJsonBack(this.userBean);
		String res;
		if (httpReturnBean == null) {
			res = "系统繁忙，请稍后再试。";
		} else {
			if ("error".equals(httpReturnBean.getStatus())) {
				res = httpReturnBean.getMessage();
			} else if ("success".equals(httpReturnBean.getStatus())) {
				res = "发送成功，请及时填写！";
			} else {
				res = "你今天的额度已使用完，请明天再试。";
			}
		}
		return res;
	}
}
