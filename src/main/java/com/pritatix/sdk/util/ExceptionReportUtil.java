/*
 * Sends two kinds of records, game events and ad events, to the logmonitor URL from
 * SdkConfigManager. Each method builds a parameter map, turns it into JSON with JsonUtil and
 * passes it to LogReportHttpUtils.doReport together with the game number. Both methods catch every
 * exception and only print it, so a failed report never reaches the caller.
 */
package com.pritatix.sdk.util;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏事件日志与广告事件日志，上报到 logmonitor（表单 params=JSON）。
 */
public class ExceptionReportUtil {

    private ExceptionReportUtil() {
    }

    /**
     * 事件日志：公共参数（见 {@link LogReportHttpUtils#getSDKParams}）加 type、data。
     *
     * @param encode      true 时 data 以 {@link AesUtil#aesEncrypt(String)} 加密，dataEncode=1
     * @param type        事件类型
     * @param data        事件内容（JSON 文本）
     * @param game        游戏编号
     * @param channelType 渠道号
     */
    public static void eventLog(Activity activity, boolean encode, String type, String data, String game, String channelType) {
        try {
            // The game number fills two arguments of getSDKParams; a null map means nothing is
            // sent.
            Map<String, Object> params = LogReportHttpUtils.getSDKParams(activity, game, game, channelType);
            if (params == null) {
                return;
            }
            params.put("type", type);
            // With encode, data goes through the old device-field AES way, where null or ""
            // becomes ""; without it, null data is also sent as "".
            params.put("data", encode ? AesUtil.aesEncrypt(data) : (data == null ? "" : data));
            params.put("dataEncode", encode ? "1" : "0");
            String json = JsonUtil.getInstance().toJson(params);
            LogReportHttpUtils.doReport(activity, SdkConfigManager.getInstanse().getLogmonitorUrl(), json, game);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告事件日志：游戏传入的参数加 type=ad、gameCode、channel
     */
    public static void doReportAdLog(Map<?, ?> adParams) {
        try {
            String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            Map<String, Object> params = new HashMap<>();
            if (adParams != null) {
                for (Map.Entry<?, ?> entry : adParams.entrySet()) {
                    // Keys are turned into strings so a map of any type can be passed in; type,
                    // gameCode, channel and createDate are written after this loop and override
                    // same-named entries from the game.
                    params.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            params.put("type", "ad");
            params.put("gameCode", game);
            params.put("channel", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
            params.put("createDate", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
            String json = JsonUtil.getInstance().toJson(params);
            // This method has no Activity, so null is passed for it.
            LogReportHttpUtils.doReport(null, SdkConfigManager.getInstanse().getLogmonitorUrl(), json, game);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
