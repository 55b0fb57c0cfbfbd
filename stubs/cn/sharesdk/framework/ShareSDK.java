/*
 * Stand-in for ShareSDK's entry (cn.sharesdk.framework.ShareSDK), which no public Maven repository
 * serves: a registry of the platforms this build carries and their developer info.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Map<String, HashMap<String, Object>> DEV_INFO = new LinkedHashMap<>();

    /** Sets a platform's developer info (app id, keys, options) for its later actions */
    public static void setPlatformDevInfo(String platformName, HashMap<String, Object> devInfo) {
        synchronized (DEV_INFO) {
            DEV_INFO.put(platformName, devInfo == null ? new HashMap<String, Object>() : new HashMap<>(devInfo));
        }
    }

    static HashMap<String, Object> getDevInfo(String platformName) {
        synchronized (DEV_INFO) {
            HashMap<String, Object> info = DEV_INFO.get(platformName);
            return info == null ? new HashMap<String, Object>() : new HashMap<>(info);
        }
    }

    /** A new platform object of that name, or null when the build does not carry it */
    public static Platform getPlatform(String platformName) {
        if (WechatMoments.NAME.equals(platformName)) {
            return new WechatMoments();
        }
        if (SinaWeibo.NAME.equals(platformName)) {
            return new SinaWeibo();
        }
        return null;
    }
}
