/*
 * Stand-in for NetEase's device SDK class TokenRefreshTask (com.netease.mobsec.device), which the
 * first commit lacks: renews the session key that token requests carry (a random 32-hex key per
 * process start) and then releases one count of NTESCSDevice.readyLatch.
 */
package com.netease.mobsec.device;

import android.content.Context;

import java.security.SecureRandom;

public class TokenRefreshTask implements Runnable {

    private final NTESCSDevice device;
    private final Context context;

    public TokenRefreshTask(NTESCSDevice device, Context context) {
        this.device = device;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            StringBuilder sb = new StringBuilder();
            for (byte b : key) {
                sb.append(String.format("%02x", b & 0xff));
            }
            NTESCSDevice.sessionKey = sb.toString();
        } finally {
            NTESCSDevice.readyLatch.countDown();
        }
    }
}
