/*
 * Routes the game's account, payment and help requests for this channel to the SDK's own screens
 * and reports the results through callbacks. Most entry points log the call with up to ten caller
 * stack frames, then pass a type constant to openSDKActivity. That method either launches
 * SdkActivity with a bundle or, for login and switch account, saves the callback in ltcallback and
 * starts a worker thread. The thread posts numbered messages to a Handler, which then shows
 * progress, answers with a login result or opens the home page. initSDK should run first: it sets
 * activity, the static game and channel fields and the screen orientation, which later calls read.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.BackBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.action.LoginAction;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.plug.TalkingData;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.DbUtils;
import com.pritatix.sdk.channel.pritatix.util.GlobalParams;
import com.pritatix.sdk.channel.pritatix.util.LTHttpUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CallBackMapUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.PritatixActivityUtils;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;
import com.pritatix.sdk.util.StringUtil;

public class PritatixService extends BaseService {
	
	private static AlertDialog dialog;
	/**
	 * Static, so every instance shares these values; they stay empty strings until initSDK reads
	 * them from properties.
	 */
	private static String game = "";
	private static String gameName = "";
	private static String channelType = "";
	/**
	 * Set only in initSDK; TalkingData setup and the login progress dialog both use it, so before
	 * initSDK they would get null.
	 */
	Activity activity;
	/**
	 * Holds the callback of the most recent login or switch-account request; a newer request
	 * replaces it before the handler of an older one runs.
	 */
	IPritaTixCallback ltcallback;
	/**
	 * Session state that the login check fills and the login handler later reads; it lives as long
	 * as this service instance.
	 */
	UserBean userBean = new UserBean();
	private int msg = 0;
	/**
	 * Computed in initSDK from the screenOrientation property and passed to
	 * setRequestedOrientation there.
	 */
	private int screenOrientation;

	public static String getChannelType() {
		return channelType;
	}

	public static String getGame() {
		return game;
	}

	public static String getGameName() {
		return gameName;
	}

	public static void setChannelType(String channelType) {
		PritatixService.channelType = channelType;
	}

	public static void setGame(String game) {
		PritatixService.game = game;
	}

	public static void setGameName(String gameName) {
		PritatixService.gameName = gameName;
	}

	/*
	 * 打开SDK的活动页
	 */
	private void openSDKActivity(String type, String params,
			IPritaTixCallback ltcallback) {
		// The callback is registered in CallBackMapUtil and only its id travels in the bundle, so
		// the launched activity can look the callback up again. For LOGIN and SWITCH_ACCOUNT the
		// bundle is still built and the callback registered, but only the final branch passes the
		// bundle on.
		Bundle bundle = new Bundle();
		// 把背景设置为true
		bundle.putBoolean("login_bg_transparent", true);
		bundle.putString(ConstantUtil.TYPE, type);
		// A null or empty params string leaves out the PARAMS key entirely, so the activity cannot
		// tell it apart from a call that had no params.
		if (params != null && !"".equals(params)) {
			bundle.putString(ConstantUtil.PARAMS, params);
		}
		if (ltcallback != null) {
			long callback_id = CallBackMapUtil.putCallBack(ltcallback);
			bundle.putLong("callback_id", callback_id);
		}

		// 当为登录和切换账号时，判断用户是否已经登录，若已登录，直接回调登录成功
		if (ConstantUtil.LOGIN.equals(type)) {
			// Kept in a field because the check runs on another thread and the handler must reach
			// the callback after it finishes.
			this.ltcallback = ltcallback;
			// 加载状态
			new Thread(checkLoginRunnable).start();

		} else if (ConstantUtil.SWITCH_ACCOUNT.equals(type)) {
			this.ltcallback = ltcallback;
			// The thread only posts message 1, so LoginAction.showHomePage runs on the handler's
			// thread and not on the worker.
			new Thread(SwitchAccountRunnable).start();
		} else {
			Intent intent = new Intent();
			intent.setClass(PritatixActivityUtils.getActivity(),
					SdkActivity.class);
			intent.putExtras(bundle);
			// Every screen this class starts uses request code 1, so a result cannot tell by code
			// which screen returned.
			PritatixActivityUtils.getActivity().startActivityForResult(intent,
					1);
		}
	}

	/**
	 * 打开切换账号页面
	 */
	private void openSwitchAccountActivity(String type, String params,
			IPritaTixCallback ltcallback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 openSwitchAccountActivity 接口");
		// The Exception is never thrown; it only captures the current call stack. Frame 0 is this
		// method, and the loop stops after ten frames, so a stack of 25 frames logs frames 0 to 9.
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}

		// Builds the same bundle as openSDKActivity but always launches SwitchAccountActivity
		// directly, without the background login check.
		Bundle bundle = new Bundle();
		// 把背景设置为true
		bundle.putBoolean("login_bg_transparent", true);
		bundle.putString(ConstantUtil.TYPE, type);
		if (params != null && !"".equals(params)) {
			bundle.putString(ConstantUtil.PARAMS, params);
		}
		if (ltcallback != null) {
			long callback_id = CallBackMapUtil.putCallBack(ltcallback);
			bundle.putLong("callback_id", callback_id);
		}
		Intent intent = new Intent();
		intent.setClass(PritatixActivityUtils.getActivity(),
				SwitchAccountActivity.class);
		intent.putExtras(bundle);
		PritatixActivityUtils.getActivity().startActivityForResult(intent,
				1);
	}

	@Override
	public void accountCenter(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 accountCenter 接口");
		// Same ten-frame caller trace as in openSwitchAccountActivity, repeated in most entry
		// points below.
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.ACCOUNTCENTER, null, callback);
	}

	@Override
	public void activate(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 activate 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		// Unlike the other entry points, activation sends LOGIN_BACK_PARAMS as params, so the
		// bundle carries a PARAMS entry.
		openSDKActivity(ConstantUtil.ACTIVATE, ConstantUtil.LOGIN_BACK_PARAMS,
				callback);
	}

	@Override
	public void bindAccount(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 bindAccount 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.BIND_ACCOUNT, null, callback);
	}

	@Override
	public void bindPhone(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 bindPhone 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.BIND_PHONE, null, callback);
	}

	@Override
	public void fastRegister(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 fastRegister 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.FAST_REGISTER, null, callback);
	}

	@Override
	public void findPwd(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 findPwd 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.FIND_PWD, null, callback);
	}

	@Override
	public void helper(String roleLevel, String roleName, String gameZone,
			IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  helper 接口");
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "roleLevel-->" + roleLevel);
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "roleName-->" + roleName);
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "gameZone-->" + gameZone);
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		// Role data goes to helperActivity as plain extras; no callback id is placed in this
		// bundle.
		Bundle bundle = new Bundle();
		bundle.putString("roleName", roleName);
		bundle.putString("gameZone", gameZone);
		bundle.putString("roleLevel", roleLevel);
		Intent intent = new Intent();
		intent.setClass(PritatixActivityUtils.getActivity(),
				helperActivity.class);
		intent.putExtras(bundle);
		PritatixActivityUtils.getActivity().startActivityForResult(intent,
				1);
	}

	@Override
	public void helperUnLogin(IPritaTixCallback callback) {
		// The callback is handed to PritatixActivityUtils instead of the callback map, and the
		// unLoginInterface flag is set so helperActivity can tell this entry apart from helper.
		PritatixActivityUtils.setCallback(callback);
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  helperUnLogin 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		Intent intent = new Intent();
		intent.setClass(PritatixActivityUtils.getActivity(),
				helperActivity.class);

		intent.putExtra("unLoginInterface", true);
		PritatixActivityUtils.getActivity().startActivityForResult(intent,
				1);
	}

	@Override
	public void initSDK(Activity activity) {
		// Stored before the rest of setup so onConfigSDK and the progress dialog have an activity
		// to use.
		this.activity = activity;
		super.initSDK(activity);
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 initSDK 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}

		// These static values are read later, for example by getGame inside the login check.
		game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
		gameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
		channelType = PropertiesUtil
				.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
		// 配置为0时横屏，其他值全是竖屏
		String screen = PropertiesUtil
				.getPropertiesValue("screenOrientation");
		// Only the exact string "0" selects landscape; null, "1" or any other value gives
		// portrait. PritatixActivityUtils receives 0 for landscape and 1 for portrait.
		if ("0".equals(screen)) {
			// 横屏
			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			PritatixActivityUtils.setScreenOrientation(0);
		} else {
			// 竖屏
			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			PritatixActivityUtils.setScreenOrientation(1);
		}
		// 设置横竖屏
		PritatixActivityUtils.getActivity().setRequestedOrientation(
				screenOrientation);
	}

	@Override
	public void pritatixLogin(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 pritatixLogin 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		// LT_LOGIN is not one of the two special types, so it opens SdkActivity at once without
		// checking for an existing session.
		openSDKActivity(ConstantUtil.LT_LOGIN, null, callback);
	}

	@Override
	public void login(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 login 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		// LOGIN takes the background path: the saved session is checked first, and the login page
		// appears only when that check fails.
		openSDKActivity(ConstantUtil.LOGIN, null, callback);
	}

	@Override
	public boolean logout(final IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 logout 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}

		// Returns true as soon as the dialog is shown, before the user chooses. The callback fires
		// only on the positive button; cancelling sends nothing back.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PritatixActivityUtils.getActivity());
		builder.setTitle("注销");
		builder.setMessage("您确定是否注销？");
		builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// 清除绑定状态并注销本地用户
				GlobalParams.setIsbind("false");
				DbUtils.defaultDB().userLogout(
						PritatixActivityUtils.getActivity());
				BackBean b = new BackBean();
				b.setStatus(BaseConstantUtil.STATUS_SUCCESS);
				b.setErrmsg("注销成功");
				CallBackUtil.defaultService().logoutCallBack(b.objToStr(),
						callback);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		builder.create().show();
		return true;
	}

	@Override
	public void modifyPwd(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 modifyPwd 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.MODIFYPWD, null, callback);
	}

	@Override
	public boolean onConfigSDK() {
		// Relies on the activity saved by initSDK.
		TalkingData.init(activity);
		return true;
	}

	@Override
	public void onResume(IPritaTixCallback callback) {
		try {
			// lastPage names a page to reopen when the game resumes; an empty value means nothing
			// is pending.
			String lastPage = PritatixActivityUtils.getLastPage();
			if (StringUtil.isEmpty(lastPage)) {
				return;
			}

			BaseUtil.logDebugMsg(ConstantUtil.TAG, "onResume打开页面" + lastPage);
			// Cleared before reopening, so a later resume does not open the same page again even
			// if the reopen throws.
			PritatixActivityUtils.setLastPage(null);

			if (ConstantUtil.SWITCH_ACCOUNT.equals(lastPage)) {// 切换账号需要重新登录
				// Switch account goes back through PritatixSDK rather than openSDKActivity.
				PritatixSDK.getInstance().switchAccount(callback);

			} else {
				openSDKActivity(lastPage, null, callback);
			}
		} catch (Exception e) {
			// Any exception is only logged, so super.onResume still runs below.
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "onResume 异常", e);
		}
		super.onResume(callback);

	}

	@Override
	public void pay(String params, IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 pay 接口  -->" + params);
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		// The game's params string is forwarded unchanged as the bundle's PARAMS entry.
		openSDKActivity(ConstantUtil.PAY, params, callback);
	}

	@Override
	public void protocol(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 protocol 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.PROTOCOL, null, callback);
	}

	@Override
	public boolean quit(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  quit 接口");
		BackBean backBean = new BackBean();
		// Status "3" rather than the success constant; the callback fires at once with no SDK
		// dialog, so the game must show its own exit prompt.
		backBean.setStatus("3");
		backBean.setErrmsg("退出成功，调用游戏退出框");
		CallBackUtil.defaultService().quitCallBack(backBean.objToStr(),
				callback);
		BaseUtil.logDebugMsg(ConstantUtil.TAG, backBean.objToStr());
		return true;
	}

	@Override
	public void rechargeList(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 rechargeList 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.RECHARGE_LIST, null, callback);
	}

	@Override
	public void register(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 register 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.REGISTER, null, callback);
	}

	@Override
	public void security(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 security 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.SECURITY, null, callback);
	}

	@Override
	public void spendingList(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 spendingList 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.SPENDING_LIST, null, callback);
	}

	@Override
	public void switchAccount(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 switchAccount 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}

		// SWITCH_ACCOUNT takes the thread-and-handler path in openSDKActivity, which ends in
		// LoginAction.showHomePage.
		openSDKActivity(ConstantUtil.SWITCH_ACCOUNT, null, callback);
	}

	@Override
	public void upgradePhone(IPritaTixCallback callback) {
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 upgradePhone 接口");
		Exception e = new Exception();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (int i = 0; i < stackArray.length; i++) {
				if (i < 10) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用方：ClassName="
							+ stackArray[i].getClassName() + "\r\n MethodName="
							+ stackArray[i].getMethodName());
				} else {
					break;
				}
			}
		}
		openSDKActivity(ConstantUtil.UPGRADE_PHONE, null, callback);
	}

	/**
	 * Runs on a worker thread so the network check stays off the handler's thread. Messages 2 and
	 * 3 show and dismiss the progress dialog around the call, and a final message 1 or 0 reports
	 * the outcome.
	 */
	Runnable checkLoginRunnable = new Runnable() {
		// 判断是否已经登录
		public void run() {
			checkLoginhandler.sendEmptyMessage(2);
			// The local userBean hides the field; the field is passed in and then updated below
			// with the returned values.
			UserBean userBean = LTHttpUtil.checkLogin(
					PritatixActivityUtils.getActivity(), PritatixService.this.userBean);
			checkLoginhandler.sendEmptyMessage(3);
			boolean isLogin = false;
			if (userBean != null) {
				PritatixService.this.userBean.setGame(getGame());
				PritatixService.this.userBean
						.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()
								+ ConstantUtil.PRITATIX_CHECKLOGIN);
				PritatixService.this.userBean.setNeedActivate(SdkConfigUtil
						.getSdkConfig().getNeedActivate());

				// Only these values are copied from the result; getSid, getBind and
				// getWarnEndDate, which the handler reads, are not set here.
				PritatixService.this.userBean.setCookie(userBean.getCookie());
				PritatixService.this.userBean.setUsername(userBean.getUsername());
				PritatixService.this.userBean.setIsFast(userBean.getIsFast());
				PritatixService.this.userBean.setStatus(userBean.getStatus());
				PritatixService.this.userBean.setMessage(userBean.getMessage());
				PritatixService.this.userBean.setAdult(userBean.getAdult());
				PritatixService.this.userBean
						.setRealNameAuth(userBean.getRealNameAuth());
				// A missing or empty message counts as logged in: a message of "" gives what 1,
				// while any text such as an error string gives what 0 and the home page.
				if (userBean.getMessage() == null
						|| "".equals(userBean.getMessage())) {
					isLogin = true;
				} else {
					isLogin = false;
				}
			} else {
				// A null result from checkLogin is treated as not logged in and ends in what 0.
				userBean = new UserBean();
				isLogin = false;
			}
			Message msg = checkLoginhandler.obtainMessage();
			if (isLogin) {
				msg.what = 1;
			} else {
				msg.what = 0;
			}
			// The handler reads PritatixService.this.userBean, not msg.obj.
			msg.obj = userBean;
			checkLoginhandler.sendMessage(msg);
		};
	};

	Runnable SwitchAccountRunnable = new Runnable() {
		public void run() {
			Message msg = SwitchAccounthandler.obtainMessage();
			msg.what = 1;
			SwitchAccounthandler.sendMessage(msg);
		};
	};

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs this service, so
	 * construction has to happen on a thread with a Looper, normally the main thread.
	 */
	Handler SwitchAccounthandler = new Handler() {
		// 切换账号
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				LoginAction loginAction = new LoginAction(ltcallback);
				loginAction.showHomePage();
			}
		}
	};
	Handler checkLoginhandler = new Handler() {
		// 判断是否已经登录
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Logged in: builds the login result from the shared userBean, then picks one of the
			// reminder paths below.
			if (msg.what == 1) {
				// 已登录
				LoginBackBean loginBackBean = new LoginBackBean();
				loginBackBean.setStatus(PritatixService.this.userBean.getStatus());
				loginBackBean.setUserId(PritatixService.this.userBean.getSid());
				loginBackBean.setToken(PritatixService.this.userBean.getCookie());
				loginBackBean
						.setUserName(PritatixService.this.userBean.getUsername());
				loginBackBean.setStatusCode(BaseConstantUtil.STATUS_SUCCESS);
				loginBackBean.setBind(PritatixService.this.userBean.getBind());
				loginBackBean.setMemo("已登录");
				loginBackBean.setChannelNo(PropertiesUtil
						.getPropertiesValue("channelType"));
				loginBackBean.setGame(PropertiesUtil
						.getPropertiesValue("game"));
				loginBackBean.setAdult(PritatixService.this.userBean.getAdult());
				// Adult is forced to "2" unless realNameAuth is exactly "1"; a null realNameAuth
				// also gives "2".
				if (!"1".equals(PritatixService.this.userBean.getRealNameAuth())) {
					loginBackBean.setAdult("2");
				}

				/**
				 * 游戏快速注册提醒绑定
				 */
				String fastRegisterUsername = LTHttpUtil
						.getFastRegisterUsername();
				// When the last fast-registered name equals the current user,
				// WelcomeUtil.remindFastRegister receives the serialized result and callback, and
				// loginCallBack is not called from this branch.
				if (!TextUtils.isEmpty(fastRegisterUsername)
						&& fastRegisterUsername
								.equals(PritatixService.this.userBean
										.getUsername())) {
					WelcomeUtil.remindFastRegister(
							PritatixService.this.userBean,
							loginBackBean.objToStr(), ltcallback, false);
				} else {

					/**
					 * 未实名认证提醒绑定
					 */
					String realNameAuth = PritatixService.this.userBean
							.getRealNameAuth();
					// "0" calls realNameAuthTip with false and "2" calls it with true; neither
					// branch calls loginCallBack here.
					if ("0".equals(realNameAuth)) {// 用户未认证
						WelcomeUtil.realNameAuthTip(PritatixService.this.userBean,
								ltcallback, false);
					} else if ("2".equals(realNameAuth)) {
						WelcomeUtil.realNameAuthTip(PritatixService.this.userBean,
								ltcallback, true);
					} else {// 用户已验证
						// 登陆成功提示密码的安全风险
						if (PritatixService.this.userBean.getWarnEndDate() != null) {
							WelcomeUtil
									.passwordLeakReminder(
											PritatixService.this.userBean
													.getUsername(),
											PritatixService.this.userBean
													.getWarnEndDate());
						}
						WelcomeUtil
								.showWelcome(PritatixService.this.userBean
										.getUsername());
						CallBackUtil
								.defaultService()
								.loginCallBack(loginBackBean.objToStr(),
										ltcallback);
					}

				}
			} else if (msg.what == 2) {
				// Message 2 from the worker: the dialog uses the activity saved by initSDK.
				ProgressUtil.show(activity, null, "登录中，请稍后", null);
			} else if (msg.what == 3) {
				ProgressUtil.dismiss();
			} else {
				// what 0, and any other unhandled code, opens the login home page with the saved
				// callback.
				LoginAction loginAction = new LoginAction(ltcallback);
				loginAction.showHomePage();
			}
		}
	};
}
