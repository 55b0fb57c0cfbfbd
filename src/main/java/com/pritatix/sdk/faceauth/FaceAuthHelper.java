package com.pritatix.sdk.faceauth;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class FaceAuthHelper {

    /**
     * The plug is cached once a lookup succeeds. A null result is not cached, so the next call
     * looks it up again.
     */
    private static ToolPlug faceAuth;

    /**
     * 人脸识别插件是否存在
     *
     * @param context
     */
    public static boolean hasFaceAuth(Context context) {
        // Both checks must pass: the plug must be supported and must resolve for this context.
        return PlugManager.getInstance().isPlugSupport("FaceAuth") && PlugManager.getInstance().getToolPlug("FaceAuth", context) != null;
    }

    /**
     * 登录时人脸识别
     *
     * @param context
     * @param uid
     * @param sid
     * @param faceStrategy
     * @param faceTitle
     * @param faceContent
     * @param callable
     */
    public static void loginFaceAuth(Context context, long uid, String sid, String faceStrategy, String faceTitle, String faceContent, Callable callable) {
        startFaceAuth(context, "login", uid, sid, faceStrategy, faceTitle, faceContent, callable);
    }

    /**
     * 实名认证时人脸识别
     *
     * @param context
     * @param uid
     * @param faceStrategy
     * @param faceTitle
     * @param faceContent
     * @param callable
     */
    public static void RealNameFaceAuth(Context context, long uid, String faceStrategy, String faceTitle, String faceContent, Callable callable) {
        // Real-name checks pass an empty sid.
        startFaceAuth(context, "realName", uid, "", faceStrategy, faceTitle, faceContent, callable);
    }

    /**
     * 开始人脸识别
     *
     * @param context      使用窗口
     * @param faceType     接入类型【登录：login】【实名认证：realName】
     * @param uid          uid
     * @param sid          sid
     * @param faceStrategy 人脸识别策略
     * @param faceTitle    标题
     * @param faceContent  内容
     * @param callable     返回结果
     */
    public static void startFaceAuth(Context context, String faceType, long uid, String sid, String faceStrategy, String faceTitle, String faceContent, Callable callable) {
        if (faceAuth == null) faceAuth = PlugManager.getInstance().getToolPlug("FaceAuth", context);
        if (faceAuth == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未配置人脸识别插件");
            // A missing plug is reported through the same callable as a JSON object with status
            // "-1", so callers handle one result format. callable must not be null.
            Map<String, Object> modifyFailMap = new HashMap<>();
            modifyFailMap.put("status", "-1");
            modifyFailMap.put("message", "未配置人脸识别插件");
            callable.call(JsonUtil.getInstance().toJson(modifyFailMap));
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("faceType", faceType);
        data.put("uid", uid);
        data.put("sid", sid);
        data.put("faceStrategy", faceStrategy);
        data.put("faceTitle", faceTitle);
        data.put("faceContent", faceContent);
        // The plug receives the request as a JSON string. Its result is forwarded to the caller
        // unchanged.
        faceAuth.start(context, new Callable<Object>() {
            @Override
            public void call(Object param) {
                callable.call(param);
            }
        }, JsonUtil.getInstance().toJson(data));
    }
}
