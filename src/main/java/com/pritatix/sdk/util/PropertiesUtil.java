/*
 * Loads SDK settings from a UTF-8 properties file in the app assets and serves them by key.
 * defaultProperties must run before any lookup; until then every getter returns "" or its default.
 * getPlugs merges two comma-separated keys into one ordered list of plugin names.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * SDK 参数，读自 assets/{@value #PROPERTIES_FILE}（UTF-8）。
 * 未加载或键不存在时 {@link #getPropertiesValue} 返回 ""。
 */
public class PropertiesUtil {

    /** assets 下的参数文件 */
    public static final String PROPERTIES_FILE = "sdk.properties";

    /** 游戏编号 */
    public static final String GAME = "game";
    /** 游戏名称 */
    public static final String GAME_NAME = "gameName";
    /** 渠道号 */
    public static final String CHANNEL_TYPE = "channelType";
    /** SDK 版本名 */
    public static final String SDK_VERSION_NAME = "sdkVersionName";

    /**
     * The whole set is replaced on each load and the field is read once per lookup, so a reader
     * sees either the old set or the new one, never a mix.
     */
    private static volatile Properties sProperties;

    private PropertiesUtil() {
    }

    /**
     * 从 assets 加载参数文件（重复调用会重新加载）
     */
    public static synchronized void defaultProperties(Context context) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(PROPERTIES_FILE);
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            properties.load(reader);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取 " + PROPERTIES_FILE + " 失败", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Assigned even when loading failed, so a failed reload leaves an empty or partly filled
        // set instead of keeping the earlier values.
        sProperties = properties;
    }

    /**
     * @return 参数值；未加载或不存在时返回 ""
     */
    public static String getPropertiesValue(String key) {
        Properties properties = sProperties;
        if (properties == null || key == null) {
            return "";
        }
        return properties.getProperty(key, "");
    }

    /**
     * @return 参数值；未加载、不存在或为空白时返回 defaultValue
     */
    public static String getPropertiesValue(String key, String defaultValue) {
        // Blank values count as missing, and a found value is returned trimmed, e.g. "  abc "
        // gives "abc".
        String value = getPropertiesValue(key).trim();
        return value.isEmpty() ? defaultValue : value;
    }

    /**
     * @return plugs 与 commonPlugs 中以逗号分隔的插件名（去空白、去重，保持顺序）
     */
    public static String[] getPlugs() {
        List<String> plugs = new ArrayList<>();
        // Names from plugs are added first, so their order wins. With plugs "a, b,,a" and
        // commonPlugs "b,c" the result is [a, b, c].
        addNames(plugs, getPropertiesValue("plugs"));
        addNames(plugs, getPropertiesValue("commonPlugs"));
        return plugs.toArray(new String[0]);
    }

    private static void addNames(List<String> out, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        for (String name : value.split(",")) {
            String plug = name.trim();
            if (!plug.isEmpty() && !out.contains(plug)) {
                out.add(plug);
            }
        }
    }
}
