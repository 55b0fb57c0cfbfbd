/*
 * Runs one HTTP probe on each distinct login, pay and account server URL and writes the results to
 * files/.netspeed/base_check.json. baseCheck reads the aliNetwork plugin config, claims the
 * per-process flag, sets the app key and device id in the netspeed Utils, then start queues one
 * detect task per URL on a single background thread. Each detect passes its JSON through the
 * callback to saveResult, which adds it to mResults under its taskId and rewrites the whole file.
 */
package com.pritatix.sdk.plug.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.netspeed.network.DetectCallback;
import com.alibaba.netspeed.network.HttpConfig;
import com.alibaba.netspeed.network.Utils;
import com.alibaba.netspeed.network.Version;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 网络基础探测（联动网络诊断）。
 * <p>
 * SDK 初始化完成后对登录、支付、账号服务地址各做一次 HTTP 探测，记录耗时与状态码，
 * 结果写入 files/.netspeed/base_check.json，便于排查玩家网络问题。
 * 探测任务用 HttpConfig 描述，探测设备 id 持久化在 ali_network_uid 中。
 * 插件配置 aliNetwork {switch, appKey}：switch 为 "0" 时不探测。每个进程只探测一次。
 */
public class AliNetworkHelper {

    private static final String TAG = "com.pritatix.sdk.alinetwork";
    private static final String CONFIG_KEY = "aliNetwork";
    private static final String RESULT_FILE = "base_check.json";
    private static final String SRC = "sdk_init";
    /**
     * Used as both the connect and the read timeout, so one probe can take up to about ten
     * seconds.
     */
    private static final int TIMEOUT = 5000;

    /**
     * Static and never reset, so a check that found no URLs still counts as done.
     */
    private static final AtomicBoolean sChecked = new AtomicBoolean(false);

    /**
     * A single thread, so probes run one at a time in URL order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Results from all probes so far, keyed by taskId; written only inside the synchronized
     * saveResult.
     */
    private final JSONObject mResults = new JSONObject();
    private String mStorageDir;

    /**
     * The instance is created when getInstance is first called.
     */
    private static class Holder {
        private static final AliNetworkHelper INSTANCE = new AliNetworkHelper();
    }

    public static AliNetworkHelper getInstance() {
        return Holder.INSTANCE;
    }

    private AliNetworkHelper() {
    }

    /**
     * 对 SDK 服务地址做基础探测（后台执行，每个进程一次）
     */
    public static void baseCheck(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Map<String, Object> config = SdkConfigManager.getInstanse().getPlugConfig(CONFIG_KEY);
            // String.valueOf turns a missing switch into "null", which counts as on; only "0"
            // turns probing off. A null config map throws here and ends in the catch, before the
            // flag is set.
            if ("0".equals(String.valueOf(config.get("switch")))) {
                BaseUtil.logDebugMsg(TAG, "网络探测已关闭");
                return;
            }
            // The flag is claimed only after the switch check, so a switched-off call does not use
            // up this process's one probe run.
            if (!sChecked.compareAndSet(false, true)) {
                return;
            }
            String appKey = String.valueOf(config.get("appKey"));
            if (PreCheck.isAnyBlankOrNull(appKey)) {
                appKey = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            }
            Utils.setAppKey(appKey);
            Utils.setDeviceId(getDeviceUid(activity));
            getInstance().start(activity);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "网络探测初始化异常");
        }
    }

    /**
     * 探测设备 id：首次生成后保存在 ali_network_uid
     */
    private static String getDeviceUid(Activity activity) {
        // The default "" means no id saved yet; a new one is a 32-character UUID without dashes.
        String uid = String.valueOf(SharedPreferencesUtil.get(activity, SdkConstant.ALI_NETWORK_UID_KEY, ""));
        if (PreCheck.isAnyBlankOrNull(uid)) {
            uid = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.put(activity, SdkConstant.ALI_NETWORK_UID_KEY, uid);
        }
        return uid;
    }

    private void start(Context context) {
        // Set before any task is queued, so saveResult has the folder when results arrive.
        mStorageDir = context.getFilesDir().getPath() + "/.netspeed";
        // LinkedHashSet drops repeated URLs but keeps the login, pay, account order; if the login
        // and pay URLs are the same, only two probes run.
        Set<String> targets = new LinkedHashSet<>();
        SdkConfigManager manager = SdkConfigManager.getInstanse();
        addTarget(targets, manager.getLoginUrl());
        addTarget(targets, manager.getPayUrl());
        addTarget(targets, manager.getAccountUrl());
        if (targets.isEmpty()) {
            BaseUtil.logDebugMsg(TAG, "没有可探测的地址");
            return;
        }
        DetectCallback callback = new DetectCallback() {
            @Override
            public void onComplete(Object ctx, String result) {
                saveResult(result);
            }
        };
        // Task ids are numbered by kept URL: sdk_init_0, sdk_init_1 and so on.
        int index = 0;
        for (String url : targets) {
            final HttpConfig config = new HttpConfig(SRC + "_" + (index++), url, callback, context);
            config.timeout = TIMEOUT;
            config.maxTimes = 1;
            config.setSrc(SRC);
            config.setCombineCallback(false);
            config.setMultiplePortsDetect(false);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    detect(config);
                }
            });
        }
    }

    private static void addTarget(Set<String> targets, String url) {
        // Blank URLs and other schemes are skipped.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            targets.add(url);
        }
    }

    /**
     * 一次 HTTP 探测：记录状态码与耗时，结果交给 config.callback
     */
    private void detect(HttpConfig config) {
        JSONObject result = new JSONObject();
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            result.put("taskId", config.taskId);
            result.put("url", config.url);
            result.put("src", config.src);
            result.put("version", Version.getVersion());
            result.put("appKey", Utils.getAppKey());
            result.put("deviceId", Utils.getDeviceId());
            result.put("time", start);
            conn = (HttpURLConnection) new URL(config.url).openConnection();
            conn.setConnectTimeout(config.timeout);
            conn.setReadTimeout(config.timeout);
            conn.setRequestMethod("GET");
            // Redirects are not followed, so a redirecting server is recorded with its own 3xx
            // code.
            conn.setInstanceFollowRedirects(false);
            int code = conn.getResponseCode();
            result.put("code", code);
            // Any HTTP status counts as success; success is false only when the request throws.
            result.put("success", true);
        } catch (Exception e) {
            // put can throw JSONException, so it has its own try and the probe still reports.
            try {
                result.put("success", false);
                result.put("error", e.getClass().getSimpleName() + ":" + e.getMessage());
            } catch (Exception ignored) {
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            // Taken after the finally, so the cost includes disconnect; for a failed probe it is
            // the time until the error.
            result.put("cost", System.currentTimeMillis() - start);
            result.put("network", getNetworkType());
        } catch (Exception ignored) {
        }
        if (config.callback != null) {
            config.callback.onComplete(config.context, result.toString());
        }
    }

    private static String getNetworkType() {
        try {
            return Utils.getAPNType();
        } catch (Exception e) {
            // The spelling "unknow" is what the result files hold.
            return "unknow";
        }
    }

    private synchronized void saveResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            BaseUtil.logDebugMsg(TAG, "网络探测结果：" + json.optString("url") + " code=" + json.optString("code")
                    + " cost=" + json.optLong("cost") + "ms");
            // A repeated taskId replaces the earlier entry, and the whole object is written over
            // the file each time.
            mResults.put(json.optString("taskId"), json);
            if (mStorageDir != null) {
                Utils.storeJsonObject(mResults, mStorageDir + File.separator + RESULT_FILE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
