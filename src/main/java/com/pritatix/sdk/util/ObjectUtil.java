package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * 对象转 JSON。
 */
public class ObjectUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * @return map 的 JSON 文本；map 为 null 时为 "{}"
     */
    public static String toJson(Map<?, ?> map) {
        return map == null ? "{}" : GSON.toJson(map);
    }
}
