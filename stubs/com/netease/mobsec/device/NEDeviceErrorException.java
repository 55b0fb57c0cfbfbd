/*
 * Stand-in for NetEase's device SDK class NEDeviceErrorException (com.netease.mobsec.device),
 * which the first commit lacks: thrown when the SDK is called wrongly (e.g. without a callback).
 */
package com.netease.mobsec.device;

public class NEDeviceErrorException extends RuntimeException {

    public NEDeviceErrorException(String message) {
        super(message);
    }
}
