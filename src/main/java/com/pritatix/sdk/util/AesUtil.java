/*
 * Converts text to Base64 AES ciphertext and back, with three fixed setups chosen by the public
 * entry points. Interface data uses ECB with DATA_KEY. Old device fields use ECB with DEVICE_KEY.
 * New device fields use CBC with DEVICE_KEY_V2 and a fixed IV. Every public method goes through
 * doEncrypt or doDecrypt, which build a fresh Cipher on each call, so the class keeps no mutable
 * state between calls. Failures never leave the class: they become "", so a caller cannot tell
 * empty input from a wrong key or corrupt text.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密，结果为 Base64 文本（不换行）。全部为静态、确定性方法，服务端替身也用本类加密应答。
 * <ul>
 * <li>{@link #encrypt}/{@link #decrypt}：接口 data、本地账号缓存等，AES/ECB/PKCS5Padding。</li>
 * <li>{@link #aesEncrypt(String, boolean)}：设备信息字段。旧方式（encode=1）为 AES/ECB，
 * 新方式（encode=2）为 AES/CBC，两者密钥不同。</li>
 * </ul>
 * 空串或 null 加解密都得到 ""；无法解密（密钥不符、格式不对）时也返回 ""。
 */
public class AesUtil {

    private static final String ECB = "AES/ECB/PKCS5Padding";
    private static final String CBC = "AES/CBC/PKCS5Padding";

    /** 接口数据密钥（16 字节） */
    private static final String DATA_KEY = "Ptx7sDk2DataK3y!";
    /** 设备字段旧方式密钥 */
    private static final String DEVICE_KEY = "Ptx7sDk2DevKey01";
    /** 设备字段新方式密钥与向量 */
    private static final String DEVICE_KEY_V2 = "Ptx7sDk2DevKey02";
    /**
     * createCipher turns the IV into UTF-8 bytes, and CBC needs exactly one 16-byte block there;
     * any other length makes init throw, and the encrypt call then returns "".
     */
    private static final String DEVICE_IV_V2 = "0102030405060708";

    private AesUtil() {
    }

    /**
     * 加密接口数据
     */
    public static String encrypt(String text) {
        return doEncrypt(text, ECB, DATA_KEY, null);
    }

    /**
     * 解密接口数据；传入 "" 得到 ""
     */
    public static String decrypt(String text) {
        return doDecrypt(text, ECB, DATA_KEY, null);
    }

    /**
     * 加密设备字段（旧方式，等同 aesEncrypt(text, true)）
     */
    public static String aesEncrypt(String text) {
        return aesEncrypt(text, true);
    }

    /**
     * 加密设备字段
     *
     * @param isOldEncrypt true 旧方式（encode=1），false 新方式（encode=2）
     */
    public static String aesEncrypt(String text, boolean isOldEncrypt) {
        // Device fields can only be read back through aesDecrypt, which uses the old ECB key, so
        // text produced with isOldEncrypt=false is not readable through this class.
        if (isOldEncrypt) {
            return doEncrypt(text, ECB, DEVICE_KEY, null);
        }
        return doEncrypt(text, CBC, DEVICE_KEY_V2, DEVICE_IV_V2);
    }

    /**
     * 解密旧方式加密的设备字段；文本可以是 URL 编码过的 Base64
     */
    public static String aesDecrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String value = text;
        // URL decoding runs only when a '%' is present, because plain Base64 can contain '+',
        // which URLDecoder would turn into a space; a malformed escape returns "".
        if (value.indexOf('%') >= 0) {
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
        return doDecrypt(value, ECB, DEVICE_KEY, null);
    }

    private static String doEncrypt(String text, String transformation, String key, String iv) {
        // Empty input returns before any cipher work, so encrypt("") gives "" rather than the
        // Base64 of a lone padding block.
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, transformation, key, iv);
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String doDecrypt(String text, String transformation, String key, String iv) {
        // Whitespace-only text counts as empty, and the text is trimmed before Base64 decoding, so
        // spaces or newlines around stored ciphertext are ignored.
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.decode(text.trim(), Base64.DEFAULT);
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE, transformation, key, iv);
            // A wrong key usually fails the padding check in doFinal; if the padding happens to
            // pass, strictUtf8 rejects the resulting bytes, so both cases end in the catch and
            // return "".
            return strictUtf8(cipher.doFinal(data));
        } catch (Exception e) {
            // 密钥不符或不是本类加密的文本
            return "";
        }
    }

    private static Cipher createCipher(int mode, String transformation, String key, String iv) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance(transformation);
        // A null iv means ECB, which takes no parameter spec; CBC callers must pass one.
        if (iv == null) {
            cipher.init(mode, keySpec);
        } else {
            cipher.init(mode, keySpec, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        }
        return cipher;
    }

    /**
     * 按 UTF-8 严格解码，不是合法 UTF-8 时抛出异常（视为解密失败）
     */
    private static String strictUtf8(byte[] bytes) throws CharacterCodingException {
        return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString();
    }
}
