package com.pritatix.sdk.plug.base;

/**
 * 监控（数据上报）类插件的基类。
 * <p>
 * PlugManager 在注册、登录、支付、注销成功后把数据（JSON 字符串）分发给所有监控插件，
 * 游戏的 eventReport 也会转到这里。默认实现不做任何事，子类按需覆盖。
 */
public abstract class MonitorPlug extends PlugBase {

    /**
     * 注册成功
     */
    public void register(String data) {
    }

    /**
     * 登录成功
     */
    public void login(String data) {
    }

    /**
     * 支付成功
     */
    public void pay(String data) {
    }

    /**
     * 注销
     */
    public void logout(String data) {
    }

    /**
     * 自定义事件上报
     *
     * @param key  事件名
     * @param data 事件数据，可能为 null
     */
    public void eventReport(String key, String data) {
    }
}
