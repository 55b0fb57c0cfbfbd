/*
 * Base channel service that channel subclasses extend. initSDK stores the host activity and
 * callbacks and reads game, channel and media settings from PropertiesUtil. Many account, payment
 * and social entry points here only record the call through ShushuLogHelper.interfaceReport, and
 * several are empty stubs. Host lifecycle events are forwarded to the PlugManager singleton, while
 * eventReport, start and close route requests by plug name to built-in handlers or to monitor,
 * tool and social plugs. Device data is gathered once into a DeviceInfoBean cached on
 * SdkConfigManager and returned as plain, encrypted or extended JSON depending on an encode code.
 * Nearly every method uses mActivity, so initSDK must run before them.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.DeviceInfoBean;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.helper.DeviceIpHelper;
import com.pritatix.sdk.business.micro.MicroHelper;
import com.pritatix.sdk.business.picaudit.PicAuditHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.business.web.AutoLoginWebHelper;
import com.pritatix.sdk.business.web.FeedBackWebHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.QueryIdCardDialog;
import com.pritatix.sdk.dialog.ShowTipsDialog;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.js.RoleInfoObject;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道实现类的父类，各渠道继承该类实现统一接口
 */
public class BaseService implements IChannelService {

    /**
     * Host activity stored by initSDK and used as the context for dialogs, intents, plugs and
     * shared preferences, so any method called before initSDK works with null here.
     */
    protected Activity mActivity;
    protected IPritaTixCallback mIPritaTixCallback;
    /**
     * Init callback stored by initSDK; nothing in this class invokes it.
     */
    public Callable<Boolean> mCallback;
    /**
     * Only set through setGlobalNotificationListener.
     */
    protected Callable<Object> mGlobalCallback;
    /**
     * Channel number from the CHANNEL_TYPE property; used in BaseUtil.isOfficial checks, in the
     * "31" prefix test of CancelAccount and as a field of local event logs.
     */
    protected String mChannelNo;
    /**
     * Game code from properties; the values "mole" and "wd" switch behavior in showWebView and
     * getDeviceInfoBean.
     */
    protected String mGame;
    protected String mGameName;
    protected String mMedia;
    protected String mSdkVersion;
    private String mHasXposedPlug;
    /**
     * Starts false and nothing in this class sets it to true; isInit returns it and getDeviceInfo
     * logs a warning when an official channel reads device info while it is still false.
     */
    protected boolean isServiceInit = false;


