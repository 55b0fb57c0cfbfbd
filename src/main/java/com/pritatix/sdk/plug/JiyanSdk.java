/*
 * Drives a carrier one-click login SDK through two commands passed as params. "jiyan_init" looks
 * up per-package credentials in the channel config, picks the set that matches the device's
 * carrier, and initialises the SDK, answering the Callable with "success" or "fail". "jiyan_login"
 * shows a JiyanLoginDialog with the masked phone number and turns the user's choice and the SDK's
 * token result into a Map whose "type" entry tells the caller the outcome. Every failure path is
 * reported through the same Callable rather than thrown.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.bean.JiyanKeyBean;
import com.pritatix.sdk.plug.util.JiyanLoginDialog;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.ixrenix.jiyansdk.AuthHelper;
import com.ixrenix.jiyansdk.GlobalAuthInfo;
import com.ixrenix.jiyansdk.utils.CompletionCallback;
import com.ixrenix.jiyansdk.utils.JiYanException;
import com.ixrenix.jiyansdk.utils.NetworkInfo;
import com.ixrenix.jiyansdk.utils.OperatorType;

import java.util.HashMap;
import java.util.Map;

public class JiyanSdk extends ToolPlug {
    /**
     * Tag for every debug log line this class writes.
     */
    private static final String TAG = "com.pritatix.sdk.jiyan";

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void start(final Context context, final Callable callable, String params) {
        // With no callback there is nothing to report to, so the call only logs and returns.
        if (callable == null) {
            BaseUtil.logDebugMsg(TAG, "一键登录失败，callable为空");
            return;
        }
        if (PreCheck.isAnyBlank(params)) {
            BaseUtil.logDebugMsg(TAG, "一键登录初始化失败，param为空");
            callable.call("fail");
            return;
        }
        // Any params other than these two commands is ignored, and the callable is never called.
        if ("jiyan_init".equals(params)) {
            initJiyan(context, callable);
        } else if ("jiyan_login".equals(params)) {
            // The context must be an Activity to host the dialog; this cast sits outside any try
            // block.
            jiyanLogin((Activity) context, callable);
        }
    }

    private void initJiyan(final Context context, final Callable callable) {
        // The carrier name comes from the network operator, and a blank name means one-click login
        // is not available on this device.
        String carrier = OperatorType.getString(NetworkInfo.getOperatorType(context));
        if (PreCheck.isAnyBlank(carrier)) {
            // 不支持一键登录
            callable.call("fail");
            return;
        }
        String appId = "";
        String appKey = "";
        String appSecret = "";
        try {
            Map jiyanConfig = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
            if (jiyanConfig == null) {
                BaseUtil.logDebugMsg(TAG, "一键登录获取leiting渠道配置失败");
                callable.call("fail");
                return;
            }
            String packageName = context.getPackageName();
            // The config holds one entry per package name; a missing entry becomes the string
            // "null", which Gson parses to null, so the keyBean check also covers an unconfigured
            // package.
            JiyanKeyBean keyBean = new Gson().fromJson(String.valueOf(jiyanConfig.get(packageName)), JiyanKeyBean.class);
            if (keyBean == null) {
                BaseUtil.logDebugMsg(TAG, "一键登录初始化失败（未配置包名为：" + packageName + "的参数）");
                callable.call("fail");
                return;
            }
            // "mobile" uses the Yd keys and "unicom" the Lt keys; any other carrier falls through
            // to the Dx keys, with appKey left empty.
            if ("mobile".equals(carrier)) {
                // 移动
                appId = keyBean.getYdAppId();
                appKey = keyBean.getYdAppKey();
                appSecret = keyBean.getYdAppSecret();
            } else if ("unicom".equals(carrier)) {
                // 联通
                appId = keyBean.getLtAppId();
                appKey = keyBean.getLtAppKey();
                appSecret = keyBean.getLtAppSecret();
            } else {
                // 电信，不使用appKey
                appId = keyBean.getDxAppId();
                appSecret = keyBean.getDxAppSecret();
            }
        } catch (Exception e) {
            // An exception here leaves the credentials empty, so the blank check below reports
            // "fail" instead of letting the error escape.
            e.printStackTrace();
        }
        // appKey is not checked here, since the last carrier branch never sets it.
        if (PreCheck.isAnyBlankOrNull(appId, appSecret)) {
            BaseUtil.logDebugMsg(TAG, "一键登录初始化失败（未配置参数）");
            callable.call("fail");
        } else {

            BaseUtil.logDebugMsg(TAG, carrier + "一键登录初始化参数:" + appId);
            // Debug mode is switched on for every initialisation.
            AuthHelper.setDebugMode(true);
            // 初始化极验SDK
            AuthHelper.initJiYanSDK(appId, appKey, appSecret, context, new CompletionCallback() {
                @Override
                public <Map> void handler(Map data, JiYanException error) {
                    // Only whether an error is present decides the answer; the returned data is
                    // ignored, and the message, code and detail of an error are logged first.
                    if (error != null) {
                        BaseUtil.logDebugMsg(TAG, "一键登录初始化失败（" + error.getMsg() + "：" + error.getCode() + "）\n" + error.getDetail());
                        callable.call("fail");
                    } else {
                        // 初始化成功
                        callable.call("success");
                    }
                }
            });
        }
    }

    private void jiyanLogin(final Activity activity, final Callable callable) {
        try {
            // 获取脱敏手机号
            final String securityPhone = GlobalAuthInfo.getSecurityPhone();
            final String carrier = OperatorType.getString(NetworkInfo.getOperatorType(activity));

            // The result Map's "type" is "0" for success, "-1" for an SDK error, "1" for another
            // account, "2" for a closed page, "-2" for an error while handling the choice, and
            // "-3" for an error while building the dialog.
            JiyanLoginDialog dialog = new JiyanLoginDialog(activity, securityPhone, carrier, new Callable() {
                @Override
                public void call(Object param) {
                    try {
                        String action = String.valueOf(param);
                        // The dialog reports "oneClick", "otherWay", or any other value, which is
                        // treated as closing the page.
                        if ("oneClick".equals(action)) {
                            // A cancellable progress tip covers the token request, and only the
                            // failure branch below dismisses it.
                            ProgressUtil.showTipSupportCancelable(activity, "", true);
                            AuthHelper.oneClickLogin(new CompletionCallback() {
                                @Override
                                public <T> void handler(T mToken, JiYanException mJYException) {
                                    if (mJYException != null) {
                                        // 一键登录失败
                                        ProgressUtil.dismiss();
                                        Map result = new HashMap();
                                        result.put("type", "-1");
                                        result.put("code", mJYException.getCode());
                                        BaseUtil.logDebugMsg(TAG, "一键登录失败," + mJYException.getMsg() + "：" + mJYException.getCode());
                                        callable.call(result);
                                    } else {
                                        // 一键登录成功
                                        Map result = new HashMap();
                                        String token = (String) mToken;
                                        // The carrier is read again when the token arrives; only
                                        // "telecom" fetches an authCode, and other carriers send
                                        // an empty string.
                                        String carrier = OperatorType.getString(NetworkInfo.getOperatorType(activity));
                                        String authCode = "";
                                        if ("telecom".equals(carrier)) {
                                            authCode = GlobalAuthInfo.getAuthCode();
                                        }
                                        result.put("type", "0");
                                        result.put("token", token);
                                        result.put("carrier", carrier);
                                        result.put("authCode", authCode);
                                        callable.call(result);
                                    }
                                }
                            });
                        } else if ("otherWay".equals(action)) {
                            // 其他方式登录
                            Map result = new HashMap();
                            result.put("type", "1");
                            result.put("msg", "其他账号登录");
                            callable.call(result);
                        } else {
                            // 取消
                            Map result = new HashMap();
                            result.put("type", "2");
                            result.put("msg", "关闭一键登录页");
                            callable.call(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Map result = new HashMap();
                        // An exception while acting on the dialog's choice is reported with the
                        // fixed code "-2014".
                        result.put("type", "-2");
                        result.put("msg", "拉起一键登录异常");
                        result.put("code", "-2014");
                        callable.call(result);
                    }
                }
            });
            // The dialog is shown through DialogStack with the activity, and then a view event is
            // reported.
            DialogStack.getInstance().push(dialog, activity);
            ShushuLogHelper.getInstance().viewReport(activity, "一键登录", "");

        } catch (Exception e) {
            e.printStackTrace();
            Map result = new HashMap();
            result.put("type", "-3");
            result.put("msg", "一键登录异常");
            callable.call(result);
        }
    }
}
