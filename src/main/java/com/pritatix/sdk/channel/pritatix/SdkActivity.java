/*
 * Shows the platform's account and payment pages in one WebView and reports results back to the
 * game through a callback. onCreate reads the page type, the JSON parameters and a callback id
 * from the intent extras, then starts one background task. For a payment when the game is
 * "stand-alone", that task is connectRunnable and its result goes to handler. For every other case
 * it is checkLoginRunnable and its result goes to checkLoginhandler. Both handlers run on the main
 * thread. Each binds the page's JavaScript object under ConstantUtil.JS_OBJECT and then loads the
 * page, so the object is in place for that page. userBean, pBean, jsonParams and the static
 * commondType and callback are shared by the runnables, the handlers and the lifecycle methods.
 */
package com.pritatix.sdk.channel.pritatix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.bean.PayBean;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.object.AccountCenterObject;
import com.pritatix.sdk.channel.pritatix.object.ActivateObject;
import com.pritatix.sdk.channel.pritatix.object.BaseObject;
import com.pritatix.sdk.channel.pritatix.object.BindAccountObject;
import com.pritatix.sdk.channel.pritatix.object.BindPhoneObject;
import com.pritatix.sdk.channel.pritatix.object.FindPwdObject;
import com.pritatix.sdk.channel.pritatix.object.HomeObject;
import com.pritatix.sdk.channel.pritatix.object.LoginObject;
import com.pritatix.sdk.channel.pritatix.object.ModifyPwdObject;
import com.pritatix.sdk.channel.pritatix.object.PayObject;
import com.pritatix.sdk.channel.pritatix.object.ProtocolObject;
import com.pritatix.sdk.channel.pritatix.object.RealNameAuthObject;
import com.pritatix.sdk.channel.pritatix.object.RegisterObject;
import com.pritatix.sdk.channel.pritatix.object.SecurityObject;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.channel.pritatix.util.DbUtils;
import com.pritatix.sdk.channel.pritatix.util.LTHttpUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CallBackMapUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.HintUtil;
import com.pritatix.sdk.util.PritatixActivityUtils;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 雷霆平台主页面。
 */
@SuppressLint("JavascriptInterface")
public class SdkActivity extends Activity {
	/**
	 * 用于操作WebView的Activity
	 */
	final SdkActivity me = this;

	/**
	 * Read from properties in onCreate; exactly "0" selects sensor landscape, and any other value,
	 * including null, selects sensor portrait.
	 */
	public String screenOrientation; // 获取屏幕方向, 0-横屏,1-竖屏

	/***
	 * 需要使用的WebView
	 */
	WebView mWebView = null;
	/**
	 * 加载Html页面等操作时使用的加载中的提示对话框
	 */
	ProgressDialog dialog = null;
	/**
	 * 支付结果显示信息
	 */
	String msg = "";
	/**
	 * 本次登录用户数据记录
	 */
	UserBean userBean = new UserBean();
	/**
	 * Payment data for this page. It is filled from jsonParams in onCreate or in the PAY branch,
	 * and later read by onResume (getLeitingno) and onActivityResult (money, payway, payno).
	 */
	PayBean pBean = new PayBean();

	/**
	 * Raw JSON from the ConstantUtil.PARAMS extra; parsed only for PAY, using the keys userId,
	 * money, zoneId, notifyUri, orderId, extInfo, showGameArea and productName.
	 */
	String jsonParams = "";

	/***
	 * 为true时，当前页面可见时会查询微信支付结果
	 */
	public boolean queryWechatPayResult = false;

