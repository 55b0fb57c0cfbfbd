/*
 * Stand-in for NetEase's device SDK class TimedServiceConnection (com.netease.mobsec.device),
 * which the first commit lacks: an IdServiceConnection with the caller's wait limit.
 */
package com.netease.mobsec.device;

public class TimedServiceConnection extends IdServiceConnection {

    public TimedServiceConnection(long timeoutMs) {
        super(timeoutMs);
    }
}
