/*
 * Shared helpers: a process-wide tap debounce, a check for the official channel number, and logcat
 * output that splits long messages. isFastClick keeps its last time in static fields guarded by
 * the class lock, so all callers share one debounce window. Every logging method ends in log,
 * which fills in the default tag and prints in chunks.
 */
package com.pritatix.sdk.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * 日志、防重复点击和渠道判断。
 */
public class BaseUtil {

    /** 官方渠道号 */
    private static final String OFFICIAL_CHANNEL_NO = "110001";

    /** 两次操作之间的最短间隔（毫秒） */
    private static final long MIN_CLICK_INTERVAL = 500;

    /** logcat 单条日志的长度上限，超出时分段输出 */
    private static final int MAX_LOG_LENGTH = 3000;

    /**
     * Shared by every caller of isFastClick; sClicked stays false until the first call, so that
     * first call is never treated as fast.
     */
    private static long sLastClickTime;
    private static boolean sClicked;

    /**
     * @return true 表示距上一次调用不足 {@link #MIN_CLICK_INTERVAL}，本次操作应忽略
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes, and a rejected call does not move
        // sLastClickTime: taps at 0, 300 and 600 ms give false, true, false.
        if (sClicked && now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        sClicked = true;
        sLastClickTime = now;
        return false;
    }

    /**
     * @param channelNo 渠道号
     * @return 是否为官方渠道
     */
    public static boolean isOfficial(String channelNo) {
        return channelNo != null && OFFICIAL_CHANNEL_NO.equals(channelNo.trim());
    }

    public static void logDebugMsg(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void logErrorMsg(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void logErrorMsg(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    private static void log(int priority, String tag, String msg) {
        if (tag == null) {
            tag = ConstantUtil.TAG;
        }
        // A null msg is printed as the text "null" rather than throwing.
        String text = String.valueOf(msg);
        // The start == 0 condition makes an empty message still print one empty line; otherwise
        // the text goes out in 3000-character slices, e.g. 7000 characters print as 3000, 3000 and
        // 1000.
        for (int start = 0; start < text.length() || start == 0; start += MAX_LOG_LENGTH) {
            Log.println(priority, tag, text.substring(start, Math.min(text.length(), start + MAX_LOG_LENGTH)));
        }
    }
}
