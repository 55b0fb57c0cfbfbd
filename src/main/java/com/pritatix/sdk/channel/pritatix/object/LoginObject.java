/*
 * Connects the login page in a WebView to the SDK: the page can submit credentials, list accounts
 * saved on the device, fetch a saved password, or jump to registration, password recovery or
 * password change. The credential login encrypts the password and posts it with a key built from
 * the credentials. On success it saves the account in the local database and reports through the
 * callback before closing the page.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.channel.pritatix.WelcomeUtil;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.channel.pritatix.util.DbUtils;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.DESPlus;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PritatixActivityUtils;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.util.List;

public class LoginObject extends BaseObject {

	public LoginObject(Activity activity, WebView webView, UserBean userBean,
			IPritaTixCallback callback) {
		super(activity, webView, userBean, callback);
	}

	public LoginObject(Activity activity, WebView webView, UserBean userBean,
			IPritaTixCallback callback, PayBackBean payBackBean) {
		super(activity, webView, userBean, callback, payBackBean);
	}

	/**
	 * 登录
	 */

	@JavascriptInterface
	public void showToast(String username, String pwd) {
		// Performs the full login with the plain username and password from the page; any
		// unexpected exception is logged through BaseUtil, and the page stays open.
		try {
			String needActivate = SdkConfigUtil.getSdkConfig()
					.getNeedActivate();
			userBean.setUsername(username);
			String desPwd;
			try {
				// If encryption fails, a toast is shown and the method returns before any request
				// is sent.
				desPwd = new DESPlus(ConstantUtil.mobileKey).encrypt(pwd);
			} catch (Exception e) {
				Toast.makeText(activity, "加密失败", Toast.LENGTH_LONG).show();
				return;
			}
			userBean.setUserpwd(desPwd);
			userBean.setGame(PritatixService.getGame());
			userBean.setNeedActivate(needActivate);

			userBean.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl()
					+ ConstantUtil.PRITATIX_LOGIN);
			userBean.setChannelNo(PropertiesUtil
					.getPropertiesValue("channelType"));

			// The key is username, encrypted password and game joined by '|', then encrypted under
			// the same key.
			String key = CookieUtil.encryptMsg(userBean.getUsername() + "|"
					+ userBean.getUserpwd() + "|" + userBean.getGame(),
					ConstantUtil.mobileKey);
			userBean.setKey(key);
			HttpReturnBean httpReturnBean = HttpUtil
					.httpPostLogin(userBean);
			if (null == httpReturnBean) {
				Toast.makeText(activity, "系统繁忙，请稍后再试。", Toast.LENGTH_LONG)
						.show();

			} else {
				// After the request, userpwd is set back to the plain password, so later steps,
				// newUserLogin included, see the plain text.
				userBean.setUserpwd(pwd);
				String message = HttpReturnBean
						.getReturnMessage(httpReturnBean.getStatus());
				// Plain success and the need-activate status both count as logged in; the status
				// set on loginBackBean tells them apart.
				if (BaseConstantUtil.HTTP_RESULT_SUC.equals(httpReturnBean
						.getStatus())
						|| BaseConstantUtil.STATUS_NEED_ACTIVATE
								.equals(httpReturnBean.getStatus())) {
					userBean.setSid(httpReturnBean.getSid());
					userBean.setBind(httpReturnBean.getBind());
					userBean.setCookie(httpReturnBean.getCookie());
					DbUtils.defaultDB().newUserLogin(activity, userBean);
					LoginBackBean loginBackBean = new LoginBackBean();
					loginBackBean.setUserId(httpReturnBean.getSid());
					loginBackBean.setChannelNo(PropertiesUtil
							.getPropertiesValue("channelType"));
					loginBackBean.setGame(PropertiesUtil
							.getPropertiesValue("game"));
					loginBackBean.setUserName(userBean.getUsername());
					if (BaseConstantUtil.STATUS_NEED_ACTIVATE
							.equals(httpReturnBean.getStatus()))
						loginBackBean
								.setStatus(BaseConstantUtil.STATUS_NEED_ACTIVATE);
					else
						loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
					loginBackBean.setStatusCode(httpReturnBean.getStatus());
					loginBackBean.setBind(httpReturnBean.getBind());
					loginBackBean.setToken(httpReturnBean.getCookie());
					// The callback fires before the welcome message and before the page closes;
					// any other status only shows a toast, leaving the page open for another
					// attempt.
					CallBackUtil.defaultService().loginCallBack(
							loginBackBean.objToStr(), callback);
					WelcomeUtil.showWelcome(userBean.getUsername());
					activity.finish();
				} else {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}

			}
		} catch (Exception e) {
			BaseUtil.logErrorMsg("pritatix", "异常", e);
		}
	}

	/**
	 * 获取设备保存的帐号
	 */
	@JavascriptInterface
	public String getSavedAccount() {
		// Builds an HTML fragment with one li element per saved account, with the username
		// inserted as is; an empty list gives an empty string.
		List<UserBean> userBeans = DbUtils.defaultDB().getSavedAccount(
				PritatixActivityUtils.getActivity());
		String s = "";
		for (UserBean userBean : userBeans) {
			s += "<li class='account_list'>" + userBean.getUsername() + "</li>";
		}
		return s;
	}

	/**
	 * 根据用户名获取保存的密码
	 */
	@JavascriptInterface
	public String getPwdByUsername(String username) {
		return DbUtils.defaultDB().getPwdByUsername(
				PritatixActivityUtils.getActivity(), username);
	}

	@Override
	@JavascriptInterface
	public String getUsername() {
		return super.getUsername();
	}

	/**
	 * 注册
	 */

	@JavascriptInterface
	public String register() {
		PritatixSDK.getInstance().register(callback);
		activity.finish();
		return "";
	}

	/**
	 * 找回密码
	 */

	@JavascriptInterface
	public String forgetPwd() {
		// Unlike register, this leaves the login page open.
		PritatixSDK.getInstance().findPwd(callback);
		return "";
	}

	/**
	 * 修改密码
	 */
	@JavascriptInterface
	public void modifyPwd() {
		// Starts the password change flow and, like forgetPwd, leaves this page open.
		PritatixSDK.getInstance().modifyPwd(callback);
	}
}
