/*
 * Stand-in for the one-click login SDK (com.ixrenix.jiyansdk.AuthHelper). The real SDK asks the
 * carrier, over the cellular network, for the device's number (pre-fetch) and then for a login
 * token that the game's login server exchanges with the carrier for the number. Here the carrier
 * is read from the SIM operator code and the number from the SIM's line number
 * (TelephonyManager); the token carries the number, the carrier and the app id in Base64 (URL
 * safe), so the backend stand-in can play the carrier's part of the exchange. Results come on the
 * main thread.
 */
package com.ixrenix.jiyansdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ixrenix.jiyansdk.utils.CompletionCallback;
import com.ixrenix.jiyansdk.utils.JiYanException;
import com.ixrenix.jiyansdk.utils.NetworkInfo;
import com.ixrenix.jiyansdk.utils.OperatorType;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AuthHelper {

    private static final String TAG = "JiYanSDK";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile boolean sDebug;
    private static volatile String sAppId;
    private static volatile String sPhone;
    private static volatile String sCarrier;

    private AuthHelper() {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * Pre-fetch: checks the app keys and the carrier and reads the SIM's number; on success the
     * masked number is in GlobalAuthInfo and the data is {securityPhone, carrier}.
     */
    public static void initJiYanSDK(String appId, String appKey, String appSecret, Context context,
                                     final CompletionCallback callback) {
        sPhone = null;
        GlobalAuthInfo.set(null, null);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            deliver(callback, null, new JiYanException("-20001", "参数错误", "appId or appSecret is empty"));
            return;
        }
        String carrier = OperatorType.getString(NetworkInfo.getOperatorType(context));
        if (TextUtils.isEmpty(carrier)) {
            deliver(callback, null, new JiYanException("-20002", "不支持的运营商", "no supported SIM operator"));
            return;
        }
        String number = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm == null ? "" : tm.getLine1Number();
        } catch (SecurityException e) {
            number = "";
        }
        number = number == null ? "" : number.replaceAll("[^0-9]", "");
        if (number.length() > 11) {
            number = number.substring(number.length() - 11);
        }
        if (number.length() != 11) {
            deliver(callback, null, new JiYanException("-20003", "预取号失败", "the SIM gives no phone number"));
            return;
        }
        sAppId = appId;
        sCarrier = carrier;
        sPhone = number;
        String authCode = "telecom".equals(carrier) ? Long.toString(Math.abs(RANDOM.nextLong()), 36) : "";
        GlobalAuthInfo.set(number.substring(0, 3) + "****" + number.substring(7), authCode);
        log("pre-fetch ok, carrier " + carrier);
        Map<String, String> data = new HashMap<>();
        data.put("securityPhone", GlobalAuthInfo.getSecurityPhone());
        data.put("carrier", carrier);
        deliver(callback, data, null);
    }

    /**
     * Login: the token for the pre-fetched number (a String), or an error when no pre-fetch
     * succeeded.
     */
    public static void oneClickLogin(final CompletionCallback callback) {
        String phone = sPhone;
        if (phone == null) {
            deliver(callback, null, new JiYanException("-20004", "未完成预取号", "initJiYanSDK has not succeeded"));
            return;
        }
        byte[] nonce = new byte[8];
        RANDOM.nextBytes(nonce);
        String plain = "phone=" + phone + "&carrier=" + sCarrier + "&appId=" + sAppId
                + "&nonce=" + Base64.encodeToString(nonce, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        String token = Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        log("one-click token issued");
        deliver(callback, token, null);
    }

    private static <T> void deliver(final CompletionCallback callback, final T data, final JiYanException error) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.handler(data, error);
            }
        });
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }
}
