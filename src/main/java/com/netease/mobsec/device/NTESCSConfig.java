/*
 * Holds the settings that NTESCSDevice.init reads: a server URL that must pass an HTTP check, a
 * timeout handed to RequestClient, and a token cache time that init clamps to 0–59 minutes;
 * decodeString rebuilds constant strings from char arrays.
 */
package com.netease.mobsec.device;

public class NTESCSConfig {

    public String url = decodeString(new char[]{}, "");


    public int timeout = 5000;
    /**
     * Zero or less turns token caching off, because init then stores cacheMinutes as 0 and
     * isTokenValid rejects every token.
     */
    public int cacheTime = 0;

    /**
     * Rewrites the given array in place and returns a String over it; entries above 0xff are XORed
     * with the low byte of the key char at i modulo key length, the rest go through byte-wide
     * rotate, add and XOR steps mixed with the index.
     */
    public static String decodeString(char[] chars, String key) {
        int keyLength = key.length();

        for (int i = 0; i < chars.length; ++i) {
            char value = chars[i];

            if (value > 0xff) {
                // decrypt by xor
                chars[i] = (char) ((value ^ key.charAt(i % keyLength) & 0xFF) & 0xFFFF);
            } else {
                int step = ((((value << 7 | value >> 1) & 0xFF) + i & 0xFF ^ i) & 0xFF) + 110 & 0xFF;
                step = ((step << 7 & 0xFF ^ step >> 1 & 0xFF) & 0xFF) - 146 & 0xFF;
                chars[i] = (char) (((step << 5 & 0xFF | step >> 3 & 0xFF) & 0xFF ^ key.charAt(i % keyLength)) & 0xFF);
            }
        }

        return new String(chars);
    }

    public NTESCSConfig() {
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int value) {
        this.timeout = value;
    }

    public int getCacheTime() {
        return this.cacheTime;
    }

    public void setCacheTime(int value) {
        this.cacheTime = value;
    }
}
