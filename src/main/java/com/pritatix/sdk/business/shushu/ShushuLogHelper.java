/*
 * Collects device and app attributes once at init, then builds analytics events and posts them to
 * two endpoints, both taken from the "shushu" plugin config. SDK events go to the SDK report URL
 * and app id, and game events go to the game report URL and app id. Each public report method
 * turns its arguments into a JSON string and passes it to sdkReport or gameReport, which hand it
 * to eventReport. eventReport and batchReport build the payload on a shared static thread pool and
 * call doReport, which posts the payload and retries on failure. Game events that arrive before
 * the game config exists are appended to a local file, and initShushu ends by sending that file as
 * one batch. sdkReportSwitch and mUserBean are shared state that gate or enrich every payload, so
 * initShushu should run first and userSet before account-specific events.
 */
package com.pritatix.sdk.business.shushu;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ShushuLogHelper {

    private static final String TAG = "com.pritatix.sdk.shushu";
    private static final String SDK_APP_ID = "YOUR_SDK_APP_ID";
    /**
     * Local file holding queued game events as a JSON array of JSON-object strings; gameReport
     * writes it, and pushGameReport reads it and deletes it.
     */
    private static final String SAVE_SHUSHU_DATA = "shushu_report.txt";
    /**
     * Preference key; once it holds true, firstLoginReport sends nothing more.
     */
    private static final String SHUSHU_FIRST_LOGIN_KEY = "shushu_first_login";
    /**
     * Built-in SDK report URL, decrypted by AesUtil when the class loads; used only when the
     * config gives no sdkReportUrl.
     */
    private static final String SDK_REPORT_URL = AesUtil.aesDecrypt("NFwWxEvoxC961MfSSww6nCK6bP72P%2B4lVAzJi7RDgxXPj8bTmaVyC6bt7KWdV24jgfWk4dPI%2BN9LXiBE5dWl4w==");
    /**
     * Gates sdkReport, userSet and userUnset only; gameReport never checks it. Only initShushu
     * assigns it.
     */
    private boolean sdkReportSwitch = false;
    private UserBean mUserBean;
    private String mGame;
    private String mSdkAppId;
    private String mGameAppId;
    private String mChannelNo;
    private String mMedia;
    private String mSdkVersion;
    private String mOsVersion;
    private String mDeviceName;
    private String mAndroidId;
    private String mImei;
    private String mOaid;
    private String mMac;
    private String mBlueToothMac;
    private String mResolution;
    /**
     * Filled on first use by getPublicParams and kept once it is non-blank.
     */
    private String mDistinctId;
    /**
     * Created lazily by eventReport or batchReport. It has no core threads, no practical thread
     * cap and a SynchronousQueue, so each task that finds no idle thread starts a new one, and
     * idle threads end after 60 seconds.
     */
    private static ThreadPoolExecutor mExecutor = null;
    private String mDeviceId;
    private String mSdkReportUrl;
    private String mGameReportUrl;
    /**
     * Number of retries after the first failed post; with 3, a report is posted at most four
     * times.
     */
    private static int TIMES_PUSH = 3;

    /**
     * Holder idiom: the instance is built on the first getInstance call, under the JVM's
     * class-initialization lock.
     */
    private static class ShushuLogHolder {
        private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();
    }

    public static ShushuLogHelper getInstance() {
        return ShushuLogHolder.INSTANCE;
    }

    /**
     * Reads plugin config and property values and collects device identifiers, encrypting all of
     * them except OS version, model and resolution. It then flushes queued game events. Any
     * exception, including a null config map, is only logged; it stops the rest of the setup,
     * leaves later fields unset and skips the flush.
     */
    public void initShushu(Activity activity) {
        try {
            Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("shushu");
            mGameReportUrl = String.valueOf(plugConfig.get("gameReportUrl"));
            mGameAppId = String.valueOf(plugConfig.get("gameAppId"));
            String sdkReportSwitch1 = String.valueOf(plugConfig.get("sdkReportSwitch"));
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            // Switch rule: when the game value is numeric, reporting turns on only if the config
            // says "1", and otherwise keeps its current value (false on the first call). When the
            // game value is not numeric, reporting is on unless the config says "2". For example,
            // game "12" with no switch value stays off, while a non-numeric game with no switch
            // value turns on.
            if (PreCheck.isNum(mGame)) {
                if (!PreCheck.isAnyBlankOrNull(sdkReportSwitch1) && "1".equals(sdkReportSwitch1)) {
                    sdkReportSwitch = true;
                }
            } else {
                if (!PreCheck.isAnyBlankOrNull(sdkReportSwitch1) && "2".equals(sdkReportSwitch1)) {
                    sdkReportSwitch = false;
                } else {
                    sdkReportSwitch = true;
                }
            }

            // Blank config values fall back to the built-in app id and URL.
            mSdkAppId = String.valueOf(plugConfig.get("sdkAppId"));
            if (PreCheck.isAnyBlankOrNull(mSdkAppId)) {
                mSdkAppId = SDK_APP_ID;
            }
            mSdkReportUrl = String.valueOf(plugConfig.get("sdkReportUrl"));
            if (PreCheck.isAnyBlankOrNull(mSdkReportUrl)) {
                mSdkReportUrl = SDK_REPORT_URL;
            }

            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mMedia = PropertiesUtil.getPropertiesValue("media");
            mSdkVersion = PropertiesUtil.getPropertiesValue("sdkVersionName");
            mOsVersion = PhoneUtil.getOsVersion();
            mDeviceName = PhoneUtil.getDeviceMODEL();
            mAndroidId = AesUtil.aesEncrypt(PhoneUtil.getAndroidId(activity));
            String imei = PhoneUtil.getImei(activity);
            mImei = AesUtil.aesEncrypt(imei);
            String oaid = SdkConfigManager.getInstanse().getOaid();
            mOaid = AesUtil.aesEncrypt(oaid);
            // Device id preference is the encrypted IMEI, else the encrypted OAID, else the
            // encrypted Android ID. The tests use the raw values, so an IMEI equal to one of the
            // placeholders in isDefaultImei is skipped like a blank one. For example, a blank IMEI
            // with a real OAID gives the encrypted OAID.
            mDeviceId = mImei;
            if (PreCheck.isAnyBlankOrNull(imei) || isDefaultImei(imei)) {
                mDeviceId = mOaid;
                if (PreCheck.isAnyBlankOrNull(oaid) || isDefaultOaid(oaid)) {
                    mDeviceId = mAndroidId;
                }
            }
            mMac = AesUtil.aesEncrypt(PhoneUtil.getMac(activity));
            mBlueToothMac = AesUtil.aesEncrypt(PhoneUtil.getBlueToothAddress(activity));
            mResolution = PhoneUtil.getResolution(activity);

            BaseUtil.logDebugMsg(TAG, "初始化数数完成：" + mGame + "|" + mChannelNo + "|" + mMedia + "|" + mSdkVersion + "|" + mOsVersion + "|" + mDeviceName);

            // 游戏上报相关
            pushGameReport();
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "初始化数数异常");
        }
    }

    /**
     * Sends activate_ltsdk with no extra properties; like every SDK event, it is dropped while the
     * switch is off.
     */
    public void activateReport(Activity activity) {
        try {
            sdkReport(activity, "activate_ltsdk", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initReport(Activity activity) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Elapsed milliseconds since the init time stored in SdkConfigManager; for example, a
            // stored 1000 and a current 1450 give 450.
            long initTime = System.currentTimeMillis() - SdkConfigManager.getInstanse().getInitTime();
            jsonObject.put("init_time", initTime);
            sdkReport(activity, "init_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * action is "2" for the one-tap full-screen login and "1" otherwise.
     */
    public void firstLoginReport(Activity activity, boolean isOneFullScreenLogin) {
        try {
            boolean isDoneLogin = (boolean) SharedPreferencesUtil.get(activity, SHUSHU_FIRST_LOGIN_KEY, false);
            if (!isDoneLogin) {
                JSONObject jsonObject = new JSONObject();
                if (isOneFullScreenLogin) {
                    jsonObject.put("action", "2");
                } else {
                    jsonObject.put("action", "1");
                }
                sdkReport(activity, "first_login_ltsdk", jsonObject.toString());
                // Stored as soon as sdkReport returns, which happens right away whether the event
                // was queued or dropped by the switch. A first login seen while reporting is off
                // is therefore never sent later.
                SharedPreferencesUtil.put(activity, SHUSHU_FIRST_LOGIN_KEY, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a numeric login method and an outcome into a text action for loginReport. Codes 1 to
     * 12 each map to their own label, and any other code keeps the generic label. The outcome word
     * is appended, and on success msg is replaced by fixed text, so a caller's message is sent
     * only for failures. For example, action 4 with success false and msg "timeout" sends the
     * password-login label plus the failure word, with fail_reason "timeout".
     */
    public void ssLoginResultLog(Activity activity, boolean success, int action, String msg) {
        try {
            String result = "失败";
            if (success) {
                result = "成功";
                msg = "回调成功给游戏";
            }
            String loginType = "其他方式登录";
            switch (action) {
                case 1:
                    loginType = "一键登录";
                    break;
                case 2:
                    loginType = "短信下行登录";
                    break;
                case 3:
                    loginType = "短信上行登录";
                    break;
                case 4:
                    loginType = "账密登录";
                    break;
                case 5:
                    loginType = "自动登录";
                    break;
                case 6:
                    loginType = "实名认证自动登录";
                    break;
                case 7:
                    loginType = "设置密码账密登录";
                    break;
                case 8:
                    loginType = "云游戏登录";
                    break;
                case 9:
                    loginType = "游客账号注册";
                    break;
                case 10:
                    loginType = "游客注册升级登录";
                    break;
                case 11:
                    loginType = "游客绑定升级登录";
                    break;
                case 12:
                    loginType = "TapTap登录";
                    break;
                default:
                    break;
            }
            loginType += result;
            getInstance().loginReport(activity, loginType, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginReport(Activity activity, String action, String failReason) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            jsonObject.put("fail_reason", failReason);
            sdkReport(activity, "login_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * result goes out under the key ret, beside the interface name and its parameter text.
     */
    public void interfaceReport(Activity activity, String interface_name, String param, String result) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("interface_name", interface_name);
            jsonObject.put("param", param);
            jsonObject.put("ret", result);
            sdkReport(activity, "interface_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * currencyAmount is sent under the key currency; every value is passed through unchanged as a
     * property.
     */
    public void payReport(Activity activity, String action, String outOrderId, String money, String currencyAmount, String payChannel, String failReason) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            jsonObject.put("order_id", outOrderId);
            jsonObject.put("money", money);
            jsonObject.put("currency", currencyAmount);
            jsonObject.put("pay_channel", payChannel);
            jsonObject.put("fail_reason", failReason);
            sdkReport(activity, "charge_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void realNameReport(Activity activity, String action, String failReason) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            jsonObject.put("fail_reason", failReason);
            sdkReport(activity, "realname_auth_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void passwordReport(Activity activity, String action, String failReason) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            jsonObject.put("fail_reason", failReason);
            sdkReport(activity, "passcode_change_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void viewReport(Activity activity, String screenName, String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("screen_name", screenName);
            jsonObject.put("url", url);
            sdkReport(activity, "view_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clickReport(Activity activity, String elementName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("element_name", elementName);
            sdkReport(activity, "click_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Free-form log lines travel as log_ltsdk events carrying their type and message.
     */
    public void ExLogReport(Activity activity, String logType, String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("log_type", logType);
            jsonObject.put("message", message);
            sdkReport(activity, "log_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the user before testing the switch, so game events still carry the account while SDK
     * reporting is off. The user_set event has no name and no extra properties.
     */
    public void userSet(Activity activity, UserBean userBean) {
        this.mUserBean = userBean;
        if (!sdkReportSwitch) {
            return;
        }
        BaseUtil.logDebugMsg(TAG, "数数上报用户登录");
        // The non-empty event type becomes #type in place of the default "track".
        eventReport(activity, mSdkReportUrl, mSdkAppId, "user_set", "", "", null);
    }

    public void userUnset(Activity activity) {
        // The user is cleared even while reporting is off.
        if (!sdkReportSwitch) {
            this.mUserBean = null;
            return;
        }
        BaseUtil.logDebugMsg(TAG, "数数上报用户注销");
        eventReport(activity, mSdkReportUrl, mSdkAppId, "user_unset", "", "", null);
        this.mUserBean = null;
    }

    /**
     * An empty eventType makes getPublicParams mark the event as "track".
     */
    public void sdkReport(Activity activity, String eventKey, String eventValue) {
        if (!sdkReportSwitch) {
            BaseUtil.logDebugMsg(TAG, "数数上报开关未打开");
            return;
        }

        BaseUtil.logDebugMsg(TAG, "数数上报sdk事件：" + eventKey + "-" + eventValue);
        eventReport(activity, mSdkReportUrl, mSdkAppId, "", eventKey, eventValue, null);
    }

    // 上传游戏数据
    public void pushGameReport() {
        // Called at the end of initShushu. It sends the whole queued file as one batch to the game
        // endpoint and deletes the file only when the post succeeds, so a failed batch stays for
        // the next call.
        try {
            // 数数配置参数没有，不上报
            if (PreCheck.isAnyBlankOrNull(mGameAppId, mGameReportUrl)) {
                BaseUtil.logDebugMsg(TAG, "初始化完成后批量上报游戏数据失败：sdk配置中未配置数数插件");
                return;
            }

            // 将缓存数据进行上传
            String localData = FileUtil.loadData(SAVE_SHUSHU_DATA);
            if (PreCheck.isAnyBlankOrNull(localData)) {
                BaseUtil.logDebugMsg(TAG, "本地不存在待上传的事件");
                return;
            }
            BaseUtil.logDebugMsg(TAG, "本地待上报的批量数据：" + localData);
            // The empty event type gives every batched event the type "track".
            batchReport(mGameReportUrl, mGameAppId, "", localData, new Callable<Boolean>() {
                @Override
                public void call(Boolean b) {
                    if (b) {
                        FileUtil.deletePritatixFile(SAVE_SHUSHU_DATA);
                        BaseUtil.logDebugMsg(TAG, "数数上报本地数据成功，删除本地记录");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "数数上报本地数据异常");
        }
    }

    // 游戏上报
    public void gameReport(Activity activity, String eventKey, String eventValue, Callable callable) {
        // Without game config, the event is queued to the file and the callable is never called.
        // With game config, the event is sent at once through eventReport.
        try {
            // 数数配置参数没有，保存本地等初始化完成后上报
            if (PreCheck.isAnyBlankOrNull(mGameAppId) || PreCheck.isAnyBlankOrNull(mGameReportUrl)) {
                List<String> logList = new ArrayList<>();
                String localData = FileUtil.loadData(SAVE_SHUSHU_DATA);
                if (!PreCheck.isAnyBlankOrNull(localData)) {
                    BaseUtil.logDebugMsg(TAG, "本地已有数据：" + localData);
                    // The file holds a JSON array of strings, each one event serialised as a JSON
                    // object.
                    logList = JsonUtil.getInstance().fromJson(localData, List.class);
                }

                // 保存单条参数
                String time = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
                Map<String, Object> logMap = new HashMap<>();
                // Queue time is kept here; batchReport later copies it to the top-level #time, so
                // the server sees when the event happened rather than when it was sent.
                logMap.put("#time", time);
                logMap.put("eventKey", eventKey);
                if (!PreCheck.isAnyBlankOrNull(eventValue)) {
                    // Event fields are flattened beside #time and eventKey, and a field with
                    // either name overwrites that entry. A malformed eventValue throws, so the
                    // event is not saved.
                    JSONObject jsonObject = new JSONObject(eventValue);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        logMap.put(key, jsonObject.opt(key));
                    }
                }
                // Each event is stored as its own JSON string, and the list of strings is then
                // serialised again.
                logList.add(JsonUtil.getInstance().toJson(logMap));
                localData = JsonUtil.getInstance().toJson(logList);

                // 保存数据到本地
                FileUtil.saveData(localData, SAVE_SHUSHU_DATA);
                BaseUtil.logDebugMsg(TAG, "未初始化完成前的上报保存到本地：" + localData);
            } else {
                eventReport(activity, mGameReportUrl, mGameAppId, "", eventKey, eventValue, callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "数数上报异常");
        }
    }

    /**
     * Returns right after queuing the task; the payload is built and posted on a pool thread, so
     * shared fields such as mUserBean are read when the task runs. A null activity drops the event
     * without calling callable.
     */
    public void eventReport(Activity activity, final String url, final String appId, final String eventType, final String eventKey, final String evnetValue, final Callable callable) {
        if (activity == null) {
            BaseUtil.logDebugMsg(TAG, "数数上报失败，上下文为空");
            return;
        }

        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // sdk上报
                    Map<String, Object> params = getPublicParams(eventType);

                    if (!PreCheck.isAnyBlankOrNull(eventKey)) {
                        params.put("#event_name", eventKey);
                    }

                    Map<String, Object> properties = getCommonParams();

                    if (!PreCheck.isAnyBlankOrNull(evnetValue)) {
                        JSONObject jsonObject = new JSONObject(evnetValue);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // A #time key in the event JSON replaces the send time at the top
                            // level instead of becoming a property. Any other key goes into
                            // properties and overrides a common field with the same name; for
                            // example, a "channel" key replaces the configured channel.
                            if ("#time".equals(key)) {
                                params.put("#time", jsonObject.opt(key));
                                continue;
                            }
                            properties.put(key, jsonObject.opt(key));
                        }
                    }

                    params.put("properties", properties);

                    Map<String, Object> requestParams = new HashMap<>();
                    requestParams.put("appid", appId);
                    requestParams.put("client", "1");
                    // The event travels as a JSON string in the form field data, next to appid and
                    // client.
                    requestParams.put("data", JsonUtil.getInstance().toJson(params));

                    doReport(url, requestParams, callable);
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "数数上报异常");
                }
            }
        });
    }

    /**
     * Sends many events in one post under data_list. Public fields (account, type, distinct id,
     * send time) and common properties are computed once per batch and copied into each event, so
     * events differ only by their own fields.
     */
    public void batchReport(final String url, final String appId, final String eventType, final String eventValue, final Callable callable) {

        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Map<String, Object>> mapList = new ArrayList<>();

                    Map<String, Object> map = getPublicParams(eventType);
                    Map<String, Object> properties = getCommonParams();

                    // Each element is a JSON-object string as written by gameReport; blank
                    // elements are skipped.
                    List<String> eventList = JsonUtil.getInstance().fromJson(eventValue, ArrayList.class);
                    for (String item : eventList) {
                        if (PreCheck.isAnyBlankOrNull(item)) {
                            continue;
                        }

                        // Fresh copies for each event, so one event's fields never leak into the
                        // next.
                        Map<String, Object> params = new HashMap<>();
                        params.putAll(map);
                        Map<String, Object> jsonParams = new HashMap<>();
                        jsonParams.putAll(properties);
                        JSONObject jsonObject = new JSONObject(item);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if ("#time".equals(key)) {
                                params.put("#time", jsonObject.opt(key));
                                continue;
                            }
                            // The eventKey entry written by gameReport becomes the event name.
                            if ("eventKey".equals(key)) {
                                params.put("#event_name", jsonObject.opt(key));
                                continue;
                            }
                            jsonParams.put(key, jsonObject.opt(key));
                        }
                        params.put("properties", jsonParams);
                        mapList.add(params);
                    }

                    Map<String, Object> requestParams = new HashMap<>();
                    requestParams.put("appid", appId);
                    requestParams.put("client", "1");
                    requestParams.put("data_list", JsonUtil.getInstance().toJson(mapList));
                    doReport(url, requestParams, callable);
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "数数上报异常");
                }
            }
        });
    }

    /**
     * Starts the retry budget at TIMES_PUSH.
     */
    private void doReport(final String url, final Map<String, Object> requestParams, final Callable callable) {
        doReport(url, requestParams, callable, TIMES_PUSH);
    }

    /**
     * Posts synchronously on the pool thread that calls it and recurses on failure. A failure is a
     * blank reply, a reply containing the network-busy text, or a JSON code other than 0. The
     * count is tested before it is decremented: starting at 3, posts run at counts 3, 2, 1 and 0,
     * and the fourth failure reports false.
     */
    private void doReport(final String url, final Map<String, Object> requestParams, final Callable callable, int timesPush) {
        String result = HttpUtils.post(url, requestParams);
        BaseUtil.logDebugMsg(TAG, "数数上报返回：" + result);

        try {
            // 数数上报失败，再次上报
            if (PreCheck.isAnyBlankOrNull(result) || result.contains("您当前网络不佳，请稍后再试") || new JSONObject(result).getInt("code") != 0) {
                // 上报次数 TIMES_PUSH 为3
                if (timesPush-- < 1) {
                    BaseUtil.logDebugMsg(TAG, "shushu report fail");
                    if (callable != null) {
                        callable.call(false);
                    }
                    return;
                }
                // Retries immediately with the decremented count and no delay.
                doReport(url, requestParams, callable, timesPush);
                return;
            }

            BaseUtil.logDebugMsg(TAG, "shushu report success");
            if (callable != null) {
                callable.call(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the top-level fields of an event. The account id prefers the sid over the user id and
     * is empty when no user is set; #time is the current send time.
     */
    private Map<String, Object> getPublicParams(String eventType) {
        Map<String, Object> publicParams = new HashMap<>();

        try {
            String accountId = "";
            if (mUserBean != null) {
                accountId = !PreCheck.isAnyBlankOrNull(mUserBean.getSid()) ? mUserBean.getSid() : mUserBean.getUserId();
            }
            String time = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");

            publicParams.put("#account_id", accountId);
            publicParams.put("#time", time);
            if (PreCheck.isAnyBlankOrNull(eventType)) {
                publicParams.put("#type", "track");
            } else {
                publicParams.put("#type", eventType);
            }
            // Unlike mDeviceId, this chain tests only the encrypted values for blankness and
            // ignores placeholder IMEI or OAID values. The first non-blank result is reused for
            // every later event.
            if (PreCheck.isAnyBlankOrNull(mDistinctId)) {
                // imei可能为空
                mDistinctId = mImei;
                if (PreCheck.isAnyBlankOrNull(mDistinctId)) {
                    mDistinctId = mOaid;
                    if (PreCheck.isAnyBlankOrNull(mDistinctId)) {
                        mDistinctId = mAndroidId;
                    }
                }
            }
            publicParams.put("#distinct_id", mDistinctId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicParams;
    }

    /**
     * Builds the properties shared by every event, reading the current field values on each call.
     */
    private Map<String, Object> getCommonParams() {
        Map<String, Object> commonParams = new HashMap<>();

        try {
            String lgcAccount = "";
            if (mUserBean != null) {
                lgcAccount = mUserBean.getUsername();
            }
            // The account is sent only as an MD5 of the username joined with a value from
            // SocketHelper; a missing user or blank username gives an empty string.
            if (PreCheck.isAnyBlankOrNull(lgcAccount)) {
                commonParams.put("pritatix_account", "");
            } else {
                commonParams.put("pritatix_account", MD5Util.getMD5(lgcAccount + SocketHelper.G5()));
            }
            commonParams.put("version", mSdkVersion);
            commonParams.put("game_code", mGame);
            commonParams.put("channel", mChannelNo);
            commonParams.put("os_version", mOsVersion);
            commonParams.put("device_name", mDeviceName);
            commonParams.put("media", mMedia);
            commonParams.put("androidid", mAndroidId);
            commonParams.put("imei", mImei);
            commonParams.put("oaid", mOaid);
            commonParams.put("mac", mMac);
            commonParams.put("bluetooth", mBlueToothMac);
            commonParams.put("screen_dpi", mResolution);
            // device_id follows the fallback chosen in initShushu, which can differ from
            // #distinct_id.
            commonParams.put("device_id", mDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonParams;
    }

    /**
     * Matches three fixed placeholder strings exactly; null returns false because the caller tests
     * for blank values first.
     */
    private boolean isDefaultImei(String imei) {
        if (null == imei) {
            return false;
        }
        if (imei.equals("000000000000000")
                || imei.equals("unknown")
                || imei.equals("00000000-0000-0000-0000-000000000000")) {
            return true;
        }
        return false;
    }

    /**
     * Matches two all-zero OAID forms exactly; null returns false.
     */
    private boolean isDefaultOaid(String oaid) {
        if (null == oaid) {
            return false;
        }
        if (oaid.equals("00000000000000000000000000000000")
                || oaid.equals("00000000-0000-0000-0000-000000000000")) {
            return true;
        }
        return false;
    }
}
