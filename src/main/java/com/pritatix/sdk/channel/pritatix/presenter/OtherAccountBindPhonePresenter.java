/*
 * Drives the step where an account that signed in through another login provider must bind a phone
 * number before its login can finish. The constructor builds the bind dialog, and that dialog's
 * callback handles two actions. A code request calls sendPhoneCode, which either starts the
 * countdown or, on status 70023, opens a second SMS-verification dialog. A submit calls
 * otherAccountBindPhone. After a successful bind on either route, loginNotify re-posts the
 * original login params and passes the user it gets back, or a failure built by
 * doTapLoginFailedAfterBind, to handleLoginResult. The caller must call show() after construction
 * to put the bind dialog on screen.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneAndCodeDialog;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneCodeDialogManager;
import com.pritatix.sdk.channel.pritatix.dialog.VerifySmsForTapBindDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 其他登录方式，如TapTap 需要绑定手机号的情况下绑定手机号
 */
public class OtherAccountBindPhonePresenter {
    /**
     * Host activity, used for dialogs, toasts and resources, and passed to every request and to
     * the user manager.
     */
    private Activity mActivity;
    /**
     * Built in the constructor and pushed by show(); the send-code callback starts its countdown,
     * so it has to be assigned before any send result comes back.
     */
    private PhoneAndCodeDialog mPhoneAndCodeDialog;

