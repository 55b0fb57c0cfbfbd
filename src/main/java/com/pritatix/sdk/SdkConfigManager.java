/*
 * Holds SDK-wide settings in one lazily created instance: service URLs, name-to-value maps for API
 * paths, channels, plugins, payment ways and resource strings, plus login, device and consent
 * state. initConfig runs a background fetch of a signed, DES-encrypted config and, alongside it, a
 * four-second timer that falls back to local data. Whichever side reports first cancels the shared
 * Timer, and both paths load values through parseSdkConfig. Local data comes from a verified cache
 * file, or else from an encrypted properties entry. The class also stores privacy-consent flags in
 * SharedPreferences and in encrypted per-channel files, shows consent dialogs before starting the
 * game activity, and posts reports and events to the log-monitor service.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.DeviceInfoBean;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.AgreePrivacyDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * <p>Title: SdkConfigManager</p>
 * <p>Description: SDK中的必要配置数据</p>
 */
public class SdkConfigManager {
    /**
     * Cache file in the app files directory under "pritatixSdk". getLocalSdkConfig reads it back,
     * and MyRunnable rewrites it with the raw server response when the fetched token differs from
     * the local one.
     */
    public static final String SDKCONFIG_SAVE_FILE = "sdkconfig.txt";
    public static final String LOCAL_PERMISSIONS_KEY = "local_permissions_key";

    /**
     * 从服务器获取数据成功
     */
    public static final int STATUS_SUCCESS = 1;
    /**
     * 走到初始化状态
     */
    public static final int STATUS_FAIL = 0;

    /**
     * 走到初始化状态(无效sdkconfig.txt和网络获取失败兜底)
     */
    public static final int STATUS_INVALID = 2;

    /**
     * TIMEOUT_CONFIG接口最长请求并且返回时间, 需要在此时间之内,  超过返回初始化
     */
    public static final int TIMEOUT_CONFIG = 4 * 1000;
    /**
     * 支付接口URL
     */
    private String payUrl;
    /**
     * 登录接口URL
     */
    private String loginUrl;
    /**
     * 账户接口URL
     */
    private String accountUrl;
    /**
     * 内核接口URL
     */
    private String kernelUrl;

    /**
     * Base URL of the log-monitor service. reportPrivacyPolicyPermission posts to it as is, and
     * reportAppInfo appends a report action path to it.
     */
    private String logmonitorUrl;
    /**
     * 日志接口URL
     */
    private String logUrl;
    /**
     * 声明中心接口URL
     */
    private String helpUrl;
    /**
     * 论坛接口URL
     */
    private String bbsUrl;

    /**
     * 备份的登录接口
     */
    private String backupLoginUrl1;

    /**
     * Second backup login URL. parseSdkConfig overwrites it on each parse, even with null.
     */
    private String backupLoginUrl2;

    /**
     * 备份的支付接口
     */
    private String backupPayUrl1;

    /**
     * Second backup payment URL. parseSdkConfig replaces it on each parse, like the other URL
     * fields.
     */
    private String backupPayUrl2;

    /**
     * 问卷调查接口URL
     */
    private String surveyUrl;

    /**
     * 手机电量上报的开关
     */
    private String recordBattery;

    /**
     * 模拟器sim上报的开关
     */
    private String checkSim;

    /**
     * 游戏名称
     */
    private String mGame;
    /**
     * 渠道号
     */
    private String mChannelNo;
    /**
     * 手机平台
     */
    private String mPlatform;

    /**
     * 手机oaid, 默认空串
     */
    private String mOaid = "";

    /**
     * APK签名
     */
    private String mApkSign;

    /**
     * oaid获取结果码
     */
    private int mOaidCode;

    /**
     * sdk自动配置
     */
    private Map<String, String> mUrlApiMap;

    /**
     * 插件配置
     */
    private Map<String, String> mPlugConfigMap;

    /**
     * 渠道配置
     */
    private Map<String, String> mChannelConfigMap;

    /**
     * 支付配置
     */
    private Map<String, String> mPayConfigMap;

    /**
     * Resource-string overrides taken from the config's resValues. getResValue prefers a non-empty
     * entry here over the packaged string resource.
     */
    private Map<String, String> mValueConfigMap;

    /**
     * Millisecond value that is only read and written through getInitTime and setInitTime.
     */
    private long initTime = 0;
    /**
     * Time in milliseconds of the last login-failure event sent by loginErrorLog. It is kept only
     * in memory, so the 10-second spacing starts again in each process; its initial 0 lets the
     * first report through.
     */
    private long loginErrorTime = 0;

    private boolean isSupportDarkMode = false;//是否支持深色模式

    /**
     * 私有构造函数
     */
    private SdkConfigManager() {
        // Uid starts as "0", the same value setLoginUid stores for a blank uid, so callers see "0"
        // rather than null before login.
        mLtUid = "0";
        mLtSid = "";

        // Game code and channel are read once here from the SDK properties and later used for the
        // config URL, property keys and report fields. The privacy-record methods read these
        // properties again instead of using these fields.
        mGame = PropertiesUtil.getPropertiesValue("game");
        mChannelNo = PropertiesUtil.getPropertiesValue("channelType");
        // These maps are only added to, by parseSdkConfig and setUrlApi, and are never cleared. A
        // later parse overwrites matching names but keeps keys that the newer config no longer
        // has.
        mUrlApiMap = new HashMap<String, String>();
        mPlugConfigMap = new HashMap<String, String>();
        mChannelConfigMap = new HashMap<String, String>();
        mPayConfigMap = new HashMap<String, String>();
        mValueConfigMap = new HashMap<String, String>();
    }


    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstanse call, so the
     * constructor runs once, lazily, under class-initialization locking.
     */
    private static class SdkConfigManagerHolder {
        private final static SdkConfigManager INSTANCE = new SdkConfigManager();
    }

    /**
     * 取得SdkConfigManager实例
     */
    public static SdkConfigManager getInstanse() {
        return SdkConfigManagerHolder.INSTANCE;
    }

