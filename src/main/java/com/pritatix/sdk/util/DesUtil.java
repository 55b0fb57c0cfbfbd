/*
 * Encrypts and decrypts text with DES and Base64 under two fixed keys: the default key for
 * passwords, ids and local records, and the config key for SdkConfig. All public entry points go
 * through the private encrypt(text, key) and doDecrypt(text, key), which build a new Cipher on
 * each call. Failure is reported differently by entry point: decrypt returns "" while
 * decryptConfig returns null, so config readers can tell a failed decode apart.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding 加解密，结果为 Base64 文本（不换行）。
 * <p>
 * 静态方法使用默认密钥（密码、mmid、本地记录文件）；{@link #decryptConfig}/{@link #encryptConfig}
 * 使用配置密钥（properties 中的 SdkConfig 与远程配置的 SdkConfig 字段）。
 * 密钥取 UTF-8 字节的前 8 字节，不足 8 字节时补 0。
 * <p>
 * 注意：Java 中同一签名不能同时有静态与实例方法，所以 {@code new DesUtil(key).encrypt(x)} 这类写法
 * 调用的仍是静态的 {@link #encrypt(String)}（默认密钥）；构造时传入的密钥只记录在对象上。
 */
public class DesUtil {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /** 默认密钥 */
    private static final String DEFAULT_KEY = "pTxD3s#1";
    /** SdkConfig 密钥 */
    private static final String CONFIG_KEY = "pTxC0nf!";

    /** 构造时传入的密钥（见类说明） */
    private final String mKey;

    /**
     * @param key 密钥（见类说明）
     */
    public DesUtil(String key) {
        this.mKey = key;
    }

    /**
     * 用默认密钥加密；null 或空串得到 ""
     */
    public static String encrypt(String text) {
        return encrypt(text, DEFAULT_KEY);
    }

    /**
     * 用默认密钥解密；失败得到 ""
     */
    public static String decrypt(String text) {
        return decrypt(text, DEFAULT_KEY);
    }

    /**
     * 用指定密钥解密；失败得到 ""
     */
    public static String decrypt(String text, String key) {
        String result = doDecrypt(text, key);
        // Maps doDecrypt's null, which covers empty input and every failure, to ""; decryptConfig
        // skips this step, so its callers see the null.
        return result == null ? "" : result;
    }

    /**
     * 解密 SdkConfig；失败得到 null
     */
    public static String decryptConfig(String text) {
        return doDecrypt(text, CONFIG_KEY);
    }

    /**
     * 加密 SdkConfig（{@link #decryptConfig} 的逆运算，用于生成本地与远程配置）
     */
    public static String encryptConfig(String text) {
        return encrypt(text, CONFIG_KEY);
    }

    private static String encrypt(String text, String key) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Empty or whitespace-only text returns null before any decoding, and the text is trimmed so
     * surrounding whitespace is ignored.
     */
    private static String doDecrypt(String text, String key) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.decode(text.trim(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
            // The plaintext is decoded without a strict UTF-8 check, so invalid byte sequences
            // become replacement characters rather than an error.
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKey secretKey(String key) throws Exception {
        byte[] raw = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        // copyOf pads or cuts the key to the 8 bytes DESKeySpec reads: a 5-byte key gets 3 zero
        // bytes, and a 10-byte key loses its last 2.
        byte[] keyBytes = Arrays.copyOf(raw, 8);
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
    }
}
