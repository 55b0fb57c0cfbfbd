/*
 * Carries a success flag, which is false until set, and a message from a payment channel back to
 * its caller.
 */
package com.pritatix.sdk.bean;

/**
 * 支付通道（支付宝、微信等）完成后交回充值中心的结果。
 */
public class ChannelPayResult {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
