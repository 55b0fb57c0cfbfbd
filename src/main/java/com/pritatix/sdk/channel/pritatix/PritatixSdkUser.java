/*
 * Drives account login and payment flows for one Activity and reports outcomes by posting Messages
 * to the Handler given at construction, told apart by their what code (0 login success, 2 login
 * failure, 8 quit, 5 pay success, 6 pay failure). Login entry points build or take a UserBean,
 * start a CommonHttpService request and pass the reply to PritatixUserManager.handleLoginResult
 * with a numeric login type fixed per entry point. Payment runs through PritatixPay: getPayParams
 * turns the game's JSON into the server parameter map, and doSdkPay forwards the order info that
 * PritatixPay records to the Handler. payLogin chains the two, paying first and logging in on
 * success. A privacy-consent report is posted separately to the log-monitor server.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.PayLoginBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.pay.IPayCallback;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PritatixSdkUser {
    private Activity mActivity;
    /**
     * All notify methods obtain and send their Message through this handler; if it is null they
     * fall into their catch block and only show a toast.
     */
    private Handler mHandler;

    public PritatixSdkUser(Activity activity, Handler handler) {
        this.mActivity = activity;
        this.mHandler = handler;
    }

    /**
     * 帐号密码登录
     * @param username
     * @param userpwd
     */
    public void doSdkLogin(String username, String userpwd) {
        try {
            // Blank or null credentials fail at once with code -2006 and login type 4
            // (account/password), and no request is made.
            if (PreCheck.isAnyBlankOrNull(username, userpwd)) {
                loginFailNotify("-2006", "登录失败，请重试(-2006)", false, 4);
                return;
            }
            UserBean userBean = new UserBean();
            userBean.setUsername(username.trim());
            // The password is trimmed and encrypted before it is sent; an empty encryption result
            // is treated as failure and reported with code -3.
            String encUserPwd = DesUtil.encrypt(userpwd.trim());
            if (TextUtils.isEmpty(encUserPwd)) {
                loginFailNotify(String.valueOf(-3), ResUtil.getString(mActivity,"lt_encrypt_fail_msg"), false, 4);
                return;
            }
            userBean.setUserpwd(encUserPwd);
            // Delegates with checkLogin false, so the account/password endpoint is used, and
            // isAuto false, so it counts as a manual login.
            doSdkLogin(userBean, false, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception on this path, including one thrown during encryption, is reported as
            // -2007.
            loginFailNotify("-2007", "登录失败，请重试(-2007)", false, 4);
        }
    }

    /**
     * 登录
     * @param userBean
     * @param checkLogin 是否校验登录，否则用户名密码登录
     * @param isAuto 是否自动登录
     */
    public void doSdkLogin(UserBean userBean, final boolean checkLogin, final boolean isAuto) {
        // Login type handed to the result handler and to failure reports: 5 for a token check, 4
        // for account/password.
        final int loginType = checkLogin ? 5 : 4;
        if (userBean == null) {
            loginFailNotify("-2008", "登录失败，请重试(-2008)", false, loginType);
            return;
        }
        if (checkLogin) {
            try {
                // The uid is stored before the check request goes out; if storing it throws, the
                // exception is only printed and the check still runs.
                SdkConfigManager.getInstanse().setLoginUid("" + userBean.getUid());// 设置登录的uid
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The two branches differ only in which request is sent; both pass the reply, the
            // original bean and loginType to the same result handler.
            CommonHttpService.checkLogin(mActivity, userBean, isAuto, new Callable<BaseBean>() {
                @Override
                public void call(BaseBean bean) {
                    PritatixUserManager.getInstance().handleLoginResult(mActivity, bean, userBean, loginType);
                }
            });

        } else {
            CommonHttpService.userNamePwdLogin(mActivity, userBean, isAuto, new Callable<BaseBean>() {
                @Override
                public void call(BaseBean bean) {
                    PritatixUserManager.getInstance().handleLoginResult(mActivity, bean, userBean, loginType);
                }
            });
        }
    }

    /**
     * 登录（实名制）
     * @param userBean
     */
    public void realNameLogin(final UserBean userBean) {
        try {
            // Same flow as the check-login branch of doSdkLogin, but never automatic and reported
            // as login type 6.
            SdkConfigManager.getInstanse().setLoginUid("" + userBean.getUid());// 设置登录的uid
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonHttpService.checkLogin(mActivity, userBean, false, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean bean) {
                PritatixUserManager.getInstance().handleLoginResult(mActivity, bean, userBean, 6);
            }
        });
    }


    /**
     * 极验登录
     * @param activity
     * @param challenge
     * @param validate
     * @param seccode
     */
    public void verifyJiyanLogin(final Activity activity,final String challenge, final String validate, final String seccode) {
        // No UserBean exists on this path, so null is passed to the result handler with login type
        // 1; the request uses the activity argument, while the result uses the stored mActivity.
        CommonHttpService.verifyJiyanLogin(activity,challenge,validate,seccode, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean bean) {
                PritatixUserManager.getInstance().handleLoginResult(mActivity, bean, null, 1);
            }
        });
    }

    /**
     * 支付登录：支付成功后再登录
     */
    public void payLogin(final String json, final UserBean userBean, final boolean isAuto) {

        Gson gson = new Gson();
        // Gson parsing sits outside the try below, so an exception here propagates to the caller
        // instead of producing the 10019 report.
        PayLoginBean payLoginBean = gson.fromJson(json, PayLoginBean.class);

        try {

            // Builds the same JSON shape a game would give getPayParams: game and username from
            // the bean, money from the amount, isPayLogin from msg, and showGameArea fixed to "0".
            JSONObject jsonObject = new JSONObject();
            String game =  userBean.getGame();
            jsonObject.put("game", game);
            jsonObject.put("username",userBean.getUsername());
            jsonObject.put("money", payLoginBean.getAmount());
            jsonObject.put("isPayLogin", payLoginBean.getMsg());
            jsonObject.put("showGameArea", "0");

            PritatixPay.getInstance().pay(mActivity,getPayParams(jsonObject.toString()), new IPayCallback() {
                @Override
                public void success() {
                    doSdkLogin(userBean, isAuto, false);
                }

                @Override
                public void fail(String msg) {
                    // A failed payment and any exception while preparing it are both reported as
                    // code 10019 with the bean's own login type.
                    loginFailNotify("10019", ResUtil.getString(mActivity,"lt_pay_login_fail"), isAuto, userBean.getLoginType());
                }
            });
        }catch (Exception e){
            loginFailNotify("10019", ResUtil.getString(mActivity,"lt_pay_login_fail"), isAuto, userBean.getLoginType());
        }
    }

    /**
     * 登录成功
     * @param userBean
     * @param isRegister
     */
    public void loginSuccessNotify(UserBean userBean, boolean isRegister, boolean isAuto) {
        try {
            // Success is message 0 with the UserBean as obj and the register and auto flags in the
            // Bundle.
            Message msg = mHandler.obtainMessage();
            msg.obj = userBean;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRegister", isRegister);
            bundle.putBoolean("isAuto", isAuto);
            msg.setData(bundle);
            msg.what = 0;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("登录失败，请重试(-2009)");
        }
    }

    /**
     * 登录失败
     * @param code
     * @param msg
     * @param isAuto
     * @param loginType
     */
    public void loginFailNotify(String code, String msg, boolean isAuto, int loginType) {
        try {
            // 回调渠道登录失败
            Message m = mHandler.obtainMessage();
            // Failure is message 2 with status, memo, auto flag and login type in the Bundle; obj
            // stays empty.
            Bundle bundle = new Bundle();
            bundle.putString("status", code);
            bundle.putString("memo", msg);
            bundle.putBoolean("isAuto", isAuto);
            bundle.putInt("loginType", loginType);
            m.what = 2;
            m.setData(bundle);
            mHandler.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("登录失败，请重试(-2010)");
        }
    }

    /**
     * SDK主动退出调用
     */
    public void quitNotify() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "sdk主动回调退出接口");
        // Message 8 carries no data.
        mHandler.sendEmptyMessage(8);
    }


    /**
     * @Description:一键注册
     * @Param: []
     * @return: void
     */
    public void fastRegister() {
        // Guest registration has no bean to pass, so only the server reply is handled, as login
        // type 9.
        CommonHttpService.guestRegister(mActivity, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean bean) {
                PritatixUserManager.getInstance().handleLoginResult(mActivity, bean,null, 9);
            }
        });
    }

    /**
     * 点击支付回调
     * @param payParams
     */
    public void doSdkPay(Map<String, Object> payParams) {
        PritatixPay.getInstance().pay(mActivity, payParams, new IPayCallback() {
            @Override
            public void success() {
                try {
                    // The callbacks read order details from what PritatixPay recorded via
                    // getPayInfo, not from payParams.
                    Map<String, Object> payInfo = PritatixPay.getInstance().getPayInfo();
                    Message message = mHandler.obtainMessage();
                    Bundle data = new Bundle();
                    // With no recorded order info a success is reported as failure message 6,
                    // using the pay-error text with suffix -1037.
                    if(payInfo == null || payInfo.isEmpty()){
                        message.what = 6;
                        data.putString("resultMsg", ResUtil.getString(mActivity,"lt_pay_error_msg")+"(-1037)");
                        message.setData(data);
                        mHandler.sendMessage(message);
                        return;
                    }
                    // Message 5 carries order number, money, currency and channel as strings, plus
                    // reportData, a JSON of charge channel, product name, product id and user id;
                    // String.valueOf turns a missing key into the text "null".
                    message.what = 5;
                    data.putString("pritatixNo",String.valueOf(payInfo.get("pritatixNo")));
                    data.putString("money",String.valueOf(payInfo.get("money")));
                    data.putString("currency",String.valueOf(payInfo.get("currency")));
                    data.putString("payChannel",String.valueOf(payInfo.get("chargeChannel")));
                    Map reportMap = new HashMap<String, Object>();
                    reportMap.put("chargeChannel",String.valueOf(payInfo.get("chargeChannel")));
                    reportMap.put("productName",String.valueOf(payInfo.get("productName")));
                    reportMap.put("productId",String.valueOf(payInfo.get("productId")));
                    reportMap.put("userId",String.valueOf(payInfo.get("userId")));
                    data.putString("reportData", new Gson().toJson(reportMap));
                    message.setData(data);
                    mHandler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                    // On an exception nothing reaches the Handler; the user sees a completed
                    // notice with -1038 and the error is logged as pay_error.
                    Toast.makeText(mActivity,"充值已完成(-1038)",Toast.LENGTH_SHORT).show();
                    ShushuLogHelper.getInstance().ExLogReport(mActivity,"pay_error","充值已完成(-1038)");
                }
            }

            @Override
            public void fail(String msg) {
                try {
                    Map<String, Object> payInfo = PritatixPay.getInstance().getPayInfo();
                    Message message = mHandler.obtainMessage();
                    // Failure is always message 6; without order info only the callback's msg is
                    // sent, otherwise the same four order fields go with it.
                    message.what = 6;
                    Bundle data = new Bundle();
                    if(payInfo == null || payInfo.isEmpty())
                    {
                       data.putString("resultMsg", msg);
                       message.setData(data);
                       mHandler.sendMessage(message);
                       return;
                    }
                    data.putString("pritatixNo",String.valueOf(payInfo.get("pritatixNo")));
                    data.putString("money",String.valueOf(payInfo.get("money")));
                    data.putString("currency",String.valueOf(payInfo.get("currency")));
                    data.putString("payChannel",String.valueOf(payInfo.get("chargeChannel")));
                    data.putString("resultMsg", msg);
                    message.setData(data);
                    mHandler.sendMessage(message);
                }catch (Exception e){
                    e.printStackTrace();
                    // An exception here shows the pay-error text with -1036 and logs pay_error
                    // instead of notifying the Handler.
                    Toast.makeText(mActivity,ResUtil.getString(mActivity,"lt_pay_error_msg")+"(-1036)",Toast.LENGTH_SHORT).show();
                    ShushuLogHelper.getInstance().ExLogReport(mActivity,"pay_error","充值失败(-1036)");
                }
            }
        });
    }

    /**
     * 支付参数处理
     * @param payParamStr
     */
    public Map<String,Object> getPayParams(String payParamStr){

        try {
            // The parsed payload keeps raw values; the returned map renames keys for the server,
            // for example orderId to gameOrderNo, zoneId to gameArea, userId to sid and notifyUri
            // to notifyUrl.
            Map<String, Object> param = JsonUtil.getInstance().fromJson(payParamStr, Map.class);
            String channelNo = SdkConfigManager.getInstanse().getChannelNo();
            Map<String, Object> map = new HashMap<>();
            String game = SdkConfigManager.getInstanse().getGame();
            map.put("channelNo", channelNo);
            map.put("game", game);
            // 默认数据
            map.put("imei", PhoneUtil.getImei(mActivity));
            map.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
            map.put("apkSize", ApkUtil.getApkSize(mActivity));
            // Game code "wd" always gets the fixed product name; other games use the supplied
            // productName, falling back to the lt_product_name resource when it is null or empty.
            if ("wd".equals(game)){
                map.put("productName","金元宝");
            }else {
                Object productName = param.get("productName");
                if (productName != null && !"".equals(productName)){
                    map.put("productName",productName);
                }else {
                    map.put("productName", ResUtil.getString(mActivity,"lt_product_name"));
                }
            }

            StringBuilder sbSign = new StringBuilder();
            // The signature is the MD5 of channelNo#game#orderId#money#G_1, with money appended as
            // the parser produced it, before the integer conversion below.
            sbSign.append(channelNo).append("#").append(game).append("#").append(param.get("orderId")).append("#").append(param.get("money")).append("#").append(BaseConstantUtil.G_1);
            map.put("sign", MD5Util.getMD5(sbSign.toString()));
            // The cookie also uses money before conversion, and userId as text, so a missing
            // userId becomes "null".
            map.put("cookie", CookieUtil.createPayCookie(String.valueOf(param.get("userId")), game, String.valueOf(param.get("money"))));
            // Money is truncated toward zero to an int, so 6.99 becomes 6; a missing or
            // non-numeric money makes Double.valueOf throw, and the method returns null.
            param.put("money", Double.valueOf(String.valueOf(param.get("money"))).intValue());
            Object tmp = param.get("currency");
            String curreny = "CNY";
            // Currency defaults to CNY when the key is absent, and a present but blank value is
            // also replaced with CNY.
            if (tmp != null){
                curreny = String.valueOf(param.get("currency"));
            }
            if (PreCheck.isAnyBlankOrNull(curreny)){
                curreny = "CNY";
            }
            // A logged-in user's name and token take precedence over the payload; otherwise the
            // payload's username is used with no token, and a missing username becomes the text
            // "null".
            UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
            String username;
            if (userBean != null) {
                // 已登录用户使用当前登录的用户名，不需要上传密码
                map.put("token", userBean.getToken());
                username = userBean.getUsername();
            } else {
                // 未登录用户使用客户上传的用户名
                username = String.valueOf(param.get("username"));
            }
            map.put("username", username);
            map.put("sid", param.get("userId"));
            map.put("roleId", param.get("roleId"));
            // amount and money both receive the truncated integer.
            map.put("amount", param.get("money"));
            map.put("money", param.get("money"));
            map.put("currency", curreny);
            map.put("gameOrderNo", param.get("orderId"));
            map.put("gameArea", param.get("zoneId"));
            map.put("notifyUrl", param.get("notifyUri"));
            map.put("extInfo", param.get("extInfo"));
            map.put("showGameArea", param.get("showGameArea"));
            map.put("productId", param.get("productId"));
            map.put("pageMode", param.get("pageMode"));
            map.put("isPayLogin", param.get("isPayLogin"));
            return  map;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is logged as pay_error with its message, and the method then returns
            // null.
            ShushuLogHelper.getInstance().ExLogReport(mActivity, "pay_error",e.getMessage());
        }
        return null;
    }
    /**
     * 提交隐私协议同意日期
     */
    public void reportPrivacyPolicyPermission(Map<String, String> param, final Callable callable) {
        // Mutates the caller's map: the same time string goes into updateTime and, followed by
        // lt_report_log, into the MD5 sign.
        String time = DateUtil.getTimeFormat(new Date(),"yyyy-MM-dd HH:mm:ss");
        param.put("updateTime",time);
        param.put("version", "1.0");

        String sign =  time + "lt_report_log";

        param.put("sign", MD5Util.getMD5(sign));

        // The body is a single form field, params, whose value is the JSON of the map.
        String params = String.format("params=%s", ObjectUtil.toJson(param));

        String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + "/api/log_report!gdprAgreeLog.action";

        HttpUtils.asyncPost(url, params, new Callable<String>() {
            @Override
            public void call(String result) {
                // An empty reply only logs and returns without calling callable; a parsed reply
                // calls callable with null whether or not the status is success, and a parse
                // exception skips the call.
                if(PreCheck.isAnyBlank(result)){
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    return;
                }

                try {
                    BaseBean bean = JsonUtil.getInstance().fromJson(result,BaseBean.class);
                    if(null != bean && "success".equals(bean.getStatus())){
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                    }else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    }
                    if(callable != null){
                        callable.call(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
