/*
 * Backs a password-change web page through a JavaScript bridge: the page calls getPhoneCode to
 * request an SMS code and modifyPwd to submit the change. Both methods write their inputs into the
 * shared userBean, set a sid-based cookie and a target URL on it, then post the whole bean as JSON
 * to the account server. Each returns a message string for the page to show. Code requests are
 * throttled through a static timestamp. A successful change also stores the user locally, closes
 * the activity and sends a follow-up user-info request.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.channel.pritatix.util.DbUtils;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.util.Date;

public class ModifyPwdObject extends BaseObject {
	
    public ModifyPwdObject(Activity activity, WebView view,UserBean userBean, IPritaTixCallback callback) {
		super(activity, view,userBean, callback);
	}
	//最后一次请求时间
	private static long LAST_REQUEST_DATE = 0;
	
	/**
	 * 获得验证码
	 */
	@JavascriptInterface
	public String getPhoneCode(String phone){
		// The first call only records the time. Every later call records the time again, even when
		// it is rejected, so repeated taps keep being refused. For example, taps at T and then at
		// T+Δ: the second is rejected when Δ is below CLICK_SPACE, and the timer restarts from
		// T+Δ.
		if(LAST_REQUEST_DATE==0){
			LAST_REQUEST_DATE = new Date().getTime();
		}else{
			long spaceTime=new Date().getTime()-LAST_REQUEST_DATE;
			LAST_REQUEST_DATE = new Date().getTime();
			if(spaceTime<ConstantUtil.CLICK_SPACE){
				return "请求已发送，请不要重复点击";
			}
		}
		userBean.setPhone(phone);
		// The cookie is derived from the sid already held in userBean, because this method
		// receives only the phone number.
		String cookie = CookieUtil.encryptMobileCookie(userBean.getSid(), ConstantUtil.mobileKey);
		userBean.setCookie(cookie);
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_MODIFY_PWD_PHONE_CODE);
		HttpReturnBean backBean = HttpUtil.httpPostByJsonBack(userBean);
		// A null response means the request failed. An "error" status with "phoneError" means the
		// bound phone number does not match. Other errors and unknown statuses pass the server
		// message through unchanged.
		if(backBean==null){
    				return "系统繁忙，请稍后再试。";
    			}else if("error".equals(backBean.getStatus())){
    				if("phoneError".equals(backBean.getMessage())){
    					return "您输入的绑定手机不正确，请重新输入";
    				}else{
    					return backBean.getMessage();
    				}
    			}else if("success".equals(backBean.getStatus())){
    				return "发送成功，请及时填写！";
    			}else{
    				return backBean.getMessage();
    			}
	}
	/**
	 *         修改密码
	 */
	@JavascriptInterface
	public String modifyPwd(String phoneActiveKey,String sid,String oldpwd,String newpwd,String repwd){
		userBean.setSid(sid);
		// Both pwd and newpwd receive the new password; oldpwd and repwd are sent alongside so the
		// server can check them.
		userBean.setPwd(newpwd);
		userBean.setOldpwd(oldpwd);
		userBean.setNewpwd(newpwd);
		userBean.setRepwd(repwd);
		userBean.setPhoneActiveKey(phoneActiveKey);
		String cookie = CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey);
		userBean.setCookie(cookie);
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_MODIFYPWD);
		HttpReturnBean backBean = HttpUtil.httpPostByJsonBack(userBean);
		if(backBean==null){
			return "系统繁忙，请稍后再试。";
		}else if("1".equals(backBean.getStatus())){
			userBean.setMessage("修改成功");
			// The changed credentials are saved locally before the activity is closed.
			DbUtils.defaultDB().newUserLogin(activity, userBean);
	    	Toast.makeText(activity, "修改密码成功",Toast.LENGTH_LONG).show();
	    	activity.finish();
	    	// The same bean is then reused to post to the user-info path with a freshly built
	    	// cookie. That response is not read, and this path ends by returning an empty string.
	    	userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PHONE_MESSAGE_USER_INFO);
	    	userBean.setCookie(CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey));
	    	HttpUtil.httpPostByJsonBack(userBean);
		}else{
	    	Toast.makeText(activity, "修改密码失败",Toast.LENGTH_LONG).show();
	    	// On failure the activity is also finished; the server message is still returned to
	    	// the page.
	    	activity.finish();
			return backBean.getMessage();
		}
		return "";
	}
}
