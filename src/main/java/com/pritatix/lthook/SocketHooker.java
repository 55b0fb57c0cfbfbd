package com.pritatix.lthook;

import android.app.Activity;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.IpRecordDbUtil;

import org.json.JSONObject;

public class SocketHooker {
    /**
     * Log tag for both log calls in onConnect.
     */
    private static String TAG = "com.pritatix.sdk.ipcheck";

    private static class SocketHookerHolder{
        /**
         * The holder class is loaded only on the first getInstance call, which gives lazy,
         * thread-safe creation without locking.
         */
        static final SocketHooker INSTANCE = new SocketHooker();
    }

    public static SocketHooker getInstance()
    {

        return SocketHookerHolder.INSTANCE;
    }

    /**
     * Static so that the static onConnect can reach it, even though it is set through the
     * instance's setContext. It is passed to every IP database call.
     */
    private static Activity mActivity;

    /**
     * Native entry points from the SocketHooker library loaded below.
     */
    public static native void Run();
    public static native void Release();
    /**
     * Returns true unless the host's cached or fetched country is something other than CN or
     * unKnow (in any case). Failed lookups, non-success replies and exceptions all leave it true.
     * It is synchronized, so lookups and cache writes run one at a time.
     */
    public synchronized static boolean onConnect(String addr,String port){
        boolean result = true;
        try{
            // Any address containing this literal skips all checks and returns true.
            if(!addr.contains("203.107.41.46")) {
                String host_addr = addr.replaceAll("::ffff:", "");
                String strContry = IpRecordDbUtil.defaultDB().queryIp(mActivity, host_addr);

                if (strContry != null) {
                    BaseUtil.d(TAG,"本地记录的 " + host_addr + ":" + strContry);
                    if ("CN".equalsIgnoreCase(strContry) || "unKnow".equalsIgnoreCase(strContry)) {
                        result = true;
                    }else{
                        result = false;
                    }
                } else {
                    // A blocking request on the calling thread, made only when the local store has
                    // no record.
                    String resp = HttpUtils.get(SdkConfigManager.getInstanse().getLoginUrl() + "/ip/getIpContry.do", "ip=" + host_addr);
                    if (resp != null && resp.length() > 0) {
                        JSONObject jsonObject = new JSONObject(resp);
                        String status = jsonObject.getString("status");
                        if (status.equals("success")) {
                            String dataAb = jsonObject.getString("data");
                            // Every successful country result is cached, including CN, so the same
                            // host is not queried again.
                            IpRecordDbUtil.defaultDB().savaIp(mActivity, host_addr, dataAb);
                            Log.d(TAG, "请求服务器是否为境外ip：" + dataAb);
                            if (!"CN".equalsIgnoreCase(dataAb) && !"unKnow".equalsIgnoreCase(dataAb)) {
                                String path = PritatixSDK.getEnv("FilesDir");
                                String strdata = host_addr+"="+dataAb + "\n";
                                FileUtil.addData(path+"/ipCheck.txt",strdata);
                                result = false;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    public static void onMessage(int sockfd, String text){

    }

    static {
        try{
            // A load failure is only printed. The class still loads, but later native calls throw
            // UnsatisfiedLinkError.
            System.loadLibrary("SocketHooker");
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setContext(Activity activity) {
        mActivity = activity;
    }
}
