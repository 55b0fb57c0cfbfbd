/*
 * Shared helpers for the web-page openers: they parse the game's JSON, fill and append query
 * parameters, and turn results into the game's JSON callback format. No state is kept; each method
 * works only on its arguments and the current login.
 */
package com.pritatix.sdk.business.web;

import android.text.TextUtils;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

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
        // A null callback means the caller wants no result, so nothing is sent.
        if (callback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("message", message);
            // A failure to build the JSON, or an exception from the callback, is only printed.
            callback.call(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把游戏的回调包装为 SdkActivity 的关闭回调；callback 为 null 时返回 null
     */
    public static Callable<String> onClose(final Callable callback) {
        // null is passed on, so SdkActivity gets no close callback at all.
        if (callback == null) {
            return null;
        }
        return new Callable<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void call(String value) {
                // The page's close value is forwarded unchanged.
                callback.call(value);
            }
        };
    }

    /**
     * 在地址后追加参数（值为 null 或空时跳过），值按 UTF-8 编码
     */
    public static String appendQuery(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // Decides whether the first added pair starts with '?' or '&'.
        boolean hasQuery = url.contains("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            // Skips "" and the literal "null" that String.valueOf can produce for missing values.
            // For example, "page?x=1" with sid "a b" and token "" becomes "page?x=1&sid=a+b".
            if (TextUtils.isEmpty(value) || "null".equals(value)) {
                continue;
            }
            sb.append(hasQuery ? '&' : '?');
            hasQuery = true;
            // Keys are appended as they are; only values are encoded.
            sb.append(entry.getKey()).append('=').append(encode(value));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // Falls back to the raw value if UTF-8 encoding throws.
            return value;
        }
    }

    /**
     * 游戏传入的参数；为空或不是 JSON 时为空对象
     */
    public static JSONObject parse(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return new JSONObject(data);
            } catch (Exception e) {
                // Bad JSON is logged and then handled like empty input.
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "网页参数不是JSON：" + data);
            }
        }
        return new JSONObject();
    }

    /**
     * 追加游戏、渠道、登录用户（sid, token）与角色参数；返回登录用户的 JSON（未登录为 ""）
     */
    public static String putUserQuery(Map<String, String> query, JSONObject param) {
        query.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        query.put("channelNo", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
        String userInfo = "";
        UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        // Login fields are added only when a user is logged in; otherwise sid and token are absent
        // and userInfo stays "".
        if (PritatixUserManager.getInstance().isUserLogin() && userBean != null) {
            query.put("sid", userBean.getSid());
            query.put("token", userBean.getToken());
            userInfo = userBean.objToStr();
        }
        // optString gives "" for missing role fields, which appendQuery then drops.
        query.put("roleId", param.optString("roleId"));
        query.put("roleName", param.optString("roleName"));
        query.put("zoneId", param.optString("zoneId"));
        query.put("zoneName", param.optString("zoneName"));
        return userInfo;
    }
}
