/*
 * Lets a WebView page bind a phone to the current user by calling this object from JavaScript: it
 * can request a verification code, submit the phone with the code, and read the sid and cookie.
 * Each request writes onto the userBean held by the base class and rebuilds the cookie from its
 * sid before posting. Code requests are throttled by a static timestamp. goBack returns to the
 * account center and closes this activity.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PritatixActivityUtils;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.util.Date;

@SuppressLint("JavascriptInterface")
public class BindPhoneObject extends BaseObject {
	/**
	 * Static, so the throttle spans every instance of this class; zero means no code has been
	 * requested yet.
	 */
	private static long LAST_REQUEST_DATE = 0;

	public BindPhoneObject(Activity activity, WebView webView, UserBean userBean, IPritaTixCallback callback) {
		super(activity, webView, userBean, callback);
	}

	/**
	 * 绑定信息
	 * 
	 * @param phone
	 * @param activeKey
	 * @return
	 */
	@JavascriptInterface
	public String bindPhone(String phone, String activeKey) {
		userBean.setPhone(phone);
		userBean.setPhoneActiveKey(activeKey);
		String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(), ConstantUtil.mobileKey);
		userBean.setCookie(cookie);
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_PHONE_BIND_CHECK);
		HttpReturnBean httpReturnBean = HttpUtil.httpPostByJsonBack(userBean);
		// Only a null response yields text for the page; otherwise success or failure is shown by
		// toast and an empty string is returned.
		if (httpReturnBean == null) {
			return "网络异常，请稍后再试。";
		} else {
			if ("success".equals(httpReturnBean.getStatus())) {
				Toast.makeText(PritatixActivityUtils.getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PritatixActivityUtils.getActivity(), "绑定失败", Toast.LENGTH_SHORT).show();
			}
		}
		return "";
	}

	/**
	 * 发送验证码
	 */
	@JavascriptInterface
	public String getBindPhoneCode(String phone) {
		// For calls at times t and t+d, the second is refused when d is below CLICK_SPACE; the
		// timestamp is reset even on refusal, so rapid clicks extend the wait.
		if (LAST_REQUEST_DATE == 0) {
			LAST_REQUEST_DATE = new Date().getTime();
		} else {
			long spaceTime = new Date().getTime() - LAST_REQUEST_DATE;
			LAST_REQUEST_DATE = new Date().getTime();
			if (spaceTime < ConstantUtil.CLICK_SPACE) {
				return "请求已发送，请不要重复点击";
			}
		}
		userBean.setPhone(phone);
		String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(), ConstantUtil.mobileKey);
		userBean.setCookie(cookie);
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_PHONE_BIND_MESSAGE);
		HttpReturnBean httpReturnBean = HttpUtil.httpPostByJsonBack(userBean);
		if (httpReturnBean == null) {
			return "系统繁忙，请稍后再试。";
		} else {
			if ("error".equals(httpReturnBean.getStatus())) {
				// A phoneError message is replaced with fixed text; other errors and any status
				// besides success pass the server message through.
				if ("phoneError".equals(httpReturnBean.getMessage())) {
					return "您输入的绑定手机不正确，请重新输入";
				} else {
					return httpReturnBean.getMessage();
				}
			} else {
				if ("success".equals(httpReturnBean.getStatus())) {
					return "发送成功，请及时填写！";
				} else {
					return httpReturnBean.getMessage();
				}
			}
		}
	}

	@JavascriptInterface
	public String getCookie() {
		// Computed from the current sid on each call, the same way the requests build their
		// cookie.
		String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(), ConstantUtil.mobileKey);
		return cookie;
	}

	@JavascriptInterface
	public String getSid() {
		String sid = userBean.getSid();

		Log.d("sdkdev", "bindphone sid requested");

		return sid;
	}

	@Override
	@JavascriptInterface
	public void goBack() {
		// Reopens the account center with the same callback before closing this screen.
		PritatixSDK.getInstance().accountCenter(callback);
		activity.finish();
	}
}
