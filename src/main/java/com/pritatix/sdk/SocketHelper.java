package com.pritatix.sdk;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.lang.reflect.Method;

/**
 * 签名盐值的持有者，并负责启动境外 IP 检测。
 * <p>
 * IP 检测由 com.pritatix.lthook.SocketHooker 完成（依赖本地库 SocketHooker）。
 * 这里通过反射转交给它：本地库缺失时（UnsatisfiedLinkError 等）只记录日志，不影响 SDK 初始化。
 */
public class SocketHelper {

    private static final String HOOKER_CLASS = "com.pritatix.lthook.SocketHooker";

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

    /**
     * SocketHooker 单例；加载失败时为 null
     */
    private Object mHooker;

    private SocketHelper() {
        mHooker = loadHooker();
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
     * 取得单例；首次调用时加载 SocketHooker（同时加载其本地库）。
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
     * 是否已成功加载 IP 检测模块
     */
    public boolean isAvailable() {
        return mHooker != null;
    }

    /**
     * 启动 IP 检测：调用 SocketHooker.Run()。模块不可用时只记录日志。
     */
    public static void Run() {
        SocketHelper helper = getInstance();
        if (!helper.isAvailable()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "ip检测模块不可用，跳过ip检测");
            return;
        }
        try {
            Method run = helper.mHooker.getClass().getMethod("Run");
            run.invoke(null);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "ip检测已启动");
        } catch (Throwable e) {
            // 本地方法未注册时抛出 UnsatisfiedLinkError（包在 InvocationTargetException 中）
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "ip检测启动失败：" + e);
        }
    }

    private static Object loadHooker() {
        try {
            Class<?> clazz = Class.forName(HOOKER_CLASS);
            Method getInstance = clazz.getMethod("getInstance");
            return getInstance.invoke(null);
        } catch (Throwable e) {
            // 类不存在，或静态块中 System.loadLibrary 失败（ExceptionInInitializerError / UnsatisfiedLinkError）
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "加载ip检测模块失败：" + e);
            return null;
        }
    }
}
