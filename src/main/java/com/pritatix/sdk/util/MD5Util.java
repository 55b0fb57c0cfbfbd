/*
 * Computes MD5 digests of strings or file contents and formats them through toHex as 32-character
 * lowercase hex. The string form never returns null and gives an empty string if the digest fails.
 * The file form returns null when the file is missing or unreadable.
 */
package com.pritatix.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位小写十六进制。
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Util() {
    }

    /**
     * 字符串（UTF-8）的 MD5；null 按空串计算
     */
    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A fixed UTF-8 encoding keeps the digest independent of the platform charset, and
            // null is hashed the same as "".
            byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
            return toHex(digest.digest(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 同 {@link #getMD5(String)}
     */
    public static String getMd5(String text) {
        return getMD5(text);
    }

    /**
     * 文件内容的 MD5；文件不存在或读取失败时返回 null
     */
    public static String getMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reading in 8 KB chunks hashes large files without loading them into memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes sign extension. For the byte -85 (0xAB), the high nibble is (-85 >>
            // 4) & 0x0f = 10, giving 'a', and the low nibble 11 gives 'b'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
