/*
 * Gets the NetEase Yidun device token through the NeDevice tool plugin after login and reports it
 * with the account's sid and username as a device_ltsdk event through ShushuLogHelper.
 * mReportedSids keeps each sid to one report per process. reportYdDeviceId gives up quietly when
 * the sid is blank, already reported, or the plugin is absent, and handleToken runs in the
 * plugin's callback.
 */
package com.pritatix.sdk.plug.helper;

import android.app.Activity;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 易盾设备指纹：登录成功后通过 NeDevice 插件取得设备 token 并上报（数数 sdk 事件 device_ltsdk）。
 * 同一账号在本次进程中只上报一次；未集成插件时不做任何事。
 */
public class NeDeviceSdkHelper {

    private static final String PLUG_NAME = "NeDevice";
    private static final String EVENT_KEY = "device_ltsdk";

    /**
     * A sid is added only after a token is obtained, so a failed attempt can be tried again on a
     * later login.
     */
    private final Set<String> mReportedSids = new HashSet<>();

    private static class Holder {
        private static final NeDeviceSdkHelper INSTANCE = new NeDeviceSdkHelper();
    }

    public static NeDeviceSdkHelper getInstanse() {
        return Holder.INSTANCE;
    }

    private NeDeviceSdkHelper() {
    }

    /**
     * 获取易盾设备 token 并与账号一起上报
     */
    public void reportYdDeviceId(final Activity activity, final String sid, final String username) {
        try {
            if (PreCheck.isAnyBlankOrNull(sid)) {
                return;
            }
            // This check only exits early and does not claim the sid; two calls at once may both
            // start the plugin, and the add in handleToken keeps it to one report.
            synchronized (mReportedSids) {
                if (mReportedSids.contains(sid)) {
                    return;
                }
            }
            PlugManager plugManager = PlugManager.getInstance();
            if (!plugManager.isPlugSupport(PLUG_NAME)) {
                return;
            }
            ToolPlug plug = plugManager.getToolPlug(PLUG_NAME, activity);
            if (plug == null) {
                return;
            }
            // No data is passed; the result can arrive later, on whatever thread the plugin calls
            // back on.
            plug.start(activity, new Callable<Object>() {
                @Override
                public void call(Object result) {
                    // A null result becomes the text "null", which fails to parse and is only
                    // printed.
                    handleToken(activity, sid, username, String.valueOf(result));
                }
            }, null);
        } catch (Throwable e) {
            // 插件依赖的三方库缺失等
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取易盾设备token异常：" + e);
        }
    }

    private void handleToken(Activity activity, String sid, String username, String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Only code "1" means a token; otherwise msg holds the reason.
            if (!"1".equals(json.optString("code"))) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "未取得易盾设备token：" + json.optString("msg"));
                return;
            }
            // On success the token is in the msg field, not a field of its own.
            String token = json.optString("msg");
            if (PreCheck.isAnyBlankOrNull(token)) {
                return;
            }
            synchronized (mReportedSids) {
                // add returns false if another callback already reported this sid.
                if (!mReportedSids.add(sid)) {
                    return;
                }
            }
            JSONObject value = new JSONObject();
            value.put("sid", sid);
            // A null username is sent as an empty string so the field is always present.
            value.put("username", username == null ? "" : username);
            value.put("yd_token", token);
            ShushuLogHelper.getInstance().sdkReport(activity, EVENT_KEY, value.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
