/*
 * Shows the code-entry page of SMS login for a phone whose code was already sent, resends the code
 * on request, and logs in with the entered code. The dialog reports "send" to resend and "code" to
 * log in. Both requests choose domestic or overseas code types by whether the phone contains "(".
 * Every login result goes to the user manager's handleLoginResult, after the entered code is
 * cleared on failure.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginType;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneCodeDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信下行登录：验证码已由登录首页发出，这里显示输入验证码的弹窗，
 * 输入完成后登录，结果交给 PritatixUserManager.handleLoginResult 统一处理。
 */
public class PhoneCodeLoginPresenter extends BasePresenter {
    private final String mPhone;
    private final long mCountDownTime;
    /**
     * Set in show(); both network callbacks dereference it, so they rely on show() having run.
     */
    private PhoneCodeDialog mPhoneCodeDialog;

    /**
     * @param phone 手机号，境外号码格式为 "(区号)号码"
     * @param time  重新发送的倒计时时长（毫秒）
     */
    public PhoneCodeLoginPresenter(Activity activity, String phone, long time) {
        // No account exists before SMS login, so the base user is null.
        super(activity, null);
        this.mPhone = phone;
        this.mCountDownTime = time;
    }

    @Override
    public void show() {
        mPhoneCodeDialog = new PhoneCodeDialog(mActivity, mPhone, mCountDownTime, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> map) {
                if (map == null) {
                    return;
                }
                if ("send".equals(map.get("action"))) {
                    resendCode();
                } else if ("code".equals(map.get("action"))) {
                    login(map.get("code"));
                }
            }
        });
        DialogStack.getInstance().push(mPhoneCodeDialog, mActivity);
    }

    private boolean isOverseaPhone() {
        // A "(" anywhere marks an overseas number, such as "(852)12345678"; a null phone counts as
        // domestic.
        return mPhone != null && mPhone.contains("(");
    }

    private String getLoginCodeType() {
        return isOverseaPhone() ? CommonHttpService.LOGIN_MT_SEND_CODE_OVERSEA : CommonHttpService.LOGIN_MT_SEND_CODE;
    }

    /**
     * 重新发送登录验证码
     */
    private void resendCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", mPhone);
        // The same type chosen here is sent again with the login request, so the send and the
        // login always agree on domestic or overseas.
        params.put("type", getLoginCodeType());
        CommonHttpService.sendPhoneMtCode(mActivity, params, isOverseaPhone(), new Callable<BaseBean>() {
            @Override
            public void call(BaseBean result) {
                try {
                    dealSendCodeResult(result, new Runnable() {
                        @Override
                        public void run() {
                            // Each successful resend restarts the countdown at the full duration
                            // given to the constructor.
                            mPhoneCodeDialog.setCodeBtnCountDown(mActivity, mCountDownTime);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("验证码发送失败");
                }
            }
        });
    }

    /**
     * 验证码输入完成，发起登录
     */
    private void login(String code) {
        // A blank code stops before any request is made.
        if (PreCheck.isAnyBlankOrNull(code)) {
            ToastUtils.show("请输入短信验证码");
            return;
        }
        CommonHttpService.phoneCodeLogin(mActivity, mPhone, code, getLoginCodeType(), new Callable<BaseBean>() {
            @Override
            public void call(BaseBean result) {
                // 登录失败时清空已输入的验证码，便于重新输入
                if (result == null || !("0".equals(result.getStatus()) || "9".equals(result.getStatus()))) {
                    mPhoneCodeDialog.clearCode();
                }
                PritatixUserManager.getInstance().handleLoginResult(mActivity, result, null, LoginType.MT_CODE_LOGIN);
            }
        });
    }
}
