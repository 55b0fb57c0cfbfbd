/*
 * Stand-in for NetEase's device SDK class NetLogger (com.netease.mobsec.device), which the first
 * commit lacks: the security module's log sink, written to the Android log.
 */
package com.netease.mobsec.device;

import android.util.Log;

public class NetLogger {

    private static final String TAG = "mobsec";

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
