/*
 * Builds the login check string and the payment cookie as MD5 digests of '|'-joined fields, with
 * each null field treated as empty so it does not break the join.
 */
package com.pritatix.sdk.util;

/**
 * 登录校验串与支付 cookie。
 */
public class CookieUtil {

    private CookieUtil() {
    }

    /**
     * 登录校验串：MD5(username|sid|salt)。登录成功时保存在用户信息里，判断登录状态时重新计算比对。
     */
    public static String encryptLoginCookie(String username, String sid, String salt) {
        // The separator keeps the field boundaries, so ("ab","c") and ("a","bc") produce different
        // input texts and different digests.
        return MD5Util.getMD5(nonNull(username) + "|" + nonNull(sid) + "|" + nonNull(salt));
    }

    /**
     * 支付 cookie：MD5(userId|game|money|G_1)
     */
    public static String createPayCookie(String userId, String game, String money) {
        return MD5Util.getMD5(nonNull(userId) + "|" + nonNull(game) + "|" + nonNull(money) + "|" + BaseConstantUtil.G_1);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
