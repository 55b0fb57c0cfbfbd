package com.pritatix.sdk.callback;

/**
 * 游戏实现的回调接口，SDK 把登录、注销、充值、退出的结果（JSON 字符串）通过它交给游戏。
 */
public interface IPritaTixCallback {

    /**
     * 登录结果
     */
    void loginCallBack(String result);

    /**
     * 注销结果
     */
    void loginOutCallBack(String result);

    /**
     * 充值结果
     */
    void payCallBack(String result);

    /**
     * 退出结果
     */
    void quitCallBack(String result);
}
