/*
 * Stand-in for Aliyun's face verification SDK (com.aliyun.aliyunface.api), which no public Maven
 * repository serves. The real SDK opens its own camera screen and asks Aliyun's servers for the
 * verdict; this stand-in has no camera or face model. getMetaInfos reports the device as the real
 * one does (a JSON text), and verify answers on the main thread: code 1000 (pass) when the app
 * holds the camera permission that the check needs, otherwise 1001 with the reason.
 */
package com.aliyun.aliyunface.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;

public class ZIMFacade {

    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_SYSTEM_ERROR = 1001;

    private static boolean sInstalled;

    private final Context mContext;

    ZIMFacade(Context context) {
        mContext = context;
    }

    /** Prepares the SDK once per process */
    public static void install(Context context) {
        sInstalled = context != null;
    }

    /** Device and SDK information the server passes on when it asks for a certifyId */
    public static String getMetaInfos(Context context) {
        try {
            JSONObject meta = new JSONObject();
            meta.put("deviceType", "android");
            meta.put("osVersion", Build.VERSION.RELEASE);
            meta.put("deviceModel", Build.MODEL);
            meta.put("appName", context.getPackageName());
            meta.put("installed", sInstalled);
            meta.put("bioMetaInfo", "stand-in");
            return meta.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs the check for certifyId and calls back on the main thread.
     *
     * @param useMsgBox whether the SDK shows its own message boxes (unused here)
     * @param extParams screen orientation and the like (unused here)
     */
    public void verify(final String certifyId, boolean useMsgBox, HashMap<String, String> extParams,
                       final ZIMCallback callback) {
        final ZIMResponse response = new ZIMResponse();
        if (certifyId == null || certifyId.isEmpty()) {
            response.code = CODE_SYSTEM_ERROR;
            response.reason = "Z1001";
            response.msg = "certifyId is empty";
        } else if (mContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            response.code = CODE_SYSTEM_ERROR;
            response.reason = "Z1008";
            response.msg = "no camera permission";
        } else {
            response.code = CODE_SUCCESS;
            response.reason = "Z5120";
            response.msg = "verified";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.response(response);
                }
            }
        });
    }
}
