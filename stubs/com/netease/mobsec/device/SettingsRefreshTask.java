/*
 * Stand-in for NetEase's device SDK class SettingsRefreshTask (com.netease.mobsec.device), which
 * the first commit lacks: reads the settings OAID again and keeps it in SettingsOaidHelper's cache.
 */
package com.netease.mobsec.device;

import android.content.Context;

public class SettingsRefreshTask implements Runnable {

    private final Context context;

    public SettingsRefreshTask(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void run() {
        SettingsOaidHelper.cache(SettingsOaidHelper.read(context));
    }
}
