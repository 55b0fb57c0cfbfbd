/*
 * String helpers for blank checks and for masking account names shown on screen.
 */
package com.pritatix.sdk.util;

/**
 * 字符串工具。
 */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * 显示用的账号名：长于 7 位时保留前 3 位和后 4 位（如 138****5678），
     * 较短时保留首尾各 1 位，中间用 * 代替。
     */
    public static String getAccountName(String name) {
        if (name == null) {
            return "";
        }
        int length = name.length();
        if (length <= 1) {
            return name;
        }
        if (length == 2) {
            return name.charAt(0) + "*";
        }
        // Names of 8 or more characters keep the first 3 and last 4 with four fixed stars between
        // them. For example, "abcdefgh" becomes "abc****efgh" although only one character is
        // hidden.
        if (length > 7) {
            return name.substring(0, 3) + "****" + name.substring(length - 4);
        }
        // Lengths 3 to 7 keep both end characters, e.g. "alice" becomes "a***e".
        StringBuilder sb = new StringBuilder().append(name.charAt(0));
        for (int i = 1; i < length - 1; i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(length - 1)).toString();
    }
}
