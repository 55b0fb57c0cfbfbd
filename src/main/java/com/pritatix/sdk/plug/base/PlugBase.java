package com.pritatix.sdk.plug.base;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * 所有插件的基类。
 * <p>
 * PlugManager 通过反射（public 无参构造）创建插件，先在 Application 阶段调用 initOnApplication，
 * 再在游戏 Activity 创建后调用 init。
 */
public abstract class PlugBase {

    /**
     * init 传入的上下文（通常是游戏 Activity）
     */
    protected Context mContext;

    /**
     * 游戏注册的全局通知监听
     */
    protected Callable<Object> mGlobalNotificationListener;

    /**
     * Application 阶段的初始化，默认只记录应用上下文
     *
     * @param context 应用上下文
     */
    public void initOnApplication(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Activity 阶段的初始化；子类覆盖时应先调用 super.init
     *
     * @param context 游戏 Activity（ToolPlug/SocialPlug 按需创建时也可能是其他上下文）
     */
    public void init(Context context) {
        if (context != null) {
            mContext = context;
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 当前上下文是 Activity 时返回它，否则返回 null
     */
    protected Activity getActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    /**
     * 设置游戏的全局通知监听，null 被忽略
     */
    public void setGlobalNotificationListener(Callable<Object> listener) {
        if (listener != null) {
            mGlobalNotificationListener = listener;
        }
    }
}
