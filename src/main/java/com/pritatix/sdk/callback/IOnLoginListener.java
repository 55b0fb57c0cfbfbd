package com.pritatix.sdk.callback;

/**
 * 登录状态监听：插件和登录流程通过它得知登录、注销。
 */
public interface IOnLoginListener {

    /**
     * 登录完成
     *
     * @param value 登录数据（可能为 null）
     */
    void onLogin(String value);

    /**
     * 注销完成
     *
     * @param value 注销数据
     */
    void onLogout(String value);
}
