/*
 * Stand-in for NetEase's device SDK class IdPrefetchTask (com.netease.mobsec.device), which the
 * first commit lacks: looks up the device id off the main thread before the first token request
 * (the vendor OAID through DeviceIdHelper2, else the advertising id through DeviceIdHelper's
 * binding lookup) and then releases one count of NTESCSDevice.readyLatch.
 */
package com.netease.mobsec.device;

import android.content.Context;
import android.text.TextUtils;

public class IdPrefetchTask implements Runnable {

    /** How long the advertising-id lookup waits for its service, in ms */
    static final long BIND_TIMEOUT = 3000L;

    private final NTESCSDevice device;
    private final Context context;

    public IdPrefetchTask(NTESCSDevice device, Context context) {
        this.device = device;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String id = null;
            try {
                id = DeviceIdHelper2.getDeviceId(context);
            } catch (Throwable ignored) {
                // no vendor id service
            }
            if (TextUtils.isEmpty(id)) {
                try {
                    id = DeviceIdHelper.fetchBindingResult(context, BIND_TIMEOUT).id;
                } catch (Throwable ignored) {
                    // no advertising id service
                }
            }
            if (!TextUtils.isEmpty(id)) {
                NTESCSDevice.deviceId = id;
            }
        } finally {
            NTESCSDevice.readyLatch.countDown();
        }
    }
}
