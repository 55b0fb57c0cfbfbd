/*
 * Connects the game-facing SDK calls (init, login, pay, quit, account center, customer service and
 * event reports) to PritatixSdkUser and the PritatixUserManager singleton, and turns their
 * outcomes into JSON result beans for the game. Results come back through mHandler:
 * PritatixSdkUser is built around it in initSDK, and the user manager's remind methods receive it.
 * Its message codes fan out to the game's IPritaTixCallback and to the channel CallBackService.
 * The service becomes usable only after update(), which the Observable triggers when channel
 * config is refreshed; a login made before that is deferred and replayed there. A successful login
 * runs through guest, real-name and password checks, then privacy consent and notices, before
 * loginComplete saves the user and reports it. A second handler, handler, runs optional battery
 * sampling and a heartbeat timer.
 */
package com.pritatix.sdk.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.helper.KickOutHelper;
import com.pritatix.sdk.business.jiyan.JiyanSdkHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUser;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.helper.NeDeviceSdkHelper;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LogReportHttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ActivateDialog;
import com.pritatix.sdk.view.ExitDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.json.JSONObject;

/**
 * 雷霆渠道服务 与 雷霆sdk对接
 *
 * 1.当使用雷霆SDK时 会走到这里 可以在雷霆SDK基础上进行逻辑封装
 *
 * 2.部分逻辑为 雷霆SDK 独有 如：助手 账号中心 提示激活等
 *
 */
public class PritatixService extends BaseService implements Observer {
    /**
     * Message codes for mHandler. payFailNotify posts 6 and both quit methods post 8 as bare
     * literals, so these values must stay in step with those calls.
     */
    private static final int HANDLER_LOGIN_SUCCESS_MESSAGE = 0;
    private static final int HANDLER_LOGIN_ERROR_MESSAGE = 2;
    private static final int HANDLER_PAY_SUCCESS_MESSAGE = 5;
    private static final int HANDLER_PAY_ERROR_MESSAGE = 6;
    private static final int HANDLER_LOGOUT_SUCCESS_MESSAGE = 7;
    private static final int HANDLER_QUIT_MESSAGE = 8;



    /**
     * Created in initSDK and null until then; loginNotify returns early while it is still null.
     */
    private PritatixSdkUser mPritatixSdkUser;//雷霆默认SDK
    private WelcomeBar mWelcomeBar;

    /**
     * Kept as a field only so the logout message can dismiss an open account center.
     */
    private CommonScaleDialog accountCenterDialog;

    /**
     * Created once and then reused, so the callback passed when it is first created stays bound to
     * it; later calls only swap the user and reshow the page.
     */
    private ActivateDialog activateDialog;

    /**
     * Read by doPay. "0" skips both the guest and the real-name pay reminder. "1", the default,
     * keeps only the guest reminder. Any other value keeps both reminders. Overridden from channel
     * config in update().
     */
    private String mPayLevel = "1";
    /**
     * Phone number shown by showHelpPage; replaced by the gmPhoneNum channel config value when it
     * is present.
     */
    private String mGmPhoneNum = "0000-0000000";
    /**
     * Channel config switch read by checkIsSetPwd: only the value "0" turns off the set-password
     * reminder. Null or any other value leaves it on.
     */
    private String mAskSetPwd;


    /**
     * 调用login时未初始化完成，初始化完成后继续调用login
     */
    private boolean unInitLogin = false;

    /**
     * Channel-level listener that receives logout, pay, login and register results before the
     * game's own callback is called.
     */
    private CallBackService mCallBackService;

    /**
     * Registering as an observer makes update() run whenever the observable notifies, which is
     * what finally marks the service as initialised.
     */
    public PritatixService(Observable observable, CallBackService callBackService) {
        observable.addObserver(this);
        mCallBackService = callBackService;
    }


    /**
     * Battery is sampled every 15 minutes by message 1 on handler.
     */
    private static final long POWER_TIME_MIN = 1000 * 60*15;//15分钟
    /**
     * Message 2 is scheduled once, in initSDK, one hour after start. Its handling removes pending
     * message 1 and does not reschedule either message, so sampling ends after that first hour.
     */
    private static final long POWER_TIME_HOUR = 1000*60 * 60;//1小时
    /**
     * Interval between heartbeat posts. The chain is started by loginComplete and kept alive by
     * message 3 rescheduling itself.
     */
    private static final long HART_TIME_MIN = 1000 * 60 * 10;//心跳时间10分钟一次
    /**
     * Battery percentage seen at the last hourly check; it starts at 0 because no check has run
     * yet.
     */
    private float mPowerLastHour;
    /**
     * Samples in percent, created lazily by the first message 1; it is emptied only after a report
     * is sent.
     */
    private List<Float> mPowerRecords;

    /**
     * Timer handler with its own literal codes, separate from mHandler: 1 samples battery, 2 runs
     * the hourly check and 3 sends a heartbeat.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Removing any queued copy first means that reposting message 1 restarts the
                    // 15-minute chain instead of running two chains side by side.
                    removeMessages(1);
                    if (mPowerRecords == null) {
                        mPowerRecords = new ArrayList<>();
                    }
                    // The reading is scaled by 100, so a value of 0.8 is stored as 80.0.
                    float power = PhoneUtil.getBattery(mActivity) * 100;
                    mPowerRecords.add(power);
                    sendEmptyMessageDelayed(1, POWER_TIME_MIN);
                    break;
                case 2:
                    removeMessages(1);
                    removeMessages(2);
                    // The list cannot be empty here, because initSDK posts message 1 immediately
                    // and message 2 only an hour later.
                    float curPower = mPowerRecords.get(mPowerRecords.size() - 1);
                    // Only a rise of less than 5 points is reported. On the first check
                    // mPowerLastHour is still 0, so a last sample of 80 gives 80 - 0 = 80 and
                    // nothing is sent; a last sample of 3 gives 3 and the samples are reported.
                    if (curPower - mPowerLastHour < 5) {
                        // Joins the samples into one comma-separated string, for example
                        // 80.0,79.0,77.0, with no trailing comma.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < mPowerRecords.size(); i++) {
                            sb.append(mPowerRecords.get(i));
                            if (i < mPowerRecords.size() - 1) {
                                sb.append(",");
                            }
                        }
                        reportPower(mActivity,sb.toString());
                        mPowerRecords.clear();
                    }
                    mPowerLastHour = curPower;
                    break;
                case 3:
                    // reportHart makes a blocking HTTP post, which Android does not allow on the
                    // main thread, so it runs on a new thread while this handler only schedules
                    // it.
                    removeMessages(3);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reportHart();
                        }
                    }).start();
                    // Reschedules itself every 10 minutes. Because message 3 is removed at the top
                    // of this case, a second start from loginComplete replaces the pending post
                    // instead of doubling the chain.
                    sendEmptyMessageDelayed(3,HART_TIME_MIN);
                    break;
            }
        }
    };
    /**
     * Sends the joined samples to the log-monitor URL as a JSON report of type battery. mGame is
     * passed for both game arguments. If the base parameter map cannot be built, nothing is sent.
     */
    private void reportPower(Context context,String bettery){
       Map map =  LogReportHttpUtils.getSDKParams(context,mGame,mGame,mChannelNo);
       if (map==null){
           return;
       }
       map.put("type","battery");
       map.put("error","battery");
       map.put("battery",bettery);
       String value = new Gson().toJson(map);
       LogReportHttpUtils.doReport(context,SdkConfigManager.getInstanse().getLogmonitorUrl()+"",value,mGame);

    }


    public static final String LOG_MONITOR_ACTIVATE = "";

