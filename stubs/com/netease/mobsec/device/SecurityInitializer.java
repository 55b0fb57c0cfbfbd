/*
 * Stand-in for NetEase's device SDK class SecurityInitializer (com.netease.mobsec.device), which the
 * first commit lacks: starts the security module with its transport and logger. The module's
 * native part is absent; start logs that it started.
 */
package com.netease.mobsec.device;

import android.content.Context;

import java.util.Map;

public class SecurityInitializer {

    private final NetLogger logger;

    public SecurityInitializer(HttpTransport transport, NetLogger logger) {
        this.logger = logger;
    }

    /**
     * @param channel optional channel name
     * @param options optional start options
     */
    public void start(Context context, String startKey, String channel, Map<String, String> options) {
        logger.log("security module started" + (channel == null ? "" : " for " + channel));
    }
}
