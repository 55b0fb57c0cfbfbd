/*
 * Reads and writes string values in private SharedPreferences files addressed by name. Every
 * method ignores a null context or key, and reads fall back to "" instead of failing.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写字符串偏好（账号缓存、mmid、语言等）。
 */
public class PreferencesUtil {

    private PreferencesUtil() {
    }

    public static void savePreferences(Context context, String fileName, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        // apply updates the in-memory values at once and writes the file in the background.
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    /**
     * @return 保存的字符串；不存在时返回 ""
     */
    public static String getPreferences(Context context, String fileName, String key) {
        if (context == null || key == null) {
            return "";
        }
        try {
            return prefs(context, fileName).getString(key, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    public static void deletePreferences(Context context, String fileName, String key) {
        if (context == null || key == null) {
            return;
        }
        prefs(context, fileName).edit().remove(key).apply();
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