    /**
     * Builds the SDK user around mHandler so its login and pay results arrive on that handler, and
     * shares it through the user manager singleton. Readiness is not set here; update() sets it.
     */
    @Override
    public void initSDK(Activity context, IPritaTixCallback iPritaTixCallback, Callable<Boolean> callback) {
        super.initSDK(context, iPritaTixCallback, callback);
        mPritatixSdkUser = new PritatixSdkUser(mActivity, mHandler);
        PritatixUserManager.getInstance().setPritatixSdkUser(mPritatixSdkUser);
        // Battery sampling runs only when a record-battery config value is non-blank. Message 1
        // takes a first sample at once, and message 2 compares the readings one hour later.
        if(!PreCheck.isAnyBlank(SdkConfigManager.getInstanse().getRecordBattery())){
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessageDelayed(2, POWER_TIME_HOUR);
        }


    }


    /**
     * 渠道配置刷新后回调，读取渠道配置，完成后提示sdk初始化完成
     *
     * @param observable
     * @param obj
     */
    @Override
    public void update(Observable observable, Object obj) {
        // Config values replace the field defaults only when the key is present, so a missing
        // payLevel keeps "1".
        Map<String, Object> map = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
        if (map.get("payLevel") != null) {
            mPayLevel = String.valueOf(map.get("payLevel"));
        }
        if (map.get("gmPhoneNum") != null) {
            mGmPhoneNum = String.valueOf(map.get("gmPhoneNum"));
        }
        if (map.get("askSetPwd") != null) {
            mAskSetPwd = String.valueOf(map.get("askSetPwd"));
        }
        //注册全局回调监听
        setGlobalNotificationListener(mGlobalCallback);
        /**
         * 获取雷霆配置
         * 人像信息采集状态
         */
        PritatixUserManager.getInstance().getPritatixConfig(mActivity);
        // Fills in any missing backup login and pay URLs. payCheckWallowAccess depends on this,
        // because its retries swap the pay URL for the backup URLs.
        initApi();
        PritatixUserManager.getInstance().setHasFaceAuth(mActivity);

        //官方渠道先初始化极验，完成后再回调初始化结果
        if (BaseUtil.isOfficial(mChannelNo)) {
            JiyanSdkHelper.initJiyan(mActivity, new Callable<Object>() {
                @Override
                public void call(Object o) {
                    // The flag is set before the game's init callback runs, so a login the game
                    // makes from inside that callback passes the readiness check instead of being
                    // deferred.
                    isServiceInit = true;
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 完成 sdk版本号为：" + mSdkVersion);
                    if (mCallback != null) {
                        mCallback.call(true);
                    }
                    //数数上报 sdk初始化
                    ShushuLogHelper.getInstance().initReport(mActivity);
                    //若初始化时调用了login，初始化完成后自动执行
                    if (unInitLogin) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "初始化完成时自动执行login");
                        // Replays the deferred login with the callback that the earlier, refused
                        // login call stored.
                        login(mIPritaTixCallback);
                        // The flag is cleared only after the replayed call, so firstLoginReport
                        // inside login receives true and can tell this login apart from a direct
                        // one.
                        unInitLogin = false;
                    }
                }
            });
        }else{
            isServiceInit = true;
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 完成 sdk版本号为：" + mSdkVersion);
            if (mCallback != null) {
                mCallback.call(true);
            }
            //数数上报 sdk初始化
            ShushuLogHelper.getInstance().initReport(mActivity);
            //若初始化时调用了login，初始化完成后自动执行
            if (unInitLogin) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "初始化完成时自动执行login");
                login(mIPritaTixCallback);
                // Same ordering as the official branch: the replay sees unInitLogin as true, and
                // only then is the flag reset.
                unInitLogin = false;
            }
        }
    }

    @Override
    public void getChannelExtInfo(String value, String type, Callable<String> callback) {
        super.getChannelExtInfo(value, type, callback);
        if ("adult".equals(type)) {
            if (PritatixUserManager.getInstance().isUserLogin()) {
                PritatixUserManager.getInstance().isAdult(mActivity, PritatixUserManager.getInstance().getLoginUser().getSid(), callback);
            } else {
                callback.call("{\"adult\":\"-1\"}");
            }
        }
    }

    @Override
    public boolean logout(IPritaTixCallback iPritaTixCallback) {                          //退出登录接口
        super.logout(iPritaTixCallback);
        PritatixUserManager.getInstance().userLogout(mActivity);
        mHandler.sendEmptyMessage(HANDLER_LOGOUT_SUCCESS_MESSAGE);
        KickOutHelper.getInstance().cancelTimer();
        return true;
    }


    @Override
    public void fastRegister(IPritaTixCallback iPritaTixCallback) {   //快速注册接口
        super.fastRegister(iPritaTixCallback);
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }
        UserBean userBean = PritatixUserManager.getInstance().loadGuestUser();
        if (userBean == null) {
            mPritatixSdkUser.fastRegister();
        }else{
            mPritatixSdkUser.doSdkLogin(userBean,false,true);
        }
    }

    @Override
    public void cloudLogin(String cloudToken) {
        super.cloudLogin(cloudToken);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 cloudLogin");
        if (!isServiceInit) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "==============未初始化完成，请稍后重试==============");
            return;
        }
        if (BaseUtil.isFastClick()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请勿重复调用cloudtoken");
            return;
        }
        if (PreCheck.isAnyBlankOrNull(cloudToken)) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "参数不能为空!!!");
            return;
        }
        // Stored before the request is sent. accountCenter refuses to open while this flag is
        // true, and nothing in this class sets it back to false.
        SharedPreferencesUtil.put(mActivity, "cloudLogin", true);
        CommonHttpService.cloudLogin(mActivity, cloudToken, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean response) {
                PritatixUserManager.getInstance().handleLoginResult(mActivity,response,null,8);
            }
        });
    }

    @Override
    public void login(IPritaTixCallback iPritaTixCallback) {               //登录接口
        super.login(iPritaTixCallback);
        mIPritaTixCallback = iPritaTixCallback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 login");
        //若sdk初始化未完成
        if (!isServiceInit) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "==============未初始化完成，请稍后重试==============");
            unInitLogin = true;
            return;
        }
        // Rapid repeat calls are dropped. A deferred login does not reach this check until its
        // replay from update().
        if (BaseUtil.isFastClick()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请勿重复调用login");
            return;
        }
        ShushuLogHelper.getInstance().firstLoginReport(mActivity, unInitLogin);
        UserBean userBean = PritatixUserManager.getInstance().getAutoLoginUser(mActivity);
        // Auto-login needs both a saved token and a saved username; if either is missing, the
        // login home screen is shown instead.
        if (userBean != null && !TextUtils.isEmpty(userBean.getToken()) && !TextUtils.isEmpty(userBean.getUsername())) {
            boolean isRemindSetPwd = false;

            String username = userBean.getUsername();
            // An 8-character saved username that equals the stored guest's username marks a guest
            // auto-login. That login is flagged to remind the player to set a password.
            if (username.length() == 8) {
                UserBean guestUser = PritatixUserManager.getInstance().loadGuestUser();
                if (guestUser != null && !TextUtils.isEmpty(guestUser.getUsername()) && username.equals(guestUser.getUsername())) {
                    isRemindSetPwd = true;
                }
            }
            mPritatixSdkUser.doSdkLogin(userBean, true, isRemindSetPwd);
        } else {
            // With no usable saved account the login screen is shown, and a first-login log entry
            // is written with step "8".
            PritatixUserManager.getInstance().showLoginHome(mActivity);
            SdkConfigManager.getInstanse().firstLoginLog(mActivity, "8");
        }
    }

    @Override
    public void pay(String params, IPritaTixCallback iPritaTixCallback) {                 //支付接口
        super.pay(params, iPritaTixCallback);
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 pay");
            if (BaseUtil.isFastClick()) {
                ShushuLogHelper.getInstance().ExLogReport(mActivity, "pay_error", "请勿重复调用pay");
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "请勿重复调用pay");
                return;
            }
            // A null callback falls back to the one stored by an earlier call. If there is none,
            // there is nowhere to send a result, so only a toast and a log entry record the
            // failure.
            if (iPritaTixCallback == null) {
                if (mIPritaTixCallback == null) {
                    ToastUtils.show(ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1001)");
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "游戏调用 pay传入回调为空");
                    ShushuLogHelper.getInstance().ExLogReport(mActivity, "pay_error", "游戏调用 pay传入回调为空");
                    return;
                }
            } else {
                mIPritaTixCallback = iPritaTixCallback;
            }
            if (PreCheck.isAnyBlank(params)) {
                payFailNotify("-1002", ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1002)");
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "游戏调用pay参数为空");
                return;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用pay参数：" + params);
            if (!PritatixUserManager.getInstance().isUserLogin()) {
                payFailNotify("-1000", ResUtil.getString(mActivity, "lt_no_login_msg"));
                return;
            }
            Map<String, Object> payParams = mPritatixSdkUser.getPayParams(params);
            if (payParams == null || payParams.isEmpty()) {
                payFailNotify("-1003", ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1003)");
                return;
            }
            UserBean loginUser = PritatixUserManager.getInstance().getLoginUser();
            // A guest, a user whose realNameAuth is not "1", or a user whose adult value is "0"
            // must pass the server check first. For example, a real-named adult goes straight to
            // doPay, while a real-named user with adult "0" is checked.
            boolean guest = PritatixUserManager.getInstance().isGuestUser(PritatixUserManager.getInstance().getLoginUser().getUsername());
            if (guest || !"1".equals(PritatixUserManager.getInstance().getLoginUser().getRealNameAuth()) || "0".equals(PritatixUserManager.getInstance().getLoginUser().getAdult())) {
                // The money value must be stored as an Integer. Any other type makes the cast
                // throw, which the catch below reports as -1000.
                payCheckWallowAccess(loginUser, payParams, guest, (int) payParams.get("money"), SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay!checkWallow.action", 0);
            } else {
                doPay(loginUser.getUsername(), payParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            payFailNotify("-1000", ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1000)");
        }
    }

    /**
     * Applies mPayLevel before handing the order to the SDK user. With "1", a guest is sent to the
     * guest reminder and returns, while a user without real-name auth can still pay. With "2",
     * both reminders apply. With "0", neither applies.
     */
    private void doPay(String username, Map<String, Object> payParams) {
        boolean payForce = false;
        boolean isForceLimitAge = true;
        if ("0".equals(mPayLevel)) {
            payForce = true;
        } else if (!"1".equals(mPayLevel)) {
            isForceLimitAge = false;
        }
        if (!payForce && PritatixUserManager.getInstance().isGuestUser(username)) {
            PritatixUserManager.getInstance().remindGuestUserPay(mActivity, mHandler);
            return;
        }
        if (!isForceLimitAge && !"1".equals(PritatixUserManager.getInstance().getLoginUser().getRealNameAuth())) {
            PritatixUserManager.getInstance().remindUnAuthUserPay(mActivity, mHandler);
            return;
        }
        mPritatixSdkUser.doSdkPay(payParams);
    }

    /**
     * Posts the pay check to url. On a poor-network answer it retries down a chain: the main pay
     * URL (retryTime 0), then backup URL 1 (retryTime 1), then backup URL 2 (retryTime 2), after
     * which it fails with -13. A payRetry config value of "2" turns the retries off. Status "0"
     * lets doPay continue; any other status shows the server message as a reminder.
     */
    private void payCheckWallowAccess(UserBean loginUser, Map<String, Object> payParams, boolean guest, int payMoney, String url, int retryTime) {
        Map param = new HashMap();
        String username = loginUser.getUsername();
        param.put("username", username);
        param.put("game", mGame);
        param.put("isFast", guest ? 1 : 0);
        param.put("amount", payMoney);
        HttpUtilsNew.asyncPostJson(url, param, new Callable<String>() {
            @Override
            public void call(String result) {
                // An empty answer fails at once with -1004, with no retry.
                if (PreCheck.isAnyBlank(result)) {
                    payFailNotify("-1004", ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1004)");
                    return;
                }
                if (result.contains("您当前网络不佳，请稍后再试")) {
                    if ("2".equals(SdkConfigManager.getInstanse().getPayRetry())) {
                        payFailNotify("-13", result);
                        return;
                    }
                    if (retryTime == 0) {
                        // Retries are made by swapping the current base URL in url, so the path
                        // /sdk/pay!checkWallow.action is kept on each backup host.
                        payCheckWallowAccess(loginUser, payParams, guest, payMoney, url.replace(SdkConfigManager.getInstanse().getPayUrl(), SdkConfigManager.getInstanse().getBackupPayUrl1()), 1);
                    } else if (retryTime == 1) {
                        payCheckWallowAccess(loginUser, payParams, guest, payMoney, url.replace(SdkConfigManager.getInstanse().getBackupPayUrl1(), SdkConfigManager.getInstanse().getBackupPayUrl2()), 2);
                    } else {
                        payFailNotify("-13", result);
                    }
                    return;
                }
                BaseBean baseBean = null;
                try {
                    // A parse failure leaves baseBean null, which is reported below as -13.
                    baseBean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (baseBean == null) {
                    payFailNotify("-13", ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1004)");
                    return;
                }
                if ("0".equals(baseBean.getStatus())) {
                    doPay(username, payParams);
                } else {
                    PritatixUserManager.getInstance().remindPayWallow(mActivity, baseBean.getMessage(), guest, loginUser, mHandler);
                }
            }
        });
    }

    /**
     * Queues a pay failure on mHandler with code 6. The failure case builds the game's result from
     * resultMsg, and the codes passed here are mostly also appended to that message, for example
     * "(-1002)".
     */
    public void payFailNotify(String errCode, String errMsg) {
        Message msg = mHandler.obtainMessage();
        msg.what = 6;
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", errCode);
        bundle.putString("resultMsg", errMsg);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean quit(IPritaTixCallback iPritaTixCallback) {             //退出接口
        super.quit(iPritaTixCallback);
        mIPritaTixCallback = iPritaTixCallback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  quit 接口");
        mHandler.sendEmptyMessage(8);
        return true;
    }

    @Override
    public boolean quit(String params, IPritaTixCallback iPritaTixCallback) {             //退出接口
        super.quit(params, iPritaTixCallback);
        mIPritaTixCallback = iPritaTixCallback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用带拓展字段的 quit 接口");
        try {
            new ExitDialog(mActivity,params,new Callable<String>(){

                @Override
                public void call(String value) {
                    mHandler.sendEmptyMessage(8);
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(8);
        }

        return true;
    }

    @Override
    public void protocol(IPritaTixCallback iPritaTixCallback) {   //用户协议接口
        super.protocol(iPritaTixCallback);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 protocol 接口");
        openSDKActivity("protocol.html");
    }

    @Override
    public void accountCenter(IPritaTixCallback iPritaTixCallback) {           //账号中心
        super.accountCenter(iPritaTixCallback);
        if (!isServiceInit) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "==============未初始化完成，请稍后重试==============");
            return;
        }
        boolean cloudLogin = (boolean) SharedPreferencesUtil.get(mActivity, "cloudLogin", false);
        if (cloudLogin) {
            ToastUtils.show("功能暂不支持");
            return;
        }
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }
        if (PritatixUserManager.getInstance().isUserLogin()) {
            UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
            if ("310002".equals(mChannelNo)) {
                String url;
                if ("1".equals(userBean.getIsFast())) {
                    url = "oversea/" + "guest_account_center.html";
                } else {
                    url = "oversea/" + "account_center.html";
                }
                openSDKActivity(url);
            } else {
                if ("1".equals(userBean.getIsFast())) {
                    PritatixUserManager.getInstance().showGuestCenterDialog(mActivity, userBean);
                } else {
                    accountCenterDialog = new AccountCenterDialog(mActivity);
                    // Pushed onto DialogStack rather than shown directly, so later
                    // DialogStack.clear calls, such as the one on quit, also close it.
                    DialogStack.getInstance().push(accountCenterDialog, mActivity);
                    ShushuLogHelper.getInstance().viewReport(mActivity, "个人中心", "");
                }
            }
        } else {
            PritatixUserManager.getInstance().showLoginHome(mActivity);
        }

    }

    @Override
    public void helper(String game, String channelNo, String gameSid, IPritaTixCallback iPritaTixCallback) { //客服接口
        super.helper(game, channelNo, gameSid, iPritaTixCallback);
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  helper 接口");
            Map<String, Object> map = SdkConfigManager.getInstanse().getPlugConfig("lthelper");
            if (map != null && map.size() > 0) {
                // String.valueOf turns a missing map entry into the four-letter text null rather
                // than a null reference.
                String kfType = String.valueOf(map.get("kfType"));
                String kfUrl = String.valueOf(map.get("kfUrl"));
                if (PreCheck.isAnyBlankOrNull(kfType)) {
                    toSobot();
                    return;
                }
                switch (kfType) {
                    case "1":
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "打开雷霆web客服页面");
                        ltWebKf(kfUrl, map);
                        break;
                    case "2":
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "打开智齿web客服页面");
                        sobotWebKf(kfUrl);
                        break;
                    case "3":
                        // Customer service is off in this mode, and kfUrl is reused as the text
                        // shown to the player; a blank or missing kfUrl shows an empty toast.
                        if (PreCheck.isAnyBlankOrNull(kfUrl)) {
                            kfUrl = "";
                        }
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "客服功能已关闭");
                        Toast.makeText(mActivity, kfUrl, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        toSobot();
                        break;
                }
            } else {
                toSobot();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "客服功能出现异常，请稍后再试~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the tool plug only when it is both supported and can be created; otherwise nothing
     * happens and no message is shown.
     */
    private void toSobot() {
        if (PlugManager.getInstance().isPlugSupport("Sobot")
                && PlugManager.getInstance().getToolPlug("Sobot", mActivity) != null) {
            PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, null);
        }
    }

    /**
     * Builds a browser URL with a channel id (12, or 9 for the game aobi) and a user name. A
     * logged-in user is named by mGameName plus the user id, with the user id as partner id.
     * Without a login the name is derived from the device and the partner id is empty.
     */
    private void sobotWebKf(String url) {
        try {
            if (PreCheck.isAnyBlankOrNull(url)) {
              url = AesUtil.decrypt("");
            }
            UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
            String userName;
            String partnerId = "";
            String channelId = "12";
            if ("aobi".equals(mGame)) {
                channelId = "9";
            }
            if (userBean == null) {
                String imei = PhoneUtil.getUniqueSerial(mActivity);
                imei = MD5Util.getMD5(imei);
                // The device serial is hashed with MD5 and its last 10 characters are kept; for a
                // 32-character hex hash that is substring(22).
                userName = mGameName + "guest" + imei.substring(imei.length() - 10);
            } else {
                //分配的用户名(name+uid)
                userName = mGameName + userBean.getUserId();
                //用户唯一性标识
                partnerId = userBean.getUserId();
            }
            String param = String.format("sysnum=%s&channelid=%s&uname=%s&partnerid=%s",
                    "",channelId, URLEncoder.encode(userName,"UTF-8"), partnerId);
            url = url + "?" + param;
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "打开智齿web客服页面：" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets the browser open as its own task from this context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ltWebKf(String url, Map<String, Object> map) {
        // A loginUseWebCustomer value of "0" lets a player who is not logged in open the page; any
        // other value, or no value, requires a login first. For a logged-in user the login token
        // and sid go in the query, and the user's JSON is passed separately to the web activity.
        try {
            String loginUseWeb = String.valueOf(map.get("loginUseWebCustomer"));
            boolean isLoginUseWeb = false;
            if (!PreCheck.isAnyBlankOrNull(loginUseWeb) && "0".equals(loginUseWeb)) {
                isLoginUseWeb = true;
            }
            if (!isLoginUseWeb && !PritatixUserManager.getInstance().isUserLogin()) {
                ToastUtils.show("请先登录雷霆账号再发起咨询~");
                return;
            }
            if (PreCheck.isAnyBlankOrNull(url)) {
                url = AesUtil.decrypt("");
            }
            String token, uid, extInfo;
            UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
            extInfo = "";
            if (userBean == null) {
                token = "";
                uid = "";
            } else {
                token = userBean.getToken();
                uid = userBean.getSid();
                extInfo = userBean.objToStr();
            }
            String param = String.format("token=%s&game=%s&channelNo=%s&gameSid=%s&extInfo=%s",
                    token, mGame, mChannelNo, uid, "");
            url = url + "?" + param;
            //链接参数含token，日志只记录地址部分
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "打开雷霆web客服页面：" + url.substring(0, url.indexOf("?")));
            openSDKActivity(BaseObject.class.getName(), url, extInfo, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchAccount(IPritaTixCallback iPritaTixCallback) {    //切换账户
        super.switchAccount(iPritaTixCallback);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 switchAccount 接口");
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }
        logout(mIPritaTixCallback);
        if ("wd".equals(mGame)) {
            PritatixUserManager.getInstance().showLoginHome(mActivity);
        }
    }

    @Override
    public void switchAccount(String loginType, IPritaTixCallback iPritaTixCallback) {    //切换账户
        super.switchAccount(loginType, iPritaTixCallback);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 switchAccount 接口 type为" + loginType);
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }
        logout(mIPritaTixCallback);
        PritatixUserManager.getInstance().showLoginHome(loginType, mActivity);
    }

    @Override
    public void activate(IPritaTixCallback iPritaTixCallback) {
        super.activate(iPritaTixCallback);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 activate 接口");
        UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        if (activateDialog == null) {
            activateDialog = new ActivateDialog(mActivity, iPritaTixCallback);
        }
        activateDialog.setUserBean(userBean);
        activateDialog.showActivatePage();
    }

    /**
     * Used by the login flow through dealActivate when the server returns status "9". The user
     * comes from the login result rather than the manager, and an activation view report is
     * logged.
     */
    public void activate(IPritaTixCallback iPritaTixCallback, UserBean userBean) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "sdk 调用 activate 接口");
        if (activateDialog == null) {
            activateDialog = new ActivateDialog(mActivity, iPritaTixCallback);
        }
        activateDialog.setUserBean(userBean);
        activateDialog.showActivatePage();
        ShushuLogHelper.getInstance().viewReport(mActivity, "激活码", "");
    }

    @Override
    public void createRoleReport(String roleInfo, IPritaTixCallback iPritaTixCallback) {
        super.createRoleReport(roleInfo, iPritaTixCallback);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + roleInfo);
        if("310002".equals(mChannelNo)){
            eventReport("Kochava","CreateRole",roleInfo);
        }
    }

    @Override
    public void levelUpReport(String levelInfo, IPritaTixCallback iPritaTixCallback) {
        super.levelUpReport(levelInfo, iPritaTixCallback);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + levelInfo);
        try {
        if("310002".equals(mChannelNo)){
            Map<String,MonitorPlug> map = PlugManager.getInstance().getMonitorPlugs();
            JSONObject obj = new JSONObject(levelInfo);
            for(Map.Entry<String,MonitorPlug> entry : map.entrySet()){
                MonitorPlug plug = entry.getValue();
                if(plug ==null){
                    continue;
                }
                if("Kochava".equals(entry.getKey())){
                    plug.eventReport("levelup", levelInfo);
                }else{
                    int[] per = {10,25,35,60,65,80,100,120};
                    for(int p : per){
                        if(p==Integer.valueOf(obj.optString("roleLevel"))){
                            plug.eventReport("Lv"+obj.optString("roleLevel"),null);
                            break;
                        }
                    }
                }
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes the logged-in user's JSON to the page, or the JSON of an empty UserBean when nobody
     * is logged in.
     */
    private void openSDKActivity(String target) {
        UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        if (userBean==null) {
            userBean = new UserBean();
        }
        openSDKActivity(userBean.objToStr(), target);

    }

    /**
     * Pages are served from the account URL's /mobile/sdk/ folder, so the target "protocol.html"
     * becomes accountUrl + "/mobile/sdk/protocol.html".
     */
    private void openSDKActivity(String value, String target) {
        String url = SdkConfigManager.getInstanse().getAccountUrl();
        url = url + "/mobile/sdk/" + target;
        openSDKActivity(BaseObject.class.getName(), url, value, null);
    }


    @Override
    public void loginNotify(String data) {
        try {
            if (mPritatixSdkUser == null) {
                return;
            }
            Gson gson = new Gson();
            UserBean userBean = gson.fromJson(data, UserBean.class);
            if (userBean == null) {
                String status = String.valueOf(-3);
                mPritatixSdkUser.loginFailNotify(status, ResUtil.getString(mActivity, "lt_data_format_msg"), false,
                        4);
                return;
            }
            if (BaseConstantUtil.STATUS_SUCCESS.equals(userBean.getStatus())) {
                mPritatixSdkUser.loginSuccessNotify(userBean, false, false);
            } else {
                mPritatixSdkUser.loginFailNotify(userBean.getStatus(), "登录失败", false, userBean.getLoginType());
                PritatixUserManager.getInstance().setUserBean(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showHelpPage() {
        // Pushed through DialogStack so that later clear calls also close the help dialog.
        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createHelpTelDialog(mActivity,mGmPhoneNum),mActivity);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LOGIN_ERROR_MESSAGE:
                    try {
                        Bundle bundle = msg.getData();
                        // A missing status defaults to "2", the same failure status that
                        // failCallback uses.
                        String status = bundle.getString("status", "2");
                        String resultMsg = bundle.getString("memo");
                        boolean isAuto = bundle.getBoolean("isAuto");
                        int loginType = bundle.getInt("loginType");
                        LoginBackBean loginBackBean = new LoginBackBean();
                        loginBackBean.setStatus(status);
                        loginBackBean.setMemo(resultMsg);
                        String resultData = loginBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.loginCallBack(resultData);
                        }
                        // Statuses 10003 and 20025 skip the toast; every other failure shows
                        // resultMsg to the player.
                        if (!"10003".equals(status)&&!"20025".equals(status)) {
                            ToastUtils.show(resultMsg);
                        }
                        // A failed auto-login drops the saved session and shows the login screen,
                        // so the player is not left logged in with a rejected token.
                        if (isAuto) {
                            PritatixUserManager.getInstance().userLogout(mActivity);
                            PritatixUserManager.getInstance().showLoginHome(mActivity);
                            //登录失败清空uid和sid
                            SdkConfigManager.getInstanse().setLoginUid("");
                            SdkConfigManager.getInstanse().setLoginSid(mActivity, "");
                        }
                        ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, loginType, resultMsg);
                        SdkConfigManager.getInstanse().loginErrorLog(mActivity,resultMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("");
                    }
                    break;
                case HANDLER_LOGIN_SUCCESS_MESSAGE:     //游戏登录成功，需要处理的逻辑
                    try {
                        Bundle bundle = msg.getData();
                        UserBean userBean = (UserBean) msg.obj;
                        // The success message needs both its bundle and the user in msg.obj. If
                        // either is missing, the game gets a failed login result with an empty
                        // message.
                        if (bundle == null || userBean == null) {
                            failCallback("");
                            return;
                        }
                        final boolean isAutoLogin = bundle.getBoolean("isAuto");
                        final boolean isRegister = bundle.getBoolean("isRegister");
                        // Status "9" sends the user to the activation page instead of finishing
                        // the login; the game gets no login callback from this branch.
                        if ("9".equals(userBean.getStatus())) {
                            dealActivate(userBean);
                            return;
                        }
                        if (userBean.getIsRegister() == 1) {       // 注册成功
                            // 渠道 注册成功
                            PlugManager.getInstance().register(userBean.objToStr());
                        }
                        // Used by the guest and real-name reminder dialogs to continue into the
                        // password check once they finish.
                        IOnLoginListener onLoginListener = new IOnLoginListener() {
                            @Override
                            public void onLogin(String value) {
                                checkIsSetPwd(userBean, isRegister, isAutoLogin);
                            }

                            @Override
                            public void onLogout(String value) {

                            }
                        };
                        // A user is treated as a guest if the username matches the stored guest
                        // name or isFast is already "1". isFast is forced to "1" so the game's
                        // result reports isGuest as 1. A visitorRemind property of "1" skips the
                        // guest reminder and the password check and passes isSetPwd false, so no
                        // welcome bar is shown.
                        if (userBean.getUsername().equals(PritatixUserManager.getInstance().getGuestUserName()) || "1".equals(userBean.getIsFast())) {
                            userBean.setIsFast("1");
                            String visitorRemind = PropertiesUtil.getPropertiesValue("visitorRemind");
                            if(!TextUtils.isEmpty(visitorRemind) && "1".equals(visitorRemind)){
                                doAfterLoginSuccess(userBean,isRegister,false);
                            }else{
                                PritatixUserManager.getInstance().remindFastRegister(mActivity, onLoginListener, userBean, isAutoLogin ,mHandler);

                            }

                        } else {
                            // Only official channels enforce real-name auth. A verified user with
                            // a reAuthTip is sent to re-authenticate (flag true). A verified user
                            // without one goes straight on. An unverified user is sent to
                            // authenticate (flag false). Other channels skip these checks.
                            if (BaseUtil.isOfficial(mChannelNo)) {
                                if ("1".equals(userBean.getRealNameAuth())) {
                                    if (!PreCheck.isAnyBlank(userBean.getReAuthTip())) {
                                        PritatixUserManager.getInstance().toRealNameAuth(mActivity, onLoginListener, userBean, isAutoLogin, true);
                                        return;
                                    }
                                    checkIsSetPwd(userBean, isRegister, isAutoLogin);
                                } else {
                                    PritatixUserManager.getInstance().toRealNameAuth(mActivity, onLoginListener, userBean, isAutoLogin, false);
                                }
                            } else {
                                checkIsSetPwd(userBean, isRegister, isAutoLogin);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failCallback("");
                    }
                    break;
                case HANDLER_LOGOUT_SUCCESS_MESSAGE:     //游戏注销成功，需要处理的逻辑 退出登录成功
                    // Builds the logout result with status "1" and the logout-success text unless
                    // the bundle supplies its own. Before anyone is told, the stored uid and sid
                    // are cleared. The channel callback runs before the game callback, and an open
                    // account center is then closed.
                    try {
                        Bundle bundle = msg.getData();
                        String status = "1";
                        String resultMsg = ResUtil.getString(mActivity, "lt_logout_success_msg");
                        if (bundle != null && !TextUtils.isEmpty(bundle.getString("status"))) {
                            status = bundle.getString("status");
                        }
                        if (bundle != null && !TextUtils.isEmpty(bundle.getString("memo"))) {
                            resultMsg = bundle.getString("memo");
                        }
                        LoginBackBean loginBackBean = new LoginBackBean();
                        loginBackBean.setStatus(status);
                        loginBackBean.setMemo(resultMsg);
                        String resultData = loginBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                        //数数上报 未登录
                        ShushuLogHelper.getInstance().userUnset(mActivity);
                        //注销成功将本地记录的uid和sid清空
                        SdkConfigManager.getInstanse().setLoginUid("");
                        SdkConfigManager.getInstanse().setLoginSid(mActivity, "");
                        //渠道注销回调
                        if (mCallBackService != null) {
                            mCallBackService.logoutCallBack(resultData, mIPritaTixCallback);
                        }
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.loginOutCallBack(resultData);
                        }
                        if (accountCenterDialog != null) {
                            accountCenterDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("");
                    }
                    break;
                case HANDLER_PAY_SUCCESS_MESSAGE:       // 游戏充值成功，需要处理的逻辑 支付成功
                    // Builds the success result from the bundle's order number, amount and
                    // currency. The channel callback gets the game's JSON merged with the optional
                    // reportData JSON. The game gets only its own JSON.
                    try {
                        ProgressUtil.dismissPayTip();
                        Bundle bundle = msg.getData();
                        PayBackBean payBackBean = new PayBackBean();
                        payBackBean.setStatus("1");
                        String pritatixNo = bundle.getString("pritatixNo");
                        String price = bundle.getString("money");
                        String currency = bundle.getString("currency");
                        String payChannel = bundle.getString("payChannel");
                        payBackBean.setPritatixNo(pritatixNo);
                        payBackBean.setMoney(price);
                        payBackBean.setCurrency(currency);
                        payBackBean.setResultMsg(ResUtil.getString(mActivity, "lt_pay_success_msg"));
                        String resultData = payBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                        if (mCallBackService != null) {
                            String reportData = bundle.getString("reportData");
                            // The merge turns the closing brace of the result into a comma and
                            // drops reportData's opening brace, so {"status":"1"} and {"a":1}
                            // become {"status":"1","a":1}.
                            String channelData = TextUtils.isEmpty(reportData) ? resultData : resultData.replace("}", ",") + reportData.substring(1);
                            mCallBackService.payCallBack(channelData, mIPritaTixCallback);
                        }
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.payCallBack(resultData);
                        }
                        ShushuLogHelper.getInstance().payReport(mActivity, "充值成功", pritatixNo, price, currency, payChannel,"充值成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "充值已完成(-1041)", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HANDLER_PAY_ERROR_MESSAGE:     // 游戏充值失败，需要处理的逻辑 支付结束
                    // Reports status "2" with the bundle's message, or with a -1039 default when
                    // there is none. The text "支付取消" or "用户取消" adds resultCode -1 so the game can
                    // tell a cancel from a failure. Unlike success, this case does not call
                    // mCallBackService.
                    try {
                        ProgressUtil.dismissPayTip();
                        Bundle bundle = msg.getData();
                        String resultMsg = ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1039)";
                        if (bundle != null) {
                            if (!TextUtils.isEmpty(bundle.getString("resultMsg"))) {
                                resultMsg = bundle.getString("resultMsg");
                            }
                        }
                        String pritatixNo = "";
                        String price = "";
                        String currency = "";
                        String payChannel = "";
                        if (bundle != null) {
                             pritatixNo = bundle.getString("pritatixNo");
                             price = bundle.getString("money");
                             currency = bundle.getString("currency");
                             payChannel = bundle.getString("payChannel");
                        }
                        PayBackBean payBackBean = new PayBackBean();
                        payBackBean.setStatus("2");
                        payBackBean.setResultMsg(resultMsg);
                        if ("支付取消".equals(resultMsg) || "用户取消".equals(resultMsg)) {
                            payBackBean.setResultCode("-1");
                        }
                        String resultData = payBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.payCallBack(resultData);
                        }
                        ShushuLogHelper.getInstance().payReport(mActivity,"充值失败",pritatixNo,price,currency,payChannel,resultMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1040)", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HANDLER_QUIT_MESSAGE:     // 游戏退出
                    // The dialog stack is cleared before the game hears about the quit, so no SDK
                    // dialog remains above the game as it exits.
                    try {
                        Bundle bundle = msg.getData();
                        String status = "1";
                        String resultMsg;
                        if (bundle != null && !TextUtils.isEmpty(bundle.getString("status"))) {
                            status = bundle.getString("status");
                        }
                        if (bundle != null && !TextUtils.isEmpty(bundle.getString("memo"))) {
                            resultMsg = bundle.getString("memo");
                        } else {
                            resultMsg = ResUtil.getString(mActivity, "lt_quit_success_msg");
                        }
                        LoginBackBean loginBackBean = new LoginBackBean();
                        loginBackBean.setStatus(status);
                        loginBackBean.setMemo(resultMsg);
                        String resultData = loginBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                        DialogStack.getInstance().clear();
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.quitCallBack(resultData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("");
                    }
                    break;
            }
        }
    };

    /**
     * Reports a failed login with status "2" to the game callback only, without a toast or logout.
     */
    private void failCallback(String msg) {
        LoginBackBean loginBackBean = new LoginBackBean();
        loginBackBean.setStatus("2");
        loginBackBean.setMemo(msg);
        String resultData = loginBackBean.objToStr();
        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(resultData);
        }
    }

    /**
     * 更新未设置密码用户的登录次数，返回更新前的次数
     */
    private int updateLoginNum(UserBean userBean){
        // Counts run 1 to 5 and then wrap to 1, and the value returned is the count before the
        // update. From a stored 0, logins one to five return 0 to 4. The sixth login returns 5 and
        // resets the count to 1, so checkIsSetPwd reminds on the sixth login and then on every
        // fifth after that.
        int count = (int) SharedPreferencesUtil.get(mActivity,"no_pwd_data",userBean.getUserId(),0);
        int newCount;
        if(count<5){
            newCount = count + 1;
        }else{
            newCount = 1;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"更新未设置密码用户登录的次数："+newCount);
        SharedPreferencesUtil.put(mActivity,"no_pwd_data",userBean.getUserId(),newCount);
        return count;
    }

    /**
     * A user with a password, or a config that disables the reminder, goes straight on. Otherwise
     * the counter decides, and only a returned count of 5 shows the set-password dialog. Every
     * path ends in doAfterLoginSuccess with isSetPwd true.
     */
    private void checkIsSetPwd(UserBean userBean, boolean isRegister, boolean isAutoLogin) {
        if (userBean.getIsSetPwd() == 1) {
            doAfterLoginSuccess(userBean, isRegister,true);
        } else {
            if (!PreCheck.isAnyBlankOrNull(mAskSetPwd) && "0".equals(mAskSetPwd)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "已关闭引导设置密码功能");
                doAfterLoginSuccess(userBean, isRegister,true);
                return;
            }
            int count = updateLoginNum(userBean);
            if(count ==5){
                PritatixUserManager.getInstance().remindSetPwdAuth(mActivity, new IOnLoginListener() {
                    @Override
                    public void onLogin(String value) {
                        doAfterLoginSuccess(userBean, isRegister,true);
                    }

                    @Override
                    public void onLogout(String value) {

                    }
                }, userBean, isAutoLogin);
            }else{
                doAfterLoginSuccess(userBean, isRegister,true);
            }
        }
    }

    private void doAfterLoginSuccess(UserBean userBean, boolean isRegister, boolean isSetPwd) {
        // Clears the dialog stack and builds the game's login JSON, using the sid as the userId.
        // The JSON is handed on unchanged through privacy consent and the notice check to
        // loginComplete.
        DialogStack.getInstance().clear();
        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);
        // 用于回调游戏登录成功时所返回的json数据
        LoginBackBean loginBackBean = new LoginBackBean();
        loginBackBean.setUserId(userBean.getSid());
        loginBackBean.setChannelNo(mChannelNo);
        loginBackBean.setGame(mGame);
        loginBackBean.setUserName(userBean.getUsername());
        loginBackBean.setStatus(userBean.getStatus());
        loginBackBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));
        loginBackBean.setStatusCode("0");
        loginBackBean.setBind(userBean.getBind());
        loginBackBean.setToken(userBean.getToken());
        loginBackBean.setTimestamp(userBean.getTimestamp());
        loginBackBean.setAdult(userBean.getAdult());
        loginBackBean.setAge(String.valueOf(userBean.getAge()));
        loginBackBean.setGuestUpgrade(userBean.getGuestUpgrade());
        if (!PreCheck.isAnyBlank(userBean.getMmid())) {
            String mmid = userBean.getMmid();
            //mmid带有test_前缀时需要去除该前缀
            if (mmid.startsWith("test_")) {
                // Every occurrence of test_ is removed, so test_abc becomes abc.
                mmid = mmid.replace("test_", "");
            }
            loginBackBean.setMmid(mmid);
        }
        loginBackBean.setDdid(userBean.getDdid());
        String registTime = userBean.getRegistTime();//返回注册时间为毫秒
        // Only values of ten or more digits are converted; for example 1600000000123 becomes
        // 1600000000. A value that fails the pattern leaves registTime unset in the result.
        if (!TextUtils.isEmpty(registTime) && registTime.matches("^\\d{10,}$")) {
            //转为秒级时间戳
            registTime = String.valueOf((Long.parseLong(registTime) / 1000));
            loginBackBean.setRegistTime(registTime);
        }
        loginBackBean.setIsGuest(userBean.getIsFast());
        String resultData = loginBackBean.objToStr();
        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
        //未同意过协议时先展示协议
        boolean isReportProtocol = SdkConfigManager.getInstanse().isPrivacyPolicyExist(mActivity, "protocol_exist_file", "protocol_exist_type");
        if (!isReportProtocol) {
            if (!PreCheck.isAnyBlank(userBean.getShowProtocol()) && userBean.getShowProtocol().equals("2")) {
                //不展示二次协议
                finalAfterLoginSuccess(userBean, resultData, isRegister, isSetPwd);
            } else {
                new PrivacyPolicyDialog(mActivity, true, false).show(3, new Callable<String>() {
                    @Override
                    public void call(String value) {
                        // Refusal is reported first. Only after the report calls back is the
                        // activity finished, and the process exits 500 ms later. Agreement records
                        // the consent locally and continues the login.
                        if ("cancel".equals(String.valueOf(value))) {
                            //隐私协议点击不同意处理
                            //上报隐私政策点击不同意。
                            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, false, "2", "1", new Callable<Boolean>() {
                                @Override
                                public void call(Boolean value) {
                                    mActivity.finish();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            System.exit(0);//正常退出App
                                        }
                                    }, 500);
                                }
                            });
                        } else {
                            //记录隐私政策点击同意。
                            SdkConfigManager.getInstanse().addAgreePrivacyPolicy(mActivity, "protocol_exist_file", "protocol_exist_type");
                            finalAfterLoginSuccess(userBean, resultData, isRegister, isSetPwd);
                        }
                    }
                });
            }
        } else {
            finalAfterLoginSuccess(userBean, resultData, isRegister, isSetPwd);
        }
    }

    private void finalAfterLoginSuccess(UserBean userBean, String resultData, boolean isRegister, boolean isSetPwd) {
        // A login with a noticeId waits for the notice check to call back before completing;
        // without one it completes at once.
        if (TextUtils.isEmpty(userBean.getNoticeId())) {
            loginComplete(userBean, resultData, isRegister, isSetPwd);
        } else {
            //登录后检查一次公告
            PritatixUserManager.getInstance().checkNotice(mActivity, userBean, new Callable<Boolean>() {
                @Override
                public void call(Boolean value) {
                    loginComplete(userBean, resultData, isRegister, isSetPwd);
                }
            });
        }
    }

    private void loginComplete(UserBean userBean, String resultData, boolean isRegister, boolean isSetPwd) {
        // The user is saved before any callback, so the game can query the SDK user as soon as its
        // login callback runs.
        PritatixUserManager.getInstance().saveNewUser(mActivity, userBean);
        PritatixUserManager.getInstance().saveLoginUser(mActivity, userBean);
        SdkConfigManager.getInstanse().setLoginUid(userBean.getUid()+"");
        SdkConfigManager.getInstanse().setLoginSid(mActivity,userBean.getSid()+"");
        //游戏登录成功上报渠道隐私协议
        boolean isPolicy = SdkConfigManager.getInstanse().isPrivacyPolicyReport("PrivacyPolicyData.txt");
        if (!isPolicy) {
            //上报隐私政策允许成功
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, isRegister, "1", "2", new Callable<Boolean>() {
                @Override
                public void call(Boolean value) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("PrivacyPolicyData.txt");
                }
            });
        }

        boolean isProtocal = SdkConfigManager.getInstanse().isPrivacyPolicyReport("ProtocolData.txt");
        if (!isProtocal) {
            //上报协议隐私政策允许成功
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, isRegister, "1", "1", new Callable<Boolean>() {
                @Override
                public void call(Boolean value) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("ProtocolData.txt");
                }
            });

        }
        //检查上报隐私政策协议失败数据
        reportFailedPolicyLog();
        //检查上报隐私政策协议失败数据--登录
        reportFailedLoginPolicyLog();
        // The channel gets a register or a login callback depending on isRegister. The game always
        // receives a login callback, passed through CommonFilter.
        if (mCallBackService != null) {
            if (isRegister) {
                mCallBackService.registerCallBack(resultData, mIPritaTixCallback);
            } else {
                mCallBackService.loginCallBack(resultData, mIPritaTixCallback);
            }
        }
        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(resultData));
        }
        if(userBean.getWarnEndDate()!=null){
            PritatixUserManager.getInstance().passwordLeakReminder(mActivity,userBean.getUsername(), userBean.getWarnEndDate());
        }
        // The welcome bar appears only when the login passed the password step and the activity is
        // still alive.
        if (isSetPwd && !ProgressUtil.isDestroyed(mActivity)) {
            mWelcomeBar = new WelcomeBar(mActivity);
            mWelcomeBar.show(userBean);
        }
        ShushuLogHelper.getInstance().userSet(mActivity, userBean);
        SdkConfigManager.getInstanse().reportAppInfo(mActivity, userBean);
        NeDeviceSdkHelper.getInstanse().reportYdDeviceId(mActivity, userBean.getSid(), userBean.getUsername());
        SdkConfigManager.getInstanse().firstLoginLog(mActivity, "12");
        ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, true, userBean.getLoginType(), "回调成功给游戏");
        // Starts the kick-out timer and shows any login tips.
        dealLoginTip(userBean);
        try {
            Map<String, Object> map = SdkConfigManager.getInstanse().getPlugConfig("hart");
            if (map != null && map.size() > 0) {
                String hartStatus = (String) map.get("hart");
                // The heartbeat runs only when the hart plug config value is "2".
                if(!PreCheck.isAnyBlank(hartStatus) && "2".equals(hartStatus)){
                    Random random = new Random();
                    // nextInt(50) gives 0 to 49, so the first heartbeat waits 10 to 59 seconds; a
                    // draw of 23 gives 33000 ms. After that, message 3 repeats every 10 minutes.
                    int secondTime = (random.nextInt(50)+10)*1000;
                    handler.sendEmptyMessageDelayed(3,secondTime);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dealLoginTip(UserBean userBean) {
        try {
            // The flag is stored per sid, so each account sees its first-login tip once on this
            // device.
            boolean isFirstLogin = (boolean) SharedPreferencesUtil.get(mActivity, "show_real_name_tip", userBean.getSid(), false);
            boolean isSetTimer = false;
            //踢出玩家处理
            if (userBean.getUsableTime() != null && userBean.getUsableTime() > 0) {
                KickOutHelper.getInstance().kickOut(mActivity, userBean.getUsableTime(), new Callable<Object>() {
                    @Override
                    public void call(Object o) {
                        if (PritatixUserManager.getInstance().isUserLogin()) {
                            PritatixSDK.getInstance().logout(null);
                            KickOutHelper.getInstance().showKickDialog(mActivity);
                        }
                    }
                });
                isSetTimer = true;
            }
            if (!isFirstLogin) {
                //未展示过登录提示时展示并记录
                String logTip = "";
                // The first-login text depends on whether a timer was set. A non-blank config
                // value wins over the bundled string resource.
                if (isSetTimer) {
                    logTip = SdkConfigManager.getInstanse().getResValue(mActivity, "lt_first_login_tip_msg2");
                    if (PreCheck.isAnyBlankOrNull(logTip)) {
                        logTip = ResUtil.getString(mActivity, "lt_first_login_tip_msg2");
                    }
                } else {
                    logTip = SdkConfigManager.getInstanse().getResValue(mActivity, "lt_first_login_tip_msg1");
                    if (PreCheck.isAnyBlankOrNull(logTip)) {
                        logTip = ResUtil.getString(mActivity, "lt_first_login_tip_msg1");
                    }
                }
                DialogStack.getInstance().push(CommonDialogFactory.getInstance().createLoginTipDialog(mActivity, userBean, logTip), mActivity);
                SharedPreferencesUtil.put(mActivity, "show_real_name_tip", userBean.getSid(), true);
            } else {
                //已展示过时仅在限时或有注销提示时展示
                if (isSetTimer || !TextUtils.isEmpty(userBean.getDestroyTip())) {
                    DialogStack.getInstance().push(CommonDialogFactory.getInstance().createLoginTipDialog(mActivity, userBean, ""),mActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread and does nothing unless a user is logged in. The sign is the
     * lowercase MD5 of sid, game, channel, timestamp and the SocketHelper.G2() value joined in
     * that order; the same timestamp is sent in the request. An empty answer is raised as an
     * exception and printed.
     */
    private void reportHart(){
        try{
        if (!PritatixUserManager.getInstance().isUserLogin()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "heartbeat fail -- no login！！");
            return;
        }
        UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        String sid = userBean.getSid();
        String imei = "";
        // Seconds since the epoch, so the signed timestamp and the sent timestamp are the same
        // value.
        Long timestamp = new Date().getTime() / 1000;
        String originSign = sid + mGame + mChannelNo + timestamp + SocketHelper.G2();
        String sign = MD5Util.getMD5(originSign);
        sign = sign.toLowerCase();
        Map param = new HashMap();
        param.put("sid", sid);
        param.put("gameCode", mGame);
        param.put("type", "1");
        param.put("channel", mChannelNo);
        param.put("gameType", "1");
        param.put("loginType", "1");
        // The game wd uses its own IMEI lookup; all other games use the general one.
        if ("wd".equals(mGame)) {
            imei = PhoneUtil.getImeiForWd(mActivity);
        } else {
            imei = PhoneUtil.getImei(mActivity);
        }
        param.put("imei", imei);
        param.put("timestamp", timestamp);
        param.put("sign", sign);
        String hart = AesUtil.decrypt("");
        hart = SdkConfigManager.getInstanse().getLogmonitorUrl() + hart;
        String returnResult = HttpUtils.post(hart, param);
        if (returnResult == null || returnResult.isEmpty()) {
            throw new Exception("heartbeat return null！！");
        } else {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "heartbeat request result: " + returnResult);
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dealActivate(UserBean userBean) {
        // Clears open dialogs and tags the user with this game and channel before showing
        // activation.
        DialogStack.getInstance().clear();
        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);
        activate(mIPritaTixCallback, userBean);
    }


    /**
     * Only backup URLs that are still null are filled in, so values already set in
     * SdkConfigManager are kept.
     */
    private void initApi() {
        if(SdkConfigManager.getInstanse().getBackupLoginUrl1()==null){

            SdkConfigManager.getInstanse().setBackupLoginUrl1(AesUtil.decrypt(""));
        }
        if(SdkConfigManager.getInstanse().getBackupLoginUrl2()==null){

            SdkConfigManager.getInstanse().setBackupLoginUrl2(AesUtil.decrypt(""));
        }
        if(SdkConfigManager.getInstanse().getBackupPayUrl1()==null){

            SdkConfigManager.getInstanse().setBackupPayUrl1(AesUtil.decrypt(""));
        }
        if(SdkConfigManager.getInstanse().getBackupPayUrl2()==null){

            SdkConfigManager.getInstanse().setBackupPayUrl2(AesUtil.decrypt(""));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //仅渠道支付时转发回调结果
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onActivityResult(mActivity,requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onStart();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the battery messages and drops the timer handler. All queued mHandler messages are
        // removed, so login, pay or quit results still waiting there are never delivered.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler = null;
        }
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onDestroy();
        }
        if (mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onResume();
        }
    }

    @Override
    public void onPause() {
        // The pay module pauses before the base class does.
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onStop();
        }
        // The welcome bar is closed when the activity stops, so it does not outlive the visible
        // screen.
        if(mWelcomeBar!=null){
            mWelcomeBar.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onRestart();
        }
    }

    /**
     * 上报隐私政策协议失败数据
     */
    private void reportFailedPolicyLog() {
        // Re-sends privacy reports that failed before. Each answer containing success removes its
        // record from the loaded list. Once that list is empty, the stored failures are cleared;
        // any failed record keeps the store for the next login.
        try {
            final List<String> datas = PolicyReportUtil.getInstance().getFailDatas(mActivity);
            if (datas != null && datas.size() > 0) {
                final String mPolixyUrl = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
                for (int i = 0; i < datas.size(); i++) {
                    final String param = datas.get(i);
                    PolicyReportUtil.getInstance().report(mActivity, mPolixyUrl, param, new Callable<String>() {
                        @Override
                        public void call(String result) {
                            if (!PreCheck.isAnyBlank(result) && result.contains("success")) {
                                datas.remove(param);
                                if (datas.size() < 1) {
                                    PolicyReportUtil.getInstance().cleanFailDatas(mActivity);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报隐私政策协议失败数据--登录
     */
    private void reportFailedLoginPolicyLog() {
        // Same resend routine as reportFailedPolicyLog, applied to the failed records of the login
        // privacy report and cleared through cleanFailLoginDatas.
        try {
            final List<String> datas = PolicyReportUtil.getInstance().getFailLoginDatas(mActivity);
            if (datas != null && datas.size() > 0) {
                final String mPolixyUrl = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
                for (int i = 0; i < datas.size(); i++) {
                    final String param = datas.get(i);
                    PolicyReportUtil.getInstance().report(mActivity, mPolixyUrl, param, new Callable<String>() {
                        @Override
                        public void call(String result) {
                            if (!PreCheck.isAnyBlank(result) && result.contains("success")) {
                                datas.remove(param);
                                if (datas.size() < 1) {
                                    PolicyReportUtil.getInstance().cleanFailLoginDatas(mActivity);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
