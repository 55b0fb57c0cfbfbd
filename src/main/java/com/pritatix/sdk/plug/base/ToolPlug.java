package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * 工具类插件的基类：游戏通过 start(plugName, ...) 调用，结果经回调返回。
 * <p>
 * 未实现的功能按游戏接口约定返回 "10"（不支持）。
 */
public abstract class ToolPlug extends PlugBase {

    /**
     * 不支持该功能时回调/返回的值
     */
    public static final String NOT_SUPPORT = "10";

    /**
     * 启动插件功能
     *
     * @param context  调用方上下文（通常是游戏 Activity）
     * @param callable 结果回调，可能为 null
     * @param data     参数，可能为 null
     */
    public abstract void start(Context context, Callable<Object> callable, String data);

    /**
     * 同步调用插件功能，默认不支持
     *
     * @return 结果；默认 "10"
     */
    public Object start(Context context, String data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持同步start");
        return NOT_SUPPORT;
    }

    /**
     * 事件上报，默认不支持并回调 "10"
     */
    public void eventReport(Context context, String key, String data, Callable<Object> callable) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持事件上报：" + key);
        if (callable != null) {
            callable.call(NOT_SUPPORT);
        }
    }

    /**
     * 关闭插件打开的界面或释放资源，默认无操作
     */
    public void close() {
    }
}