    /**
     * params holds the original login request: it supplies "unionId" to both bind routes and is
     * posted again by loginNotify once the bind succeeds.
     */
    public OtherAccountBindPhonePresenter(final Activity activity, final Map<String,Object> params) {
        this.mActivity = activity;
        mPhoneAndCodeDialog = PhoneCodeDialogManager.getInstanse().showOtherAccountBindPhoneDialog(mActivity, new Callable<Map<String, String>>() {
            @Override
            public void call(final Map<String, String> map) {
                try {
                    // A null map from the dialog ends the step with a toast, and no request is
                    // sent.
                    if (map == null) {
                        ToastUtils.show("操作失败-101");
                        return;
                    }
                    // String.valueOf turns a missing key into the text "null" instead of throwing;
                    // if params itself is null, the outer catch shows the -106 toast.
                    final String unionId = String.valueOf(params.get("unionId"));
                    String action = map.get("action");
                    // Any action other than "submit" is treated as a code request and falls
                    // through to the send-code path below.
                    if ("submit".equals(action)) {
                        String phone = map.get("phone");
                        String code = map.get("code");
                        String area = map.get("area");
                        // A non-blank area other than "86" is put in front of the number, so area
                        // "852" with phone "91234567" is sent as "(852)91234567".
                        if (!PreCheck.isAnyBlankOrNull(area) && !"86".equals(area)) {
                            phone = "(" + area + ")" + phone;
                        }
                        // Binds with the typed code, using the same bind type that the code
                        // request sends.
                        CommonHttpService.otherAccountBindPhone(activity,  unionId, phone, code, "TAPTAP_BIND", new Callable<BaseBean>() {
                            @Override
                            public void call(BaseBean result) {
                                try {
                                    if (result == null) {
                                        ToastUtils.show("");
                                        return;
                                    }
                                    if ("0".equals(result.getStatus())) {
                                        ToastUtils.show("绑定成功");
                                        // Only the bind dialog pushed by show() is on top here, so
                                        // one pop closes it before the automatic login starts.
                                        DialogStack.getInstance().pop(activity);
                                        loginNotify(params);
                                    } else if (result.getStatus().equals("10003")) {
                                        String reason = PreCheck.isAnyBlankOrNull(result.getMessage()) ? ResUtil.getString(activity, "lt_10003") : result.getMessage();
                                        PritatixUserManager.getInstance().dealAccountBan(activity, Integer.parseInt(result.getStatus()), reason, 12);
                                    } else {
                                        ToastUtils.show(result.getMessage());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.show("");
                                }
                            }
                        });
                        // Returning here keeps a submit from also triggering a code request.
                        return;
                    }
                    // The code request reads "phoneNum", a different key from the submit path's
                    // "phone", and adds no area prefix.
                    final String finalPhone = map.get("phoneNum");
                    Map requestMap = new HashMap();
                    requestMap.put("phone", finalPhone);
                    requestMap.put("type", "TAPTAP_BIND");
                    CommonHttpService.sendPhoneCode(mActivity, requestMap, false, new Callable<BaseBean>() {
                        @Override
                        public void call(BaseBean result) {
                            try {
                                // If result is null, reading its status throws, and the catch
                                // below shows the -105 toast.
                                String status = result.getStatus();
                                if ("0".equals(status)) {
                                    ToastUtils.show("验证码已发送");
                                    // The countdown starts only after the server accepts the
                                    // request.
                                    mPhoneAndCodeDialog.setCodeBtnCountDown(mActivity);
                                } else if (String.valueOf(70023).equals(status)) {
                                    if (PreCheck.isAnyBlankOrNull(result.getData())) {
                                        ToastUtils.show("");
                                        return;
                                    }
                                    MtCodeBean bean = new Gson().fromJson(result.getData(), new TypeToken<MtCodeBean>() {
                                    }.getType());
                                    if (bean == null) {
                                        ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                                        return;
                                    }
                                    // The verify dialog performs its own bind and reports the
                                    // result through its own callback, so nothing more happens on
                                    // this path here.
                                    showVerifySmsDialog(bean, finalPhone, unionId, params);
                                } else {
                                    ToastUtils.show(result.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show("发送验证码出现异常-105");
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtils.show("操作失败-106");
                }
            }
        });
        mPhoneAndCodeDialog.setBackType(1, "");
        mPhoneAndCodeDialog.setTopTvType(1, "");
    }

    /**
     * Opens the verification dialog on top of the bind dialog; its callback handles the bind
     * result the same way as the submit path, except for how many dialogs it closes.
     */
    private void showVerifySmsDialog(MtCodeBean mtCodeBean, String finalPhone, final String unionId, final Map<String,Object> params) {
        VerifySmsForTapBindDialog verifySmsDialog = new VerifySmsForTapBindDialog(mActivity, mtCodeBean, finalPhone, unionId, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean result) {
                try {
                    if (result == null) {
                        ToastUtils.show("");
                        return;
                    }
                    if ("0".equals(result.getStatus())) {
                        ToastUtils.show("绑定成功");
                        // Two pops are needed: the first closes the verify dialog and the second
                        // closes the bind dialog beneath it.
                        DialogStack.getInstance().pop(mActivity);
                        DialogStack.getInstance().pop(mActivity);
                        loginNotify(params);
                    } else if (result.getStatus().equals("10003")) {
                        String reason = PreCheck.isAnyBlankOrNull(result.getMessage()) ? ResUtil.getString(mActivity, "lt_10003") : result.getMessage();
                        PritatixUserManager.getInstance().dealAccountBan(mActivity, Integer.parseInt(result.getStatus()), reason, 12);
                    } else {
                        ToastUtils.show(result.getMessage());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtils.show("");
                }

            }
        });
        // Pushed onto the stack so the bind dialog stays underneath, ready for the double pop on
        // success.
        DialogStack.getInstance().push(verifySmsDialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "", "");

    }

    /**
     * 登录通知，登录成功这走 登录成功回调，失败则走登录失败回调
     *
     */
    private void loginNotify(final Map<String, Object> params) {
        try {
            // A null params map fails at once with -101, and no request is made.
            if (params == null) {
                doTapLoginFailedAfterBind("-101", "", "");
                return;
            }
            // The progress tip is wrapped on its own so a failure to show it cannot stop the login
            // request.
            try {
                ProgressUtil.showTip(mActivity, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = AesUtil.decrypt("");
            // The login params are posted as JSON to the configured login URL joined with the
            // decrypted path; the callback receives the raw response text.
            HttpUtilsNew.asyncPostJson(SdkConfigManager.getInstanse().getLoginUrl() + url, params, new Callable<String>() {
                @Override
                public void call(String result) {
                    try {
                        // Dismissing first means the progress tip closes whatever the outcome
                        // below.
                        ProgressUtil.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A response carrying the network-error text fails with -102; a null
                        // response throws and ends at -106.
                        if (result.contains("您当前网络不佳，请稍后再试")) {
                            doTapLoginFailedAfterBind("-102", "", "");
                            return;
                        }
                        NewBaseBean<String> bean = (NewBaseBean<String>) JsonUtil.getInstance().fromJson(result, new TypeToken<NewBaseBean<String>>() {
                        }.getType());
                        if (bean == null) {
                            doTapLoginFailedAfterBind("-103", "", "");
                            return;
                        }
                        // A non-zero server status is forwarded unchanged, together with its
                        // message and data, with nulls turned into empty text.
                        if (bean.getStatus() != 0) {
                            String message = bean.getMessage() == null ? "" : String.valueOf(bean.getMessage());
                            String data = bean.getData() == null ? "" : String.valueOf(bean.getData());
                            doTapLoginFailedAfterBind(String.valueOf(bean.getStatus()), message, data);
                            return;
                        }
                        if (PreCheck.isAnyBlankOrNull(bean.getData())) {
                            doTapLoginFailedAfterBind("-104", "", "");
                            return;
                        }
                        // The success payload arrives encrypted, so it is decrypted before being
                        // parsed into a UserBean.
                        String data = AesUtil.decrypt(bean.getData());
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "TapTap登录 解密后的data");
                        UserBean usrBean = new Gson().fromJson(data, new TypeToken<UserBean>() {
                        }.getType());
                        if (usrBean == null) {
                            doTapLoginFailedAfterBind("-105", "", "");
                            return;
                        }
                        // The user is re-wrapped in a BaseBean with status "0" and the UserBean
                        // JSON as data, the same shape handleLoginResult receives as a success.
                        usrBean.setStatus("1");
                        BaseBean baseBean = new BaseBean();
                        baseBean.setStatus("0");
                        baseBean.setData(JsonUtil.getInstance().toJson(usrBean));
                        PritatixUserManager.getInstance().handleLoginResult(mActivity, baseBean, null, 12);
                    } catch (Exception e) {
                        // Any decrypt or parse failure inside the callback ends at -106, so each
                        // failure point reports its own code.
                        doTapLoginFailedAfterBind("-106", "", "");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // -107 covers failures that happen before the request is sent.
            doTapLoginFailedAfterBind("-107", "", "");
            e.printStackTrace();
        }
    }

    /**
     * Builds a failure result for handleLoginResult: a blank message is replaced by the default
     * text, and a null data value becomes empty. For example, ("-103","","") gives status "-103",
     * the default message and empty data, and the error log gets "-103" appended.
     */
    private void doTapLoginFailedAfterBind(String status, String message, String data) {
        message = PreCheck.isAnyBlankOrNull(message) ? "Tap绑定后自动登录失败" : message;
        data = PreCheck.isAnyBlankOrNull(data) ? "" : data;
        BaseBean baseBean = new BaseBean();
        baseBean.setStatus(status);
        baseBean.setMessage(message);
        baseBean.setData(data);
        PritatixUserManager.getInstance().handleLoginResult(mActivity, baseBean, null, 12);
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap绑定后自动登录失败" + status);
    }

    /**
     * Pushes the bind dialog built in the constructor, reports a view, and writes a first-login
     * log entry with code "19".
     */
    public void show() {
        DialogStack.getInstance().push(mPhoneAndCodeDialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "", "");
        SdkConfigManager.getInstanse().firstLoginLog(mActivity, "19");
    }
}
