/*
 * Lets a WebView page submit an activation code for the current user. activateCode builds a fresh
 * request bean from the shared user's sid and username and posts it to the kernel activation
 * endpoint. On success it completes login: it closes the activity, updates the shared userBean and
 * fires loginCallBack with the server-issued cookie as token. The response message is returned to
 * the page whether or not activation succeeded.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

public class ActivateObject extends BaseObject {

	public ActivateObject(Activity activity, WebView view, UserBean userBean, IPritaTixCallback callback) {
		super(activity, view, userBean, callback);
	}

	/**
	 * 激活码验证 checkActivateCode
	 */
	@JavascriptInterface
	public String activateCode(String userCode){
		//返回值
		String returnStr = "";
		//sid 进行一次加密，cookie
		String cookie = CookieUtil.encryptMobileCookie(super.userBean.getSid(), ConstantUtil.mobileKey);
		//创建 用户信息的信息对象
		UserBean userBean = new UserBean();
		//设置cookie
		userBean.setCookie(cookie);
		//激活码
		userBean.setKey(userCode);
		//用户名
		userBean.setUsername(super.userBean.getUsername());
		//平台用户ID
		userBean.setSid(super.userBean.getSid());
		//设置游戏信息
		userBean.setGame(PritatixService.getGame());
		//设置请求地址
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getKernelUrl() + ConstantUtil.PRITATIX_ACTIVATE_GAME);
		// The same properties value is later reported as the channel number in the login result,
		// so request and callback agree.
		userBean.setChannelNo(PropertiesUtil.getPropertiesValue("channelType"));
		//发送http请求
		HttpReturnBean result = HttpUtil.httpPostByJsonBack(userBean);
		// A null HTTP result becomes a network-error message; otherwise the server's message is
		// returned whatever the status.
		if(result == null){
			returnStr = "网络异常，请稍后再试。";
		} else {
			Log.d(ConstantUtil.TAG, "is Activate" + result.getStatus());
			if(BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus())){
				// The activity is asked to finish before the callback fires, so the game receives
				// the login result while the activation page is closing.
				activity.finish();
				LoginBackBean loginBackBean = new LoginBackBean();
				loginBackBean.setUserId(super.userBean.getSid());
				loginBackBean.setUserName(super.userBean.getUsername());
				loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
				loginBackBean.setBind(super.userBean.getBind());
				// The cookie from the activation response becomes both the login token and the
				// stored cookie, replacing the one encrypted from the sid above.
				loginBackBean.setToken(result.getCookie());
				loginBackBean.setGame(PropertiesUtil.getPropertiesValue("game"));
				loginBackBean.setChannelNo(PropertiesUtil.getPropertiesValue("channelType"));
				// The userBean passed in by the caller is updated in place, so anyone holding the
				// same bean sees the successful status and new cookie.
				super.userBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
				super.userBean.setCookie(result.getCookie());
				// Called directly on the callback, whereas the quit and pay results in BaseObject
				// go through CallBackUtil.
				super.callback.loginCallBack(loginBackBean.objToStr());
				Log.d("zy",result.getStatus() +"||"+  super.userBean.getUsername()+"||" + super.userBean.getSid() +"||" + super.userBean.getBind() + "||" + result.getMessage());
			}
			//返回 http请求过来的内容
			returnStr = result.getMessage();
		}
		return returnStr;
	}

}
