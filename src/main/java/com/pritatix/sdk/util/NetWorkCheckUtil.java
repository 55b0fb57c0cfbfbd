/*
 * Reports whether the device has a connected network, as a small JSON string passed synchronously
 * to a callback. checkNetWorkStatus turns the boolean from isNetworkConnected into "1" or "0". The
 * check falls back to connected whenever it cannot decide, so "0" only comes from an
 * active-network lookup that found no connected network.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritatix.sdk.callback.Callable;

import org.json.JSONObject;

/**
 * 网络状态检查：回调 {"networkStatus":"1"}（有可用网络）或 {"networkStatus":"0"}。
 */
public class NetWorkCheckUtil {

    private static final NetWorkCheckUtil INSTANCE = new NetWorkCheckUtil();

    private NetWorkCheckUtil() {
    }

    public static NetWorkCheckUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 检查当前网络并立即回调（在调用线程）
     */
    public void checkNetWorkStatus(Activity activity, Callable<String> callback) {
        String status = isNetworkConnected(activity) ? "1" : "0";
        String result;
        try {
            JSONObject json = new JSONObject();
            json.put("networkStatus", status);
            result = json.toString();
        } catch (Exception e) {
            // A hand-built fallback with the same shape, used if JSONObject fails.
            result = "{\"networkStatus\":\"" + status + "\"}";
        }
        if (callback != null) {
            callback.call(result);
        }
    }

    /**
     * @return 有已连接的网络时为 true；无法判断（如缺少权限）时按已连接处理
     */
    @SuppressWarnings("deprecation")
    private boolean isNetworkConnected(Context context) {
        // A null context, a missing service and an exception all count as connected.
        if (context == null) {
            return true;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
