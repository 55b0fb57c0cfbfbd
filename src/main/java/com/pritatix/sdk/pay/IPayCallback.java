package com.pritatix.sdk.pay;

/**
 * 充值中心交给调用方的结果回调
 */
public interface IPayCallback {

    /**
     * 充值成功
     */
    void success();

    /**
     * 充值失败或取消
     *
     * @param msg 失败提示
     */
    void fail(String msg);
}
