/*
 * Exposes account-center actions to JavaScript running in a WebView. Each annotated method either
 * hands off to the SDK singleton with the shared callback, returns data derived from the current
 * user's sid, or reports a quit. Most navigation methods start the next SDK flow before finishing
 * the hosting activity, so the next screen is requested while the current one closes. The
 * activity, user bean and callback come from BaseObject, and getBindStatus changes that shared
 * user bean in place before sending it.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.DESPlus;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

/**
 * 个人中心js调用接口
 */
@SuppressLint("JavascriptInterface")
public class AccountCenterObject extends BaseObject {

	public AccountCenterObject(Activity activity, WebView view,
			UserBean userBean, IPritaTixCallback callback) {
		// The four-argument BaseObject constructor stores the callback and replaces a null
		// userBean with an empty one, so the methods below can dereference it.
		super(activity, view, userBean, callback);
	}

	@JavascriptInterface
	public String bindAccount() {
		PritatixSDK.getInstance().bindAccount(super.callback);
		super.activity.finish();
		return "";
	}

	@JavascriptInterface
	public void bindPhone() {
		PritatixSDK.getInstance().bindPhone(super.callback);
		super.activity.finish();
	}

	@JavascriptInterface
	public void closeWin() {
		LoginBackBean bean = new LoginBackBean();
		bean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
		bean.setMemo("退出SDK页面");
		// Unlike the inherited cancel, this always reports a quit, never a payment cancellation,
		// and sets no activity result.
		CallBackUtil.defaultService().quitCallBack(bean.objToStr(),super.callback);
		super.activity.finish();
	}

	@JavascriptInterface
	public void findGm() {
		 Intent intent = new Intent();
	     intent.setAction("android.intent.action.VIEW");
	     Uri content_url = Uri.parse(ConstantUtil.FIND_GM);
	     intent.setData(content_url);
	     super.activity.startActivity(intent);
	     // Unlike the inherited findGm, which leaves the activity open, this version also closes
	     // the account center after launching the viewer.
	     super.activity.finish();
	}

	/**
	 * 获取绑定信息
	 */
	@JavascriptInterface
	public String getBindStatus() {
		//对sid进行加密，手机plat  的key
		String cookie = CookieUtil.encryptMobileCookie(super.userBean.getSid(), ConstantUtil.mobileKey);
		// The encrypted cookie and the bind-info URL are written into the shared userBean, which
		// is then handed to the HTTP helper; both fields stay changed after the call.
		super.userBean.setCookie(cookie);
		//设置获取绑定信息的url
		super.userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil. PRITATIX_PHONE_GET_BIND_MSG);
		HttpReturnBean result  = HttpUtil.httpPostByJsonBack(super.userBean);
		// A null result yields a busy message in place of a status, so the page receives either a
		// status value or readable text.
		return result == null ?"系统繁忙，请稍后再试。":result.getStatus();
	}

	@JavascriptInterface
	public String getCookie() {
		//对sid 加密，手机plat的key
		String encryptMobileCookie = CookieUtil.encryptMobileCookie(super.userBean.getSid(), ConstantUtil.mobileKey);
		// Uses the same sid encryption as getBindStatus but stores nothing on the bean.
		return  encryptMobileCookie;
	}

	@JavascriptInterface
	public String getDesPwd(String pwd){
		String desPwd = "";
		try {
			desPwd = new DESPlus(ConstantUtil.mobileKey).encrypt(pwd);
		} catch (Exception e) {
			Toast.makeText(super.activity,"加密失败", Toast.LENGTH_LONG).show();
			// On failure the user sees a toast and the page receives an empty string.
			return "";
		}
		return desPwd;
	}

	@JavascriptInterface
	public String getGame() {
		String game = PropertiesUtil.getPropertiesValue("game");
		return game;
	}

	@JavascriptInterface
	public String getSerial() {
		TelephonyManager mTelephonyManager = (TelephonyManager)super.activity.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager.getDeviceId();
	}

	@JavascriptInterface
	public String getSid() {
		return  super.userBean.getSid();
	}

	@JavascriptInterface
	public String logout() {
		// Delegates to the inherited cancel, which reports a payment cancellation or a quit
		// depending on the intent's type extra, then finishes the activity.
		cancel();
		return "";
	}

	@JavascriptInterface
	public void modifyPassword() {
		PritatixSDK.getInstance().modifyPwd(super.callback);
		super.activity.finish();
	}
  
	@JavascriptInterface
	public void switchAccount() {
		PritatixSDK.getInstance().switchAccount(super.callback);
		super.activity.finish();
	}
 
	@JavascriptInterface
	public String toModifyPwdPage(String userpwd, String backto) {
		// Both parameters are ignored; apart from returning an empty string this behaves like
		// modifyPassword.
		PritatixSDK.getInstance().modifyPwd(super.callback);
		super.activity.finish();
		return "";
	}

	/**
	 * 充值记录
	 */
	@JavascriptInterface
	public String toRechargePage() {
		// Unlike most navigation methods here, the record pages leave the account center open
		// underneath.
		PritatixSDK.getInstance().rechargeList(super.callback);
		return "";
	}

	@JavascriptInterface
	public String toSecurityPage(String userpwd, String backto) {
		// Both parameters are ignored.
		PritatixSDK.getInstance().security(super.callback);
		super.activity.finish();
		return "";
	}

	/**
	 * 显示消费记录
	 */
	@JavascriptInterface
	public String toSpendingPage() {
		PritatixSDK.getInstance().spendingList(super.callback);
		return "";
	}

	/**
	 * 手机号升级
	 */
	@JavascriptInterface
	public String upgradePhone() {
         PritatixSDK.getInstance().upgradePhone(super.callback);
	     super.activity.finish();
		 return "";
	}

}
