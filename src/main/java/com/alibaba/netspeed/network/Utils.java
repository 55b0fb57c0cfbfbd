/*
 * Static helpers shared by the package: app key and device id kept in static fields, a cached
 * Application, JSON persistence to files, and Wi-Fi and network-type lookups. Most helpers start
 * from getApplication(). That needs storeApplication to have run earlier, or the reflective lookup
 * to succeed. When getApplication() returns null, canWriteSetting, getStoragePath, obtainWifiInfo
 * and getAPNType throw NullPointerException as soon as they call a method on it.
 */
package com.alibaba.netspeed.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    static String appKey;
    static String deviceId;

    public static String getAppKey() {

        return appKey;
    }

    public static void setAppKey(String appKey) {
        Utils.appKey = appKey;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        Utils.deviceId = deviceId;
    }

    /**
     * Application cache filled by storeApplication or by the reflective lookup in
     * getApplication().
     */
    static Application mAapplication;
    /**
     * A null argument is ignored, so any Application stored earlier stays cached.
     */
    static void storeApplication(Application application){
        if (application!=null){
            mAapplication = application;
        }
    }

    /**
     * Returns the cached Application. Otherwise it calls ActivityThread.currentActivityThread()
     * and then getApplication() on that thread object, and caches the result. Any reflective
     * failure prints a stack trace and returns null. A null result leaves the cache empty, so the
     * next call tries the lookup again.
     */
    public static Application  getApplication(){
        if (null!=mAapplication){
            return mAapplication;
        }
        String sActivityThread = "android.app.ActivityThread";
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName(sActivityThread);
            Method method = activityThreadClass.getMethod("currentActivityThread");
            Object aActivityThread = method.invoke(null);
            method = activityThreadClass.getMethod("getApplication");
            mAapplication = (Application) method.invoke(aActivityThread);
            return mAapplication;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * From API 23 (Marshmallow) the system-settings write permission is granted at runtime and
     * must be checked. Earlier versions grant it at install, so true is returned.
     */
    public static boolean canWriteSetting() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return android.provider.Settings.System.canWrite(getApplication().getApplicationContext());
        } else {
            return true;
        }
    }

    /**
     * Appends "/.netspeed" to the app's private files directory. For example, "/x/files" becomes
     * "/x/files/.netspeed". The path is not created here.
     */
    public static String getStoragePath() {
        Context context = getApplication().getApplicationContext();
        String path = context.getFilesDir().getPath();
        return path + "/.netspeed";
    }

    /**
     * A null object writes nothing. Missing parent directories and the file are created first. The
     * stream is opened without append, so the file is truncated and holds only this object's JSON
     * text. IOException is logged and swallowed, so callers get no failure signal.
     */
    public static void storeJsonObject(JSONObject object, String path) {
        if (null == object) {
            return;
        }
        try {
            String content = object.toString();
            File file = new File(path);
            if (!file.exists()) {
                File parentDir = new File(file.getParent());
                parentDir.mkdirs();
                file.createNewFile();
            }
            file.setWritable(true);
            // The finally block closes the stream even when the write throws.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(content.getBytes(Charset.forName("UTF-8")));
            } finally {
                fos.close();
            }
            Log.e("Utils", "storeJsonObject: store to " + path + " success");
        } catch (IOException e) {
            Log.e("Utils", "storeJsonObject: " + e.getMessage());
        }
    }

    /**
     * Returns null when the file does not exist, cannot be read, or does not hold a valid JSON
     * object. All these cases are logged rather than thrown.
     */
    public static JSONObject readJsonObject(String path) {
        JSONObject object = null;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            // The file is read in 16 KB chunks until its end, and only the bytes read are decoded.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = fis.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
            } finally {
                fis.close();
            }
            // Bytes are decoded as UTF-8, matching the encoding used by storeJsonObject.
            String content = new String(bos.toByteArray(), "UTF-8");
            Log.d("Utils", "readJsonObject: " + content);
            object = new JSONObject(content);
        } catch (IOException | JSONException e) {
            Log.e("Utils", "readJsonObject: " + e.getMessage());
        }
        return object;
    }

    /**
     * Only logs Wi-Fi details and returns WifiInfo's own text form. The caller gets that string
     * whatever the connection state.
     */
    public static String obtainWifiInfo() {
        WifiManager wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            Log.i("Utils", "supplicant completed");
            info.getSSID();
        } else {
            Log.i("Utils", "supplicant not completed");
        }
        // RSSI and link speed are logged only when a BSSID is present, that is, when the device is
        // associated with an access point.
        if (info.getBSSID() != null) {
            int strength = info.getRssi();
            int speed = info.getLinkSpeed();

            Log.i("Utils", "ssid: " + info.getSSID() + ", rssi: " + strength + ", speed: " + speed + ", units: " + WifiInfo.LINK_SPEED_UNITS);
        }
        return info.toString();
    }

    /**
     * Maps the active network to "wifi", "2G", "3G", "4G", "5G" or "unknow". No active network
     * returns "unknow".
     */
    public static String getAPNType() {
        Context baseContext=Utils.getApplication().getBaseContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return "unknow";
        }

        // Types other than Wi-Fi and mobile, such as Ethernet, fall through to the final "unknow".
        int netType = activeNetInfo.getType();
        Log.i("Diagnosis", "network type: " + netType + " sub type " + activeNetInfo.getSubtype());
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            // NetworkInfo.getSubtype() 只针对移动网络有意义
            switch (activeNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                // default shares the 2G branch, so any subtype not listed, including
                // NETWORK_TYPE_UNKNOWN, reports "2G". For example, HSPAP gives "3G" while an
                // unlisted subtype gives "2G".
                default:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE  :
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR   :
                    return "5G";
            }
        }
        return "unknow";
    }


}
