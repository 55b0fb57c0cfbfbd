/*
 * Stand-in for NetEase's device SDK class SettingsOaidHelper (com.netease.mobsec.device), which the
 * first commit lacks: reads an OAID that the system keeps in its settings, with its enabled flag.
 * The keys here are this stand-in's own. The last value read is cached; SettingsRefreshTask reads
 * it again in the background.
 */
package com.netease.mobsec.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsOaidHelper {

    public static final String KEY_OAID = "mobsec_device_oaid";
    public static final String KEY_FLAG = "mobsec_device_oaid_enabled";

    /** Runs the background refreshes, one at a time */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static volatile Result sCached;

    /** An OAID with its enabled flag */
    public static class Result {
        public final String id;
        public final boolean enabled;

        public Result(String id, boolean enabled) {
            this.id = id;
            this.enabled = enabled;
        }
    }

    /**
     * The OAID from the system settings (global, then system table), or the cached one; null when
     * neither holds a value.
     */
    public static Result query(Context context) {
        Result result = read(context);
        if (result != null) {
            sCached = result;
            return result;
        }
        return sCached;
    }

    static Result read(Context context) {
        try {
            String oaid = Settings.Global.getString(context.getContentResolver(), KEY_OAID);
            String flag = Settings.Global.getString(context.getContentResolver(), KEY_FLAG);
            if (TextUtils.isEmpty(oaid)) {
                oaid = Settings.System.getString(context.getContentResolver(), KEY_OAID);
                flag = Settings.System.getString(context.getContentResolver(), KEY_FLAG);
            }
            if (!TextUtils.isEmpty(oaid)) {
                return new Result(oaid, Boolean.parseBoolean(flag));
            }
        } catch (Exception ignored) {
            // settings not readable
        }
        return null;
    }

    static void cache(Result result) {
        if (result != null) {
            sCached = result;
        }
    }
}
