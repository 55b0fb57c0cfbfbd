/*
 * Fetches the SDK configuration from a server, checks its integrity and falls back to stored
 * copies. configSdk runs on a new thread, requests <config URL>/<game>/<version> and passes the
 * reply to validateAndGetConfig, which checks a DES-encrypted MD5 token and then decrypts the
 * config into SdkConfig. A config that also passes validateParam is saved to
 * <channelType>_<game>_sdkcofig.txt and reported with STATUS_SUCCESS; failures send STATUS_FAIL.
 * After three attempts configSdk stops requesting and uses loadDefaultSdkConfig, which tries the
 * saved file and then a properties entry named after the game.
 */
package com.pritatix.sdk.util;

import android.os.Handler;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 远程SDK配置相关工具类
 */
public class SdkConfigUtil {
    /**
     * 状态失败
     */
    public static final int STATUS_FAIL = 0;
    /**
     * 状态成功,并且有效
     */
    public static final int STATUS_SUCCESS = 1;
    /**
     * 状态正常,但数据无效
     */
    public static final int STATUS_INVALID = 2;

    /**
     * Timeout passed to HttpUtil.httpGet for the config request.
     */
    public static final int TIMEOUT_DEFAULT = 3000;
    /**
     * 配置文件保存名称
     */
    public static final String SDKCONFIG_SAVE_FILE = "sdkcofig.txt";

    /**
     * Counts configSdk network attempts; it is only ever increased, so from the fourth call on no
     * request is made.
     */
    static int mRetryTime = 0;

    /**
     * Last config that passed validation, or null; cleared again when the parameter check fails.
     */
    static SdkConfig gSdkConfig = null;

    /**
     * The fallback SdkConfig is not stored, so each call without a config gets a new default
     * instance.
     */
    public static SdkConfig getSdkConfig() {
        if (gSdkConfig != null) {
            return gSdkConfig;
        }
        return new SdkConfig();
    }

