/*
 * Exposes methods to JavaScript in a WebView for account security steps: requesting phone
 * verification codes, checking a phone binding, and opening the bind-phone and security-way pages.
 * Each network method fills the shared userBean with request fields and a target URL, posts it
 * through HttpUtil, and turns the returned status into a message string or a page change. Page
 * changes load a page under the account URL and register a fresh interface object under
 * ConstantUtil.JS_OBJECT: FindPwdObject after a bind check, and SecurityObject for the security
 * pages. The same userBean reference is handed to every new interface object.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

/**
 * 有关账号验证的类
 */
@SuppressLint("JavascriptInterface")
public class SecurityObject extends BaseObject {

	public SecurityObject(Activity activity, WebView view, UserBean userBean,
			IPritaTixCallback callback) {
		super(activity, view, userBean, callback);
	}

	/**
	 * 手机解绑，验证账号的手机与已经收到的验证码
	 */
	@JavascriptInterface
	public String unbindPhone() {
		// Only the URL is set here, so the phone, code and cookie sent are whatever earlier calls
		// left in userBean.
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_PHONE_BIND_CHECK);
		HttpReturnBean back = HttpUtil.httpPostByJsonBack(userBean);
		// A null reply returns a busy message to the script and changes no page.
		if (back == null) {
			return "系统繁忙请稍后再试";
		}
		// The message is stored in userBean before the result page loads, and the empty return
		// means a page change follows instead of a message.
		if ("success".equals(back.getStatus())) {
			userBean.setMessage("找回成功");

			// JavaScript interface methods run off the UI thread, but WebView calls must run on
			// it, hence runOnUiThread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_SUCCESS);
					view.addJavascriptInterface(new FindPwdObject(activity, view, userBean, callback), ConstantUtil.JS_OBJECT);
				}
			});
		} else {
			userBean.setMessage(back.getMessage());
			activity.runOnUiThread(new Runnable() {
				public void run() {
					view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
					view.addJavascriptInterface(new FindPwdObject(activity, view, userBean, callback), ConstantUtil.JS_OBJECT);
				}
			});
		}
		return "";
	}

	/**
	 * 获取解绑手机的校验码
	 */
	@JavascriptInterface
	public String getUnBindPhoneCode(String theusername, String sid2,
			String thephone) {
		// Overwrites username and sid in the shared bean, so later calls that read
		// userBean.getSid() (getBindPhoneCode, bindPhone, chooseWay) use this sid.
		userBean.setUsername(theusername);
		userBean.setSid(sid2);
		userBean.setPhone(thephone);
		String cookie = CookieUtil.encryptMobileCookie(sid2,
				ConstantUtil.mobileKey);
		userBean.setCookie(cookie);
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_PHONE_BIND_MESSAGE);
		HttpReturnBean back = HttpUtil.httpPostByJsonBack(userBean);
		if (back == null) {
			return "系统繁忙，请稍后再试。";
		}
		// A status of "error" with the message "phoneError" gives a wrong-phone prompt, and any
		// other "error" passes the server message through. A status of "success" gives a code-sent
		// prompt, and any other status, null included, gives the daily-limit prompt.
		return "error".equals(back.getStatus()) ? ("phoneError".equals(back
				.getMessage()) ? "您输入的绑定手机不正确，请重新输入" : back.getMessage()) : "success"
				.equals(back.getStatus()) ? "发送成功，请及时填写！" : "你今天的额度已使用完，请明天再试。";
	}
	
	/**
	 * 获取绑定手机的校验码
	 */
	@JavascriptInterface
	public String getBindPhoneCode(String thephone) {
		userBean.setPhone(thephone);
		// Unlike getUnBindPhoneCode, the sid is read from userBean, so it must already have been
		// set there.
		String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(),
						ConstantUtil.mobileKey);
		userBean.setCookie(cookie);
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ ConstantUtil.PRITATIX_PHONE_BIND_MESSAGE);
		HttpReturnBean back = HttpUtil.httpPostByJsonBack(userBean);
		if (back == null) {
			return "系统繁忙，请稍后再试。";
		}
		return "error".equals(back.getStatus()) ? ("phoneError".equals(back
				.getMessage()) ? "您输入的绑定手机不正确，请重新输入" : back.getMessage()) : "success"
				.equals(back.getStatus()) ? "发送成功，请及时填写！" : "你今天的额度已使用完，请明天再试。";
	}

	/**
	 * 验证账号的手机与已经收到的验证码
	 */
	@JavascriptInterface
	public String bindPhone(String thephone, String thephoneCode) {
		userBean.setPhone(thephone);
		// The code goes in as phoneActiveKey and is checked at the same endpoint that unbindPhone
		// uses.
		userBean.setPhoneActiveKey(thephoneCode);
		String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(),
				ConstantUtil.mobileKey);
		userBean.setCookie(cookie);
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_PHONE_BIND_CHECK);
		HttpReturnBean back = HttpUtil.httpPostByJsonBack(userBean);
		if (back == null) {
			return "网络异常，请稍后再试。";
		}
		if ("success".equals(back.getStatus())) {
			userBean.setMessage("绑定成功");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_SUCCESS);
					view.addJavascriptInterface(new FindPwdObject(activity, view, userBean,
							callback), ConstantUtil.JS_OBJECT);
				}
			});

		} else {
			userBean.setMessage(back.getMessage());
			activity.runOnUiThread(new Runnable() {
				public void run() {
					view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
					view.addJavascriptInterface(new FindPwdObject(activity, view, userBean,
							callback), ConstantUtil.JS_OBJECT);
				}
			});

		}
		return "";
	}
	
	/**
	 * 打开绑定手机界面
	 */
	@JavascriptInterface
	public String bindPhonePage(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_BINDPHONE);
				view.addJavascriptInterface(new SecurityObject(activity, view, userBean, callback), ConstantUtil.JS_OBJECT);
			}
		});

		return "";
	}
	
	/**
	 * 绑定问题界面
	 */
	@JavascriptInterface
	public String bindQuestionPage(){
		
		return "";
	}
	
	/**
	 * 绑定邮箱界面
	 */
	@JavascriptInterface
	public String bindEmailPage(){
		
		return "";
	}
	
	/**
	 * 选择界面
	 */
	@JavascriptInterface
	public String chooseWay(){
		String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(),
						ConstantUtil.mobileKey);
		userBean.setCookie(cookie);
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ ConstantUtil.PRITATIX_ACCOUNT_CHECKBINDINFO);
		HttpReturnBean back = HttpUtil.httpPostByJsonBack(userBean);
		if (back == null) {
			return "网络异常，请稍后再试。";
		}
		// Status "1" means binding info exists. The three flags are reset to "0" first so that
		// values from an earlier call do not survive. The message is then searched by substring:
		// for example, "phone,email" sets phoneBind and emailBind to "1" and leaves questionBind
		// at "0".
		if(back != null && "1".equals(back.getStatus())){
			// message中列出已绑定的方式
			userBean.setBind("1");
			userBean.setPhoneBind("0");
			userBean.setEmailBind("0");
			userBean.setQuestionBind("0");
			//0-未绑定，1-已绑定
			if(-1<back.getMessage().indexOf("phone")){
				userBean.setPhoneBind("1");
			}
			if(-1<back.getMessage().indexOf("email")){
				userBean.setEmailBind("1");
			}
			if(-1<back.getMessage().indexOf("question")){
				userBean.setQuestionBind("1");
			}
		}else{
			// Any other status sets only bind to "0" and leaves the per-method flags as they were.
			userBean.setBind("0");
		}
		// The security-way page loads in both branches, reading the flags set above through the
		// new interface object.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ ConstantUtil.PAGE_URL_SECURITY_WAY);
				view.addJavascriptInterface(new SecurityObject(activity,view,userBean,callback),ConstantUtil.JS_OBJECT);
			}
		});
		
		return "";
	}
	
}
