package com.pritatix.sdk.business.web;

import android.text.TextUtils;

import com.pritatix.sdk.callback.Callable;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 网页类帮助方法：拼接地址参数、按游戏接口格式回调结果。
 */
public class WebCallback {

    private WebCallback() {
    }

    /**
     * 回调 {status, message}；callback 为 null 时忽略
     */
    @SuppressWarnings("unchecked")
    public static void fail(Callable callback, String status, String message) {
        if (callback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("message", message);
            callback.call(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把游戏的回调包装为 SdkActivity 的关闭回调；callback 为 null 时返回 null
     */
    public static Callable<String> onClose(final Callable callback) {
        if (callback == null) {
            return null;
        }
        return new Callable<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void call(String value) {
                callback.call(value);
            }
        };
    }

    /**
     * 在地址后追加参数（值为 null 或空时跳过），值按 UTF-8 编码
     */
    public static String appendQuery(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        boolean hasQuery = url.contains("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (TextUtils.isEmpty(value) || "null".equals(value)) {
                continue;
            }
            sb.append(hasQuery ? '&' : '?');
            hasQuery = true;
            sb.append(entry.getKey()).append('=').append(encode(value));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