    /**
     * Caches the configuration values in fields once per call, so later changes to the properties
     * are not seen until initSDK runs again.
     */
    @Override
    public void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback) {
        this.mActivity = activity;
        this.mIPritaTixCallback = callback;
        this.mCallback = initCallback;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        mSdkVersion = PropertiesUtil.getPropertiesValue("sdkVersionName");
        String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");

        // A screenOrientation of "0" forces sensor landscape and "1" sensor portrait; any other
        // value, including a missing one, leaves the activity's current orientation unchanged.
        if ("0".equals(screenOrientation)) {
            this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("1".equals(screenOrientation)) {
            this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void setGlobalNotificationListener(Callable<Object> callback) {
        // A null listener is ignored, so an earlier listener stays in place rather than being
        // cleared.
        if (null != callback) {
            this.mGlobalCallback = callback;
        }
    }

    /**
     * 打开代理Activity
     *
     * @param objectName JS交互对象的类名
     * @param url        要打开的H5地址
     * @param userInfo   玩家信息
     * @param layout     显示布局
     */
    protected void openSDKActivity(String objectName, String url, String userInfo, String layout) {
        // All four values travel as string extras that SdkActivity reads by these keys; a null
        // argument is stored as a null extra.
        Bundle mBundle = new Bundle();
        mBundle.putString("url", url);
        mBundle.putString("objectName", objectName);
        mBundle.putString("userInfo", userInfo);
        mBundle.putString("layout", layout);
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkActivity.class);
        intent.putExtras(mBundle);
        // Started for result with request code 1, so the outcome returns to the host activity's
        // onActivityResult.
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * The base logout only records the call and always returns true; the callback is never
     * invoked.
     */
    @Override
    public boolean logout(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "logout", "", "boolean");
        return true;
    }

    @Override
    public boolean quit(IPritaTixCallback callback) {
        // Both quit overloads report under the same name "quit" and always return true; only the
        // second passes quitInfo as payload.
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "quit", "", "boolean");
        return true;
    }

    @Override
    public boolean quit(String quitInfo, IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "quit", quitInfo, "boolean");
        return true;
    }

    /**
     * Like the other account entry points below, login only records the call with an empty payload
     * and the label "void" and never calls the callback.
     */
    @Override
    public void login(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "login", "", "void");
    }

    @Override
    public void cloudLogin(String loginInfo) {
        // The raw loginInfo string is recorded as the payload of the report.
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "cloudLogin", loginInfo, "void");
    }

    @Override
    public void register(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "register", "", "void");
    }

    @Override
    public void findPwd(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "findPwd", "", "void");
    }

    @Override
    public void pay(String payInfo, IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "pay", payInfo, "void");
    }

    @Override
    public void protocol(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "protocol", "", "void");
    }

    @Override
    public void accountCenter(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "accountCenter", "", "void");
    }

    @Override
    public void switchAccount(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "switchAccount", "", "void");
    }

    @Override
    public void switchAccount(String switchAccountInfo, IPritaTixCallback callback) {
        // Records the payload so both switchAccount overloads share the report name
        // "switchAccount".
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "switchAccount", switchAccountInfo, "void");
    }

    @Override
    public void modifyPwd(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "modifyPwd", "", "void");
    }

    @Override
    public void destroy() {
        // Only logs; unlike onDestroy it does not notify PlugManager.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用destroy无参 接口");
    }

    @Override
    public void pritatixLogin(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "pritatixLogin", "", "void");
    }

    @Override
    public void bindAccount(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "bindAccount", "", "void");
    }

    @Override
    public void unbindAccount(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "unbindAccount", "", "void");
    }

    @Override
    public void upgradePhone(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "upgradePhone", "", "void");
    }

    @Override
    public void bindPhone(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "bindPhone", "", "void");
    }

    @Override
    public void loginReport(String loginInfo, IPritaTixCallback callback) {
        // Logs the login info locally but, unlike login, sends no interfaceReport.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用loginReport 接口--》" + loginInfo);
    }

    /**
     * Empty stubs: these calls produce no report, no UI and no callback in the base class.
     */
    @Override
    public void showBindAccountPage() {
    }

    @Override
    public void showHelpPage() {
    }

    /**
     * Records the call only; no login flow is started and the callback is never invoked.
     */
    @Override
    public void qqLogin(IPritaTixCallback iPritaTixCallback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "qqLogin", "", "void");
    }

    @Override
    public void wxLogin(IPritaTixCallback iPritaTixCallback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "wxLogin", "", "void");
    }

    /**
     * The configuration change is not forwarded to PlugManager, unlike the lifecycle callbacks
     * below.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * connect and disconnect ignore the plug name and never call the listener.
     */
    @Override
    public void connect(String plugName, Callable<Integer> listener) {
    }

    @Override
    public void disconnect(String plugName, Callable<Integer> listener) {
    }

    /**
     * spendingList, rechargeList and security are empty and never call back.
     */
    @Override
    public void spendingList(IPritaTixCallback iPritaTixCallback) {
    }

    @Override
    public void rechargeList(IPritaTixCallback iPritaTixCallback) {
    }

    @Override
    public void security(IPritaTixCallback iPritaTixCallback) {
    }

    /**
     * The host activity's lifecycle calls are relayed to PlugManager so each registered plug sees
     * start, resume, pause, stop and destroy.
     */
    @Override
    public void onStart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStart无参 接口");
        PlugManager.getInstance().onStart();
    }

    @Override
    public void onDestroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onDestroy无参 接口");
        PlugManager.getInstance().onDestroy();
    }

    @Override
    public void onResume() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onResume无参 接口");
        PlugManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onPause无参 接口");
        PlugManager.getInstance().onPause();
    }

    @Override
    public void onStop() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStop 接口");
        PlugManager.getInstance().onStop();
    }

    /**
     * onRestart is only logged and is the one lifecycle event not relayed to PlugManager.
     */
    @Override
    public void onRestart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRestart 接口");
    }

    @Override
    public void onNewIntent(Intent intent) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onNewIntent 接口");
        // The new intent goes to PlugManager so plugs can read launch data from it.
        PlugManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onActivityResult 接口");
        // Activity results, including the request code 1 used by openSDKActivity, are handed to
        // PlugManager so plugs can match their own request codes.
        PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing in the base class; the channel argument is discarded.
     */
    public void setChannel(String channel) {

    }

    /**
     * Two modes: the key "all" returns a JSON summary of the main settings, any other key returns
     * that property's value; any exception yields an empty string.
     */
    @Override
    public String getPropertiesValue(String key) {
        try {
            if ("all".equals(key)) {
                String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
                String gameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
                String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
                String exitGame = PropertiesUtil.getPropertiesValue("exitGame");
                String media = PropertiesUtil.getPropertiesValue("media");
                // A blank media value is replaced by the channel number, e.g. channelType "1001"
                // with no media gives "media":"1001" in the JSON.
                if (PreCheck.isAnyBlankOrNull(media)) {
                    media = channelNo;
                }
                String sdkVersion = PropertiesUtil.getPropertiesValue("sdkVersionName");
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("game", game);
                dataMap.put("gameName", gameName);
                dataMap.put("channelNo", channelNo);
                dataMap.put("exitGame", exitGame);
                dataMap.put("media", media);
                dataMap.put("sdkVersion", sdkVersion);
                // Values are not blank-checked except media, so missing properties appear as
                // whatever PropertiesUtil returns for them.
                return new JSONObject(dataMap).toString();
            } else {
                String value = PropertiesUtil.getPropertiesValue(key);
                // 配置为空时读取channelType
                if (PreCheck.isAnyBlank(value)) {
                    // e.g. asking for "media" when it is blank returns the channelType value
                    // instead, so callers cannot tell a missing key from a real channel value.
                    value = PropertiesUtil.getPropertiesValue("channelType");
                }
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void fastRegister(IPritaTixCallback callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "fastRegister", "", "void");
    }

    @Override
    public void helper(String serviceType, String requestType, String helperParam, IPritaTixCallback callback) {
        // The three parameters are joined with ";" into one payload, e.g. ("kf","open","x") is
        // recorded as "kf;open;x".
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "helper", serviceType + ";" + requestType + ";" + helperParam, "void");
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用helper 接口");
    }

    @Override
    public void levelUpReport(String levelUpInfo, IPritaTixCallback callback) {
        // levelUpReport and createRoleReport only write debug logs and never call the callback.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + levelUpInfo);
    }

    @Override
    public void createRoleReport(String roleInfo, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + roleInfo);
    }

    @Override
    public void helperUnLogin(IPritaTixCallback callback) {
        // Reports helperUnLogin and then calls helper with three empty strings, so in the base
        // class one call yields two reports, the second with payload ";;"; a subclass override of
        // helper receives the empty arguments.
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "helperUnLogin", "", "void");
        helper("", "", "", callback);
    }

    @Override
    public void eventReport(final String plugName, String key, String data, Callable<Object> callback) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报" + plugName + "，key=" + key + "，value=" + data);
            PlugManager plugManager = PlugManager.getInstance();
            // The broadcast returns without calling the callback, even when no monitor plug is
            // registered.
            if (PreCheck.isAnyBlank(plugName)) {
                // 传空字符串的时候，上报给所有已集成的事件上报插件
                Map<String, MonitorPlug> monitorPlugMap = plugManager.getMonitorPlugs();
                Iterator<Map.Entry<String, MonitorPlug>> iterator = monitorPlugMap.entrySet().iterator();
                // Null entries in the monitor map are skipped rather than stopping the loop.
                while (iterator.hasNext()) {
                    MonitorPlug monitorPlug = iterator.next().getValue();
                    if (null != monitorPlug) {
                        monitorPlug.eventReport(key, data);
                    }
                }
                return;
            }

            // 本地日志插件和本地加密日志插件特殊处理
            if ("LogMonitor".equalsIgnoreCase(plugName)) {
                ExceptionReportUtil.eventLog(mActivity, false, key, data, mGame, mChannelNo);
                return;
            }
            if ("EncodeLogMonitor".equalsIgnoreCase(plugName)) {
                ExceptionReportUtil.eventLog(mActivity, true, key, data, mGame, mChannelNo);
                return;
            }

            // 数数插件特殊处理
            if ("Shushu".equalsIgnoreCase(plugName)) {
                // Only the Shushu path passes the callback to its handler; the other special cases
                // return without calling it.
                ShushuLogHelper.getInstance().gameReport(mActivity, key, data, callback);
                return;
            }

            // AF上报特殊处理
            if ("AF".equals(plugName)) {
                if (PreCheck.isAnyBlank(key) || !key.contains(",")) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报AF事件，键拼接错误");
                    return;
                }
                String[] keys = key.split(",");
                MonitorPlug ltAdjustPlug = plugManager.getMonitorPlug("LtAdjust");
                MonitorPlug googlePlug = plugManager.getMonitorPlug("GoogleAnalytics");
                // Each target plug is optional; a missing one is skipped while the other still
                // receives its event.
                if (null != ltAdjustPlug) {
                    ltAdjustPlug.eventReport(keys[0], data);
                }
                if (null != googlePlug) {
                    googlePlug.eventReport(keys[1], data);
                }
                return;
            }

            // FF上报特殊处理
            if ("FF".equals(plugName)) {
                if (PreCheck.isAnyBlank(key) || !key.contains(",")) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报FF事件，key拼接错误");
                    return;
                }
                String[] keys = key.split(",");
                MonitorPlug afPlug = plugManager.getMonitorPlug("AppsflyerLog");
                MonitorPlug googlePlug = plugManager.getMonitorPlug("GoogleAnalytics");
                if (null != afPlug) {
                    afPlug.eventReport(keys[0], data);
                }
                if (null != googlePlug) {
                    googlePlug.eventReport(keys[1], data);
                }
                return;
            }

            // A monitor plug with this name takes priority; its eventReport gets no callback, so
            // the caller is not notified.
            MonitorPlug monitorPlug = plugManager.getMonitorPlug(plugName);
            if (null != monitorPlug) {
                monitorPlug.eventReport(key, data);
                return;
            }

            // Tool plugs receive the activity and callback, so they can reply themselves.
            ToolPlug toolPlug = plugManager.getToolPlug(plugName, mActivity);
            if (null != toolPlug) {
                toolPlug.eventReport(mActivity, key, data, callback);
                return;
            }
            // 如果都不是就回调10
            if (null != callback) {
                // "10" is the reply for a plug name nothing handles; without a callback the call
                // is silently dropped.
                callback.call("10");
            }
        } catch (Exception e) {
            // Any exception from a plug is only printed and the callback is not called.
            e.printStackTrace();
        }
    }

    @Override
    public void eventReport(String plugName, String key, String data) {
        // Passes a null callback, so an unknown plug name produces no "10" reply through this
        // overload.
        eventReport(plugName, key, data, null);
    }

    /**
     * The start overloads only reorder arguments into start(plugName, callback, data); this one
     * passes null data.
     */
    @Override
    public void start(String plugName, Callable<Object> callback) {
        start(plugName, callback, null);
    }

    @Override
    public void start(String plugName, String data, Callable callback) {
        start(plugName, callback, data);
    }

    @Override
    public Object start(String plugName, String data) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用Object start接口 plugName：" + plugName);

            // 获取设备IP，参数为含encode字段的JSON
            if (!TextUtils.isEmpty(plugName) && "DeviceIP".equals(plugName)) {
                return getDeviceIp(data);
            }

            // 获取ToolPlug返回结果
            ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
            if (null != toolPlug) {
                return toolPlug.start(mActivity, data);
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用Object start接口 10");
            return "10";
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用Object start接口 异常");
            return "";
        }
    }

    @Override
    public void start(String plugName, Callable callback, String data) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 plugName：" + plugName);
            if (!TextUtils.isEmpty(plugName) && "Tips".equalsIgnoreCase(plugName)) {
                // The data string and callback go straight to ShowTipsDialog.
                new ShowTipsDialog(mActivity, data, callback).showTips();
                return;
            }

            //注销账号
            if (!TextUtils.isEmpty(plugName) && "CancelAccount".equalsIgnoreCase(plugName)) {
                // Official channels open the cancelAccountUrl property in a viewer app; other
                // channels show an informational dialog instead, and no callback is called on
                // either path.
                if (BaseUtil.isOfficial(mChannelNo)) {
                    Uri uri = Uri.parse(PropertiesUtil.getPropertiesValue("cancelAccountUrl", AesUtil.decrypt("")));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                } else {
                    // Non-official channel numbers starting with "31" return here without any UI
                    // or callback.
                    if (mChannelNo.startsWith("31")) {
                        return;
                    }

                    CustomAlertDialog builder = new CustomAlertDialog(mActivity);
                    // Not cancelable, so the dialog closes only through its confirm button, which
                    // just dismisses it.
                    builder.setCancelable(false);
                    builder.setMessage(ResUtil.getString(mActivity, "lt_channel_cancel_account_tip"));
                    builder.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            builder.dismiss();
                        }
                    });
                    builder.create().show();
                }
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "ShowPermissionTip".equalsIgnoreCase(plugName)) {
                // data is a comma-separated list, e.g. "camera,storage" becomes two entries; null
                // data throws and is caught by the outer handler.
                String[] permissions = data.split(",");
                PermissionUtil.showPrivacyPermissionTip(mActivity, permissions, callback);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "RequestPermissionTip".equalsIgnoreCase(plugName)) {
                PermissionUtil.requestPermissionWithTip(mActivity, data, callback);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "Privacy".equalsIgnoreCase(plugName)) {
                // Privacy and Protocol/License open the same dialog class with different boolean
                // flags and show modes 1 and 3.
                PrivacyPolicyDialog policyDialog = new PrivacyPolicyDialog(mActivity, false, true);
                policyDialog.show(1, null);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && ("Protocol".equalsIgnoreCase(plugName) || "License".equalsIgnoreCase(plugName))) {
                PrivacyPolicyDialog policyDialog = new PrivacyPolicyDialog(mActivity, false, false);
                policyDialog.show(3, null);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "MicroCommunity".equalsIgnoreCase(plugName)) {
                MicroHelper.getInstance().microCommunity(mActivity, data, callback);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "ReportAdEventLog".equalsIgnoreCase(plugName)) {
                // data must be a JSON object; Gson returns null for null input, and that or an
                // empty object is only logged, while malformed JSON throws into the outer catch.
                Gson gson = new Gson();
                Map map = gson.fromJson(data, Map.class);
                if (map != null && map.size() > 0) {
                    ExceptionReportUtil.doReportAdLog(map);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用ReportAdEventLog接口错误: 参数不能为空");
                }
                return;
            }

            //客服获取未读数接口
            if (!TextUtils.isEmpty(plugName) && "helper".equalsIgnoreCase(plugName)) {
                // The plug must be both marked supported and present; it is started with a null
                // callback, so the caller's callback is never called on this path.
                if (PlugManager.getInstance().isPlugSupport("Sobot") && PlugManager.getInstance().getToolPlug("Sobot", mActivity) != null) {
                    PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, data);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用客服获取未读数接口错误: 插件不存在");
                }
                return;
            }

            //截图插件
            if (!TextUtils.isEmpty(plugName) && "ScreenShot".equalsIgnoreCase(plugName) && PlugManager.getInstance().getToolPlug("ScreenShot", mActivity) != null) {
                PlugManager.getInstance().getToolPlug("ScreenShot", mActivity).start(mActivity, callback, data);
                return;
            }

            //头条上报
            if (!TextUtils.isEmpty(plugName) && "TouTiaoReport".equalsIgnoreCase(plugName)) {
                // TouTiaoReport never calls the callback, whether it reports, finds no plug or
                // fails.
                TouTiaoReport(data);
                return;
            }

            //玩家反馈
            if (!TextUtils.isEmpty(plugName) && "Feedback".equalsIgnoreCase(plugName)) {
                FeedBackWebHelper.getInstance().showFeedBack(mActivity, data, callback);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "AutoLoginWeb".equalsIgnoreCase(plugName)) {
                AutoLoginWebHelper.getInstance().showAutoLoginWeb(mActivity, data, callback);
                return;
            }

            if (!TextUtils.isEmpty(plugName) && "PicAudit".equalsIgnoreCase(plugName)) {
                // PicAuditHelper is obtained with the activity, unlike the other helpers, which
                // take it per call.
                PicAuditHelper.getInstance(mActivity).uploadPic(data, callback);
                return;
            }

            //打开H5活动页
            if (!TextUtils.isEmpty(plugName) && "OpenWebView".equalsIgnoreCase(plugName)) {
                // openWebView does not use the callback.
                openWebView(data);
                return;
            }

            //保存用于填充登录框的手机号
            if (!TextUtils.isEmpty(plugName) && "PutPhoneNumForLoginDialog".equalsIgnoreCase(plugName)) {
                try {
                    // Null data is rejected, an empty string is stored as given, and any other
                    // value must pass PreCheck.isPhoneNum before it is written under
                    // TAP_CLOUND_PHONE_SET.
                    if (data == null) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "参数不能为空");
                        return;
                    }
                    if (!data.isEmpty()) {
                        if (!PreCheck.isPhoneNum(data)) {
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "无法帮助填充账号，必须是手机号！！！");
                            return;
                        }
                    }
                    SharedPreferencesUtil.put(mActivity, "TAP_CLOUND_PHONE_SET", data);
                } catch (Throwable throwable) {
                    // Errors here are caught locally, so this branch always returns; no callback
                    // is invoked on any outcome.
                    throwable.printStackTrace();
                }
                return;
            }

            //TapOtherLogin和WakeTool交给TapCollections插件处理
            if (!TextUtils.isEmpty(plugName) && ("TapOtherLogin".equalsIgnoreCase(plugName)||"WakeTool".equalsIgnoreCase(plugName))) {
                // Both names are served by the single TapCollections tool plug; see
                // openTapCollections for how the data is changed.
                openTapCollections(plugName,data,callback);
                return;
            }

            //获取设备IP
            if (!TextUtils.isEmpty(plugName) && "DeviceIP".equalsIgnoreCase(plugName)) {
                // The result arrives through the callback; the encode value is taken from data the
                // same way as in the synchronous path.
                getAsyncDeviceIp(mActivity, data, callback);
                return;
            }

            //获取ToolPlug返回结果
            ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
            if (null != toolPlug) {
                toolPlug.start(mActivity, callback, data);
                return;
            }
            // 如果都不是就回调10
            if (null != callback) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 10");
                callback.call("10");
            }
        } catch (Exception e) {
            // Exceptions thrown by any handler are printed only; the callback receives nothing.
            e.printStackTrace();
        }
    }

    private String getDeviceIp(String param) {
        // encode stays "0" when param is null, not JSON or lacks an "encode" key; e.g.
        // {"encode":"1"} passes "1" to DeviceIpHelper.
        String encode = "0";
        try {
            JSONObject jsonObject = new JSONObject(param);
            encode = jsonObject.getString("encode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DeviceIpHelper.getInstance().getDeviceIPSync(encode);
    }

    private void getAsyncDeviceIp(Activity activity, String param, Callable callback) {
        // Same encode parsing as getDeviceIp, with the result delivered asynchronously to the
        // callback.
        String encode = "0";
        try {
            JSONObject jsonObject = new JSONObject(param);
            encode = jsonObject.getString("encode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceIpHelper.getInstance().getDeviceIPAsync(activity, encode, callback);
    }

    private void TouTiaoReport(String param) {
        // Requires the TouTiao monitor plug to be both supported and present, and a non-blank JSON
        // param.
        try {
            if (PlugManager.getInstance().isPlugSupport("TouTiao") && PlugManager.getInstance().getMonitorPlug("TouTiao") != null) {
                if (PreCheck.isAnyBlankOrNull(param)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条失败: 参数为空");
                    return;
                }
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条上报参数: " + param);
                MonitorPlug monitorPlug = PlugManager.getInstance().getMonitorPlug("TouTiao");
                JSONObject jsonObject = new JSONObject(param);
                // The "type" field selects the call and defaults to "pay": "pay" goes to pay,
                // "register" to register, anything else to eventReport; e.g. {"type":"login"}
                // calls eventReport("login", param). The full JSON string is passed each time.
                String type = jsonObject.optString("type", "pay");
                if ("pay".equals(type)) {
                    monitorPlug.pay(param);
                } else if ("register".equals(type)) {
                    monitorPlug.register(param);
                } else {
                    monitorPlug.eventReport(type, param);
                }
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条失败: 插件不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用头条上报出现异常");
        }
    }

    @Override
    public void close(String plugName) {
        // Only tool plugs can be closed; an unknown name does nothing.
        ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
        if (null != toolPlug) {
            toolPlug.close();
        }
    }

    @Override
    public void share(String shareName, String shareInfo, Callable<String> callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "share", shareName + ";" + shareInfo, "void");
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(shareName, mActivity);
        if (null != socialPlug) {
            socialPlug.share(shareInfo, callback);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", "10");
                jsonObject.put("message", "未集成该分享插件");
                if (null != callback) {
                    callback.call(jsonObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void request(String shareName, String shareInfo, Callable<String> callback) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(shareName, mActivity);
        if (null != socialPlug) {
            socialPlug.request(shareInfo, callback);
        }
    }

    @Override
    public void invite(String shareName, String shareInfo, Callable<String> callback) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(shareName, mActivity);
        if (null != socialPlug) {
            socialPlug.invite(shareInfo, callback);
        }
    }

    @Override
    public void submitScore(String shareName, String rankId, long score) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(shareName, mActivity);
        if (null != socialPlug) {
            socialPlug.submitScore(rankId, score);
        }
    }

    @Override
    public void showLeaderboards(String shareName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(shareName, mActivity);
        if (null != socialPlug) {
            socialPlug.showLeaderboards(mActivity);
        }
    }

    @Override
    public void unlockAchievement(String shareName, String achievementId,int step) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(shareName, mActivity);
        if (null != socialPlug) {
            socialPlug.unlockAchievement(achievementId,step);
        }
    }

    @Override
    public void showAchievements(String shareName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(shareName, mActivity);
        if (null != socialPlug) {
            socialPlug.showAchievements(mActivity);
        }
    }

    @Override
    public void getChannelExtInfo(String extInfoType, String param, Callable<String> callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "getChannelExtInfo", extInfoType + ";" + param, "void");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRequestPermissionsResult 接口--》");
        PermissionUtil.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        PlugManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用dispatchTouchEvent 接口--》");
    }

    @Override
    public void showWebView(String param) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "showWebView", param, "void");
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用showWebView 接口--》" + param);
        if (PreCheck.isAnyBlank(param)) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_param_is_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        UserBean userBean = new UserBean();
        try {
            JSONObject jsonObject = new JSONObject(param);
            String url = jsonObject.optString("url");
            String code = jsonObject.optString("code");
            String notifyUrl = jsonObject.optString("notifyUrl");
            userBean.setSid(jsonObject.optString("userId"));
            userBean.setRoleId(jsonObject.optString("roleId"));
            userBean.setRoleName(jsonObject.optString("roleName"));
            userBean.setZoneId(jsonObject.optString("zoneId"));
            userBean.setZoneName(jsonObject.optString("zoneName"));
            userBean.setNotifyUrl(notifyUrl);
            if (PreCheck.isAnyBlankOrNull(url)) {
                if (PreCheck.isAnyBlankOrNull(code)) {
                    Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                // e.g. code "abc" gives the survey base URL from SdkConfigManager followed by
                // "?c=abc"; if url and code are both blank the method stops after a toast.
                url = SdkConfigManager.getInstanse().getSurveyUrl() + "?c=" + code;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "打开问卷调查的地址为：" + url);
            userBean.setUrl(url);

            // For game "mole" without a notifyUrl the page opens in an external browser; otherwise
            // SdkActivity hosts it with RoleInfoObject and the serialized UserBean.
            if ("mole".equals(mGame) && PreCheck.isAnyBlankOrNull(notifyUrl)) {
                openBrowser(url);
            } else {
                openSDKActivity(RoleInfoObject.class.getName(), userBean.getUrl(), userBean.objToStr(), "");
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, so the game gets no feedback.
            e.printStackTrace();
        }
    }

    private void openWebView(String data) {
        // Opens an H5 page in SdkActivity with BaseObject as the JS object; needs non-blank data
        // with a non-blank "url", else it only logs and returns.
        try {
            if (PreCheck.isAnyBlankOrNull(data)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                return;
            }
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.optString("url");
            if (PreCheck.isAnyBlankOrNull(url)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                return;
            }
            String layout = jsonObject.optString("type");
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("objectName", BaseObject.class.getName());
            if (!PreCheck.isAnyBlankOrNull(layout)) {
                // Only type "1" adds a layout extra; other types omit it, leaving SdkActivity to
                // its own handling of a missing layout.
                if ("1".equals(layout)) {
                    bundle.putString("layout", "");
                }
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, SdkActivity.class);
            intent.putExtras(bundle);
            // Started with startActivity, not for result, unlike openSDKActivity, so no result
            // comes back.
            mActivity.startActivity(intent);
            // The click report is sent only after the activity start succeeded, since an exception
            // skips it.
            ShushuLogHelper.getInstance().clickReport(mActivity, "跳转H5活动");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the browser start as its own task; if no app can handle the URL the
            // exception becomes a toast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mActivity, "找不到默认浏览器，请前往安装或设置默认浏览器后再重试~", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getDeviceInfo() {
        // The no-argument form is the same as encode "0", the unencrypted base field set.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 接口");
        return getDeviceInfo("0");
    }

    @Override
    public String getDeviceInfo(String encode) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 带参接口");
            // Only a warning: the data is still built and returned even before initialization.
            if (BaseUtil.isOfficial(mChannelNo) && !isServiceInit) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "请在收到sdk初始化完成回调后再调用getDeviceInfo接口");
            }
            Map<String, Object> deviceMap = getDeviceInfoMap(encode);
            // Any failure yields an empty string rather than partial JSON.
            return new JSONObject(deviceMap).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void getDeviceInfo(String encode, Callable<String> callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 异步接口");
        // With no callback there is nothing to deliver to, so the data is not even gathered.
        if (null == callback) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用获取设备信息接口传入回调为空");
            return;
        }
        try {
            Map<String, Object> deviceMap = getDeviceInfoMap(encode);
            String deviceInfo = new JSONObject(deviceMap).toString();
            // The callback always receives a string: the JSON, or an empty string on failure.
            if (PreCheck.isAnyBlankOrNull(deviceInfo)) {
                callback.call("");
            } else {
                callback.call(deviceInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.call("");
        }
    }

    /**
     * Chooses the field set from the encode code: "1" base fields encrypted with the old variant,
     * "2" encrypted with the new one, "5" the extended set, "6" all four forms together, anything
     * else (e.g. "0" or null) plain base fields. Errors yield an empty or partly filled map.
     */
    private Map<String, Object> getDeviceInfoMap(String encode) {
        Map<String, Object> deviceMap = new HashMap<>();
        try {
            DeviceInfoBean infoBean = getDeviceInfoBean();
            if ("1".equals(encode)) {
                addBaseDeInfo(deviceMap, infoBean, true, true);
            } else if ("2".equals(encode)) {
                addBaseDeInfo(deviceMap, infoBean, true, false);
            } else if ("5".equals(encode)) {
                // The map is replaced rather than filled, since getExtendInfo builds its own.
                deviceMap = getExtendInfo(infoBean);
            } else if ("6".equals(encode)) {
                addAllDeInfo(deviceMap, infoBean);
            } else {
                addBaseDeInfo(deviceMap, infoBean, false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceMap;
    }

    private DeviceInfoBean getDeviceInfoBean() {
        // Device data is collected once and cached on SdkConfigManager; later calls reuse it
        // without reading the device again, so values such as the IP stay as first read.
        DeviceInfoBean infoBean = SdkConfigManager.getInstanse().getDeviceInfoBean();
        if (infoBean == null) {
            infoBean = new DeviceInfoBean();
            String hasXposed;
            // is_xposed is "1" when the named installer package is present on the device, else
            // "0".
            if (ApkUtil.hasInstallApp(mActivity, "de.robv.android.xposed.installer")) {
                hasXposed = "1";
            } else {
                hasXposed = "0";
            }
            String imei;
            String mac;
            String serial;
            // Game "wd" uses a separate set of PhoneUtil getters for IMEI, MAC and serial number.
            if ("wd".equals(mGame)) {
                imei = PhoneUtil.getImeiForWd(mActivity);
                mac = PhoneUtil.getWdMac(mActivity);
                serial = PhoneUtil.getSerialNumber();
            } else {
                imei = PhoneUtil.getImei(mActivity);
                serial = PhoneUtil.getSerialno();
                mac = PhoneUtil.getMac(mActivity);
            }
            String androidId = PhoneUtil.getAndroidId(mActivity);
            String oaid = SdkConfigManager.getInstanse().getOaid();
            String osVer = PhoneUtil.getOsVersion();
            String terminInfo = PhoneUtil.getDeviceMODEL();
            String ip = DeviceIpHelper.getInstance().getDeviceIp();
            infoBean.setImei(imei);
            infoBean.setMac(mac);
            infoBean.setSerialno(serial);
            infoBean.setAndroidId(androidId);
            infoBean.setOaid(oaid);
            infoBean.setOsVer(osVer);
            infoBean.setTerminInfo(terminInfo);
            infoBean.setPackageName(mActivity.getPackageName());
            infoBean.setIp(ip);
            infoBean.setIs_xposed(hasXposed);
            infoBean.setBrand(PhoneUtil.getDeviceBrand());
            // Caching happens only after every field is read, so an exception part way leaves
            // nothing cached and the next call gathers again.
            SdkConfigManager.getInstanse().setDeviceInfoBean(infoBean);
        }
        return infoBean;
    }

    private void addAllDeInfo(Map<String, Object> deviceInfo, DeviceInfoBean infoBean) {
        // Builds the encode 0, 1, 2 and 5 forms and stores each as a JSON string under deviceInfo,
        // deviceInfo1, deviceInfo2 and deviceInfo5, so the result is JSON holding nested JSON
        // strings.
        try {
            Map<String, Object> deviceInfo0 = new HashMap<String, Object>();
            addBaseDeInfo(deviceInfo0, infoBean, false, false);
            String result0 = new JSONObject(deviceInfo0).toString();
            Map<String, Object> deviceInfo1 = new HashMap<String, Object>();
            addBaseDeInfo(deviceInfo1, infoBean, true, true);
            String result1 = new JSONObject(deviceInfo1).toString();
            Map<String, Object> deviceInfo2 = new HashMap<String, Object>();
            addBaseDeInfo(deviceInfo2, infoBean, true, false);
            String result2 = new JSONObject(deviceInfo2).toString();
            // Building the extended form here also advances the per-user counter in
            // addTypesToExtend, just as encode "5" does.
            Map<String, Object> deviceInfo5 = getExtendInfo(infoBean);
            String result5 = new JSONObject(deviceInfo5).toString();
            deviceInfo.put("deviceInfo", result0);
            deviceInfo.put("deviceInfo1", result1);
            deviceInfo.put("deviceInfo2", result2);
            deviceInfo.put("deviceInfo5", result5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, Object> getExtendInfo(DeviceInfoBean infoBean) {
        // The extended set: OAID and Android ID encrypted with the one-argument aesEncrypt,
        // package name and brand in plain text, encode fixed to "1", plus the policy types while
        // the counter allows.
        Map<String, Object> deviceInfo = new HashMap<String, Object>();
        try {
            deviceInfo.put("oaid", AesUtil.aesEncrypt(infoBean.getOaid()));
            deviceInfo.put("androidId", AesUtil.aesEncrypt(infoBean.getAndroidId()));
            deviceInfo.put("package_name", infoBean.getPackageName());
            deviceInfo.put("brand", infoBean.getBrand());
            deviceInfo.put("encode", "1");
            addTypesToExtend(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    private void addTypesToExtend(Map<String, Object> deviceInfo) {
        // Adds policy digests only for a logged-in user, at most ten times per sid; the count is
        // kept as a string in the policy_logmonitor_times_file preferences.
        try {
            String sid = SdkConfigManager.getInstanse().getLoginSid();
            if (PreCheck.isAnyBlank(sid)) {
                return;
            }

            // A stored value that is not a number throws NumberFormatException, which is caught,
            // so no types are added.
            int time = Integer.parseInt((String) SharedPreferencesUtil.get(mActivity, "policy_logmonitor_times_file", sid, "0"));
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "sid=" + sid + "，getDeviceInfo time=" + time);
            // e.g. a stored "9" adds types and saves "10"; the next call reads 10 and adds
            // nothing, and a new sid starts again from "0".
            if (time < 10) {
                List<PolicyReportTypeItemBean> md5InfoList = getMd5InfoList();
                JSONArray typeArray = new JSONArray();
                if (null != md5InfoList && !md5InfoList.isEmpty()) {
                    for (PolicyReportTypeItemBean itemBean : md5InfoList) {
                        JSONObject md5Json = new JSONObject();
                        md5Json.put("type", itemBean.getType());
                        md5Json.put("md5", itemBean.getMd5());
                        typeArray.put(md5Json);
                    }
                }
                // getMd5InfoList returns three entries, so the array normally holds three type and
                // md5 objects.
                deviceInfo.put("types", typeArray);
                SharedPreferencesUtil.put(mActivity, "policy_logmonitor_times_file", sid, ++time + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addBaseDeInfo(Map<String, Object> deviceInfo, DeviceInfoBean infoBean, boolean isEncrypt, boolean isOldEncrypt) {
        // Fills the given map in place. When isEncrypt is true each value goes through aesEncrypt,
        // whose variant is chosen by isOldEncrypt; is_xposed is never encrypted.
        try {
            String mac = infoBean.getMac();
            String imei = infoBean.getImei();
            String serial = infoBean.getSerialno();
            String androidId = infoBean.getAndroidId();
            String oaid = infoBean.getOaid();
            String osVer = infoBean.getOsVer();
            String terminInfo = infoBean.getTerminInfo();
            String ip = infoBean.getIp();
            if (isEncrypt) {
                mac = AesUtil.aesEncrypt(mac, isOldEncrypt);
                imei = AesUtil.aesEncrypt(imei, isOldEncrypt);
                serial = AesUtil.aesEncrypt(serial, isOldEncrypt);
                androidId = AesUtil.aesEncrypt(androidId, isOldEncrypt);
                oaid = AesUtil.aesEncrypt(oaid, isOldEncrypt);
                osVer = AesUtil.aesEncrypt(osVer, isOldEncrypt);
                terminInfo = AesUtil.aesEncrypt(terminInfo, isOldEncrypt);
                ip = AesUtil.aesEncrypt(ip, isOldEncrypt);
            }

            // All puts come after encryption, so a failure while encrypting leaves the map without
            // any of these keys.
            deviceInfo.put("is_xposed", infoBean.getIs_xposed());
            deviceInfo.put("mac", mac);
            deviceInfo.put("imei", imei);
            deviceInfo.put("serialno", serial);
            deviceInfo.put("androidId", androidId);
            deviceInfo.put("oaid", oaid);
            deviceInfo.put("osVer", osVer);
            deviceInfo.put("terminInfo", terminInfo);
            deviceInfo.put("ip", ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * activate, getPayOrderStatus and loginNotify are empty and never call back.
     */
    @Override
    public void activate(IPritaTixCallback callback) {
    }

    @Override
    public boolean isInit() {
        // Returns the flag that nothing in this class sets to true.
        return isServiceInit;
    }

    @Override
    public void realNameAuth(Callable callback) {
        ShushuLogHelper.getInstance().interfaceReport(mActivity, "realNameAuth", "", "void");
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用realNameAuth 接口");
        // Without a callback the call is reported but no dialog opens.
        if (null == callback) {
            return;
        }
        new QueryIdCardDialog(mActivity).showIdCardDialog(callback);
    }

    @Override
    public void getPayOrderStatus(String orderNo, Callable<String> callback) {
    }

    @Override
    public void loginNotify(String data) {
    }

    private List<PolicyReportTypeItemBean> getMd5InfoList() {
        // Builds three items pairing type codes 0, 2 and 5 with digests stored in preferences for
        // the privacy, license and annex texts; a digest never stored reads as the stored default.
        List<PolicyReportTypeItemBean> list = new ArrayList<>();
        try {
            String privacyMd5 = (String) SharedPreferencesUtil.get(mActivity, "policy_privacy_md5", "");
            String licenseMd5 = (String) SharedPreferencesUtil.get(mActivity, "policy_license_md5", "");
            String annexMd5 = (String) SharedPreferencesUtil.get(mActivity, "policy_privacy_annex_md5", "");
            list.add(new PolicyReportTypeItemBean(0, privacyMd5));
            list.add(new PolicyReportTypeItemBean(2, licenseMd5));
            list.add(new PolicyReportTypeItemBean(5, annexMd5));
            // The JSON form is used only for the debug log; callers get the list itself.
            String result = JsonUtil.getInstance().toJson(list);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "getMd5InfoList = " + result);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    private void openTapCollections(String plugName, String data, Callable callback) {
        // TapOtherLogin data is parsed into a map, given "type":"tapLogin" and serialized again,
        // while WakeTool data passes unchanged; a parse failure or a null map ends in the catch,
        // so neither the plug nor the callback is called.
        try {
            if (plugName.equalsIgnoreCase("TapOtherLogin")){
                Map<String, Object> map = JsonUtil.getInstance().fromJson(data, Map.class);
                map.put("type","tapLogin");
                data=new Gson().toJson(map);
            }

            // Both names are served by the TapCollections tool plug; without it the callback gets
            // "10".
            ToolPlug toolPlug = PlugManager.getInstance().getToolPlug("TapCollections", mActivity);
            if (null != toolPlug) {
                toolPlug.start(mActivity, callback, data);
                return;
            }
            // 如果都不是就回调10
            if (null != callback) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 10");
                callback.call("10");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
