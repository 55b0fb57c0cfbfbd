/*
 * Throttles clicks for one wrapped listener: a click reaches it only if at least a second has
 * passed since the last click that did, timed with SystemClock.elapsedRealtime, which wall-clock
 * changes do not move.
 */
package com.pritatix.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：包装一个 OnClickListener，距上次被接受的点击不足 {@link #MIN_CLICK_INTERVAL} 毫秒的点击直接丢弃。
 * 每个实例单独计时，所以一个按钮一个 ClickProxy。
 */
public class ClickProxy implements View.OnClickListener {

    /**
     * 两次有效点击的最短间隔（毫秒）
     */
    public static final long MIN_CLICK_INTERVAL = 1000L;

    private final View.OnClickListener mOrigin;
    /**
     * 上次被接受的点击时间（开机以来的毫秒数），-1 表示还没有点击过
     */
    private long mLastClickTime = -1L;

    public ClickProxy(View.OnClickListener origin) {
        this.mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A dropped click leaves the timestamp alone. For example, after a click accepted at 5000
        // ms, a click at 5900 is dropped (900 < 1000) and a click at 6000 passes.
        if (mLastClickTime >= 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        if (mOrigin != null) {
            mOrigin.onClick(v);
        }
    }
}
