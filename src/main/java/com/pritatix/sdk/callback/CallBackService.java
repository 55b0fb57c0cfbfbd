package com.pritatix.sdk.callback;

/**
 * 渠道服务把结果交给公共层（插件上报等）的接口，由 PritatixCommon 实现。
 */
public interface CallBackService {

    /**
     * 注册结果
     */
    void registerCallBack(String data, IPritaTixCallback callBack);

    /**
     * 登录结果
     */
    void loginCallBack(String data, IPritaTixCallback callBack);

    /**
     * 充值结果
     */
    void payCallBack(String data, IPritaTixCallback callBack);

    /**
     * 注销结果
     */
    void logoutCallBack(String data, IPritaTixCallback callBack);

    /**
     * 退出 SDK 窗口
     */
    void quitCallBack(String data, IPritaTixCallback callBack);

    /**
     * 取消登录
     */
    void cancelCallBack(String data, IPritaTixCallback callBack);
}
