/*
 * Wraps the JiyanSdk tool plugin in two calls: initialization, which sets the shared supportJiyan
 * flag, and login, which relays the plugin's result. Initialization races three outcomes: the
 * plugin's answer, a 5-second main-thread timeout and a thrown error. An AtomicBoolean lets only
 * the first of them set the flag, cancel the timer and notify the caller. Login does no waiting of
 * its own, and a missing plugin or a thrown error becomes a type "-3" map. Both calls look the
 * plugin up again through getPlug each time.
 */
package com.pritatix.sdk.business.jiyan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 极验一键登录的入口：通过 JiyanSdk 插件初始化并拉起一键登录页。
 * <p>
 * 初始化成功后 supportJiyan 为 true，登录首页据此决定是否先打开一键登录。
 */
public class JiyanSdkHelper {

    private static final String PLUG_NAME = "JiyanSdk";
    private static final String CMD_INIT = "jiyan_init";
    private static final String CMD_LOGIN = "jiyan_login";

    /**
     * 初始化等待上限，超时按不支持处理，避免 SDK 初始化被卡住
     */
    private static final long INIT_TIMEOUT_MS = 5000L;

    /**
     * 是否支持一键登录（插件存在且初始化成功）
     */
    public static volatile boolean supportJiyan = false;

    private JiyanSdkHelper() {
    }

    /**
     * 初始化一键登录。无论成功与否，callable 都会在主线程被调用且只调用一次，
     * 参数为 "success" 或 "fail"。
     */
    public static void initJiyan(final Activity activity, final Callable<Object> callable) {
        // The flag is cleared first so that a re-init which fails or times out cannot leave an
        // earlier true in place.
        supportJiyan = false;
        final AtomicBoolean done = new AtomicBoolean(false);
        // Each call gets its own handler, so clearing its messages later removes only this call's
        // timeout.
        final Handler handler = new Handler(Looper.getMainLooper());
        ToolPlug plug = getPlug(activity);
        if (plug == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未集成一键登录插件");
            finishInit(handler, done, false, callable);
            return;
        }
        // If the plugin has already answered, done is set and finishInit returns at once, so the
        // late timer has no effect.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!done.get()) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "一键登录初始化超时");
                }
                finishInit(handler, done, false, callable);
            }
        }, INIT_TIMEOUT_MS);
        try {
            plug.start(activity, new Callable<Object>() {
                @Override
                public void call(Object result) {
                    // Anything other than exactly "success" counts as failure, including null,
                    // which String.valueOf turns into "null".
                    boolean success = "success".equals(String.valueOf(result));
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "一键登录初始化结果：" + result);
                    finishInit(handler, done, success, callable);
                }
            }, CMD_INIT);
        } catch (Throwable e) {
            // 插件依赖的三方库缺失等
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "一键登录初始化异常：" + e);
            finishInit(handler, done, false, callable);
        }
    }

    /**
     * 拉起一键登录页，结果为 JiyanSdk 插件回调的 Map（type、token、carrier、authCode...）。
     * 插件不可用时回调 type "-3"（由调用方切换为其他登录方式）。
     */
    public static void jiyanLogin(Activity activity, final Callable callable) {
        ToolPlug plug = getPlug(activity);
        if (plug == null) {
            // Also clears the flag so that later screens stop offering one-click login.
            supportJiyan = false;
            callLoginFail(callable, "未集成一键登录插件");
            return;
        }
        try {
            plug.start(activity, new Callable<Object>() {
                @Override
                public void call(Object result) {
                    if (callable != null) {
                        callable.call(result);
                    }
                }
            }, CMD_LOGIN);
        } catch (Throwable e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "拉起一键登录异常：" + e);
            callLoginFail(callable, "一键登录异常");
        }
    }

    /**
     * Returns null when the plugin is not registered or when looking it up throws, for example
     * because a class it needs is absent.
     */
    private static ToolPlug getPlug(Activity activity) {
        try {
            PlugManager plugManager = PlugManager.getInstance();
            if (!plugManager.isPlugSupport(PLUG_NAME)) {
                return null;
            }
            return plugManager.getToolPlug(PLUG_NAME, activity);
        } catch (Throwable e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取一键登录插件失败：" + e);
            return null;
        }
    }

    private static void finishInit(Handler handler, AtomicBoolean done, final boolean success, final Callable<Object> callable) {
        // Only the first of the plugin callback, the timeout and the exception path gets past this
        // check; later ones return silently.
        if (!done.compareAndSet(false, true)) {
            return;
        }
        supportJiyan = success;
        // Removes the pending timeout runnable once the outcome is known.
        handler.removeCallbacksAndMessages(null);
        if (callable == null) {
            return;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                callable.call(success ? "success" : "fail");
            }
        };
        // On the main thread the caller is notified synchronously, so with no plugin the callback
        // runs before initJiyan returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            handler.post(notify);
        }
    }

    /**
     * Builds a map with type "-3" and msg, the same shape a plugin result takes, so the caller can
     * switch to another login method.
     */
    @SuppressWarnings("unchecked")
    private static void callLoginFail(Callable callable, String msg) {
        if (callable == null) {
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("type", "-3");
        result.put("msg", msg);
        callable.call(result);
    }
}
