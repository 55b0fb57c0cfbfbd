/*
 * Backs a real-name verification web page through a JavaScript bridge. The page reads the user's
 * sid and an encrypted cookie from this object. On success it calls realNameAuthSuccess with an
 * adult flag, which reports a completed login to the callback and then finishes the activity.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.WelcomeUtil;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.PropertiesUtil;

@SuppressLint("JavascriptInterface")
public class RealNameAuthObject extends BaseObject {

    public RealNameAuthObject(Activity activity, WebView view, UserBean userBean, IPritaTixCallback callback) {
        super(activity, view, userBean, callback);
    }
    
    /**
     * 登录回调
     */
    private void loginCallback(String adult) {

        // With a null callback nothing is reported and neither the reminder nor the welcome is
        // shown, but realNameAuthSuccess still finishes the activity.
        if (callback != null) {
            LoginBackBean bbean = new LoginBackBean();
            bbean.setUserId(userBean.getSid());
            bbean.setChannelNo(PropertiesUtil.getPropertiesValue("channelType"));
            bbean.setGame(PropertiesUtil.getPropertiesValue("game"));
            bbean.setUserName(userBean.getUsername());
            bbean.setStatus(userBean.getStatus());
            bbean.setMemo("登录成功");
            bbean.setBind(userBean.getBind());
            // The token is the cookie stored in userBean as it is, not one freshly encrypted as in
            // getCookie.
            bbean.setToken(userBean.getCookie());
            bbean.setAdult(adult);
            CallBackUtil.defaultService().loginCallBack(bbean.objToStr(), callback);
            //密码泄露提醒
            if(userBean.getWarnEndDate()!=null){
            	WelcomeUtil.passwordLeakReminder(userBean.getUsername(), userBean.getWarnEndDate());
            }
            //显示欢迎语句
            WelcomeUtil.showWelcome(userBean.getUsername());
        }
    }

    @JavascriptInterface
    public String getCookie() {
        // The cookie is rebuilt from the current sid on every call, so it follows any change to
        // userBean's sid.
        String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(), ConstantUtil.mobileKey);
        return cookie;
    }

    @JavascriptInterface
    public String getSid() {
        return userBean.getSid();
    }

    @JavascriptInterface
    public void realNameAuthSuccess(String adult) {
        // The login is reported before the activity is finished.
        loginCallback(adult);
        activity.finish();
    }

}
