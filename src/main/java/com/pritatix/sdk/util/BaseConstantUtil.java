package com.pritatix.sdk.util;

/**
 * 基础常量：回调状态码、服务器成功码、签名盐值等。
 * <p>
 * 回调给游戏的 status：1 成功，2 失败，3 用户取消，9 需要激活（与服务器登录状态 9 一致）。
 */
public class BaseConstantUtil {

    /** 签名、校验和本地加密共用的盐值 */
    public static final String G_1 = "pTx#G1$sdk@2026!salt";

    /** 服务器返回 status 表示成功 */
    public static final String HTTP_RESULT_SUC = "0";

    /** 回调状态：成功 */
    public static final String STATUS_SUCCESS = "1";
    /** 回调状态：失败 */
    public static final String STATUS_FAIL = "2";
    /** 需要激活；服务器登录返回同一状态码 */
    public static final String STATUS_NEED_ACTIVATE = "9";

    private BaseConstantUtil() {
    }
}