	/**
	 * 进行登录的方法 ，运行在runnable进程
	 */
	Runnable connectRunnable = new Runnable() {
		// Runs on a worker thread because DbUtils and LTHttpUtil calls may block; the outcome goes
		// to the main thread as a Message.
		@Override
		public void run() {
			boolean isValid = true;
			// Three cases: already logged in keeps isValid true; a known but not logged-in name is
			// recorded as a new login; otherwise registration runs and a null result marks the
			// attempt invalid.
			if (DbUtils.defaultDB().isUserLogin(me, userBean)) { // 如已登录过
			} else {
				if (LTHttpUtil.verifyPritatixUserName(userBean) != null) { // 已注册未登录
					isValid = true;
					DbUtils.defaultDB().newUserLogin(me, userBean);
				} else { // 未注册
					UserBean register = LTHttpUtil.registerPritatix(me, userBean);
					if (register == null) {
						isValid = false;
					} else {
						// A successful registration replaces the shared userBean, so the handler
						// sees the registered user's data.
						userBean = register;
						DbUtils.defaultDB().newUserLogin(me, userBean);
					}
				}
			}
			// 用消息传递机制进行通知
			Looper.prepare();
			// handler was created on the main thread when the activity was constructed, so
			// handleMessage runs there; what 1 means success, 0 failure, and obj carries userBean.
			Message msg = handler.obtainMessage();
			if (isValid) {
				msg.what = 1;
			} else {
				msg.what = 0;
			}
			msg.obj = userBean;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 获取连线结果消息变量后，显示对应的结果页面（使用Handler机制）
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On success the pay page is bound with the user's sid copied into pBean; on failure
			// the system-error text is put into userBean and the fail page is shown with a
			// LoginObject.
			if (msg.what == 1) {
				pBean.setSid(userBean.getSid());
				SdkActivity.this.setTheme(R.style.dialog);
				mWebView.addJavascriptInterface(new PayObject(me, mWebView, userBean, pBean, callback),
						ConstantUtil.JS_OBJECT);
				mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_PAY);

			} else {
				userBean.setMessage(PropertiesUtil.getPropertiesValue(PropertiesUtil.SYSTEM_ERROR));
				mWebView.addJavascriptInterface(new LoginObject(me, mWebView, userBean, callback),
						ConstantUtil.JS_OBJECT);
				mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
			}
		}
	};

	/**
	 * 检查用户是否已登录
	 */
	Runnable checkLoginRunnable = new Runnable() {
		// Runs on a worker thread; the login check is a network call, and the handler later needs
		// the result on the main thread.
		@Override
		public void run() {
			boolean isValid = true;
			// 用消息传递机制进行通知
			Message msg = checkLoginhandler.obtainMessage();
			UserBean loginResult = LTHttpUtil.checkLogin(me, userBean);
			// Success needs a non-null result whose message is null or empty; any message text
			// counts as not logged in, even though the fields were already copied.
			if (loginResult != null) {
				// The fields are copied into the existing userBean rather than replacing it, so
				// objects already holding this reference see the update.
				userBean.setGame(PritatixService.getGame());
				userBean.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl() + ConstantUtil.PRITATIX_CHECKLOGIN);
				userBean.setNeedActivate(SdkConfigUtil.getSdkConfig().getNeedActivate());
				userBean.setCookie(loginResult.getCookie());
				userBean.setUsername(loginResult.getUsername());
				userBean.setIsFast(loginResult.getIsFast());
				userBean.setStatus(loginResult.getStatus());
				userBean.setMessage(loginResult.getMessage());
				if (loginResult.getMessage() == null || "".equals(loginResult.getMessage())) {
					isValid = true;
				} else {
					isValid = false;
				}
			} else {
				isValid = false;
			}
			Looper.prepare();
			if (isValid) {
				msg.what = 1;
				// obj is the raw checkLogin result, which is null when the check returned nothing;
				// only the ACCOUNTCENTER branch reads it.
				msg.obj = loginResult;
			} else {
				msg.what = 0;
				msg.obj = loginResult;
			}
			checkLoginhandler.sendMessage(msg);
		}
	};

	/**
	 * Set from the ConstantUtil.TYPE extra in onCreate; selects the branch in checkLoginhandler
	 * and the back-key behaviour. Being static, a later launch overwrites it for every instance.
	 */
	public static String commondType = ""; // 判断进入页面类型

	/**
	 * Looked up by the callback_id extra in onCreate and passed to every JavaScript object and
	 * result callback; static, so a newer launch replaces it.
	 */
	static IPritaTixCallback callback = null;

	/**
	 * Dispatches on commondType once the login check ends. Most branches bind one object under
	 * ConstantUtil.JS_OBJECT and then load accountUrl plus a page path. When the user is not
	 * logged in, they usually set the NOLOGIN message and load the fail page instead.
	 */
	@SuppressLint("HandlerLeak")
	Handler checkLoginhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For LOGIN this handler binds nothing and loads no page.
			if (ConstantUtil.LOGIN.equals(commondType)) {

			} else if (ConstantUtil.FAST_REGISTER.equals(commondType)) {
				// fastRegister runs on its own thread, which prepares a Looper and then blocks in
				// Looper.loop, so that thread keeps processing messages sent to it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						HomeObject homeObject = new HomeObject(me, mWebView, userBean, callback);
						homeObject.fastRegister();
						Looper.loop();
					}
				}).start();
			} else if (ConstantUtil.LT_LOGIN.equals(commondType)) { // 非SDK界面呼起登录界面
				// An already logged-in user gets a welcome. A success LoginBackBean is built with
				// the sid as user id and the cookie as token, the callback fires, and the activity
				// closes without loading a page.
				if (msg.what == 1) { // 已登录
					WelcomeUtil.showWelcome(userBean.getUsername()); // 提示欢迎信息
					LoginBackBean loginBackBean = new LoginBackBean();
					loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
					loginBackBean.setUserId(userBean.getSid());
					loginBackBean.setToken(userBean.getCookie());
					loginBackBean.setUserName(userBean.getUsername());
					loginBackBean.setStatusCode(BaseConstantUtil.STATUS_SUCCESS);
					loginBackBean.setBind(userBean.getBind());
					loginBackBean.setMemo("已登录");
					loginBackBean.setChannelNo(PropertiesUtil.getPropertiesValue("channelType"));
					loginBackBean.setGame(PropertiesUtil.getPropertiesValue("game"));
					CallBackUtil.defaultService().loginCallBack(loginBackBean.objToStr(), callback);
					dialog.dismiss();
					me.finish();
				} else { // 未登录
					mWebView.addJavascriptInterface(new LoginObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_LOGIN);
				}
			} else if (ConstantUtil.REGISTER.equals(commondType)) {
				// Register and find-password pages ignore the login result and get a null user.
				mWebView.addJavascriptInterface(new RegisterObject(me, mWebView, null, callback),
						ConstantUtil.JS_OBJECT);
				mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_REGISTER);
			} else if (ConstantUtil.SECURITY.equals(commondType)) {
				if (msg.what == 1) { // 已登录
					mWebView.addJavascriptInterface(new SecurityObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_SECURITY);
				} else { // 未登录
					userBean.setMessage(PropertiesUtil.getPropertiesValue(PropertiesUtil.NOLOGIN));
					mWebView.addJavascriptInterface(new SecurityObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
				}
			} else if (ConstantUtil.FIND_PWD.equals(commondType)) {
				mWebView.addJavascriptInterface(new FindPwdObject(me, mWebView, null, callback),
						ConstantUtil.JS_OBJECT);
				mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FINDPWD);
			} else if (ConstantUtil.ACCOUNTCENTER.equals(commondType)) {
				// userBean is replaced by the checkLogin result object; when what is 0 this may be
				// null, and that branch only loads home, restarts login and finishes.
				userBean = (UserBean) msg.obj;
				if (msg.what == 1) {
					// A fast-registered account gets the temporary account-center page; others get
					// the normal one.
					if (ConstantUtil.REGISTER_METHOD_FAST.equals(userBean.getIsFast())) {
						Log.d(ConstantUtil.TAG, "This is FastRegister account");
						SdkActivity.this.setTheme(R.style.dialog);
						mWebView.addJavascriptInterface(new AccountCenterObject(me, mWebView, userBean, callback),
								ConstantUtil.JS_OBJECT);
						mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()
								+ ConstantUtil.PAGE_URL_ACCOUNT_CENTER_TEMP);
					} else {
						SdkActivity.this.setTheme(R.style.dialog);
						mWebView.addJavascriptInterface(new AccountCenterObject(me, mWebView, userBean, callback),
								ConstantUtil.JS_OBJECT);
						mWebView.loadUrl(
								SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_ACCOUNT_CENTER);
					}
				} else {
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_HOME);
					// Starts the SDK login flow again with the same callback and closes this
					// activity.
					PritatixSDK.getInstance().login(callback);
					me.finish();
				}
			} else if (ConstantUtil.MODIFYPWD.equals(commondType)) {
				if (msg.what == 1) { // 已登录
					mWebView.addJavascriptInterface(new ModifyPwdObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_CHANGEPWD);
				} else { // 未登录
					userBean.setMessage(PropertiesUtil.getPropertiesValue(PropertiesUtil.NOLOGIN));
					mWebView.addJavascriptInterface(new ModifyPwdObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
				}
			} else if (ConstantUtil.RECHARGE_LIST.equals(commondType)) {
				if (msg.what == 1) { // 已登录
					SdkActivity.this.setTheme(R.style.dialog);
					String sid = userBean.getSid();
					// The order cookie is derived from the sid. For sid "42" the URL ends
					// "?sid=42&cookie=<cookie>&datetype=all". No JavaScript object is bound before
					// this load or the spending-list load.
					String cookie = CookieUtil.createSearchOrderCookie(sid);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getPayUrl()
							+ ConstantUtil.PRITATIX_PAY_RECHARGE_LIST + "?sid=" + sid + "&cookie=" + cookie + "&datetype=all");
				} else { // 未登录
					userBean.setMessage(PropertiesUtil.getPropertiesValue(PropertiesUtil.NOLOGIN));
					mWebView.addJavascriptInterface(new LoginObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
				}
			} else if (ConstantUtil.SPENDING_LIST.equals(commondType)) {
				if (msg.what == 1) { // 已登录
					SdkActivity.this.setTheme(R.style.dialog);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getPayUrl()
							+ ConstantUtil.PRITATIX_PAY_SPENDING_LIST);
				} else { // 未登录
					userBean.setMessage(PropertiesUtil.getPropertiesValue(PropertiesUtil.NOLOGIN));
					mWebView.addJavascriptInterface(new LoginObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
				}
			} else if (ConstantUtil.PAY.equals(commondType)) {
				// The try covers JSON parsing and URL encoding; any exception sends a "充值参数错误"
				// failure callback and finishes.
				try {
					if (msg.what == 1) { // 已登录
						String fastRegisterUsername = LTHttpUtil.getFastRegisterUsername();
						// If the logged-in name equals the stored fast-register name, the user is
						// a visitor. The page closes and an upgrade prompt is shown instead of the
						// pay page.
						if (!TextUtils.isEmpty(fastRegisterUsername)
								&& fastRegisterUsername.equals(userBean.getUsername())) {
							me.finish();
							SdkActivity.this.showVisitorPayTip();
						} else {
							// optString returns "" for a missing key, so the absent fields below
							// become empty strings rather than null.
							JSONObject jsonObject = new JSONObject(jsonParams);
							String sid = jsonObject.optString("userId");
							String money = jsonObject.optString("money");
							String game = PritatixService.getGame();
							String gameName = PritatixService.getGameName();
							String gameArea = jsonObject.optString("zoneId");
							String notifyUri = jsonObject.optString("notifyUri");
							String gameOrderNo = jsonObject.optString("orderId");
							String extInfo = jsonObject.optString("extInfo");
							// extInfo is URL-encoded as UTF-8 only when non-empty; for example "a
							// b" becomes "a+b".
							if (!TextUtils.isEmpty(extInfo)) {

								extInfo = URLEncoder.encode(extInfo, "UTF-8");
							}
							String showGameArea = jsonObject.optString("showGameArea");
							String productName = jsonObject.optString("productName");
							// A missing or empty money value triggers a toast and a failure pay
							// callback, then the page closes before any pay page loads.
							if (TextUtils.isEmpty(money)) {
								Toast.makeText(me, "游戏充值金额为空", Toast.LENGTH_SHORT).show();
								PayBackBean payBackBean = new PayBackBean();
								payBackBean.setResultCode(BaseConstantUtil.STATUS_FAIL);
								payBackBean.setStatus(BaseConstantUtil.STATUS_FAIL);
								payBackBean.setResultMsg("游戏充值金额为空");
								payBackBean.setChannelType(PritatixService.getChannelType());
								CallBackUtil.defaultService().payCallBack(payBackBean.objToStr(), callback);
								SdkActivity.this.finish();
							} else {
								pBean.setMoney(money);
								pBean.setSid(sid);
								pBean.setGame(game);
								pBean.setGameName(gameName);
								pBean.setGameArea(gameArea);
								pBean.setNotifyUri(notifyUri);
								pBean.setGameOrderNo(gameOrderNo);
								pBean.setExtInfo(extInfo);
								// For game "wd" the product name comes from the SDK config; for
								// any other game it comes from the parameters.
								if ("wd".equals(game)) {
									pBean.setProductName(SdkConfigUtil.getSdkConfig().getProductName());
								} else {
									pBean.setProductName(productName);
								}
								// The game area is hidden only when showGameArea is exactly "0".
								// Since optString gives "" for a missing key, "0" gives false,
								// while "", "1" or an absent key give true.
								if (showGameArea == null || !"0".equals(showGameArea)) {
									pBean.setShowGameArea(true);
								} else {
									pBean.setShowGameArea(false);
								}
								SdkActivity.this.setTheme(R.style.dialog);
								mWebView.addJavascriptInterface(new PayObject(me, mWebView, userBean, pBean, callback),
										ConstantUtil.JS_OBJECT);
								mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_PAY);
							}
						}
					} else { // 未登录
						userBean.setMessage(PropertiesUtil.getPropertiesValue(PropertiesUtil.NOLOGIN));
						mWebView.addJavascriptInterface(new LoginObject(me, mWebView, userBean, callback),
								ConstantUtil.JS_OBJECT);
						mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					PayBackBean payBackBean = new PayBackBean();
					payBackBean.setResultCode(BaseConstantUtil.STATUS_FAIL);
					payBackBean.setStatus(BaseConstantUtil.STATUS_FAIL);
					payBackBean.setResultMsg("充值参数错误");
					payBackBean.setChannelType(PritatixService.getChannelType());
					CallBackUtil.defaultService().payCallBack(payBackBean.objToStr(), callback);
					SdkActivity.this.finish();
				}
			} else if (ConstantUtil.BIND_ACCOUNT.equals(commondType)) {
				// Both bind-account and upgrade-phone use BindAccountObject; only the loaded page
				// differs.
				if (msg.what == 1) { // 已登录
					SdkActivity.this.setTheme(R.style.dialog);
					mWebView.addJavascriptInterface(new BindAccountObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_BIND_ACCOUNT_1);
				} else { // 未登录
					userBean.setMessage(PropertiesUtil.getPropertiesValue(PropertiesUtil.NOLOGIN));
					mWebView.addJavascriptInterface(new LoginObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
				}
			} else if (ConstantUtil.UPGRADE_PHONE.equals(commondType)) {
				if (msg.what == 1) { // 已登录
					SdkActivity.this.setTheme(R.style.dialog);
					mWebView.addJavascriptInterface(new BindAccountObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_UPGRADE_PHONE);
				} else { // 未登录
					userBean.setMessage(PropertiesUtil.getPropertiesValue(PropertiesUtil.NOLOGIN));
					mWebView.addJavascriptInterface(new LoginObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
				}
			} else if (ConstantUtil.BIND_PHONE.equals(commondType)) {
				if (msg.what == 1) { // 已登录
					SdkActivity.this.setTheme(R.style.dialog);
					mWebView.addJavascriptInterface(new BindPhoneObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_BINDPHONE);
				} else { // 未登录
					userBean.setMessage(PropertiesUtil.getPropertiesValue(PropertiesUtil.NOLOGIN));
					mWebView.addJavascriptInterface(new LoginObject(me, mWebView, userBean, callback),
							ConstantUtil.JS_OBJECT);
					mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
				}
			} else if (ConstantUtil.PROTOCOL.equals(commondType)) {
				// The protocol, activation and real-name pages load whatever the login result was.
				SdkActivity.this.setTheme(R.style.dialog);
				mWebView.addJavascriptInterface(new ProtocolObject(me, mWebView, userBean, callback),
						ConstantUtil.JS_OBJECT);
				mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_PROTOCOL);
			} else if (ConstantUtil.ACTIVATE.equals(commondType)) {
				mWebView.addJavascriptInterface(new ActivateObject(me, mWebView, userBean, callback),
						ConstantUtil.JS_OBJECT);
				mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_ACTIVATION);
			} else if (ConstantUtil.REALNAME_AUTH.equals(commondType)) { // 实名认证
				SdkActivity.this.setTheme(R.style.dialog);
				mWebView.addJavascriptInterface(new RealNameAuthObject(me, mWebView, userBean, callback),
						ConstantUtil.JS_OBJECT);
				mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_REALNAME_AUTH);

			}
		}
	};

	/**
	 * 根据传入的页面类型初始化WebView并启动登录检查或单机支付流程
	 * 
	 * @param savedInstanceState
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading dialog stays up until onPageFinished, the LT_LOGIN shortcut or onDestroy
		// dismisses it.
		dialog = ProgressDialog.show(this, null, PropertiesUtil.getPropertiesValue(PropertiesUtil.LOADING));
		mWebView = new WebView(this);

		screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
		if ("0".equals(screenOrientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// The type, JSON parameters and callback id all come from the launch extras.
		Bundle bundle = getIntent().getExtras();
		commondType = bundle.getString(ConstantUtil.TYPE);
		jsonParams = bundle.getString(ConstantUtil.PARAMS);
		long callBackId = bundle.getLong("callback_id");
		callback = CallBackMapUtil.getCallBack(callBackId);

		// The stand-alone payment skips the login check. pBean is filled without productName or
		// showGameArea, and the userId serves as the username for connectRunnable.
		if ("stand-alone".equals(PritatixService.getGame()) && ConstantUtil.PAY.equals(commondType)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonParams);
				String sid = jsonObject.optString("userId");
				String money = jsonObject.optString("money");
				String game = PritatixService.getGame();
				String gameName = PritatixService.getGameName();
				String gameArea = jsonObject.optString("zoneId");
				String notifyUri = jsonObject.optString("notifyUri");
				String gameOrderNo = jsonObject.optString("orderId");
				String extInfo = jsonObject.optString("extInfo");
				userBean.setUsername(sid);
				pBean.setMoney(money);
				pBean.setGame(game);
				pBean.setGameName(gameName);
				pBean.setGameArea(gameArea);
				pBean.setNotifyUri(notifyUri);
				pBean.setGameOrderNo(gameOrderNo);
				pBean.setExtInfo(extInfo);
				// The thread starts before the WebView is configured. Its result arrives as a
				// main-thread message, which cannot run until onCreate returns, so the settings
				// and clients below are in place before any loadUrl.
				Thread connectThread = new Thread(connectRunnable);
				connectThread.start();
			} catch (JSONException e) {
				e.printStackTrace();
				PayBackBean payBackBean = new PayBackBean();
				payBackBean.setResultCode(BaseConstantUtil.STATUS_FAIL);
				payBackBean.setStatus(BaseConstantUtil.STATUS_FAIL);
				payBackBean.setResultMsg("充值参数错误");
				payBackBean.setChannelType(PritatixService.getChannelType());
				CallBackUtil.defaultService().payCallBack(payBackBean.objToStr(), callback);
				finish();
			}
		} else {
			Thread checkLoginThread = new Thread(checkLoginRunnable);
			checkLoginThread.start();
		}

		WebSettings settings = mWebView.getSettings();
		// JavaScript is enabled so pages can call the bound objects; zoom controls are turned off.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismisses the loading dialog after any page finishes, including the bundled
				// error page.
				dialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Saves the failing URL in BaseObject.reloadUrl before switching to the bundled
				// error page.
				BaseObject.reloadUrl = failingUrl;
				view.loadUrl("file:///android_asset/html/error.html");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The load is cancelled on any certificate error, and the user is told with a
				// toast.
				handler.cancel();// 证书校验失败时取消加载
				Toast.makeText(SdkActivity.this, "解析网页出现异常，可能出现不适配问题", Toast.LENGTH_LONG).show();
			}

			// 点击超链接，平台页面加载于本WebView内，其他页面交由系统打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in every case means the WebView never navigates on its own.
				// Platform URLs are loaded here explicitly, other URLs go to an ACTION_VIEW
				// intent, and an error from starting that intent is only printed.
				if (isPlatformUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						SdkActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Page console output is routed to the SDK debug log.
				BaseUtil.logDebugMsg(ConstantUtil.PRITATIX_TAG, "mWebView WebChromeClient" + consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			}
		});

		// Keeps a dialog-themed window from closing when the user taps outside it.
		setFinishOnTouchOutside(false);
		setContentView(mWebView);
		// Registers this activity with PritatixActivityUtils, which other code (including
		// showVisitorPayTip) reads back.
		PritatixActivityUtils.setSdkActivity(SdkActivity.this);
	}

	/**
	 * 窗体被销毁时关闭提示并销毁WebView
	 */
	@Override
	public void onDestroy() {
		// dialog is always created in onCreate, so it is non-null here.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Also dismisses any pay tip shown by onResume.
		ProgressUtil.dismissPayTip();
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 按下back按钮时，通知游戏取消充值或退出SDK页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a payment page reports a failed, cancelled payment; on any other page it reports
		// a quit. Either way super handles the key, which by default finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ConstantUtil.PAY.equals(commondType)) {
				PayBackBean payBackBean = new PayBackBean();
				payBackBean.setStatus(BaseConstantUtil.STATUS_FAIL);
				payBackBean.setResultMsg("取消充值");
				CallBackUtil.defaultService().payCallBack(payBackBean.objToStr(), callback);
			} else {
				LoginBackBean loginBackBean = new LoginBackBean();
				loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
				loginBackBean.setMemo("退出SDK页面");
				CallBackUtil.defaultService().quitCallBack(loginBackBean.objToStr(), callback);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * SDK页面退出时
	 */
	protected void onPause() {
		// Unregisters in onPause to pair with the registration made in each onResume.
		unregisterHomeKeyReceiver(this);
		super.onPause();
	}

	/**
	 * 当前页面显示时
	 */
	protected void onResume() {
		// The flag is set elsewhere. When it is set, the WeChat result is queried once using the
		// order number in pBean, and the flag is then cleared so the next resume does not query
		// again.
		if (queryWechatPayResult) {
			ProgressUtil.showPayTip(this, "支付结果查询中，请稍后...");
			LTHttpUtil.queryWechatPayResult(this, pBean.getLeitingno(), callback, mWebView);
			queryWechatPayResult = false;
		}

		// A new receiver instance is created and registered on every resume; onPause removes it.
		registerHomeKeyReceiver(this);
		super.onResume();
	}

	/**
	 * 支付页面返回结果时，提示支付结果并显示结果页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the "pay_result" extra; null data or a missing value shows nothing.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str != null) {
				final PayBackBean pb = new PayBackBean();
				pb.setChannelType(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
				DecimalFormat df = new DecimalFormat("######0.00");
				// Money is formatted with two decimals, e.g. "6" becomes "6.00". The success
				// branch then overwrites it with the raw pBean value.
				if (pBean.getMoney() != null && !"".equals(pBean.getMoney())) {
					double money = Double.parseDouble(pBean.getMoney());
					pb.setMoney(df.format(money));
				} else {
					pb.setMoney("");
				}
				// "success", "fail" and "cancel" match ignoring case; any other value leaves msg
				// as it was before this call.
				if (str.equalsIgnoreCase("success")) {
					msg = "支付成功！";
					pb.setStatus(BaseConstantUtil.STATUS_SUCCESS);
					pb.setPayChannel(pBean.getPayway());
					pb.setResultCode(str);
					pb.setResultMsg(msg);
					pb.setPritatixNo(pBean.getLeitingno());
					pb.setPayNo(pBean.getPayno());
					pb.setMoney(pBean.getMoney());
					BaseUtil.logDebugMsg(ConstantUtil.PRITATIX_TAG, "银联支付成功！");
				} else if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
					pb.setStatus(BaseConstantUtil.STATUS_FAIL);
					pb.setResultCode(str);
					pb.setResultMsg(msg);
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
					pb.setStatus(BaseConstantUtil.STATUS_FAIL);
					pb.setResultCode(str);
					pb.setResultMsg(msg);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("支付结果通知");
				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				// Pressing OK binds a LoginObject carrying the result bean. It loads the success
				// page only when msg is the success text, and the fail page for everything else.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UserBean loginBean = new UserBean();
						loginBean.setMessage(msg);
						mWebView.addJavascriptInterface(new LoginObject(me, mWebView, loginBean, callback, pb),
								ConstantUtil.JS_OBJECT);
						if ("支付成功！".equals(msg)) {
							mWebView.loadUrl(
									SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_SUCCESS);
						} else {
							mWebView.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
						}
					}
				});
				builder.create().show();
			}
		}
	}

	/**
	 * 屏幕方向变化时记录日志，并关闭微信支付提示
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the orientation; the layout is not rebuilt here.
		super.onConfigurationChanged(newConfig);
		BaseUtil.logDebugMsg(ConstantUtil.PRITATIX_TAG, "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			BaseUtil.logDebugMsg(ConstantUtil.PRITATIX_TAG, "当前屏幕为横屏");
		} else {
			BaseUtil.logDebugMsg(ConstantUtil.PRITATIX_TAG, "当前屏幕为竖屏");
		}
		// A pending WeChat query has its tip dismissed when the configuration changes.
		if (queryWechatPayResult) {
			ProgressUtil.dismissWechatPayTip();
		}
	}

	/**
	 * 在应用私有目录加载本次用户数据
	 * 
	 * @return 本次用户数据
	 * @throws IOException
	 */
	public String loadData() throws IOException {
		// Returns null when the file is missing or empty; otherwise returns all lines joined
		// without separators. A FileNotFoundException shows a toast and returns null, while other
		// IOExceptions propagate after the reader is closed.
		String result = null;
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			String sd = getFilesDir().getPath();// 获取到应用私有目录
			File dir = new File(sd, "/" + ConstantUtil.PRITATIX_FILE_PATH);// 打开雷霆文件夹
			// The folder is created if absent, so later writes find it even though this read then
			// returns null.
			if (!dir.exists()) {// 如果不存在，创建文件夹
				dir.mkdirs();
			}
			File f = new File(sd, "/" + ConstantUtil.PRITATIX_FILE_PATH + "/" + ConstantUtil.PRITATIX_FILE_NAME);// 打开此用户文件
			if (!f.exists()) {
				return null;
			}
			FileInputStream fileReader = new FileInputStream(f);
			br = new BufferedReader(new InputStreamReader(fileReader));
			String line = new String();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			if ("".equals(sb.toString())) {
				return null;
			}
			result = sb.toString();
		} catch (FileNotFoundException e) {
			Toast.makeText(PritatixActivityUtils.getActivity(), "SDK loadData发生异常！加载本次用户数据失败",
					Toast.LENGTH_SHORT).show();
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return result;
	}

	/**
	 * 游客账号充值时，显示升级账号提示
	 */
	public void showVisitorPayTip() {
		// The dialog is built on the activity held by PritatixActivityUtils, which onCreate set to
		// this instance.
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(PritatixActivityUtils.getActivity());
		mBuilder.setTitle("充值提示");
		mBuilder.setMessage(HintUtil.GUEST_PAY_TOAST_MSG);
		// Upgrade opens a new SdkActivity for the account center with a transparent login
		// background, using request code 1.
		mBuilder.setNegativeButton("升级账号", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("login_bg_transparent", true);
				bundle.putString(ConstantUtil.TYPE, ConstantUtil.ACCOUNTCENTER);
				Intent intent = new Intent();
				intent.setClass(PritatixActivityUtils.getActivity(), SdkActivity.class);
				intent.putExtras(bundle);
				PritatixActivityUtils.getActivity().startActivityForResult(intent, 1);
			}
		});
		// The "下次再说" button only closes the dialog.
		mBuilder.setPositiveButton("下次再说 ", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = mBuilder.create();
		dialog.show();
	}

	/**
	 * 注册home键监听服务，仅接收返回主桌面的通知
	 * 
	 * @param context
	 */
	private static void registerHomeKeyReceiver(Context context) {
		Log.d(ConstantUtil.TAG, "registerHomeKeyReceiver");
		mHomeKeyReceiver = new HomeWatcherReceiver();
		// The receiver only hears ACTION_CLOSE_SYSTEM_DIALOGS broadcasts.
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/**
	 * 关闭home键监听服务
	 * 
	 * @param context
	 */
	private static void unregisterHomeKeyReceiver(Context context) {
		Log.d(ConstantUtil.TAG, "unregisterHomeKeyReceiver");
		// Guards the case where pause comes before any resume has registered the receiver.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	/**
	 * Static, so registration and unregistration always act on the most recently created receiver.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;

	/**
	 * Bundled asset pages count as platform pages. Otherwise the URL's host must match, ignoring
	 * case, the host of the account, pay or login URL. A URL without a host, such as "tel:123",
	 * returns false.
	 */
	private boolean isPlatformUrl(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("file:///android_asset/")) {
			return true;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		return host.equalsIgnoreCase(Uri.parse(SdkConfigUtil.getSdkConfig().getAccountUrl()).getHost())
				|| host.equalsIgnoreCase(Uri.parse(SdkConfigUtil.getSdkConfig().getPayUrl()).getHost())
				|| host.equalsIgnoreCase(Uri.parse(SdkConfigUtil.getSdkConfig().getLoginUrl()).getHost());
	}
}
