/*
 * Hands out numeric ids for callbacks and keeps them in a synchronized map, so a callback can be
 * fetched by its id later. putCallBack empties the map before storing, so the map holds at most
 * one callback, and ids from earlier calls stop resolving.
 */
package com.pritatix.sdk.util;

import android.annotation.SuppressLint;

import com.pritatix.sdk.callback.IPritaTixCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 回调map，回调数据暂存工具类
 */
@SuppressLint("UseSparseArrays")
public class CallBackMapUtil {

    /**
     * 设置一个原子类型，保证回调线程安全独一无二
     */
    private static AtomicLong id = new AtomicLong(0);

    /**
     * 存放回调数据的map
     */
    private static Map<Long, IPritaTixCallback> callBacks = Collections.synchronizedMap(new HashMap<Long, IPritaTixCallback>());

    /**
     * 判断是否存在这个回调
     * @param longValue 回调Id
     */
    public static boolean containsCallBack(final long longValue) {
        return callBacks.containsKey(longValue);
    }

    /**
     * 根据回调Id获取这个回调
     * @param longValue 回调Id
     */
    public static IPritaTixCallback getCallBack(final long longValue) {
        return callBacks.get(longValue);
    }

    /**
     * 存放这个回调
     * @param iPritaTixCallback
     */
    public static long putCallBack(final IPritaTixCallback iPritaTixCallback) {
        if (iPritaTixCallback == null) {
            // Null is not stored, and 0 can mark that case because incrementAndGet makes the first
            // id 1.
            return 0;
        }

        // Example: the first put returns 1; a second put clears it and returns 2, after which
        // containsCallBack(1) is false.
        callBacks.clear();
        // 获取全局独一无二的Id
        long currentId = id.incrementAndGet();

        // 添加进数据集合
        callBacks.put(currentId, iPritaTixCallback);

        return currentId;
    }
}
