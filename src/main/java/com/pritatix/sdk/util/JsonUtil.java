/*
 * Wraps one Gson instance behind a singleton and swallows parse errors. Every fromJson variant
 * returns null for null, empty or whitespace-only text and for malformed JSON, printing the stack
 * trace instead of throwing. toJson passes straight through to Gson.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Gson 封装。解析失败时返回 null，不抛出异常。
 */
public class JsonUtil {

    /**
     * Captured once through an anonymous TypeToken subclass, so the generic Map<String, Object>
     * type survives erasure for the static fromJson.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    private static final JsonUtil INSTANCE = new JsonUtil();

    private final Gson mGson = new Gson();

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 把 JSON 对象文本解析为 Map；空文本或格式错误时返回 null
     */
    public static Map<String, Object> fromJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return INSTANCE.mGson.fromJson(json, MAP_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJson(Object object) {
        // There is no null check: Gson writes a null object as the text "null".
        return mGson.toJson(object);
    }

    /**
     * @return 解析结果；空文本或格式错误时返回 null
     */
    public <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按泛型类型解析（调用方自行强转）；空文本或格式错误时返回 null
     */
    public Object fromJson(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
