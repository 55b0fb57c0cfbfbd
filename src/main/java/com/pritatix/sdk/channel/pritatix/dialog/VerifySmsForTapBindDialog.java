/*
 * Reuses the upstream-SMS screen but overrides verify so the sent text is used as the code to bind
 * the user's phone to the account identified by mUnionId.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.bean.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;

/**
 * TapTap 等其他账号绑定手机号时的短信上行验证：界面同 {@link VerifySmsDialog}，
 * 用户发送短信后以短信内容作验证码调用绑定接口，结果原样交给 callable。
 */
public class VerifySmsForTapBindDialog extends VerifySmsDialog {

    private final String mUnionId;
    private final Callable<BaseBean> mCallable;

    public VerifySmsForTapBindDialog(Activity activity, MtCodeBean mtCodeBean, String phone, String unionId,
                                     Callable<BaseBean> callable) {
        super(activity, mtCodeBean, phone);
        mUnionId = unionId;
        mCallable = callable;
        // Replaces the name set by the parent constructor, which has already run.
        setIDialogName("VerifySmsForTapBindDialog");
    }

    @Override
    protected void verify(Activity activity, String smsContent) {
        CommonHttpService.otherAccountBindPhone(activity, mUnionId, mPhone, smsContent,
                CommonHttpService.TAPTAP_BIND_SEND_CODE, new Callable<BaseBean>() {
                    @Override
                    public void call(BaseBean result) {
                        // With a callback the raw result, even null, goes to it; without one, only
                        // a non-null result's message is shown.
                        if (mCallable != null) {
                            mCallable.call(result);
                        } else if (result != null) {
                            ToastUtils.show(result.getMessage());
                        }
                    }
                });
    }
}
