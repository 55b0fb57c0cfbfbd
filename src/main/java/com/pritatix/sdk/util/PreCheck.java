/*
 * Validates input strings: blank checks over varargs, and format checks for digits, mobile numbers
 * and ID card numbers. The blank checks share isBlank, and isBlankOrNull also treats the text
 * "null", in any letter case, as blank. The phone and ID checks trim their input first, but isNum
 * does not, so " 123" fails isNum.
 */
package com.pritatix.sdk.util;

import java.util.regex.Pattern;

/**
 * 参数校验。
 */
public class PreCheck {

    private static final Pattern NUM = Pattern.compile("\\d+");
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern ID_CARD_15 = Pattern.compile("\\d{15}");
    /**
     * Only the last of the 18 characters may be X or x. The first 17 must be digits, which the
     * checksum loop relies on.
     */
    private static final Pattern ID_CARD_18 = Pattern.compile("\\d{17}[\\dXx]");
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /**
     * @return 任一参数为 null 或只含空白时为 true
     */
    public static boolean isAnyBlank(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (isBlank(value)) {
                return true;
            }
        }
        // Reached when no value is blank, including a call with no arguments. Only a null array
        // itself counts as blank.
        return false;
    }

    /**
     * 与 {@link #isAnyBlank} 相同，另把文本 "null"（如 String.valueOf(null)）当作空。
     */
    public static boolean isAnyBlankOrNull(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (isBlankOrNull(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 所有参数都为空或 "null" 时为 true
     */
    public static boolean isAllBlankOrNull(String... values) {
        if (values == null) {
            return true;
        }
        // With no arguments the loop never runs and the result is true, the opposite of
        // isAnyBlankOrNull.
        for (String value : values) {
            if (!isBlankOrNull(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return 非空且只含数字
     */
    public static boolean isNum(String value) {
        return value != null && NUM.matcher(value).matches();
    }

    /**
     * @return 是否为 11 位大陆手机号
     */
    public static boolean isPhoneNum(String value) {
        return value != null && PHONE.matcher(value.trim()).matches();
    }

    /**
     * 15 位旧身份证号，或校验位正确的 18 位身份证号。
     */
    public static boolean isIdCard(String value) {
        if (value == null) {
            return false;
        }
        String id = value.trim();
        // A 15-digit number is accepted on its format alone, since it has no check character.
        if (ID_CARD_15.matcher(id).matches()) {
            return true;
        }
        if (!ID_CARD_18.matcher(id).matches()) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight and summed. The sum mod 11
        // indexes ID_CARD_CHECK_CODES, so a remainder of 2 requires a final X. The last character
        // is upper-cased before the comparison, so x also passes.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return ID_CARD_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean isBlankOrNull(String value) {
        // isBlank runs first, so trim is never called on null. " NULL " also counts as blank.
        return isBlank(value) || "null".equalsIgnoreCase(value.trim());
    }
}
