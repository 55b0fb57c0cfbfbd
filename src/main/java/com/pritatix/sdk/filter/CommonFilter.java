/*
 * Drops empty fields from a login result JSON before it goes back to the game, using a lazily
 * created singleton. A first pass collects keys whose value is JSON null, an empty string or the
 * text null, and a second pass removes them. Empty input and input that does not parse are
 * returned unchanged.
 */
package com.pritatix.sdk.filter;

import android.text.TextUtils;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 回调游戏前的数据过滤。
 * <p>
 * 登录结果去掉值为 null、空串或 "null" 的字段，游戏只收到有值的字段；不是 JSON 时原样返回。
 */
public class CommonFilter {

    private static class Holder {
        private static final CommonFilter INSTANCE = new CommonFilter();
    }

    /**
     * Holder is loaded only on the first call, so class initialisation creates the instance lazily
     * and only once.
     */
    public static CommonFilter getInstanse() {
        return Holder.INSTANCE;
    }

    private CommonFilter() {
    }

    /**
     * 过滤登录回调数据
     *
     * @param data 登录结果 JSON
     * @return 过滤后的 JSON；无法解析时返回原数据
     */
    public String loginCallBackFilter(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        try {
            JSONObject json = new JSONObject(data);
            List<String> emptyKeys = new ArrayList<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                if (value == null || value == JSONObject.NULL) {
                    emptyKeys.add(key);
                } else if (value instanceof String) {
                    String text = (String) value;
                    // Only these cases are dropped; "NULL", " ", 0, false and nested objects are
                    // kept, so {"a":"","b":"null","c":0} becomes {"c":0}.
                    if (text.isEmpty() || "null".equals(text)) {
                        emptyKeys.add(key);
                    }
                }
            }
            // Removal waits until the loop ends, so the key set behind keys() is not changed while
            // it is being iterated.
            for (String key : emptyKeys) {
                json.remove(key);
            }
            return json.toString();
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "登录回调数据不是JSON，未过滤");
            return data;
        }
    }
}
