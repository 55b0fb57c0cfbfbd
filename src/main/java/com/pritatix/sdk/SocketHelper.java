/*
 * Holds three fixed signing salts behind static getters and starts the native IP check. The
 * singleton only passes the game Activity on to SocketHooker through setContext, which returns
 * itself so calls can be chained. Run is static and needs no instance. Run catches any Throwable
 * from SocketHooker.Run, so a native library that fails to load yields false instead of stopping
 * SDK start-up.
 */
package com.pritatix.sdk;

import android.app.Activity;

import com.pritatix.lthook.SocketHooker;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * 签名盐值的持有者，并负责启动境外 IP 检测。
 * <p>
 * IP 检测由 com.pritatix.lthook.SocketHooker 完成：本地库 SocketHooker 拦截连接并对每个地址回调
 * SocketHooker.onConnect。本地库缺失时 Run 抛出 UnsatisfiedLinkError，这里只记录日志，不影响 SDK 初始化。
 */
public class SocketHelper {

    /**
     * 心跳、激活上报等签名使用的盐值
     */
    private static final String SALT_2 = "pt-sdk-sign-g2";
    /**
     * 微信 H5 支付订单查询签名使用的盐值（可被渠道配置 payOrderKey 覆盖）
     */
    private static final String SALT_4 = "pt-sdk-pay-g4";
    /**
     * 数数上报账号摘要使用的盐值
     */
    private static final String SALT_5 = "pt-sdk-ss-g5";

    private static volatile SocketHelper sInstance;

    private SocketHelper() {
    }

    public static String G2() {
        return SALT_2;
    }

    public static String G4() {
        return SALT_4;
    }

    public static String G5() {
        return SALT_5;
    }

    /**
     * Uses double-checked locking. Because the field is volatile, an instance built under the
     * class lock is visible to every thread, so at most one instance is ever created.
     */
    public static SocketHelper getInstance() {
        if (sInstance == null) {
            synchronized (SocketHelper.class) {
                if (sInstance == null) {
                    sInstance = new SocketHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 把游戏 Activity 交给 SocketHooker：ip 的本地记录（数据库）需要它
     */
    public SocketHelper setContext(Activity activity) {
        SocketHooker.getInstance().setContext(activity);
        return this;
    }

    /**
     * 启动 IP 检测：调用 SocketHooker.Run()。本地库不可用时只记录日志。
     *
     * @return 是否已启动
     */
    public static boolean Run() {
        try {
            // Success is logged and reported only when this call returns without throwing.
            SocketHooker.Run();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "ip检测已启动");
            return true;
        } catch (Throwable e) {
            // 本地库未加载时本地方法未注册：UnsatisfiedLinkError
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "ip检测启动失败：" + e);
            return false;
        }
    }
}
