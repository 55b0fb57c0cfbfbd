/*
 * Stores and reads typed values in private SharedPreferences files. The editor or getter method is
 * picked from the runtime type of the value being written, or of the default being read. A null or
 * empty file name selects DEFAULT_FILE in every method through prefs. Reads never throw on a type
 * mismatch; they return the caller's default.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写。值的类型由传入的值（或默认值）决定：
 * String、Integer、Boolean、Long、Float，其它类型按 String.valueOf 保存为文本。
 * 不带文件名的方法使用默认文件 {@value #DEFAULT_FILE}。
 */
public class SharedPreferencesUtil {

    /** 默认文件名 */
    public static final String DEFAULT_FILE = "pritatix_sdk_share_data";

    private SharedPreferencesUtil() {
    }

    public static void put(Context context, String key, Object value) {
        put(context, DEFAULT_FILE, key, value);
    }

    public static void put(Context context, String fileName, String key, Object value) {
        if (context == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context, fileName).edit();
        // Writing null removes the key, so a later get returns the default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as text, e.g. a Double 1.5 is saved as "1.5". Reading it back
            // returns a String, because a Double default also reaches getString.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * @return 保存的值；不存在或类型不符时返回 defaultValue
     */
    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, DEFAULT_FILE, key, defaultValue);
    }

    /**
     * @return 保存的值；不存在或类型不符时返回 defaultValue
     */
    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        if (context == null || key == null) {
            return defaultValue;
        }
        SharedPreferences sp = prefs(context, fileName);
        // A missing key returns defaultValue unchanged, before any type-specific getter is called.
        if (!sp.contains(key)) {
            return defaultValue;
        }
        try {
            // A null default is treated as a String request, so it returns the stored string.
            if (defaultValue == null || defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            }
            return sp.getString(key, String.valueOf(defaultValue));
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static void remove(Context context, String fileName, String key) {
        if (context == null || key == null) {
            return;
        }
        prefs(context, fileName).edit().remove(key).apply();
    }

    /**
     * 清空整个文件
     */
    public static void clear(Context context, String fileName) {
        if (context == null) {
            return;
        }
        prefs(context, fileName).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        // Unlike PreferencesUtil, a missing or empty file name falls back to the default file
        // here.
        String name = (fileName == null || fileName.isEmpty()) ? DEFAULT_FILE : fileName;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
