/*
 * Runs a face-verification flow and reports one JSON result to the caller. start parses the
 * request and shows a confirmation dialog. On confirm, the device's CPU type and camera permission
 * are checked, and an encrypted certify ID is fetched from the account server. The ZIMFacade face
 * check then runs, and the pass is reported either to the login check or to the real-name check,
 * depending on faceType. Every outcome goes through handleCallback, which sends {status, message}
 * to the caller. init must run before start, and each start call overwrites the face fields that
 * later async callbacks read.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.aliyun.aliyunface.api.ZIMCallback;
import com.aliyun.aliyunface.api.ZIMFacade;
import com.aliyun.aliyunface.api.ZIMFacadeBuilder;
import com.aliyun.aliyunface.api.ZIMResponse;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.dialog.FaceAuthTipDialog;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plugin driven through the ToolPlug init, start and close calls; per-call settings live in
 * fields, not in the async callback chain, so overlapping start calls share mFaceType,
 * mFaceStrategy, mFaceTitle and mFaceContent.
 */
public class FaceAuth extends ToolPlug {
    //获取认证ID地址
    public static final String GET_CERTIFY_URL = "/aes/face/get_certify";
    //登录认证检查地址
    public static final String GET_LOGIN_CERTIFY_RESULT_URL = "/sdk/check_face.do";
    //实名认证检查地址
    public static final String GET_REAL_NAME_CERTIFY_RESULT_URL = "/aes/id_card/check_face";
    //人脸认证操作取消返回结果
    public static final String VERIFY_CANCEL_STATUS = "cancel";
    /**
     * Paired with VERIFY_CANCEL_STATUS whenever the user declines the tip dialog, unless the
     * real-name branch asks the server instead.
     */
    public static final String VERIFY_CANCEL_MSG = "由于您未完成人脸认证，当前的操作失败，请重新尝试";
    //人脸认证失败返回结果
    public static final String VERIFY_FAIL_STATUS = "-1";
    public static final String VERIFY_FAIL_MSG = "由于您未通过人脸认证，当前的操作失败，请重新尝试";
    //人脸认证阿里访问失败返回结果
    public static final String VERIFY_ALI_FAIL_STATUS = "-2";
    //人脸认证通过返回结果
    public static final String VERIFY_SUCCESS_STATUS = "0";
    //人脸认证不支持访问失败返回结果
    public static final String VERIFY_UN_SUPPORT_MSG = "该设备不支持人脸认证，请更换其他设备";

    /**
     * Default dialog title, replaced by faceTitle on every successful parse in start.
     */
    private String mFaceTitle = "人脸识别认证";
    //弹框人脸认证类型
    private String mFaceType = "login";
    //人脸认证策略
    private String mFaceStrategy = "2";
    private String mGame;
    //弹框信息
    private String mFaceContent;
    /**
     * Sent with the login check request only.
     */
    private String mChannelNo;
    /**
     * Value "0" selects landscape in aliVerify; any other value, null included, selects portrait.
     */
    private String mScreenOrientation;

    @Override
    public void init(Context context) {
        super.init(context);

        // These config values are read once here; start never refreshes them, so start before init
        // sends null game and channel values.
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mScreenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        //x86架构的cpu不支持阿里的人脸认证
        if (!"x86".equals(getCPUABI())) {
            ZIMFacade.install(context);
        }
    }

