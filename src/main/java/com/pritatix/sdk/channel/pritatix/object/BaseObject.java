/*
 * Holds the state shared by the WebView JavaScript bridge objects: hosting activity, user bean,
 * callback and an optional payment result. It supplies the bridge methods common to all pages,
 * such as cancelling or closing, navigating inside the WebView, encryption helpers and user-field
 * getters that tolerate nulls. The WebView and reload URL are static, so constructing any bridge
 * with a view replaces the view that goBack and reload act on for every instance. Subclasses call
 * one of the constructors and then read the public fields directly.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.DESPlus;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject {
	//当前webView 的 activity
	public Activity activity;
	//界面的view
	public static WebView view = null;
	//用户信息
	public  UserBean userBean;
	//刷新的路径
	public static String reloadUrl;
	
	public  IPritaTixCallback callback;
	
	//支付回调函数
	private PayBackBean backBean = null;
    
	public BaseObject(Activity activity, WebView view) {
		super();
		this.activity = activity;
		BaseObject.view = view;
	}
	/**
	 * Leaves userBean and callback null, which is why the getters below guard against a null
	 * userBean.
	 */
	public BaseObject(Activity activity) {
		super();
		this.activity = activity;
	}
	public BaseObject(Activity activity, WebView view, UserBean userBean) {
		super();
		this.activity = activity;
		BaseObject.view = view;
		// A null userBean is replaced by an empty one, so later getters and setters have an object
		// to work on.
		if (userBean == null) {
			this.userBean = new UserBean();
		} else {
			this.userBean = userBean;
		}
	}

	public BaseObject(Activity activity, WebView view, UserBean userBean,
			IPritaTixCallback callback) {
		super();
		this.activity = activity;
		BaseObject.view = view;
		this.callback = callback;
		if (userBean == null) {
			this.userBean = new UserBean();
		} else {
			this.userBean = userBean;
		}
	}
	
	public BaseObject(Activity activity, WebView view, UserBean userBean,
			IPritaTixCallback callback, PayBackBean backBean) {
		super();
		this.activity = activity;
		BaseObject.view = view;
		this.callback = callback;
		this.backBean = backBean;
		if (userBean == null) {
			this.userBean = new UserBean();
		} else {
			this.userBean = userBean;
		}
	}
	
	@JavascriptInterface
	public void cancel() {
		// The activity must have been started with extras; getExtras() returns null otherwise and
		// this line throws.
		String type = activity.getIntent().getExtras().getString(ConstantUtil.TYPE);
		// A payment screen reports a failed payment; any other type, for example a login page
		// closed by the user, reports a successful quit.
		if(ConstantUtil.PAY.equals(type)){//取消支付操作
			PayBackBean bean = new PayBackBean();
			bean.setStatus(BaseConstantUtil.STATUS_FAIL);
			bean.setResultMsg("取消充值");
			CallBackUtil.defaultService().payCallBack(bean.objToStr(), callback);
		}else{
			LoginBackBean bean = new LoginBackBean();
			bean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
			bean.setMemo("退出SDK页面");
			CallBackUtil.defaultService().quitCallBack(bean.objToStr(),callback);
		}
		// getIntent() returns the same intent passed to setResult below, so the bundle holding
		// {"message":"cancel"} under RESULT is what the launching activity receives.
		Intent intent = activity.getIntent();
		Bundle bundle = new Bundle();
		JSONObject o = new JSONObject();
		try {
			o.put("message", "cancel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bundle.putString(BaseConstantUtil.RESULT, o.toString());
		intent.putExtras(bundle);
		activity.setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK, activity.getIntent());
		activity.finish();
	}
	
	@JavascriptInterface
	public void close() {
		// The activity finishes before any stored payment result is reported; with no backBean,
		// closing reports nothing to the callback.
		activity.finish();
		//充值回调
		if(backBean != null){
			CallBackUtil.defaultService().payCallBack(backBean.objToStr(), callback);
		}
	}
	@JavascriptInterface
	public void findGm() {
		Intent intent = new Intent();
	     intent.setAction("android.intent.action.VIEW");
	     Uri content_url = Uri.parse(ConstantUtil.FIND_GM);
	     intent.setData(content_url);
	     activity.startActivity(intent);
	}
	@JavascriptInterface
	public String getCodeCookie(String key){
		// Encrypts the page-supplied key with the same mobile key used for sid cookies.
		return CookieUtil.encryptMobileCodeCookie(key, ConstantUtil.mobileKey);
	}
	
	@JavascriptInterface
	public String getDesPwd(String pwd){
		String desPwd = "";
		try {
			desPwd = new DESPlus(ConstantUtil.mobileKey).encrypt(pwd);
		} catch (Exception e) {
			Toast.makeText(activity,"加密失败", Toast.LENGTH_LONG).show();
			return "";
		}
		return desPwd;
	}
	
	@JavascriptInterface
	public String getMessage() {
		// These getters return an empty string when the bean or field is null, except
		// getUserPhoneBind, which defaults to "0", and getUsername, which guards only the bean.
		return userBean == null || userBean.getMessage() == null? "":this.userBean.getMessage();
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public IPritaTixCallback getCallback() {
		return callback;
	}
	@JavascriptInterface
	public UserBean getUserBean() {
		return userBean;
	}

	@JavascriptInterface
	public String getUserBind() {
		return userBean == null || userBean.getBind() == null? "":this.userBean.getBind();
	}

	@JavascriptInterface
	public String getUserKey() {
		return userBean == null || userBean.getKey() == null ? "":this.userBean.getKey();
	}

	@JavascriptInterface
	public String getUserPhoneBind() {
		return userBean == null || userBean.getPhoneBind() == null ? "0":this.userBean.getPhoneBind();
	}

	@JavascriptInterface
	public String getUserSid() {
		return userBean == null || userBean.getSid() == null ? "":this.userBean.getSid();
	}

	@JavascriptInterface
	public String getUsername() {
		if (userBean == null) {
			Log.d(ConstantUtil.TAG,"userBean is null");
			return "";
		} else {
			return this.userBean.getUsername();
		}
	}

	@JavascriptInterface
	public String getUserpwd() {
		return userBean == null || userBean.getUserpwd() == null ? "":this.userBean.getUserpwd();
	}
	public WebView getView() {
		return view;
	}
	@JavascriptInterface
	public void goBack() {
		// Bridge calls arrive off the UI thread, so WebView navigation is posted to it; with no
		// history the call does nothing.
		activity.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				if(BaseObject.view.canGoBack()){
					BaseObject.view.goBack();
				}
			}
		});
	}
	
	@JavascriptInterface
	public String goHome() {
		//重新打开登录页面
		PritatixSDK.getInstance().login(callback);
		// The login flow is started before this activity finishes, so the new page takes over from
		// the current one.
		activity.finish();
		return "";
	}

	@JavascriptInterface
	public String goProtocol() {
		PritatixSDK.getInstance().protocol(callback);
		return "";
	}
	
	@JavascriptInterface
	public void reload() {
		// Posted through the view's queue for the same threading reason as goBack; the toast tells
		// the user a retry is under way.
		view.post(new Runnable() {
            public void run() {
            	BaseObject.view.loadUrl(reloadUrl);
                Toast.makeText(activity, "再次尝试打开页面",Toast.LENGTH_LONG).show();
            }
        });
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(IPritaTixCallback callback) {
		this.callback = callback;
	}
	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}
	public void setView(WebView view) {
		BaseObject.view = view;
	}
	@JavascriptInterface
	public void showMsg(String message) {
		Toast.makeText(activity, message,Toast.LENGTH_LONG).show();
	}
}
