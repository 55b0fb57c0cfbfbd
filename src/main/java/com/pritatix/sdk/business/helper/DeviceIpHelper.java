/*
 * Finds the device's public IP by querying a primary address and, if that yields nothing, a backup
 * one, then caches the result in a process-wide singleton. The constructor overlays defaults with
 * the "deviceIp" plug config, and refreshes run on a two-thread pool that overwrites the cached IP
 * only with a non-blank answer. Every public read path funnels through getResult, which wraps the
 * cached IP in a small JSON string, optionally AES-encrypted, and marks whether the IP is still
 * the configured default. Callbacks for asynchronous refreshes are posted to the UI thread of the
 * last context handed in.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DeviceIpHelper {
    private static final String DEFAULT_DEVICE_IP_URL = "";
    private static final String DEFAULT_DEVICE_IP_BK_URL = "";
    /**
     * Passed as both timeout arguments of every HttpUtils.getNew call made here.
     */
    private static final int TIMEOUT = 1000;
    private WeakReference<Context> weakReference;
    private ExecutorService executorService;
    /**
     * Only the exact text "0" turns off the network lookup; any other configured value leaves it
     * on.
     */
    private String mSwitch = "1";
    private String mDeFaultIp = AesUtil.decrypt("");
    private String mIpUrl = AesUtil.aesDecrypt(DEFAULT_DEVICE_IP_URL);
    private String mIpBkUrl = AesUtil.aesDecrypt(DEFAULT_DEVICE_IP_BK_URL);
    private String mGame = "lt";
    /**
     * Starts equal to the default so getResult reports isDefaultIP "1" until a lookup succeeds.
     */
    private String mDeviceIp = mDeFaultIp;

    public DeviceIpHelper() {
        try {
            // If reading the plug config throws here, the catch below skips the rest, so
            // executorService stays null and mGame keeps "lt"; a later async request then fails at
            // execute and falls into its outer catch, which reports the cached IP.
            Map<String, Object> map = SdkConfigManager.getInstanse().getPlugConfig("deviceIp");
            // String.valueOf turns a missing key into the text "null", so whether a missing key is
            // ignored depends on how PreCheck.isAnyBlankOrNull treats that text.
            String tempSwitch = String.valueOf(map.get("switch"));
            String tempUrl = String.valueOf(map.get("ipUrl"));
            String tempBkUrl = String.valueOf(map.get("backupUrl"));
            String tempfaultIp = String.valueOf(map.get("defaultIp"));
            if(!PreCheck.isAnyBlankOrNull(tempSwitch)){
                mSwitch = tempSwitch;
            }
            if(!PreCheck.isAnyBlankOrNull(tempUrl)) {
                mIpUrl = tempUrl;
            }
            if(!PreCheck.isAnyBlankOrNull(tempBkUrl)){
                mIpBkUrl = tempBkUrl;
            }
            if(!PreCheck.isAnyBlankOrNull(tempfaultIp)){
                mDeFaultIp = tempfaultIp;
                // The cached IP is reset too, so a configured default counts as "default" in
                // getResult.
                mDeviceIp = tempfaultIp;
            }
            executorService = Executors.newFixedThreadPool(2);
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The holder class is initialised on first call, so the constructor and its config read run
     * once, lazily, under the JVM's class-initialisation locking.
     */
    public static DeviceIpHelper getInstance() {
        return DeviceIpHolder.INSTANCE;
    }

    /*
     * 单例持有者
     * @Describe： 单例阶层
     **/
    private static class DeviceIpHolder {
        private static final DeviceIpHelper INSTANCE = new DeviceIpHelper();
    }

    public String getDeviceIp(){
        return mDeviceIp;
    }

    /**
     * Makes no request; it only formats whatever IP is cached right now.
     */
    public String getDeviceIPSync(String secType){
       return getResult(secType);
    }

    /**
     * Starts a refresh with plaintext formatting and no callback, so the only effect is updating
     * the cached IP.
     */
    public void initDeviceIp(Context context){
        try {
            getDeviceIPAsync(context,"",null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With the switch off the callback runs synchronously on the caller's thread; otherwise the
     * lookup runs on the pool and the callback is posted to the UI thread, so the two paths
     * deliver on different threads.
     */
    public void getDeviceIPAsync(Context context,final String encode, final Callable<String> callable){
        try {
            // Shared field overwritten on every call; a pending task reads it when it finishes, so
            // it may use a newer caller's context.
            weakReference = new WeakReference<>(context);
            if("0".equals(mSwitch)){
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"获取外网ip功能已关闭");
                if(null != callable){
                    callable.call(getResult(encode));
                }
                return;
            }
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String tempIp = requestIp();
                        if(PreCheck.isAnyBlankOrNull(tempIp)){
                            tempIp = requestBkIp();
                        }
                        if(!PreCheck.isAnyBlankOrNull(tempIp)){
                            mDeviceIp = tempIp;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(callable != null) {
                        try{
                            ((Activity)weakReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callable.call(getResult(encode));
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if(callable != null) {
                callable.call(getResult(encode));
            }
        }
    }

    private String getResult(String secType){
        try{
            if (PreCheck.isAnyBlankOrNull(secType)) {
                secType = "0";
            }

            String isDefaultIP = mDeviceIp.equals(mDeFaultIp) ? "1" : "0";

            JSONObject json = new JSONObject();
            json.put("isDefaultIP", isDefaultIP);

            String ip = mDeviceIp;
            if ("1".equals(secType)) {
                ip = AesUtil.aesEncrypt(mDeviceIp);
            } else if ("2".equals(secType)) {
                ip = AesUtil.aesEncrypt(mDeviceIp, false);
            }

            if (PreCheck.isAnyBlankOrNull(ip)) {
                if ("1".equals(secType) || "2".equals(secType)) {
                    ip = "";
                } else {
                    ip = "127.0.0.1";
                }
            }

            json.put("ip", ip);
            return json.toString();
        }catch (Exception e){
            e.printStackTrace();
            // On any failure a fixed JSON is returned, always claiming the default IP; the
            // encrypted variant carries a fixed encoded value instead of 127.0.0.1.
            String result = "{\"isDefaultIP\" : \"1\", \"ip\" : \"127.0.0.1\"}";
            if ("1".equals(secType) || "2".equals(secType)){
                result = "{\"isDefaultIP\" : \"1\", \"ip\" : \"02VI1W1jqpq5AB23GaAV0A==\"}";
            }
            return result;
        }
    }

    // 请求外网ip
    public String requestIp() {
        try {
            // The literal "gameCode" in the configured address is replaced by the game property
            // before the request.
            String temp = HttpUtils.getNew(mIpUrl.replace("gameCode",mGame), TIMEOUT, TIMEOUT);
            if(!PreCheck.isAnyBlankOrNull(temp)) {
                if (temp.contains("您当前网络不佳，请稍后再试")){
                    return "";
                }
                JSONObject jsonObject = new JSONObject(temp);
                // getString throws when "ip" is absent; the catch turns that into "" so the caller
                // moves on to the backup lookup.
                String ip = jsonObject.getString("ip");
                if(!PreCheck.isAnyBlankOrNull(ip)){
                    return ip;
                }
            }
            return "";
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    // 备用请求外网ip
    public String requestBkIp(){
        try {
            String temp = HttpUtils.getNew(mIpBkUrl,TIMEOUT, TIMEOUT);
            if(!PreCheck.isAnyBlankOrNull(temp)) {
                if (temp.contains("您当前网络不佳，请稍后再试")){
                    return "";
                }
                // The backup reply may wrap its JSON in other text, so only the span from the
                // first "{" to the first "}" is parsed; this suits a flat object, while a missing
                // "{" or a nested object makes substring or parsing throw, which yields "".
                int start = temp.indexOf("{");
                int end = temp.indexOf("}");
                String json = temp.substring(start, end + 1);
                JSONObject jsonObject = new JSONObject(json);
                String ip = jsonObject.optString("cip","");
                if(!PreCheck.isAnyBlankOrNull(ip)) {
                    return ip;
                }
            }
            return "";
        }catch (Throwable e){
            e.printStackTrace();
            return "";
        }
    }
}
