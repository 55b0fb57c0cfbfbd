/*
 * Lets a logged-in account bind a phone number by SMS code inside one dialog. show() opens the
 * dialog and routes each map it reports: a map whose "action" is "submit" goes to bindPhone, and
 * any other map is treated as a code request and goes to sendCode. The dialog is kept in a field
 * because the send-code callback later starts its countdown on it. A successful bind flags both
 * this presenter's user and the manager's login user as bound, then pops the dialog from
 * DialogStack.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneAndCodeDialog;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneCodeDialogManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.dialog.DialogStack;

import java.util.Map;

/**
 * 账号中心：为已登录账号绑定手机号（手机号 + 短信验证码）
 */
public class BindPhonePresenter extends BasePresenter {
    /**
     * Assigned in show(); the send-code success callback reads it to start the resend countdown.
     */
    private PhoneAndCodeDialog mBindPhoneDialog;

    public BindPhonePresenter(Activity activity, UserBean userBean) {
        super(activity, userBean);
    }

    @Override
    public void show() {
        // Without a user there is no username for bindPhone to send, so no dialog is pushed.
        if (mUserBean == null) {
            ToastUtils.show("请先登录");
            return;
        }
        mBindPhoneDialog = PhoneCodeDialogManager.getInstanse().showBindPhoneDialog(mActivity, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> map) {
                if (map == null) {
                    return;
                }
                // Only the exact "submit" action binds; a missing or different action falls
                // through to sendCode, so a map with no "action" key still requests a code.
                if ("submit".equals(map.get("action"))) {
                    bindPhone(map.get("phone"), map.get("code"), map.get("area"));
                } else {
                    sendCode(map);
                }
            }
        });
        DialogStack.getInstance().push(mBindPhoneDialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "绑定手机", "");
    }

    /**
     * 发送绑定手机的验证码
     */
    private void sendCode(Map<String, String> map) {
        try {
            // Both the domestic and overseas bind send-code types are given with the area, and the
            // whole dialog map is passed through as well.
            sendPhoneCode(map.get("phoneNum"), map.get("area"), CommonHttpService.BIND_ACCOUNT_SEND_CODE,
                    CommonHttpService.BIND_ACCOUNT_SEND_CODE_OVERSEA, map, new Callable<BaseBean>() {
                        @Override
                        public void call(BaseBean result) {
                            dealSendCodeResult(result, new Runnable() {
                                @Override
                                public void run() {
                                    mBindPhoneDialog.setCodeBtnCountDown(mActivity);
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("验证码发送失败");
        }
    }

    /**
     * 提交绑定
     */
    private void bindPhone(String phone, String code, String area) {
        final String fullPhone = getFullPhone(phone, area);
        // The bind is keyed by the current username and sends the phone already joined with its
        // area by getFullPhone.
        CommonHttpService.bindPhone(mActivity, mUserBean.getUsername(), fullPhone, code, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean result) {
                try {
                    if (isSuccess(result)) {
                        ToastUtils.show("绑定成功");
                        mUserBean.setBind("1");
                        UserBean loginUser = PritatixUserManager.getInstance().getLoginUser();
                        // The manager's login user may be a separate object from mUserBean; in
                        // that case both copies get the flag, and if they are the same object it
                        // is set only once.
                        if (loginUser != null && loginUser != mUserBean) {
                            loginUser.setBind("1");
                        }
                        // Pops the bind dialog pushed in show(); on failure it stays open so the
                        // user can retry.
                        DialogStack.getInstance().pop(mActivity);
                    } else {
                        ToastUtils.show(getMessage(result, "绑定失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("绑定失败");
                }
            }
        });
    }
}
