package com.pritatix.sdk.callback;

/**
 * SDK 初始化完成回调
 */
public interface IPritaTixInitCallback {

    /**
     * @param success 初始化是否成功
     */
    void initCommplete(boolean success);
}
