/*
 * Exposes methods that JavaScript in a WebView calls to register an account. The page reads
 * configuration and device values, builds encrypted cookie strings, asks for an SMS code, and
 * submits registration either by phone (phoneRegister) or by username with a repeated password
 * (showToast). Both register paths DES-encrypt the password with ConstantUtil.mobileKey and post a
 * UserBean through HttpUtil. On success they store the user in the local DB, show a welcome,
 * finish the activity and pass a serialized LoginBackBean to the callback. phoneRegister can also
 * bind the new account at once, carrying the username and plain password through instance fields.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.channel.pritatix.WelcomeUtil;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.channel.pritatix.util.DbUtils;
import com.pritatix.sdk.channel.pritatix.util.GlobalParams;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.DESPlus;
import com.pritatix.sdk.util.HintUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.util.Date;

public class RegisterObject extends BaseObject{
	// 使用Js将拼接好的信息回传到前台
	private String bindUsername = "";
	private String pwd = "";
	private String isbind = "";
	/**
	 * Starts at "2" and becomes "1" only after a successful bind. It is not reset between calls on
	 * the same instance.
	 */
	private String bind = "2";//是否绑定手机客户端，1已绑定，2未绑定
	/**
	 * Static, so the getPhoneCode throttle is shared by every RegisterObject in the process. A
	 * value of 0 means no code request has been made yet.
	 */
	private static long LAST_REQUEST_DATE = 0;

	public RegisterObject(Activity activity, WebView webView,UserBean userBean, IPritaTixCallback callback) {
		super(activity, webView, userBean, callback);
		this.callback = callback;
		if(userBean!=null){
			Log.e(ConstantUtil.TAG, "UserBean="+userBean.toString());
		}else{
			Log.e(ConstantUtil.TAG, "UserBean=null");
		}
	}

	
	/**
	 * 获取客户端渠道号
	 * @return
	 */
	@JavascriptInterface
	public String getChannelNo(){
		String channelNo = PropertiesUtil.getPropertiesValue("channelType");
		return channelNo;
	}
	
	
	@JavascriptInterface
	public String getCookie(String usernameAndPwd){
		// Joins the input and the game property with '|', so "name|pwd" becomes "name|pwd|<game>",
		// then encrypts the result with mobileKey.
		String newUsername = usernameAndPwd + "|" + PropertiesUtil.getPropertiesValue("game");
		String cookieStr = CookieUtil.encryptMsg(newUsername, ConstantUtil.mobileKey);
		return cookieStr;
	}

	@Override
	@JavascriptInterface
	public String getDesPwd(String pwd) {
		String desPwd = "";
		try {
			desPwd = new DESPlus(ConstantUtil.mobileKey)
					.encrypt(pwd);
		} catch (Exception e) {
			// On failure the toast is shown and the empty string is still returned, so JavaScript
			// receives "" instead of an exception.
			Toast.makeText(activity, "加密失败", Toast.LENGTH_LONG).show();
		}
		return desPwd;
	}
	/**
	 * 获取游戏标识
	 * @return
	 */
	@JavascriptInterface
	public String getGame(){
		String game = PropertiesUtil.getPropertiesValue("game");
		return game;
	}
	
	@JavascriptInterface
	public String getMedia(){
		String media = PropertiesUtil.getPropertiesValue("media");
		return media;
	}
	
	/**
	 * 获取手机系统类型
	 * @return
	 */
	@JavascriptInterface
	public String getOs(){
		// The same fixed "1" that phoneRegister writes into UserBean.setOs.
		return "1";
	}

	/**
	 * 获取手机验证码
	 * @param phone
	 * @return
	 */
	@JavascriptInterface
	public String getPhoneCode(String phone){
		// The first call only records the time. Later calls measure the gap from the previous call
		// and update the timestamp before comparing, so a rejected click restarts the window. For
		// calls at T and T+d with d < CLICK_SPACE, the second is refused, and a third call is
		// measured from T+d.
		if(LAST_REQUEST_DATE==0){
			LAST_REQUEST_DATE = new Date().getTime();
		}else{
			long subTime = new Date().getTime() - LAST_REQUEST_DATE;
			LAST_REQUEST_DATE = new Date().getTime();
			if(subTime < ConstantUtil.CLICK_SPACE){
				return "请求已发送，请不要重复点击";
			}
		}
		// Mutates the userBean handed to the constructor, which must be non-null here; its sid is
		// what gets encrypted into the cookie.
		userBean.setPhone(phone);
		//进行cookie加密
		String cookieStr = CookieUtil.encryptMobileCookie(userBean.getSid(), ConstantUtil.mobileKey);
		userBean.setCookie(cookieStr);

		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_ACCOUNT_REGISTER_PHONE_CODE);
		//请求手机验证码
		HttpReturnBean returnBean = HttpUtil.httpPostByJsonBack(userBean);
		// Maps the reply to text for the page: null gives a busy message, "error" gives the server
		// message, "success" gives a fixed confirmation, and any other status falls back to the
		// server message.
		if (returnBean == null) {
			return "系统繁忙，请稍后再试。";
		}
		if ("error".equals(returnBean.getStatus())) {
			return returnBean.getMessage();
		}
		if ("success".equals(returnBean.getStatus())) {
			return "发送成功，请及时填写！";
		}
		return returnBean.getMessage();
	}

	/**
	 * 获取手机型号
	 * @return
	 */
	@JavascriptInterface
	public String getPhoneModel(){
		String phoneModel = android.os.Build.MODEL;
		return phoneModel;
	}
	
	@JavascriptInterface
	public String getRegisterCookie(String username,String userpwd){
		// Three fields joined by '|' before encryption, with the password in the form the caller
		// passes.
		String str = username + "|" + userpwd + "|" + PropertiesUtil.getPropertiesValue("game");
		String cookie = CookieUtil.encryptMsg(str, ConstantUtil.mobileKey);
		return cookie;
	}
	
	/**
	 * 获取手机设备串号
	 * @return
	 */
	@JavascriptInterface
	public String getSerial(){
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Android requires the phone-state permission for getDeviceId.
		String imei = tm.getDeviceId();
		return imei;
	}

	@JavascriptInterface
	public void phoneRegister(String username, String pwd, String phoneActiveKey, String regMethod) {

		// A fresh bean, so sid, phone or cookie from earlier calls do not leak into the register
		// request.
		userBean = new UserBean();
		userBean.setUsername(username);
		userBean.setRegMethod(regMethod);
		userBean.setPhoneActiveKey(phoneActiveKey);
		String desPwd = "";
		try {
			desPwd = new DESPlus(ConstantUtil.mobileKey).encrypt(pwd);
		} catch (Exception e) {
			Toast.makeText(activity, "加密失败", Toast.LENGTH_LONG).show();
			// Stops before any request, so no callback is fired.
			return;
		}
		userBean.setUserpwd(desPwd);
		userBean.setGame(PritatixService.getGame());
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		userBean.setPhoneModel(android.os.Build.MODEL);
		userBean.setOs("1");
		userBean.setImei(tm.getDeviceId());
		userBean.setMedia(GlobalParams.getMedia());

		// Kept for the bind step, which runs after userBean's password field has been rewritten.
		bindUsername = userBean.getUsername();
		//注册成功之后绑定时需要用到密码
		this.pwd = pwd;

		// The key is username|encryptedPwd|imei|game, encrypted again with mobileKey.
		String cookieStr = userBean.getUsername() + "|" + userBean.getUserpwd()
				+ "|" + userBean.getImei() + "|" + userBean.getGame();
		cookieStr = CookieUtil.encryptMsg(cookieStr, ConstantUtil.mobileKey);
		userBean.setKey(cookieStr);

		userBean.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl() + ConstantUtil.PRITATIX_REGISTER_V2);
		//发送注册请求
		HttpReturnBean returnBean = HttpUtil.httpPostByJsonBack(userBean);
		if (returnBean != null) {
			String returnMsg = "";
			// A null, empty or literal "null" message is replaced by the text HttpReturnBean
			// derives from the status.
			if (returnBean.getMessage() == null || "".equals(returnBean.getMessage()) || "null".equals(returnBean.getMessage())) {
				returnMsg = HttpReturnBean.getReturnMessage(returnBean.getStatus());
			} else {
				returnMsg = returnBean.getMessage();
			}
			//注册页面 需要重新将密码改为明文
			userBean.setUserpwd(pwd);
			isbind = GlobalParams.getIsbind();
			if (BaseConstantUtil.HTTP_RESULT_SUC.equals(returnBean.getStatus())) {
				//注册成功
				userBean.setSid(returnBean.getSid());
				userBean.setBind(returnBean.getBind());
				userBean.setCookie(returnBean.getCookie());
				//将账号 密码更新到DB
				DbUtils.defaultDB().newUserLogin(activity, userBean);
				Toast.makeText(activity, returnMsg, Toast.LENGTH_LONG).show();

				WelcomeUtil.showWelcome(userBean.getUsername());
				// The activity is finished before the bind request, yet the bind step still uses
				// it for its toast and DB write.
				activity.finish();
				if("true".equals(isbind)){
					//注册完成直接进行绑定
					UserBean bindBean = new UserBean();
					//新绑定接口 cookie加密的
					String cookieStr1 = CookieUtil.encryptMobileCookie(GlobalParams.getSid(), ConstantUtil.mobileKey);
					bindBean.setCookie(cookieStr1);
					bindBean.setUsername(bindUsername);
					bindBean.setSid(GlobalParams.getSid());
					bindBean.setGame(PritatixService.getGame());
					bindBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PRITATIX_NEW_ACCOUNT_BIND);
					HttpReturnBean returnBean1 = HttpUtil.httpPostByJsonBack(bindBean);
					if(returnBean1 != null){
						// If the bind reply is null or not successful, no message is shown and
						// bind keeps its value. The register callback below still runs.
						if (BaseConstantUtil.HTTP_RESULT_SUC.equals(returnBean1.getStatus())) {
							bind = "1";
							Toast.makeText(activity, "绑定成功", Toast.LENGTH_LONG).show();
							// Stores the plain password with isFast "2" for the bound account.
							bindBean.setUserpwd(this.pwd);
							bindBean.setIsFast("2");
							DbUtils.defaultDB().newUserLogin(activity, bindBean);
						}
					}
				}
				//绑定完成或不需要绑定，回调注册结果
				LoginBackBean loginBackBean = new LoginBackBean();
				loginBackBean.setMemo("注册成功");
				// With binding, the user id and bind flag come from GlobalParams and the local
				// field; otherwise they come from the registration reply.
				if("true".equals(isbind)) {
					loginBackBean.setUserId(GlobalParams.getSid());
					loginBackBean.setBind(bind);
				}else{
					loginBackBean.setUserId(returnBean.getSid());
					loginBackBean.setBind(returnBean.getBind());
				}
				loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
				loginBackBean.setUserName(userBean.getUsername());
				loginBackBean.setStatusCode(returnBean.getStatus());
				loginBackBean.setToken(returnBean.getCookie());
				loginBackBean.setChannelNo(PropertiesUtil.getPropertiesValue("channelType"));
				loginBackBean.setGame(PropertiesUtil.getPropertiesValue("game"));
				// The callback receives the bean serialized by objToStr, not the object.
				CallBackUtil.defaultService().registerCallBack(loginBackBean.objToStr(), callback);

			} else {
				Toast.makeText(activity, returnMsg, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(activity, "系统繁忙，请稍后再试。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 校验两次输入的密码一致后注册账号
	 * @param username
	 * @param password
	 * @param rpassword
	 */
	@JavascriptInterface
	public void showToast(String username,String password,String rpassword) {
		// A mismatch only shows the hint toast; password must be non-null, since equals is called
		// on it.
		if(password.equals(rpassword)){
			userBean = new UserBean();
			userBean.setUsername(username);

			String desPwd = "";
			try {
				desPwd = new DESPlus(ConstantUtil.mobileKey).encrypt(password);
			} catch (Exception e) {
				Toast.makeText(activity, "加密失败", Toast.LENGTH_LONG).show();
				return;
			}
			userBean.setUserpwd(desPwd);
			userBean.setGame(PritatixService.getGame());
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			userBean.setImei(tm.getDeviceId());
			String cookieStr = userBean.getUsername()+"|"+userBean.getUserpwd()+"|"+userBean.getImei()+"|"+userBean.getGame();
			cookieStr = CookieUtil.encryptMsg(cookieStr, ConstantUtil.mobileKey);
			userBean.setKey(cookieStr);
			userBean.setMedia(GlobalParams.getMedia());
			// Uses the PRITATIX_REGISTER endpoint and sets no phone key, regMethod, model or os,
			// unlike phoneRegister.
			userBean.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl()+ConstantUtil.PRITATIX_REGISTER);
			//发送注册请求
			HttpReturnBean returnBean = HttpUtil.httpPostByJsonBack(userBean);
			if (returnBean != null) {
				// The shown text always comes from the status, even when the server sends its own
				// message.
				String returnMsg = HttpReturnBean.getReturnMessage(returnBean.getStatus());
				//注册页面 需要重新将密码改为明文
				userBean.setUserpwd(password);
				if (BaseConstantUtil.HTTP_RESULT_SUC.equals(returnBean.getStatus())) {
					//注册成功
					userBean.setSid(returnBean.getSid());
					userBean.setBind(returnBean.getBind());
					userBean.setCookie(returnBean.getCookie());
					//将账号 密码更新到DB
					DbUtils.defaultDB().newUserLogin(activity, userBean);
					Toast.makeText(activity, returnMsg, Toast.LENGTH_LONG).show();

					WelcomeUtil.showWelcome(userBean.getUsername());
					activity.finish();
					// Same result shape as phoneRegister's non-bind case, but without a memo.
					LoginBackBean loginBackBean = new LoginBackBean();
					loginBackBean.setUserId(returnBean.getSid());
					loginBackBean.setChannelNo(PropertiesUtil.getPropertiesValue("channelType"));
					loginBackBean.setGame(PropertiesUtil.getPropertiesValue("game"));
					loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
					loginBackBean.setBind(returnBean.getBind());
					loginBackBean.setUserName(userBean.getUsername());
					loginBackBean.setStatusCode(returnBean.getStatus());
					loginBackBean.setToken(returnBean.getCookie());
					CallBackUtil.defaultService().registerCallBack(loginBackBean.objToStr(), callback);

				} else {
					Toast.makeText(activity, returnMsg, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(activity, "系统繁忙，请稍后再试。", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(activity, HintUtil.REGISTER_ERROR_PWD_TOAST_MSG, Toast.LENGTH_LONG).show();
		}
	}
	
}
