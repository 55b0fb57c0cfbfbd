/*
 * Builds the common parameter map for log-monitor reports and posts the report JSON as a single
 * form field. getSDKParams gathers signature, device and SDK fields and encrypts the device
 * identifiers with AesUtil. doReport skips unset addresses. report then posts params through
 * HttpUtils.asyncPost and retries from the main-thread callback until the server answers with
 * status success or the retries run out.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志监控（logmonitor）上报：公共参数与表单提交 params=JSON。
 */
public class LogReportHttpUtils {

    /** 失败后的重试次数 */
    private static final int RETRY_TIMES = 3;

    private LogReportHttpUtils() {
    }

    /**
     * 上报公共参数：签名 sign = MD5(params + G_2 + createDate)，设备字段 AES 加密（encode=1）。
     *
     * @param params      参与签名的值
     * @param gameCode    游戏编号
     * @param channelType 渠道号
     * @return 参数表；出错时返回 null
     */
    public static Map<String, Object> getSDKParams(Context context, String params, String gameCode, String channelType) {
        try {
            Map<String, Object> map = new HashMap<>();
            // The same formatted time is both signed and sent as createDate, so the signed text
            // and the sent field match.
            String date = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            map.put("gameType", 1);
            map.put("gameCode", gameCode);
            map.put("sign", MD5Util.getMD5(params + SdkConstant.G_2 + date));
            map.put("createDate", date);
            map.put("channel", channelType);
            map.put("osVer", AesUtil.aesEncrypt(PhoneUtil.getOsVersion()));
            map.put("terminInfo", AesUtil.aesEncrypt(PhoneUtil.getDeviceMODEL()));
            String imei;
            String mac;
            // For gameCode "wd" the identifiers come from different PhoneUtil sources; both
            // branches are encrypted the same way below.
            if ("wd".equals(gameCode)) {
                imei = PhoneUtil.getWdImei(context);
                mac = PhoneUtil.getLocalMacAddressFromWifiInfo(context);
            } else {
                imei = PhoneUtil.getImei(context);
                mac = PhoneUtil.getMac(context);
            }
            map.put("imei", AesUtil.aesEncrypt(imei));
            map.put("mac", AesUtil.aesEncrypt(mac));

            Map<String, Object> extend = new HashMap<>();
            StringBuilder plugs = new StringBuilder();
            // Only plugs listed in MONITOR_PLUGS are reported, each as name_value and joined with
            // a full-width comma. Plugs a and b with values 1 and 2 give "a_1，b_2". The key is
            // left out when none match.
            for (String plug : PropertiesUtil.getPlugs()) {
                if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(plug)) {
                    if (plugs.length() > 0) {
                        plugs.append("，");
                    }
                    plugs.append(plug).append("_").append(PropertiesUtil.getPropertiesValue(plug));
                }
            }
            if (plugs.length() > 0) {
                extend.put("plug", plugs.toString());
            }
            extend.put("oaid", AesUtil.aesEncrypt(SdkConfigManager.getInstanse().getOaid()));
            // encode "1" travels with the identifier fields that this method AES-encrypts.
            extend.put("encode", "1");
            extend.put("androidId", AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context)));
            extend.put("sdkVer", PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME));
            extend.put("package_name", context.getPackageName());
            extend.put("cpu_abi", PhoneUtil.getCPUABI());
            extend.put("brand", PhoneUtil.getDeviceBrand());
            // extend is nested as a JSON string, not as a map, so it reaches the form encoder as a
            // single text value.
            map.put("extend", JsonUtil.getInstance().toJson(extend));
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 异步提交 params=JSON；结果为空、网络失败或 status 不是 success 时重试
     *
     * @param params   JSON 文本
     * @param gameCode 游戏编号（日志用）
     */
    public static void doReport(Context context, String url, String params, String gameCode) {
        // The literal text "null" is also treated as an unset address.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logmonitor 地址未配置，" + gameCode + " 未上报");
            return;
        }
        // retry counts additional attempts: with RETRY_TIMES at 3, a report that keeps failing is
        // posted up to four times, and then the last result is logged.
        report(url, params, gameCode, RETRY_TIMES);
    }

    private static void report(final String url, final String params, final String gameCode, final int retry) {
        Map<String, String> form = new HashMap<>();
        // Sent as a one-entry form, so formBody URL-encodes the whole JSON under the single key
        // params.
        form.put("params", params);
        HttpUtils.asyncPost(url, form, new Callable<String>() {
            @Override
            public void call(String result) {
                if (isSuccess(result)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, gameCode + " logmonitor 上报成功");
                } else if (retry > 0) {
                    report(url, params, gameCode, retry - 1);
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, gameCode + " logmonitor 上报失败：" + result);
                }
            }
        });
    }

    private static boolean isSuccess(String result) {
        // A result containing NET_ERROR_MSG means a network or HTTP failure from HttpUtils. Any
        // other text must parse as a JSON object whose status is exactly "success", so a non-JSON
        // reply also triggers a retry.
        if (TextUtils.isEmpty(result) || result.contains(HttpUtils.NET_ERROR_MSG)) {
            return false;
        }
        try {
            return "success".equals(new JSONObject(result).optString("status"));
        } catch (Exception e) {
            return false;
        }
    }
}