    /**
     * 配置sdk,从网络获取数据
     * 
     * @param mHandler
     *            用于更新UI
     */
    public static void configSdk(final Handler mHandler) {
        final String[] paramCheckList = ConstantUtil.PARAM_CHECKLIST;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // After three attempts of any outcome, the stored or bundled config decides
                // between STATUS_SUCCESS and STATUS_INVALID.
                if (mRetryTime >= 3) {
                    loadDefaultSdkConfig();
                    if (gSdkConfig != null) {
                        mHandler.sendEmptyMessage(STATUS_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(STATUS_INVALID);
                    }
                    return;
                }
                String game = PropertiesUtil
                        .getPropertiesValue("game");
                String version = PropertiesUtil
                        .getPropertiesValue("version");
                StringBuffer urlConfig = new StringBuffer();
                // 检查sdk配置信息
                urlConfig.append(BaseConstantUtil.PRITATIX_SDK_CONFIG_URL)
                        .append("/").append(game).append("/").append(version);
                String sdkInfo = HttpUtil
                        .httpGet(urlConfig.toString(), TIMEOUT_DEFAULT);
                // A failed request gives a null reply, which validates to null and sends
                // STATUS_FAIL.
                gSdkConfig = validateAndGetConfig(sdkInfo);
                if (gSdkConfig != null) {
                    // 开启参数检测
                    if (paramCheckList != null
                            && !validateParam(gSdkConfig, paramCheckList)) {
                        gSdkConfig = null;
                        mHandler.sendEmptyMessage(STATUS_FAIL);
                    } else {
                        // Success is reported before the file is saved; a failed save is only
                        // logged and the config stays in memory.
                        mHandler.sendEmptyMessage(STATUS_SUCCESS);
                        // 保存数据到本地文件
                        StringBuffer saveName = new StringBuffer();
                        // E.g. channelType "a" and game "g" give a_g_sdkcofig.txt, the same name
                        // loadDefaultSdkConfig reads.
                        saveName.append(
                                PropertiesUtil
                                        .getPropertiesValue("channelType"))
                                .append("_").append(game).append("_")
                                .append(SDKCONFIG_SAVE_FILE);
                        try {
                            FileUtil.saveData(sdkInfo, saveName.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // 配置获取失败
                    mHandler.sendEmptyMessage(STATUS_FAIL);
                }
                // Reached after success and failure alike, so every attempt counts toward the
                // limit of three.
                mRetryTime++;
            }
        }).start();
    }

    /**
     * 从本地文件获取配置信息
     */
    public static void loadDefaultSdkConfig() {
        // Tries the saved server reply first; if it is missing or invalid, reads the properties
        // entry keyed by the game name, which must have the same signed format. If both fail,
        // gSdkConfig ends up null.
        try {
            StringBuffer readFile = new StringBuffer();
            readFile.append(
                    PropertiesUtil
                            .getPropertiesValue("channelType"))
                    .append("_")
                    .append(PropertiesUtil
                            .getPropertiesValue("game"))
                    .append("_").append(SDKCONFIG_SAVE_FILE);
            String sdkInfo = FileUtil.loadData(readFile.toString());
            if (sdkInfo != null && (gSdkConfig = validateAndGetConfig(sdkInfo)) != null) {
                return;
            }
            sdkInfo = PropertiesUtil.getPropertiesValue(PropertiesUtil
                    .getPropertiesValue("game"));
            gSdkConfig = validateAndGetConfig(sdkInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证sdk配置返回的数据
     * 
     * @param sdkInfo
     *            待验证的数据
     * @return
     */
    static SdkConfig validateAndGetConfig(String sdkInfo) {
        // Input must be a JSON object with a "token" field and a "SdkConfig" field holding the
        // DES-encrypted config; the token must decrypt to the MD5 of that encrypted text plus the
        // mobile key.
        if (sdkInfo == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        String sdkConfigStr = null;
        try {
            Gson gson = new Gson();
            // A missing "SdkConfig" field throws when toString is called and is caught below,
            // giving null.
            map = gson.fromJson(sdkInfo, map.getClass());
            if (map == null) {
                return null;
            }
            String getToken = map.get("token");
            // des key
            DesUtil des = new DesUtil("YOUR_DES_KEY");
            getToken = des.decrypt(getToken);
            sdkConfigStr = map.get("SdkConfig").toString();
            // The MD5 covers the still-encrypted config text, so integrity is checked before
            // anything is decrypted.
            sdkInfo = sdkConfigStr + ConstantUtil.mobileKey;
            String realToken = MD5Util.getMD5(sdkInfo);
            if (realToken == null || !getToken.equals(realToken)) {
                return null;
            }
            // Only after the token matches is the config decrypted and parsed as SdkConfig JSON.
            sdkConfigStr = des.decrypt(sdkConfigStr);
            if (sdkConfigStr != null) {
                return gson.fromJson(sdkConfigStr, SdkConfig.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 参数检测
     * 
     * @param config
     *            待检测的SdkConfig对象
     * @param list
     *            待检测的参数数据
     * @return
     */
    static boolean validateParam(SdkConfig config, String[] list) {
        if(config==null){
            return false;
        }
        Map <String, String> paramMap= new HashMap<String, String>();
        // Builds a map by parsing the config's toString output with "SdkConfig{" replaced by "{",
        // so the check depends on that text being parseable by Gson; a parse failure rejects the
        // config.
        String paramString=config.toString().replace("SdkConfig{", "{");
        try {
            paramMap=new Gson().fromJson(paramString,paramMap.getClass());
            if(paramMap==null){
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        String getValue;
        for(String paramKey : list){
            getValue=paramMap.get(paramKey);
            // The text "null" and the empty string count as missing; the first missing key rejects
            // the config, and an empty key list passes.
            if (getValue == null || "null".equals(getValue)
                    || "".equals(getValue)) {
                return false;
            }
        }
        return true;
    }
}
