/*
 * Stand-in for NetEase's security SDK class com.netease.mobsec.xs.poly.PolyCrypto, which the first
 * commit lacks; the real one is a native library. Its three calls are kept under their own names:
 * e6615a3e4d79 loads the app's key (true when there is one), aec4f0df9b91 builds the token
 * request (a JSON body, UTF-8; null before the key is loaded) and wwy66f7bc987 takes the token out
 * of the server's reply data (null when it holds none). Nothing is encrypted here.
 */
package com.netease.mobsec.xs.poly;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class PolyCrypto {

    private static volatile String sAppKey;
    private static volatile String sSalt;

    public static boolean e6615a3e4d79(Context context, AssetManager assets, String appKey, String salt) {
        if (context == null || TextUtils.isEmpty(appKey)) {
            return false;
        }
        sAppKey = appKey;
        sSalt = salt == null ? "" : salt;
        return true;
    }

    public static byte[] aec4f0df9b91(Context context, String deviceId, String sessionKey) {
        if (context == null || sAppKey == null) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("appKey", sAppKey);
            body.put("salt", sSalt);
            body.put("deviceId", deviceId == null ? "" : deviceId);
            body.put("sessionKey", sessionKey == null ? "" : sessionKey);
            body.put("package", context.getPackageName());
            body.put("model", Build.MODEL);
            body.put("sdkInt", Build.VERSION.SDK_INT);
            body.put("time", System.currentTimeMillis());
            return body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String wwy66f7bc987(Context context, String data) {
        try {
            String token = new JSONObject(data).optString("token");
            return TextUtils.isEmpty(token) ? null : token;
        } catch (Exception e) {
            return null;
        }
    }
}