    /**
     * Reports through callback on either the worker thread or the Timer thread, never on the
     * caller's thread. MyRunnable fetches from the server, and the TimerTask fires after
     * TIMEOUT_CONFIG (4000 ms) to use local data instead. Each side cancels the shared Timer when
     * it reports, so the timeout fallback is skipped when the fetch finishes in time.
     */
    public void initConfig(final Context context, final Callable<Integer> callback) {
        // This Timer is shared with MyRunnable. Cancelling it is how a reporting worker keeps the
        // timeout task from reporting too, and it also ends the Timer's background thread.
        final Timer mTimer = new Timer();//创建计时器
        try {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Timeout path. If the worker has not yet loaded a local config, or found
                    // none, nothing is parsed here, but STATUS_SUCCESS is still reported and the
                    // fields keep their current values.
                    if (mLocalSdkConfig != null) {
                        parseSdkConfig(mLocalSdkConfig);
                    }
                    if (callback != null) {
                        callback.call(STATUS_SUCCESS);
                    }
                    mTimer.cancel();
                }
            };

            // The worker starts before the timer is scheduled. The 4000 ms timeout therefore
            // counts from slightly after the fetch begins, and the worker measures its own 4000 ms
            // from its first request.
            MyRunnable sdkConfigRunnable = new MyRunnable(context, callback, mTimer);
            Thread sdkConfigThread = new Thread(sdkConfigRunnable);
            sdkConfigThread.start();
            //超过TIMEOUT_CONFIG, 取本地配置, 并返回结果
            mTimer.schedule(timerTask, TIMEOUT_CONFIG);

        } catch (Exception e) {
            // If creating the thread or scheduling the task throws, the same local fallback as the
            // timeout runs at once on the caller's thread.
            e.printStackTrace();
            if (mLocalSdkConfig != null) {
                parseSdkConfig(mLocalSdkConfig);
            }
            if (callback != null) {
                callback.call(STATUS_SUCCESS);
            }
            mTimer.cancel();
        }

    }

    /**
     * Worker for initConfig. It loads the local config, tries the server up to three times,
     * applies the first response that passes verification, caches it when its token changes, and
     * finally reads the APK signature.
     */
    class MyRunnable implements Runnable {
        private Context mContext;
        private Callable<Integer> mCallable;
        private Timer mTimer;

        public MyRunnable(Context context, Callable<Integer> callback, Timer timer) {
            this.mContext = context;
            this.mCallable = callback;
            mTimer = timer;
        }

        @Override
        public void run() {
            // The local config is loaded only if loadLocalSdkConfig or an earlier run has not set
            // it. It is needed both as the fallback and for the token comparison after the loop.
            if (mLocalSdkConfig == null) {
                // 获取本地配置
                mLocalSdkConfig = getLocalSdkConfig(mContext);
            }

            // With neither a usable cache file nor a usable properties entry, no network request
            // is made. STATUS_INVALID is reported and the timer is cancelled so that the timeout
            // task does not report success afterwards.
            if (mLocalSdkConfig == null) {
                // 本地配置不可用, 返回无效状态
                if (mCallable != null) {
                    mCallable.call(STATUS_INVALID);
                }
                if (mTimer != null) {
                    mTimer.cancel();
                }
                return;
            }

            try {
                // 获取sdkConfigUrl
                String version = PropertiesUtil.getPropertiesValue(mGame + "_version");
                String sdkConfigUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");

                // The base URL comes from the sdkConfigUrl property when it is set, and otherwise
                // from the result of AesUtil.decrypt.
                String sdkConfigGame = TextUtils.isEmpty(sdkConfigUrl) ? AesUtil.decrypt("") : sdkConfigUrl;
                // The request URL is base/game/version; for example, base "B", game "123" and
                // version "4" give "B/123/4".
                StringBuffer urlBuffer = new StringBuffer();
                urlBuffer.append(sdkConfigGame);
                urlBuffer.append("/");
                urlBuffer.append(mGame);
                urlBuffer.append("/");
                urlBuffer.append(version);

                String postUrl = urlBuffer.toString();

                String postFields = "";
                // start is taken once, so the 4000 ms checks below cover the total time of all
                // attempts so far, not each request on its own.
                long start = new Date().getTime();
                String result = "";
                SdkConfig sdkConfig = null;
                boolean isCallback = false;
                // Up to three GET attempts. The loop breaks at the first result that
                // verifyAndGetConifg accepts.
                for (int i = 0; i < 3; i++) {
                    result = HttpUtils.get(postUrl, postFields);
                    sdkConfig = verifyAndGetConifg(result);

                    if (sdkConfig != null) {
                        // A valid fetch updates the fields even when it arrives after 4000 ms.
                        // Only the callback and the timer cancel are skipped in that case, because
                        // the timer task handles the report.
                        parseSdkConfig(sdkConfig);
                        long end = new Date().getTime();
                        long delteTime = end - start;
                        // The success report is sent from here only within 4000 ms, matching
                        // TIMEOUT_CONFIG. Past that, the timer task's fallback reports instead.
                        if (!isCallback && delteTime < 4 * 1000) {//四秒内返回有效值
                            if (mCallable != null) {
                                mCallable.call(STATUS_SUCCESS);
                            }
                            //计时器取消
                            mTimer.cancel();
                        }

                        break;
                    } else {
                        if (!isCallback) {
                            long end = new Date().getTime();
                            long delteTime = end - start;
                            // Earlier failures just retry. Only a third failure within 4000 ms
                            // parses the local config and reports here; a later third failure
                            // leaves the report to the timer task.
                            if (i == 2 && delteTime < 4 * 1000) {//最后一次访问失败
                                //走本地缓存数据
                                parseSdkConfig(mLocalSdkConfig);
                                if (mCallable != null) {
                                    mCallable.call(STATUS_SUCCESS);
                                }
                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                isCallback = true;
                            }
                        }
                    }
                }
                // The cache is rewritten only when a server config was verified and its token (the
                // MD5 over the encrypted payload) differs from the local token. The raw result is
                // saved so that verifyAndGetConifg can check the same token and payload on the
                // next load.
                if (sdkConfig != null && !sdkConfig.getToken().equals(mLocalSdkConfig.getToken())) {
                    // 保存新的配置
                    String dirPath = mContext.getFilesDir().getPath() + "/pritatixSdk";
                    try {
                        FileUtil.saveData(result, dirPath, SDKCONFIG_SAVE_FILE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // APKSign
                mApkSign = ApkUtil.getApkFileSign(mContext);
            } catch (Exception e) {
                // Any exception in the fetch path falls back to local data and reports
                // STATUS_SUCCESS, the same as the timeout path.
                e.printStackTrace();
                if (mLocalSdkConfig != null) {
                    parseSdkConfig(mLocalSdkConfig);
                }
                if (mCallable != null) {
                    mCallable.call(STATUS_SUCCESS);
                }
                if (mTimer != null) {
                    mTimer.cancel();
                }

            }

        }

    }


    /**
     * Checks a JSON object with "token" and "SdkConfig" keys: the token must equal the MD5 of the
     * encrypted SdkConfig string followed by BaseConstantUtil.G_1. The payload is then
     * DES-decrypted and parsed into SdkConfig. It returns null for null input, the network-error
     * text, unparsable JSON, a missing key (whose NullPointerException is caught below), a token
     * mismatch, failed decryption or a failed parse. Network results and cache file contents both
     * pass through it.
     */
    private SdkConfig verifyAndGetConifg(String result) {
        SdkConfig sdkConfig;
        try {

            // A result containing this fixed network-error message is treated the same as no
            // response.
            if (result == null || result.contains("您当前网络不佳，请稍后再试")) {
                return null;
            }

            Map resultMap = JsonUtil.fromJson(result);
            if (resultMap == null) {
                return null;
            }
            // 获取sdkConfig加密值
            String token = resultMap.get("token").toString();
            // If either key is absent, toString on null throws; the outer catch turns that into a
            // null return.
            String sdkConfigVal = resultMap.get("SdkConfig").toString();
            String tokenCalValue = MD5Util.getMD5(sdkConfigVal + BaseConstantUtil.G_1);
            if (tokenCalValue == null || !tokenCalValue.equals(token)) {
                return null;
            }
            //解密配置
            sdkConfigVal = DesUtil.decryptConfig(sdkConfigVal);
            if (sdkConfigVal == null) {
                return null;
            }
            sdkConfig = null;
            try {
                sdkConfig = JsonUtil.getInstance().fromJson(sdkConfigVal, SdkConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sdkConfig != null) {
                // SDK监测Token
                sdkConfig.setToken(token);
            }
            return sdkConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Local fallback config, set by loadLocalSdkConfig or by MyRunnable. A newer server config
     * replaces the cache file but not this field within the process.
     */
    private SdkConfig mLocalSdkConfig;

    /**
     * 获取局部的配置项目
     */
    private SdkConfig getLocalSdkConfig(Context context) {
        // Tries the cache file first, then the properties entry keyed by the game code. That entry
        // holds only the encrypted config, with no token, so a token is computed the same way as
        // for server data, MD5 of the encrypted text plus G_1. This makes the two tokens
        // comparable in MyRunnable.
        SdkConfig sdkConfig = null;
        // 获取目录
        String dirPath = context.getFilesDir().getPath() + "/pritatixSdk";

        try {
            // 获取sdkConfig
            String sdkConfigVal = FileUtil.loadData(dirPath, SDKCONFIG_SAVE_FILE);

            sdkConfig = verifyAndGetConifg(sdkConfigVal);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sdkConfig == null) {
            // The property key is the game code itself, unlike the "_version" key used for the
            // request URL.
            String configValue = PropertiesUtil.getPropertiesValue(mGame);
            String configString = DesUtil.decryptConfig(configValue);
            if (configString != null) {
                try {
                    // 转换
                    sdkConfig = JsonUtil.getInstance().fromJson(configString, SdkConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sdkConfig != null) {
                    // SDK监测Token
                    sdkConfig.setToken(MD5Util.getMD5(configValue + BaseConstantUtil.G_1));
                }
            }
        }

        return sdkConfig;

    }

    /**
     * URL and switch fields are replaced outright, including with null when the config lacks them.
     * The five maps are merged by name instead.
     */
    private void parseSdkConfig(SdkConfig sdkConfig) {
        payUrl = sdkConfig.getPayUrl();
        loginUrl = sdkConfig.getLoginUrl();
        accountUrl = sdkConfig.getAccountUrl();
        kernelUrl = sdkConfig.getKernelUrl();
        logmonitorUrl = sdkConfig.getLogmonitorUrl();
        logUrl = sdkConfig.getLogUrl();
        helpUrl = sdkConfig.getHelpUrl();
        bbsUrl = sdkConfig.getBbsUrl();
        backupLoginUrl1 = sdkConfig.getBackupLoginUrl1();
        backupLoginUrl2 = sdkConfig.getBackupLoginUrl2();
        backupPayUrl1 = sdkConfig.getBackupPayUrl1();
        backupPayUrl2 = sdkConfig.getBackupPayUrl2();
        surveyUrl = sdkConfig.getSurveyUrl();
        recordBattery = sdkConfig.getRecordBattery();
        checkSim = sdkConfig.getCheckSim();

        // Null lists are skipped. Within a list, a later entry with the same name overwrites an
        // earlier one.
        if (sdkConfig.getUrlApis() != null) {
            for (SdkConfig.Config config : sdkConfig.getUrlApis()) {
                mUrlApiMap.put(config.getName(), config.getValue());
            }
        }
        if (sdkConfig.getChannels() != null) {
            for (SdkConfig.Config config : sdkConfig.getChannels()) {
                mChannelConfigMap.put(config.getName(), config.getValue());
            }
        }
        if (sdkConfig.getPlugs() != null) {
            for (SdkConfig.Config config : sdkConfig.getPlugs()) {
                mPlugConfigMap.put(config.getName(), config.getValue());
            }
        }
        if (sdkConfig.getPayWays() != null) {
            for (SdkConfig.Config config : sdkConfig.getPayWays()) {
                mPayConfigMap.put(config.getName(), config.getValue());
            }
        }

        if (sdkConfig.getResValues() != null) {
            for (SdkConfig.Config config : sdkConfig.getResValues()) {
                mValueConfigMap.put(config.getName(), config.getValue());
            }
        }
    }

    /**
     * Synchronous local load with no network access. It also sets mLocalSdkConfig, so a later
     * initConfig worker does not read the file again.
     */
    public void loadLocalSdkConfig(Context context) {
        mLocalSdkConfig = getLocalSdkConfig(context);
        if (mLocalSdkConfig != null) {
            parseSdkConfig(mLocalSdkConfig);
        }
    }

    public String getUrlApi(String key) {
        return mUrlApiMap.get(key);
    }

    public void setUrlApi(String key, String value) {
        mUrlApiMap.put(key, value);
    }

    /**
     * A non-empty config value wins. A missing or empty value falls back to the Android string
     * resource with the same key.
     */
    public String getResValue(Context context, String key) {
        if (!TextUtils.isEmpty(mValueConfigMap.get(key))) {
            return mValueConfigMap.get(key);
        }
        return ResUtil.getString(context, key);
    }

    public Map<String, Object> getChannelConfig(String channel) {
        // Each stored value is a JSON object string, parsed again on every call. When parsing
        // yields null, a new empty map is returned, so callers get a map rather than null.
        Map<String, Object> map = JsonUtil.fromJson(mChannelConfigMap.get(channel));
        if (map == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, channel + "");
            return new HashMap<String, Object>();
        }
        return map;
    }

    /**
     * Same lookup as getChannelConfig, for plugin entries. A null parse is logged with "未配置" plus
     * the name and gives an empty map.
     */
    public Map<String, Object> getPlugConfig(String plug) {
        Map<String, Object> map = JsonUtil.fromJson(mPlugConfigMap.get(plug));
        if (map == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未配置" + plug);
            return new HashMap<String, Object>();
        }
        return map;
    }

    /**
     * Same lookup as getChannelConfig, for payment-way entries.
     */
    public Map<String, Object> getPayConfig(String payWay) {
        Map<String, Object> map = JsonUtil.fromJson(mPayConfigMap.get(payWay));
        if (map == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, payWay + "");
            return new HashMap<String, Object>();
        }
        return map;
    }

    /**
     * 设置电量开关
     */
    public void setRecordBattery(String recordBattery) {
        this.recordBattery = recordBattery;
    }

    public String getRecordBattery() {
        return recordBattery;
    }

    public String getCheckSim() {
        return checkSim;
    }

    public void setCheckSim(String checkSim) {
        this.checkSim = checkSim;
    }

    /**
     * 获取支付接口URL
     *
     * @return payUrl 支付接口URL
     */
    public String getPayUrl() {
        return payUrl;
    }

    /**
     * 设置支付接口URL
     *
     * @param payUrl 支付接口URL
     */
    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    /**
     * 获取登录接口url
     *
     * @return the loginUrl
     */
    public String getLoginUrl() {
        return loginUrl;
    }

    /**
     * @param loginUrl the loginUrl to set
     */
    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /**
     * 获取账户接口URL
     *
     * @return accountUrl 账户接口URL
     */
    public String getAccountUrl() {
        return accountUrl;
    }

    /**
     * 设置账户接口URL
     *
     * @param accountUrl 账户接口URL
     */
    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    /**
     * 获取内核接口URL
     *
     * @return kernelUrl 内核接口URL
     */
    public String getKernelUrl() {
        return kernelUrl;
    }

    /**
     * 设置内核接口URL
     *
     * @param kernelUrl 内核接口URL
     */
    public void setKernelUrl(String kernelUrl) {
        this.kernelUrl = kernelUrl;
    }

    public String getLogmonitorUrl() {
        return logmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        this.logmonitorUrl = logmonitorUrl;
    }

    /**
     * 获取日志接口URL
     *
     * @return logUrl 日志接口URL
     */
    public String getLogUrl() {
        return logUrl;
    }


    /**
     * 设置日志接口URL
     *
     * @param logUrl 日志接口URL
     */
    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    /**
     * 获取声明中心接口URL
     *
     * @return helpUrl 声明中心接口URL
     */
    public String getHelpUrl() {

        if (TextUtils.isEmpty(helpUrl)) {
            return "";
        }
        return helpUrl.replace("http://", "https://");
    }

    /**
     * 设置声明中心接口URL
     *
     * @param helpUrl 声明中心接口URL
     */
    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    /**
     * 获取论坛接口URL
     *
     * @return bbsUrl 论坛接口URL
     */
    public String getBbsUrl() {
        return bbsUrl;
    }

    /**
     * 设置论坛接口URL
     *
     * @param bbsUrl 论坛接口URL
     */
    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    public String getBackupLoginUrl1() {
        return backupLoginUrl1;
    }

    public void setBackupLoginUrl1(String backupLoginUrl) {
        this.backupLoginUrl1 = backupLoginUrl;
    }

    public String getBackupLoginUrl2() {
        return backupLoginUrl2;
    }

    public void setBackupLoginUrl2(String backupLoginUrl2) {
        this.backupLoginUrl2 = backupLoginUrl2;
    }

    public String getBackupPayUrl1() {
        return backupPayUrl1;
    }

    public void setBackupPayUrl1(String backupPayUrl1) {
        this.backupPayUrl1 = backupPayUrl1;
    }

    public String getBackupPayUrl2() {
        return backupPayUrl2;
    }

    public void setBackupPayUrl2(String backupPayUrl2) {
        this.backupPayUrl2 = backupPayUrl2;
    }

    /**
     * 获取问卷调查接口URL
     *
     * @return surveyUrl 问卷调查接口URL
     */
    public String getSurveyUrl() {
        return surveyUrl;
    }

    /**
     * 设置问卷调查接口URL
     *
     * @param surveyUrl 问卷调查接口URL
     */
    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getGame() {
        return mGame;
    }

    public String getChannelNo() {
        return mChannelNo;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getOaid() {
        return mOaid;
    }

    public String getApkSign() {
        return mApkSign;
    }

    public void setMoaid(String moaid) {
        this.mOaid = moaid;
    }

    public int getOaidCode() {
        return mOaidCode;
    }

    public void setOaidCode(int oaidCode) {
        this.mOaidCode = oaidCode;
    }

    public boolean isDarkMode() {
        return isSupportDarkMode;
    }

    public void setDarkMode(boolean darkMode) {
        isSupportDarkMode = darkMode;
    }

    /**
     * Login uid, read and written only through getLoginUid and setLoginUid after the constructor
     * sets it.
     */
    private String mLtUid;

    private String mLtSid;

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    /**
     * 判断用户是否同意条款
     *
     * @return
     */
    public boolean isPrivacyPolicyExist(Activity activity, String policyFile, String policyTag) {
        // Reads a consent flag from a caller-chosen preferences file and key, defaulting to false
        // when absent. The cast expects the stored value to be a Boolean.
        boolean isAgreedPolicy = (boolean) SharedPreferencesUtil.get(activity, policyFile, policyTag, false);

        return isAgreedPolicy;
    }

    /**
     * 判断用户是否同意条款
     *
     * @return
     */
    public boolean isPrivacyPolicyExist(Activity activity) {
        // Fixed key in the default preferences file. dealPrivacy writes true here when the
        // first-run dialog is accepted.
        boolean isAgreedPolicy = (boolean) SharedPreferencesUtil.get(activity, "policy_exist_type_23", false);

        return isAgreedPolicy;
    }

    /**
     * 是否有弹框
     *
     * @param activity
     * @return
     */
    public String getPolicyUpdateTipsShowTag(Activity activity) {
        // Defaults to "0" when unset. dealPrivacy shows the update dialog only for "1", and
        // accepting that dialog writes "0" back.
        String showTag = (String) SharedPreferencesUtil.get(activity, "policy_update_tips_exist_type", "0");
        return showTag;
    }

    public String getPolicyTipsSoloTag(Activity activity) {
        String sloloTag = (String) SharedPreferencesUtil.get(activity, "tips_solo_tag", "0");
        return sloloTag;
    }

    public String getPolicyUpdateTipsSoloTag(Activity activity) {
        String sloloTag = (String) SharedPreferencesUtil.get(activity, "update_tips_solo_tag", "0");
        return sloloTag;
    }

    /**
     * 是否从版本检测接口查询到app license协议
     *
     * @param activity
     * @return
     */
    public String getPolicyLicenseSoloTag(Activity activity) {
        // Stored string flag under "license_protocol_solo_tag", "0" when unset. Only the read is
        // shown here.
        String sloloTag = (String) SharedPreferencesUtil.get(activity, "license_protocol_solo_tag", "0");
        return sloloTag;
    }

    /**
     * 添加用户同意隐私协议记录
     */
    public void addAgreePrivacyPolicy(Activity activity, String policyFile, String policyTag) {
        // Writes true under the same file and key that the three-argument isPrivacyPolicyExist
        // reads.
        SharedPreferencesUtil.put(activity, policyFile, policyTag, true);
    }

    /**
     * 取消时清除隐私协议缓存
     *
     * @param activity
     * @param policyFile
     * @param policyTag
     */
    public void cancelPrivacyPolicy(Activity activity, String policyFile, String policyTag) {
        try {
            // Removing the key makes the three-argument isPrivacyPolicyExist fall back to its
            // default false.
            SharedPreferencesUtil.remove(activity, policyFile, policyTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断用户的隐私条款权限是否上报
     *
     * @param node
     * @return
     */
    public boolean isPrivacyPolicyReport(String node) {
        //game_node，内容：渠道号，失效时间
        String game = PropertiesUtil.getPropertiesValue("game");
        // The record file is named game_node; for example, game "123" and node "n" give "123_n".
        // After DES decryption its content is comma-separated entries, each a channel followed by
        // an expiry date.
        String channel = PropertiesUtil.getPropertiesValue("channelType");
        String filePath = game + "_" + node;
        boolean isExist = false;
        try {
            String localValue = FileUtil.loadPritatixData(filePath);
            // A missing or empty file means not reported. A decryption that yields nothing, or any
            // exception, deletes the file, so the next add starts a fresh list.
            if (TextUtils.isEmpty(localValue)) {
                return false;
            }
            String localDataDec = DesUtil.decrypt(localValue);
            if (TextUtils.isEmpty(localDataDec)) {
                FileUtil.deletePritatixFile(filePath);
                return false;
            }
            String[] localDataDec_split = localDataDec.split(",");
            for (String str : localDataDec_split) {
                // This is a prefix match on the channel. The expiry date stored after it is not
                // compared here.
                if (str.startsWith(channel)) {
                    isExist = true;
                    break;
                }
            }
        } catch (Exception e) {
            FileUtil.deletePritatixFile(filePath);
            return false;
        }
        return isExist;
    }

    /**
     * 添加隐私条款权限上报标签
     *
     * @param node
     */
    public void addAgreePrivacyPolicyRecord(String node) {
        //game_node，内容：渠道号，失效时间
        String game = PropertiesUtil.getPropertiesValue("game");
        String channel = PropertiesUtil.getPropertiesValue("channelType");
        String filePath = game + "_" + node;

        // The expiry is two years from now, formatted yyyy-MM-dd and appended to the channel with
        // no separator; for example, channel "5" and formatted date d give "5" followed by d.
        Calendar cNow = new GregorianCalendar();
        cNow.setTime(new Date());
        cNow.add(Calendar.YEAR, 2);
        String dateStr = DateUtil.getTimeFormat(cNow.getTime(), "yyyy-MM-dd");
        String recordDATA = channel + dateStr;

        try {
            String localValue = FileUtil.loadPritatixData(filePath);
            String localDataDec = "";
            if (!TextUtils.isEmpty(localValue)) {
                localDataDec = DesUtil.decrypt(localValue);
            }
            // New entries are appended after the existing decrypted ones without checking for
            // duplicates, so repeated calls add another entry for the same channel.
            if (!TextUtils.isEmpty(localDataDec)) {
                recordDATA = localDataDec + "," + recordDATA;
            }
            // The whole list is re-encrypted and the file rewritten. An exception here is only
            // printed, and the old file is left as it was.
            String recordDataEnc = DesUtil.encrypt(recordDATA);
            FileUtil.savePritatixData(recordDataEnc, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 移除隐私条款权限上报标签
     *
     * @param node
     */
    public void cancelPrivacyPolicyRecord(String node) {
        //game_node，内容：渠道号，失效时间
        String game = PropertiesUtil.getPropertiesValue("game");
        String channel = PropertiesUtil.getPropertiesValue("channelType");
        String filePath = game + "_" + node;

        try {
            String localValue = FileUtil.loadPritatixData(filePath);
            if (TextUtils.isEmpty(localValue)) {
                return;
            }
            String localDataDec = DesUtil.decrypt(localValue);
            if (TextUtils.isEmpty(localDataDec)) {
                FileUtil.deletePritatixFile(filePath);
                return;
            }
            String[] localDataDec_split = localDataDec.split(",");
            // index ends as the position of the first entry starting with the channel, or stays -1
            // if none does.
            int index = -1, num = 0;
            for (String str : localDataDec_split) {
                if (str.startsWith(channel)) {
                    index = num;
                    break;
                }
                num++;
            }
            // 未找到当前渠道的记录
            if (index == -1) {
                return;
            }

            String recordDataEnc = "";
            // Removes the first entry and its following comma; for example, "a1,b2" without "a1"
            // becomes ",b2" and then "b2". A later entry is removed with its leading comma, so
            // "a1,b2" without "b2" becomes "a1".
            if (index == 0) {
                recordDataEnc = localDataDec.replace(localDataDec_split[index], "");
                if (localDataDec_split.length > 1) {
                    recordDataEnc = recordDataEnc.substring(1);
                }
            } else {
                recordDataEnc = localDataDec.replace("," + localDataDec_split[index], "");
            }
            // Up to here recordDataEnc holds plain text. An empty remainder is still encrypted and
            // saved rather than deleting the file.
            recordDataEnc = DesUtil.encrypt(recordDataEnc);
            FileUtil.savePritatixData(recordDataEnc, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends node "2" when isSuccess is set and "1" otherwise. extInfo is a JSON string mapping
     * "click" to type and "type" to url. The post is asynchronous, and callback only hears back
     * after a non-blank response.
     */
    public void reportPrivacyPolicyPermission(UserBean userBean, boolean isSuccess, String type, String url, final Callable callback) {
        final Map params = new HashMap();
        params.put("channel", mChannelNo);
        params.put("account", userBean.getSid());
        params.put("gameCode", mGame);
        String node = "1";
        if (isSuccess) {
            node = "2";
        }
        params.put("node", node);
        Map map = new HashMap();
        map.put("click", type);
        map.put("type", url);
        params.put("extInfo", JsonUtil.getInstance().toJson(map));

        String updateTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("updateTime", updateTime);
        params.put("version", "1.0");

        // sign is the MD5 of updateTime followed by a fixed string. The same updateTime is sent in
        // params.
        String plain_str = updateTime + "LOGMONITOR_SIGN_KEY";
        String sign = MD5Util.getMD5(plain_str);
        params.put("sign", sign);

        String postFields = String.format("params=%s", ObjectUtil.toJson(params));
        String logbackPostUrl = SdkConfigManager.getInstanse().getLogmonitorUrl() + "";
        HttpUtils.asyncPost(logbackPostUrl, postFields, new Callable<String>() {
            @Override
            public void call(String param) {
                if (PreCheck.isAnyBlank(param)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    return;
                }

                try {
                    BaseBean baseBean = JsonUtil.getInstance().fromJson(param, BaseBean.class);
                    if (baseBean != null && "success".equals(baseBean.getStatus())) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    }
                    // callback receives null whether the status was success or not. It is not
                    // called for a blank response or when parsing throws.
                    if (callback != null) {
                        callback.call(null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报应用列表
     *
     * @param userBean
     */
    public void reportAppInfo(Activity activity, UserBean userBean) {
        // Returns without posting when no app map has been set through setAppInfo or
        // ApkUtil.getInstallApp finds nothing. sign is the lowercase MD5 of game, packageNo, sid,
        // checkTime and SdkConstant.G_2 joined in that order, and checkTime is sent too.
        try {
            Map<String, String> reportAppList = SdkConfigManager.getInstanse().getAppInfo();
            if (reportAppList == null || reportAppList.isEmpty()) {
                return;
            }
            String packageNo = ApkUtil.getInstallApp(activity, reportAppList);
            if (PreCheck.isAnyBlank(packageNo)) {
                return;
            }
            String uName = userBean.getSid();
            String sdkVersion = PropertiesUtil.getPropertiesValue("sdkVersionName");
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Despite its name, screenDpi holds the pixel size as width x height, for example
            // "1080x2340".
            String screenDpi = dm.widthPixels + "x" + dm.heightPixels;

            // 检测时间
            String checkTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            String plain_str = mGame + packageNo + uName + checkTime + SdkConstant.G_2;
            String sign = MD5Util.getMd5(plain_str);
            sign = sign.toLowerCase();

            Map params = new HashMap();
            params.put("packageNo", packageNo);
            params.put("gameCode", mGame);
            params.put("channelNo", mChannelNo);
            params.put("sid", uName);
            params.put("checkTime", checkTime);
            params.put("gameVersion", ApkUtil.getVersionName(activity));
            params.put("sdkVersion", sdkVersion);
            params.put("osVersion", PhoneUtil.getOsVersion());
            params.put("sdkVersion", sdkVersion);
            params.put("screenDpi", screenDpi);
            params.put("sign", sign);

            String URL = getInstanse().getLogmonitorUrl() + "/api/plugin_check_log!report.action";
            doReportAppInfo(activity, URL, params, uName, packageNo);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性应用列表异常");
            e.printStackTrace();
        }

    }


    /**
     * Starts a new thread that calls asyncPost with the params map. The response is only logged,
     * so callers get no result.
     */
    private void doReportAppInfo(final Activity activity, final String url, final Map params, final String sssid, final String packageNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String logbackPostUrl = url;
                HttpUtils.asyncPost(logbackPostUrl, params, new Callable<String>() {
                    @Override
                    public void call(String param) {
                        // A blank result or the network-error text is logged and ignored.
                        // Otherwise a "status" of "success" is logged, and a missing status key
                        // throws into the catch.
                        if (PreCheck.isAnyBlank(param) || param.contains("您当前网络不佳，请稍后再试")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                            return;
                        }
                        try {
                            JSONObject jo = new JSONObject(param);
                            String status = jo.getString("status");
                            if ("success".equals(status)) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息成功");
                            }
                        } catch (Exception e) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    private Map<String, String> appInfo;

    public Map<String, String> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(Map<String, String> appInfo) {
        this.appInfo = appInfo;
    }


    public DeviceInfoBean getDeviceInfoBean() {
        return deviceInfoBean;
    }

    public void setDeviceInfoBean(DeviceInfoBean deviceInfoBean) {
        this.deviceInfoBean = deviceInfoBean;
    }

    private DeviceInfoBean deviceInfoBean;

    public Map<String, PrivacyPermissionBean> mPrivacyPermission;

    public Map<String, PrivacyPermissionBean> getPrivacyPermissionMap(Context context) {
        // Parses permissions.json once and keeps the map. If parsing yields null, the next call
        // tries again. The field is public and this check is not synchronized.
        if (mPrivacyPermission == null) {
            String privacyPermissionStr = FileUtil.readJsonFile("permissions.json", context);
            Gson gson = new Gson();
            mPrivacyPermission = gson.fromJson(privacyPermissionStr, new TypeToken<Map<String, PrivacyPermissionBean>>() {
            }.getType());
        }
        return mPrivacyPermission;
    }

    private boolean supportOversea;

    public boolean isSupportOversea() {
        return supportOversea;
    }

    public void setSupportOversea(boolean supportOversea) {
        this.supportOversea = supportOversea;
    }

    /**
     * 处理隐私条款相关弹框
     *
     * @param activity
     */
    public void dealPrivacy(final Activity activity) {
        String gameCode = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        // The title is "jys" when the game code is numeric and does not start with "2", and "lt"
        // otherwise; for example, "105" gives "jys" and "205" gives "lt".
        final String title = PreCheck.isNum(gameCode) && !gameCode.startsWith("2") ? "jys" : "lt";
        boolean isPolicyExist = SdkConfigManager.getInstanse().isPrivacyPolicyExist(activity);
        // First run, no consent stored: show a progress tip, load the switch config with "1", then
        // show the first-run dialog. Accepting it stores consent and starts the game activity.
        if (!isPolicyExist) {//条款不存在
            ProgressUtil.showTip(activity, "");
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "====first tips show=== ");

            // 标识已经弹出来首次提示弹框
            SharedPreferencesUtil.put(activity, "policy_exist_file_23", "is_privacy_first_tips_show", true);

            // "1" here and "2" in the update branch select which switch config
            // CheckAndUpdateProtocolUtil loads before the matching dialog is built in the
            // callback.
            CheckAndUpdateProtocolUtil.getInstance().initLocalSwitchConfig(activity, "1", new Callable<String>() {
                @Override
                public void call(String param) {
                    ProgressUtil.dismiss();
                    PrivacyPolicyIndexDialog mDialog_privacy_first = new PrivacyPolicyIndexDialog(activity, title, false);
                    mDialog_privacy_first.setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            // 标记已同意隐私条款
                            SharedPreferencesUtil.put(activity, "policy_exist_type_23", true);

                            // 跳转到游戏主Activity
                            SdkConfigManager.getInstanse().startUnityActivity(activity);
                        }
                    });
                    mDialog_privacy_first.show();
                }
            });
        } else {

            //条款已同意, 但需要提示更新隐私条款
            String showType = SdkConfigManager.getInstanse().getPolicyUpdateTipsShowTag(activity);
            // Consent already given: the update dialog appears only when the stored tag is "1";
            // any other value goes straight to the game activity.
            if (showType.equals("1")) {
                ProgressUtil.showTip(activity, "");
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "====update tips show===");

                // 标识已经弹出来更新提示弹框
                SharedPreferencesUtil.put(activity, "policy_exist_file_23", "is_privacy_update_tips_show", true);

                CheckAndUpdateProtocolUtil.getInstance().initLocalSwitchConfig(activity, "2", new Callable<String>() {
                    @Override
                    public void call(String param) {
                        final PrivacyPolicyIndexDialog mDialog_privacy_update = new PrivacyPolicyIndexDialog(activity, title, true);
                        mDialog_privacy_update.setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                                // 同意更新后不会再提示此弹窗
                                SharedPreferencesUtil.put(activity, "policy_update_tips_exist_type", "0");

                                // 跳转到游戏主Activity
                                SdkConfigManager.getInstanse().startUnityActivity(activity);
                            }
                        });
                        mDialog_privacy_update.show();
                    }
                });
            } else {
                // 跳转到游戏主Activity
                SdkConfigManager.getInstanse().startUnityActivity(activity);
            }
        }
    }

    /**
     * 跳转到游戏主Activity, 并关闭当前页面
     * @param activity
     */
    private void startUnityActivity(Activity activity) {
        try {
            Class<?> newActClass = null;
            try {
                String unityActivity = ResUtil.getString(activity, "lt_game_main_activity");
                newActClass = Class.forName(unityActivity);
                Intent intent = new Intent(activity, newActClass);
                passIntentDate(activity, intent);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies all extras from the intent that opened the current activity, so the game activity
     * receives the same launch data. It does nothing when there is no intent or no extras.
     */
    private void passIntentDate(Activity activity, Intent intent) {
        try {
            Intent curIntent = activity.getIntent();
            if (curIntent == null) {
                return;
            }
            Bundle curIntentBundle = curIntent.getExtras();
            if (curIntentBundle == null) {
                return;
            }
            intent.putExtras(curIntentBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     *logmonitor实名认证事件上报
     * @param tracking
     */
    public void logmonitorVerified(Activity activity, String tracking) {
        // Sends event type "8" with JSON {"tracking": tracking} on every call, with no
        // de-duplication, unlike firstLoginLog.
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logmonitor实名认证事件上报：" + tracking);
            String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            JSONObject json = new JSONObject();
            json.put("tracking", tracking);

            ExceptionReportUtil.eventLog(activity, true, "8", json.toString(), game, channelType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     *首次登录事件上报
     * @param tracking
     */
    public void firstLoginLog(Activity activity, String tracking) {
        try {
            // Sent once per tracking value, using a flag in the preferences file
            // first_login_<tracking>. The flag is set only after eventLog returns without
            // throwing, so a failed send is retried on a later call.
            String fileName = "first_login_" + tracking;
            boolean isReport = (boolean) SharedPreferencesUtil.get(activity, fileName, false);
            if (isReport) {
                return;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logmonitor首次登录事件上报：" + tracking);
            String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            JSONObject json = new JSONObject();
            json.put("tracking", tracking);

            ExceptionReportUtil.eventLog(activity, true, "8", json.toString(), game, channelType);
            SharedPreferencesUtil.put(activity, fileName, true);//标记首次登录已上报
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     *登录失败事件上报
     */
    public void loginErrorLog(Activity activity, String msg) {
        try {
            // Skips all failure reports once the first_login_12 flag is true, which firstLoginLog
            // sets when called with tracking "12".
            boolean isReport = (boolean) SharedPreferencesUtil.get(activity, "first_login_12", false);
            if (isReport) {
                return;
            }
            String date = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd");
            String fileName = "error_login_" + date;
            // Per-day counter in the preferences file error_login_yyyy-MM-dd, starting at 1.
            // Counts 1 to 10 are sent and then stored as one higher, so the stored 11 blocks
            // further reports: at most ten per day.
            int currentNum = (int) SharedPreferencesUtil.get(activity, fileName, 1);
            if (currentNum > 10) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Reports within one process are also spaced at least 10 seconds apart. A skipped call
            // does not update loginErrorTime or the counter.
            if (currentTime - loginErrorTime < 10 * 1000) {
                return;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logmonitor首次登录事件上报：" + 11);
            String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            JSONObject json = new JSONObject();
            json.put("tracking", "11");
            JSONObject jsonExt = new JSONObject();
            jsonExt.put("errorMsg", msg);
            // extend carries the error JSON as a nested string, not as an object.
            json.put("extend", jsonExt.toString());

            ExceptionReportUtil.eventLog(activity, true, "8", json.toString(), game, channelType);
            loginErrorTime = currentTime;
            SharedPreferencesUtil.put(activity, fileName, currentNum + 1);//登录失败计数器+1
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLoginUid() {
        return mLtUid;
    }

    public void setLoginUid(String loginUid) {
        // A blank uid is stored as "0", keeping the constructor's default.
        mLtUid = PreCheck.isAnyBlank(loginUid) ? "0" : loginUid;
    }

    public String getLoginSid() {
        return mLtSid;
    }

    public void setLoginSid(Context context, String sid) {
        mLtSid = sid;
        // The sid is also saved under policy_report_account_key in the default preferences, so it
        // outlives the process, unlike mLtSid.
        SharedPreferencesUtil.put(context, "policy_report_account_key", sid);
    }

    /**
     * Login retry string, only stored and returned here.
     */
    private String mLoginRetry;

    public String getLoginRetry() {
        return mLoginRetry;
    }

    public void setLoginRetry(String loginRetry) {
        this.mLoginRetry = loginRetry;
    }

    /**
     * Payment retry string, only stored and returned here.
     */
    private String mPayRetry;

    public String getPayRetry() {
        return mPayRetry;
    }

    public void setPayRetry(String payRetry) {
        this.mPayRetry = payRetry;
    }

    /**
     * 显示同意隐私协议弹框
     *
     * @param activity
     * @param isLand
     * @param originCallback 同意后的回调
     */
    public void showAgreePrivacyDialog(final Activity activity, boolean isLand, final Callable originCallback) {
        // The landscape dialog receives originCallback directly, while the portrait constructor
        // does not. Both buttons report the click and pop the dialog from DialogStack. Only the
        // positive button calls originCallback, with "positive", so originCallback must be
        // non-null when the user can accept.
        final AgreePrivacyDialog agreePrivacyDialog;
        if (isLand) {
            agreePrivacyDialog = new AgreePrivacyDialog(activity, true, originCallback);
        } else {
            agreePrivacyDialog = new AgreePrivacyDialog(activity);
        }

        agreePrivacyDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拒绝
                ShushuLogHelper.getInstance().clickReport(activity, "拒绝");
                DialogStack.getInstance().pop(activity);
            }
        });

        agreePrivacyDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 同意登录
                ShushuLogHelper.getInstance().clickReport(activity, "同意并登录");
                DialogStack.getInstance().pop(activity);

                // 回调同意结果
                originCallback.call("positive");
            }
        });

        // The dialog is shown by pushing it onto DialogStack, and the view event is reported after
        // the push.
        DialogStack.getInstance().push(agreePrivacyDialog, activity);
        ShushuLogHelper.getInstance().viewReport(activity, "", "");

    }

    /**
     * Portrait form of showAgreePrivacyDialog, with the same accept-callback rule.
     */
    public void showAgreePrivacyDialog(final Activity activity, final Callable originCallback) {
        showAgreePrivacyDialog(activity, false, originCallback);
    }
}
