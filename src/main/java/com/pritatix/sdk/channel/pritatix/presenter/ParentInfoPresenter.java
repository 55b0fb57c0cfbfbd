/*
 * Collects a parent's birth date, phone and SMS code through one dialog and submits them for the
 * current user. show() pushes a fresh ParentDatePhoneDialog, and that dialog's callback passes a
 * "send" action to setPhoneCode and every other action to commitParentInfo. After a successful
 * commit the whole dialog stack is cleared and the constructor's callable receives true.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.dialog.ParentDatePhoneDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;

public class ParentInfoPresenter extends BasePresenter {
    /**
     * Held so the send-code callback can start the countdown on the dialog now shown; each call to
     * show() replaces it.
     */
    private ParentDatePhoneDialog mBirthDateDialog;
    /**
     * Called with true only after a successful commit; a failed commit only shows a toast.
     */
    private Callable mCallable;

    /**
     * mActivity and mUserBean come from BasePresenter, and the username is sent with the commit.
     */
    public ParentInfoPresenter(Activity activity, UserBean userBean, Callable callable) {
        super(activity, userBean);
        this.mCallable = callable;
    }

    @Override
    public void show() {
        DialogStack.getInstance().push(getBirthDateDialog(), mActivity);
    }


    /**
     * 获取弹框(出生日期 + 手机号 + 验证码)的dialog
     */
    private CommonScaleDialog getBirthDateDialog() {
        mBirthDateDialog = new ParentDatePhoneDialog(mActivity, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> map) {
                String action = map.get("action");
                // Any action other than "send", including a missing one, is treated as a submit.
                if ("send".equals(action)) {
                    setPhoneCode(map);
                } else {
                    commitParentInfo(map);
                }
            }
        });
        return mBirthDateDialog;
    }

    /**
     * 家长信息页面，点击发送验证码时的逻辑
     */
    private void setPhoneCode(Map map) {
        try {
            // A missing key becomes the text "null" through String.valueOf.
            String phone = String.valueOf(map.get("phoneNum"));
            CommonHttpService.sendParentPhoneCode(mActivity, phone, new Callable<BaseBean>() {
                @Override
                public void call(BaseBean result) {
                    if (result == null) {
                        ToastUtils.show(ResUtil.getString(mActivity,ResId.string.lt_data_format_msg));
                    } else {
                        // A status of zero starts the countdown; any other status shows the
                        // server's message.
                        if (Integer.parseInt(result.getStatus()) == 0) {
                            ToastUtils.show("验证码已发送");
                            mBirthDateDialog.setCodeBtnCountDown(mActivity);
                        } else {
                            ToastUtils.show(result.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches only errors raised while starting the request; the callback runs later,
            // outside this try.
            ToastUtils.show("验证码发送失败");
            e.printStackTrace();
        }
    }

    /**
     * 提交家长信息
     */
    private void commitParentInfo(Map<String, String> map) {
        String phone = String.valueOf(map.get("phone"));
        String birthDate = String.valueOf(map.get("birthDate"));
        String code = String.valueOf(map.get("code"));
        // The server checks the code against the phone it was sent to, so both come from the same
        // dialog.
        CommonHttpService.commitParentInfo(mActivity, mUserBean.getUsername(), birthDate, phone, code, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean result) {
                if ("0".equals(result.getStatus())) {
                    // Clearing the stack closes every SDK dialog, not just this one, before the
                    // caller is notified.
                    DialogStack.getInstance().clear();
                    mCallable.call(true);
                } else {
                    ToastUtils.show(result.getMessage());
                }
            }
        });

    }
}
