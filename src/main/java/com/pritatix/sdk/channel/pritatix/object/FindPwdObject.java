/*
 * Bridges the password-recovery web pages to native account calls: each method is called from page
 * script and returns a string, where an empty string means the page has moved on and any other
 * text is a message for the page to show. Every method writes its inputs into the shared userBean,
 * sets the target URL on it, and posts it with HttpUtil.httpPostByJsonBack. Moving to the next
 * page happens on the UI thread: the runnable loads the new URL and registers a new instance built
 * on the same userBean, so the sid, bind flags and key set on one page carry over to the next.
 * Recovery runs from account verification, to phone or email verification (which yields a key), to
 * resetPwd, which saves the login and starts the SDK login.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.channel.pritatix.util.DbUtils;
import com.pritatix.sdk.util.GameUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 找回密码页面的 JavaScript 接口
 */
@SuppressLint("JavascriptInterface")
public class FindPwdObject extends BaseObject {

	public FindPwdObject(Activity activity, WebView view, UserBean userBean,
			IPritaTixCallback callback) {
		super(activity, view, userBean, callback);
	}
	
	/**
	 * Verifies the account and, on status "1", keeps the returned sid and derives the cookie from
	 * it before querying bind info. The bind flags come from plain substring checks on the
	 * bind-info message: for example "phone,email" gives phoneBind "1", emailBind "1" and
	 * questionBind "0". If bind info fails, only bind is set to "0" and the method still opens the
	 * find-password page. A null response returns the network-error text; any other status returns
	 * the server message.
	 */
	@JavascriptInterface
	public String chooseFindWay(String username) {
		userBean.setUsername(username);
		userBean.setGame(PritatixService.getGame());
		userBean.setOs("1");
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_VERIFY);
		HttpReturnBean hrb = HttpUtil.httpPostByJsonBack(userBean);
		if(hrb == null) {
			return "网络异常，请稍后再试。";
		} else if(hrb != null && "1".equals(hrb.getStatus())) {
			String sid = hrb.getSid();
			userBean.setSid(sid);
			String sessionId = CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey);
			userBean.setCookie(sessionId);
			userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_CHECKBINDINFO);
			HttpReturnBean hrb2 = HttpUtil.httpPostByJsonBack(userBean);
			if(hrb2!=null&&"1".equals(hrb2.getStatus())) {
				userBean.setBind("1");
				userBean.setPhoneBind("0");
				userBean.setEmailBind("0");
				userBean.setQuestionBind("0");
				if(hrb2.getMessage().indexOf("phone")>-1) {
					userBean.setPhoneBind("1");
				}
				if(hrb2.getMessage().indexOf("email")>-1) {
					userBean.setEmailBind("1");
				}
				if(hrb2.getMessage().indexOf("question")>-1) {
					userBean.setQuestionBind("1");
				}
			} else {
				userBean.setBind("0");
			}
			// JavaScript bridge calls do not run on the UI thread, so the WebView is driven
			// through runOnUiThread.
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FINDPWD);
					view.addJavascriptInterface(new FindPwdObject(activity,view,userBean,callback), ConstantUtil.JS_OBJECT);
				}
			};
			activity.runOnUiThread(run);
			// An empty result tells the page that navigation has been started.
			return "";
		} else {
			return hrb.getMessage();
		}
	}

	/**
	 * Static, so one timestamp is shared by every instance and by both getEmailCode and
	 * getPhoneCodeV2; zero means no request has been made yet.
	 */
	private static long LAST_REQUEST_DATE = 0;
	/**
	 * 发送密保邮箱验证码
	 */
	@JavascriptInterface
	public String getEmailCode(String username,String email) {
		
		//两次请求的间隔不得小于 ConstantUtil.CLICK_SPACE
		if(LAST_REQUEST_DATE==0) {
			LAST_REQUEST_DATE = new Date().getTime();
		} else {
			// The stored time is updated even when the call is rejected, so each too-early click
			// starts a new wait. For example, calls at t, t+d and t+2d, with d under CLICK_SPACE,
			// are all rejected after the first.
			long now = new Date().getTime() ;
			long Interval = now - LAST_REQUEST_DATE;
			LAST_REQUEST_DATE = new Date().getTime();
			if(Interval < ConstantUtil.CLICK_SPACE) {
				return "请求已发送，请不要重复点击";
			}
		}
		
		userBean.setUsername(username);
		userBean.setGame(PritatixService.getGame());
		userBean.setOs("1");
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_VERIFY);
		HttpReturnBean hrb = HttpUtil.httpPostByJsonBack(userBean);
		if(hrb == null) {
			return "系统繁忙，请稍后再试。";
		} else if(hrb != null && "1".equals(hrb.getStatus())) {
			String sid = hrb.getSid();
			userBean.setSid(sid);
			String sessionId = CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey);
			userBean.setCookie(sessionId);
			userBean.setUsername(username);
			// The email is kept in the emailBind field, the one that chooseFindWay uses for the
			// "0"/"1" flag.
			userBean.setEmailBind(email);
			try { 
				// A form-encoded POST goes to the message URL, not the account URL; its text
				// includes the value from GameUtil.createCheckMa().
				HttpClient httpClient=new DefaultHttpClient();
				//http post请求
				HttpPost httpPost=new HttpPost(SdkConfigUtil.getSdkConfig().getMessageUrl()+ConstantUtil.PRITATIX_ACCOUNT_SENDCOMMONEMAIL);
				//利用NameValuePair来保存要传递的Post参数
				List<NameValuePair> params=new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("emailSendBean.emailType","6"));
				params.add(new BasicNameValuePair("emailSendBean.type","1"));
				params.add(new BasicNameValuePair("emailSendBean.emailTo",email));								/**用户邮箱*/
				params.add(new BasicNameValuePair("emailSendBean.subject","雷霆密保邮箱验证码"));  
				params.add(new BasicNameValuePair("emailSendBean.text","亲爱的雷霆用户，您申请了通过密保邮箱找回密码服务，验证码是:"+GameUtil.createCheckMa()+"。"));
				// 设置参数
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
					//发送http post请求
					HttpResponse httpResp=httpClient.execute(httpPost);
					// Success requires both HTTP 200 and a body of exactly "success"; any other
					// status, body or exception falls through to the failure message.
					if(httpResp.getStatusLine().getStatusCode()==200){
						String responseStr = EntityUtils.toString(httpResp.getEntity());
						if("success".equals(responseStr)){
							return "邮件发送成功，请尽快填写验证码。";
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					// Releases the client's connections on every path out of the inner try,
					// including the early success return.
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "邮件发送失败。";
		} else {
			return hrb.getMessage();
		}
	}
	
	@JavascriptInterface
	public String getGame() {
		// Reads the game from the properties file, whereas the request methods use
		// PritatixService.getGame().
		return PropertiesUtil.getPropertiesValue("game");
	}
	
	@JavascriptInterface
	public String getPhoneCode(String username,String sid,String phone) {
		userBean.setUsername(username);
		userBean.setSid(sid);
		userBean.setPhone(phone);
		String sessionId = CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey);
		userBean.setCookie(sessionId);
		
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_PHONEPWDBACKKEY);
		HttpReturnBean hrb = HttpUtil.httpPostByJsonBack(userBean);
		if(hrb == null) {
			return "系统繁忙，请稍后再试。";
		} else if("error".equals(hrb.getStatus())) {
			if("phoneError".equals(hrb.getMessage())) {
				return "您输入的绑定手机不正确，请重新输入";
			} else {
				return hrb.getMessage();
			}
		} else if("success".equals(hrb.getStatus())) {
			return "发送成功，请及时填写！";
		} else {
			return "你今天的额度已使用完，请明天再试。";
		}
	}
	
	/**
	 * V2 方法：先校验账号及绑定信息，再发送手机验证码
	 */
	@JavascriptInterface
	public String getPhoneCodeV2(String username,String phone) {
		
		//两次请求的间隔不得小于 ConstantUtil.CLICK_SPACE
		if(LAST_REQUEST_DATE==0) {
			LAST_REQUEST_DATE = new Date().getTime();
		} else {
			long now = new Date().getTime() ;
			long Interval = now - LAST_REQUEST_DATE;
			LAST_REQUEST_DATE = new Date().getTime();
			if(Interval < ConstantUtil.CLICK_SPACE) {
				return "请求已发送，请不要重复点击";
			}
		}
		
		userBean.setUsername(username);
		userBean.setGame(PritatixService.getGame());
		userBean.setOs("1");
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_VERIFY);
		HttpReturnBean hrb = HttpUtil.httpPostByJsonBack(userBean);
		if(hrb == null) {
			return "系统繁忙，请稍后再试。";
		} else if(hrb != null && "1".equals(hrb.getStatus())) {
			String sid = hrb.getSid();
			userBean.setSid(sid);
			String sessionId = CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey);
			userBean.setCookie(sessionId);
			
			// Runs the same bind-info parsing as chooseFindWay. A failed check stops the request
			// here; a successful check continues whichever flags were set.
			userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_CHECKBINDINFO);
			HttpReturnBean hrb2 = HttpUtil.httpPostByJsonBack(userBean);
			if(hrb2!=null&&"1".equals(hrb2.getStatus())) {
				userBean.setBind("1");
				userBean.setPhoneBind("0");
				userBean.setEmailBind("0");
				userBean.setQuestionBind("0");
				if(hrb2.getMessage().indexOf("phone")>-1) {
					userBean.setPhoneBind("1");
				}
				if(hrb2.getMessage().indexOf("email")>-1) {
					userBean.setEmailBind("1");
				}
				if(hrb2.getMessage().indexOf("question")>-1) {
					userBean.setQuestionBind("1");
				}
			} else {
				userBean.setBind("0");
				return "该账号没有绑定手机";
			}
			
			userBean.setUsername(username);
			userBean.setPhone(phone);
			// The request reuses the sid and cookie set above from the verify response.
			userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_PHONEPWDBACKKEY);
			HttpReturnBean hrb3 = HttpUtil.httpPostByJsonBack(userBean);
			if(hrb3 == null) {
				return "系统繁忙，请稍后再试。";
			}
			if("error".equals(hrb3.getStatus())) {
				if("phoneError".equals(hrb3.getMessage())) {
					return "您输入的绑定手机不正确，请重新输入";
				} else {
					return hrb3.getMessage();
				}
			} else if("success".equals(hrb3.getStatus())) {
				return "发送成功，请及时填写！";
			} else {
				// Unlike getPhoneCode, an unknown status returns the server message instead of the
				// quota text.
				return hrb3.getMessage();
			}
		} else {
			return hrb.getMessage();
		}
	}
	
	/**
	 * 跳转到手机找回密码页面
	 */
	@JavascriptInterface
	public String findWayByPhonePage(String username,String sid) {
		// Makes no request; it only records the name and sid so that the phone page's new instance
		// starts with them.
		userBean.setUsername(username);
		userBean.setSid(sid);
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FINDPWD_PHONE);
				view.addJavascriptInterface(new FindPwdObject(activity,view,userBean,callback), ConstantUtil.JS_OBJECT);
			}
		};
		activity.runOnUiThread(run);
		return "";
	}
	
	/**
	 * 手机方式找回，此处是点击获取验证码的下一步的回调
	 * @param phoneActiveKey 手机验证码
	 */
	@JavascriptInterface
	public String findWayByPhone(String username,String sid,String phone,String phoneActiveKey) {
		userBean.setUsername(username);
		userBean.setSid(sid);
		String sessionId = CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey);
		userBean.setCookie(sessionId);
		userBean.setPhone(phone);
		userBean.setPhoneActiveKey(phoneActiveKey);
		
		// On status "1" the returned key is stored on userBean before the reset page opens, so
		// that page can supply it to resetPwd.
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_PHONEBINDINGCHECK);
		HttpReturnBean httpBean = HttpUtil.httpPostByJsonBack(userBean);
		
		if(httpBean == null) {
			return "系统繁忙，请稍后再试";
		} else if("1".equals(httpBean.getStatus())) {
			userBean.setKey(httpBean.getKey());
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_RESETPWD);
					view.addJavascriptInterface(new FindPwdObject(activity,view,userBean,callback), ConstantUtil.JS_OBJECT);
				}
			};
			activity.runOnUiThread(run); 
			return "";
		} else { 
			return httpBean.getMessage();
		}
		
	}
	
	@JavascriptInterface
	public String findWayByEmail (String username,String sid,String email,String checkStr) {
		userBean.setUsername(username);
		userBean.setSid(sid);
		String sessionId = CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey);
		userBean.setCookie(sessionId);
		userBean.setGame(PritatixService.getGame());
		userBean.setEmailBind(email);
		userBean.setCheckStr(checkStr);
		// The email goes into emailBind and the code into checkStr, and on status "1" the key is
		// stored the same way as in findWayByPhone.
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_EMAILBINDINGCHECK);
		HttpReturnBean hrb = HttpUtil.httpPostByJsonBack(userBean);
		if(hrb == null) {
			return "系统繁忙，请稍后再试";
		} else if("1".equals(hrb.getStatus())) {
			userBean.setKey(hrb.getKey());
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					view.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_RESETPWD);
					view.addJavascriptInterface(new FindPwdObject(activity,view,userBean,callback), ConstantUtil.JS_OBJECT);
				}
			};
			activity.runOnUiThread(run);
			return "";
		} else { 
			return hrb.getMessage();
		}
	}
	
	@JavascriptInterface
	public String getCookie(String sid) {
		// Encrypts sid and the game joined by "|": sid "abc" and game "g1" are encrypted as
		// "abc|g1".
		return CookieUtil.encryptMsg(sid+"|"+PropertiesUtil.getPropertiesValue("game"), ConstantUtil.mobileKey);
	}
	
	@JavascriptInterface
	public String resetPwd(String username,String sid,String key,String userpwd,
			String repwd) {
		userBean.setUsername(username);
		userBean.setSid(sid);
		// The single new password is copied into userpwd, pwd and newpwd. Only repwd carries the
		// confirmation value.
		userBean.setUserpwd(userpwd);
		userBean.setPwd(userpwd);
		userBean.setNewpwd(userpwd);
		String sessionId = CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey);
		userBean.setCookie(sessionId);
		userBean.setRepwd(repwd);
		userBean.setKey(key);
		
		userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PRITATIX_ACCOUNT_RESETPWD);
		HttpReturnBean httpBean = HttpUtil.httpPostByJsonBack(userBean);
		// The message is also written to userBean, so objects that share it can see why the reset
		// failed.
		if(httpBean==null) {
			userBean.setMessage("系统繁忙请稍后再试");
			return "系统繁忙请稍后再试";
		}
		if("1".equals(httpBean.getStatus())) {
			userBean.setMessage("找回成功");
			// Replaces sid, bind and cookie with the server's values before the login is saved
			// through DbUtils.
			userBean.setSid(httpBean.getSid());
			userBean.setBind(httpBean.getBind());
			userBean.setCookie(httpBean.getCookie());
			DbUtils.defaultDB().newUserLogin(activity, userBean);
			// The activity is finished and the SDK login is started with the same callback before
			// the user-info request below.
			activity.finish();
			PritatixSDK.getInstance().pritatixLogin(callback);
			
			userBean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()+ConstantUtil.PHONE_MESSAGE_USER_INFO);
			// This cookie is re-encrypted from the sid argument, not from the sid the reset
			// response just stored.
			userBean.setCookie(CookieUtil.encryptMobileCookie(sid, ConstantUtil.mobileKey));
			httpBean = HttpUtil.httpPostByJsonBack(userBean);
			return "";
		} else {
			userBean.setMessage(httpBean.getMessage());
			return httpBean.getMessage();
		}
	}

}