    @Override
    public void start(Context context, final Callable<Object> callable, String data) {
        // A null context returns without any callback, so the caller gets no result at all.
        if (null == context) {
            return;
        }
        if (null == callable) {
            // With no callable there is nowhere to send a result, so only a toast is shown.
            Toast.makeText(context, "认证失败，回调为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(data)) {
            // Empty or null request data fails with suffix ":-4" before any JSON parsing.
            handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-4", callable);
            return;
        }
        try {
            // All six keys are required: getLong and getString throw when a key is missing, and
            // the catch below turns that into ":-5". The same happens if context is not an
            // Activity, because the cast then throws.
            JSONObject reqJson = new JSONObject(data);
            final long uid = reqJson.getLong("uid");
            mFaceType = reqJson.getString("faceType");
            mFaceStrategy = reqJson.getString("faceStrategy");
            mFaceTitle = reqJson.getString("faceTitle");
            mFaceContent = reqJson.getString("faceContent");
            final String sid = reqJson.getString("sid");
            //弹出确认对话框
            showFaceAuthTip((Activity) context, uid, sid, callable);
        } catch (Exception e) {
            handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-5", callable);
            e.printStackTrace();
        }
    }

    private void showFaceAuthTip(final Activity activity, final long uid, final String sid, final Callable callable) {
        //默认文本
        if (PreCheck.isAnyBlankOrNull(mFaceContent)) {
            // A blank or missing faceContent falls back to the lt_faceauth_tip_content resource
            // string, so the dialog always has body text.
            mFaceContent = ResUtil.getString(activity, "lt_faceauth_tip_content");
        }
        //弹出人脸认证提示对话框
        FaceAuthTipDialog dialog = new FaceAuthTipDialog(activity, mFaceTitle, mFaceContent, new Callable() {
            @Override
            public void call(Object param) {
                // Only the exact string "positive" counts as confirm; any other value, including
                // null (which String.valueOf turns into "null"), takes the cancel branch.
                if ("positive".equals(String.valueOf(param))) {
                    dealPositive(activity, uid, sid, callable);
                } else {
                    // The cancel branch pops the dialog at once, while the confirm branch keeps it
                    // on the stack until the x86 check or the permission result pops it.
                    DialogStack.getInstance().pop(activity);
                    dealNegative(uid, callable);
                }
            }
        });
        // The dialog is shown through DialogStack, so the pops in dealPositive and the callbacks
        // must match this push.
        DialogStack.getInstance().push(dialog, activity);

        //数数
        ShushuLogHelper.getInstance().viewReport(activity, "阿里人脸认证弹窗", "");
    }

    /**
     * 处理确认事件
     */
    private void dealPositive(final Activity activity, long uid, String sid, final Callable callable) {
        //判断是否支持人脸认证
        if ("x86".equals(getCPUABI())) {
            // Pop before reporting, so an unsupported device leaves no dialog behind; the message
            // states the device lacks face-auth support.
            DialogStack.getInstance().pop(activity);
            handleCallback(VERIFY_FAIL_STATUS, VERIFY_UN_SUPPORT_MSG, callable);
            return;
        }
        //判断手机权限
        dealPermission(activity, new Callable() {
            @Override
            public void call(Object param) {
                // The dialog is popped whatever the permission outcome, before the flow branches
                // on it.
                DialogStack.getInstance().pop(activity);
                // "refuse" fails with ":-6"; any other value, such as "agree", moves on to the
                // certify ID request.
                if ("refuse".equals(String.valueOf(param))) {
                    handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-6", callable);
                    return;
                }
                //获取人脸认证信息
                getCertifyId(activity, uid, sid, callable);
            }
        });
    }

    /**
     * 处理取消事件
     */
    private void dealNegative(long uid, final Callable callable) {
        // A login-type cancel always reports plain cancel, whatever the strategy.
        if ("login".equals(mFaceType)) {
            handleCallback(VERIFY_CANCEL_STATUS, VERIFY_CANCEL_MSG, callable);
        } else {
            //策略为2时直接取消
            if ("2".equals(mFaceStrategy)) {
                handleCallback(VERIFY_CANCEL_STATUS, VERIFY_CANCEL_MSG, callable);
            } else {
                //其他策略，以取消状态调用实名认证检查接口
                realNameVerifyResult("", uid, true, new Callable() {
                    @Override
                    public void call(Object param) {
                        try {
                            JSONObject resJson = new JSONObject(String.valueOf(param));
                            String status = resJson.getString("status");
                            String msg = resJson.getString("message");
                            // Server status "0" is passed on as success with the message "实名成功";
                            // any other status and message are relayed unchanged.
                            if (VERIFY_SUCCESS_STATUS.equals(status)) {
                                handleCallback(VERIFY_SUCCESS_STATUS, "实名成功", callable);
                            } else {
                                handleCallback(status, msg, callable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Suffix ":-8" is used only if the relayed JSON cannot be parsed.
                            handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-8", callable);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取认证ID
     */
    private void getCertifyId(final Context context, long uid, final String sid, final Callable callable) {
        //阿里人脸验证
        final String metaInfo = ZIMFacade.getMetaInfos(context);
        Map<String, Object> req = new HashMap<>();
        req.put("game", mGame);
        req.put("uid", uid);
        req.put("metaInfo", metaInfo);

        // Target is the account base URL plus GET_CERTIFY_URL; the body is the map above posted as
        // JSON.
        HttpUtilsNew.asyncPostJson(SdkConfigManager.getInstanse().getAccountUrl() + GET_CERTIFY_URL, req, new Callable<String>() {
            @Override
            public void call(String param) {
                try {
                    // The response text is checked for this network-error message before any JSON
                    // parsing and fails with ":-9".
                    if (param.contains("您当前网络不佳，请稍后再试")) {
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-9", callable);
                        return;
                    }
                    BaseBean resBean = JsonUtil.getInstance().fromJson(param, BaseBean.class);
                    if (null == resBean) {
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-10", callable);
                        return;
                    }
                    // A non-"0" server status is passed to the caller with the server's own
                    // message and no suffix.
                    if (!"0".equals(resBean.getStatus())) {
                        handleCallback(resBean.getStatus(), resBean.getMessage(), callable);
                        return;
                    }
                    String encryptData = resBean.getData();
                    if (PreCheck.isAnyBlankOrNull(encryptData)) {
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-11", callable);
                        return;
                    }
                    // The server's data field is AES-encrypted; each step (blank data ":-11",
                    // blank plaintext ":-12", blank certifyId ":-13") fails on its own code. A
                    // missing certifyId key throws instead and ends as ":-14".
                    String data = AesUtil.decrypt(encryptData);
                    if (PreCheck.isAnyBlankOrNull(data)) {
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-12", callable);
                        return;
                    }
                    // The decrypted payload is written to the debug log.
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的data：" + data);
                    JSONObject verifyInfo = new JSONObject(data);
                    String certifyId = verifyInfo.getString("certifyId");
                    if (PreCheck.isAnyBlankOrNull(certifyId)) {
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-13", callable);
                        return;
                    }
                    // Only a non-blank certifyId reaches the face SDK.
                    aliVerify(context, certifyId, uid, sid, callable);
                } catch (Exception e) {
                    handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-14", callable);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 阿里人脸验证
     */
    private void aliVerify(Context context, final String certifyId, final long uid, final String sid, final Callable callable) {
        // Failures while creating or starting the facade end with status "-2" and suffix ":-17",
        // so their callback is delayed one second.
        try {
            //数数
            ShushuLogHelper.getInstance().viewReport((Activity) context, "阿里人脸页面", "");

            ZIMFacade zimFacade = ZIMFacadeBuilder.create(context);
            HashMap<String, String> faceExtParams = new HashMap<>();
            // Orientation comes from the "screenOrientation" property read in init: "0" selects
            // landscape and anything else selects portrait.
            if ("0".equals(mScreenOrientation)) {
                faceExtParams.put("ext_params_key_screen_orientation", "ext_params_val_screen_land");
            } else {
                faceExtParams.put("ext_params_key_screen_orientation", "ext_params_val_screen_port");
            }
            zimFacade.verify(certifyId, true, faceExtParams, new ZIMCallback() {
                @Override
                public boolean response(ZIMResponse response) {
                    try {
                        //人脸验证通过
                        if ((null != response) && ((1000 == response.code) || (2006 == response.code))) {
                            if ("login".equals(mFaceType)) {
                                loginVerifyResult(certifyId, uid, sid, callable);
                            } else {
                                realNameVerifyResult(certifyId, uid, false, callable);
                            }
                        } else if (null == response) {
                            handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-15", callable);
                        } else {
                            // Other codes are logged with msg and reason, and the caller gets
                            // status "-2" with the raw code appended; for example, code 1001
                            // yields a message ending ":1001".
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "人脸返回结果：" + response.msg + response.reason + "(" + response.code + ")");
                            handleCallback(VERIFY_ALI_FAIL_STATUS, VERIFY_FAIL_MSG + ":" + response.code, callable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-16", callable);
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handleCallback(VERIFY_ALI_FAIL_STATUS, VERIFY_FAIL_MSG + ":-17", callable);
        }
    }


    /**
     * http请求登录人脸检查结果
     */
    private void loginVerifyResult(String certifyId, long uid, String sid, final Callable callable) {
        // The login check needs sid and channelNo besides the certifyId from the passed face
        // check.
        Map<String, Object> req = new HashMap<>();
        req.put("uid", uid);
        req.put("sid", sid);
        req.put("game", mGame);
        req.put("channelNo", mChannelNo);
        req.put("certifyId", certifyId);

        HttpUtilsNew.asyncPostJson(SdkConfigManager.getInstanse().getLoginUrl() + GET_LOGIN_CERTIFY_RESULT_URL, req, new Callable<String>() {
            @Override
            public void call(String param) {
                try {
                    if (param.contains("您当前网络不佳，请稍后再试")) {
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-17", callable);
                        return;
                    }

                    BaseBean resBean = JsonUtil.getInstance().fromJson(param, BaseBean.class);
                    if (null == resBean) {
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-18", callable);
                        return;
                    }

                    // On "0", the data is decrypted and must contain a non-blank token. The token
                    // is sent as the message of a success result, e.g.
                    // {"status":"0","message":"<token>"}.
                    if ("0".equals(resBean.getStatus())) {
                        if (PreCheck.isAnyBlankOrNull(resBean.getData())) {
                            handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-19", callable);
                            return;
                        }
                        String data = AesUtil.decrypt(resBean.getData());
                        if (PreCheck.isAnyBlankOrNull(data)) {
                            handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-20", callable);
                            return;
                        }
                        JSONObject verifyInfo = new JSONObject(data);
                        String token = verifyInfo.getString("token");
                        if (PreCheck.isAnyBlankOrNull(token)) {
                            handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-21", callable);
                            return;
                        }
                        handleCallback(VERIFY_SUCCESS_STATUS, token, callable);
                    } else {
                        // A server rejection is passed on with the server's status and message.
                        handleCallback(resBean.getStatus(), resBean.getMessage(), callable);
                    }
                } catch (Exception e) {
                    handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-22", callable);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 实名认证检查
     */
    private void realNameVerifyResult(String certifyId, long uid, boolean cancel, final Callable callable) {
        // Used after a passed face check (cancel=false with a real certifyId) and by dealNegative
        // (cancel=true with an empty certifyId).
        Map<String, Object> req = new HashMap<>();
        req.put("uid", uid);
        req.put("game", mGame);
        req.put("cancel", cancel);
        req.put("certifyId", certifyId);

        HttpUtilsNew.asyncPostJson(SdkConfigManager.getInstanse().getAccountUrl() + GET_REAL_NAME_CERTIFY_RESULT_URL, req, new Callable<String>() {
            @Override
            public void call(String param) {
                try {
                    if (param.contains("您当前网络不佳，请稍后再试")) {
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-17", callable);
                        return;
                    }

                    BaseBean resBean = JsonUtil.getInstance().fromJson(param, BaseBean.class);
                    if (null == resBean) {
                        handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-18", callable);
                        return;
                    }

                    if ("0".equals(resBean.getStatus())) {
                        // Success carries the fixed message "认证成功"; the response data field is not
                        // read.
                        handleCallback(VERIFY_SUCCESS_STATUS, "认证成功", callable);
                    } else {
                        handleCallback(resBean.getStatus(), resBean.getMessage(), callable);
                    }
                } catch (Exception e) {
                    handleCallback(VERIFY_FAIL_STATUS, VERIFY_FAIL_MSG + ":-22", callable);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理结果返回
     */
    private void handleCallback(String status, String msg, final Callable callable) {
        try {
            // Both values go into one map that JsonUtil serializes, so every result the caller
            // sees has exactly the keys status and message.
            Map<String, String> resMap = new HashMap<>();
            resMap.put("status", status);
            resMap.put("message", msg);

            final String finalResStr = JsonUtil.getInstance().toJson(resMap);
            // Face SDK failures are delivered after 1000 ms through a Handler bound to the calling
            // thread's Looper; all other statuses are delivered at once.
            if (VERIFY_ALI_FAIL_STATUS.equals(status)) {
                //阿里人脸验证失败时延迟回调
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callable.call(finalResStr);
                    }
                }, 1000);
            } else {
                callable.call(finalResStr);
            }
        } catch (Exception e) {
            // If serialization or the caller's callback throws, the exception is only printed and
            // no further result is sent.
            e.printStackTrace();
        }
    }

    /**
     * 处理权限事件
     */
    private void dealPermission(final Activity activity, final Callable callable) {
        final String content = "开启人脸认证需要访问到您的相机权限，是否同意获取？";
        // Camera is the only permission requested; the privacy tip is shown before the system
        // request.
        final String[] permissions = {"android.permission.CAMERA"};
        //显示隐私权限提示
        PermissionUtil.showPrivacyPermissionTip(activity, content, permissions, new Callable<Map<String, String[]>>() {
            @Override
            public void call(Map<String, String[]> map) {
                //未同意
                if ((null == map) || (map.size() <= 0)
                        || (map.get("AGREE").length <= 0)) {
                    callable.call("refuse");
                    return;
                }
                //处理权限
                PermissionUtil.requestPermission(activity, 16, ResUtil.getString(activity, "lt_request_permission_msg")
                        , 0, new PermissionUtil.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        callable.call("agree");
                    }
                }, new PermissionUtil.PermissionDenied() {
                    @Override
                    public boolean onPermissionDenied(int requestCode) {
                        callable.call("refuse");
                        return true;
                    }
                });
            }
        });
    }

    /**
     * 获取当前系统的架构体系
     */
    public String getCPUABI() {
        Process pp = null;
        BufferedReader br = null;
        try {
            // Reads the primary ABI through the getprop shell command and uses only the first
            // output line.
            pp = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");

            br = new BufferedReader(new InputStreamReader(pp.getInputStream()));

            String ret = br.readLine();
            // The x86 test runs first, so "x86_64" also returns "x86". Both ARM v7a and arm64 map
            // to "armeabi-v7a"; for example, "arm64-v8a" returns "armeabi-v7a".
            if (ret.contains("x86")) {
                return "x86";
            } else if (ret.contains("armeabi-v7a") || ret.contains("arm64-v8a")) {
                return "armeabi-v7a";
            } else {
                return "armeabi";
            }

        } catch (Exception e) {
            // Any failure, including a null first line (contains then throws), falls back to
            // "armeabi", which init and dealPositive treat as supported.
            return "armeabi";
        } finally {
            // The reader is closed and the process destroyed on every path, including the early
            // returns in the try block.
            if (null != br) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
            if (null != pp) {
                pp.destroy();
            }
        }
    }

    /**
     * Nothing is released here; fields and the installed facade stay as they are.
     */
    @Override
    public void close() {
    }

}
