/*
 * Formats and parses dates with SimpleDateFormat under the China locale. A new formatter is built
 * on each call, so no formatter instance is shared between threads.
 */
package com.pritatix.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析。
 */
public class DateUtil {

    /**
     * @return 按 pattern 格式化的时间，如 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getTimeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * @return 紧凑日期，如 20260801
     */
    public static String getDateStrCompact(Date date) {
        return getTimeFormat(date, "yyyyMMdd");
    }

    /**
     * @return 解析出的日期；文本为空或格式不符时为 null
     */
    public static Date getDateFromString(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Strict parsing returns null for out-of-range fields, such as month 13 or day 32, instead
        // of rolling them into the next year or month. parse(String) only needs a match at the
        // start of the text, so characters after a valid date are ignored.
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
