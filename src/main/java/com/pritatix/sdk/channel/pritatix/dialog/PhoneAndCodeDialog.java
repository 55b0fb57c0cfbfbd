/*
 * Collects a phone number with its area code and an SMS code, and reports user actions to the
 * caller as string maps through one Callable. The constructor sets up the layout and the submit
 * button. initCodeView, run through the sub-view listener, binds the views and the send-code
 * button, and both clicks read the shared fields mCountryArea and mAgreement. A send-code click
 * emits an action of send; for the real-name and register titles it first asks needVerify whether
 * an AliVerifyDialog step must come first. setCodeBtnCountDown, public and not called here, locks
 * the button for mTime milliseconds, and dismiss cancels that timer.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机号与短信验证码输入对话框
 */

public class PhoneAndCodeDialog extends CommonScaleDialog {

    /**
     * SharedPreferences file names read by needVerify, with entries keyed by phone number; the
     * real-name title uses the idcard file and every other title uses the guest file.
     */
    public static final String PHONE_SMS_GUEST_FILE = "phone_sms_guest_file";
    public static final String PHONE_SMS_idcard_FILE = "phone_sms_idcard_file";

    //游客绑定手机号
    public static final String guestBind = "注册并认证";
    //实名认证
    public static final String bindIdcard = "实名认证";
    //监护人（家长）认证
    public static final String parentInfo = "监护人（家长）认证";
    //绑定手机号
    public static final String bindPhone = "绑定手机";
    //绑定手机号
    public static final String otherAccountBind = "绑定手机号";
    //找回密码
    public static final String findPwd = "找回密码";
    //修改登录密码
    public static final String modifyPwd = "修改登录密码";
    /**
     * These view fields stay null until initCodeView runs through the sub-view listener, and the
     * click handlers and setCodeBtnCountDown use them without null checks.
     */
    private EditText mPhoneNumEdit;
    private EditText mCodeEdit;
    private TextView mTvSendCode;
    private CountDownTimer mTimer;

    /**
     * The area picker callback in initCodeView updates this value. A blank value or 86 selects the
     * stricter isPhoneNum check in both click handlers, while any other area only needs a
     * non-blank number.
     */
    private String mCountryArea = "86";//默认中国国家区号
    /**
     * Records whether the user has ticked the agreement. It is only consulted when needAgreement
     * is true, and is set by the checkbox callback or by accepting the privacy dialog.
     */
    private Boolean mAgreement = false;
    //验证码倒计时时长
    private long mTime;


    /**
     * time is the countdown length in milliseconds, kept in mTime. title also picks the send-code
     * path, so it must match a title constant exactly for the verification branch to run.
     */
    public PhoneAndCodeDialog(final Activity activity, final String title, String topContent,
                              final String submitText, String phoneHint, final boolean needAgreement, long time,
                              final Callable callable) {
        super(activity);
        mTime = time;
        setSubContentView("lt_phone_and_code_dialog", true,
                1);
        setLtTitle(title);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {

            @Override
            public void setSubViewAction(View subView, int subType) {
                initCodeView(activity, subView, subType, title, topContent, phoneHint, needAgreement, callable);
            }
        });
        setBackType(1);
        // Validation runs in a fixed order (phone, then code, then agreement) and stops at the
        // first failure with a toast, so the caller only ever receives a submit map with both
        // fields filled.
        setSubmitText(submitText, new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shushuClickReport(activity, submitText);
                final String phone = mPhoneNumEdit.getText().toString().trim();
                // For area 86 or no area, the number must pass isPhoneNum. Other areas are only
                // checked for non-blank and at least 7 characters, so a 6-digit entry is rejected
                // and a 7-digit one accepted.
                if (PreCheck.isAnyBlankOrNull(mCountryArea) || "86".equals(mCountryArea)) {
                    if (!PreCheck.isPhoneNum(phone)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                } else {
                    if (PreCheck.isAnyBlankOrNull(phone)) {
                        ToastUtils.show("请输入您的手机号码");
                        return;
                    } else if (phone.length() < 7) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                }

                final String code = mCodeEdit.getText().toString().trim();
                if (PreCheck.isAnyBlankOrNull(code)) {
                    ToastUtils.show("请输入短信验证码");
                    return;
                }
                // When the agreement is required but unticked, the submit map is sent only from
                // inside the privacy dialog's callback, which first ticks the agreement button and
                // records consent.
                if (needAgreement && !mAgreement) {
                    SdkConfigManager.getInstanse().showAgreePrivacyDialog(activity,
                            new Callable() {
                                @Override
                                public void call(Object o) {
                                    CommonViewUtil.setAgreementBtn(activity, "PhoneAndCodeDialog", true);
                                    mAgreement = true;
                                    // phone and code are final locals captured at click time, so
                                    // later edits to the fields do not change this deferred
                                    // submit; mCountryArea, however, is read when the callback
                                    // runs.
                                    Map<String, String> map = new HashMap();
                                    map.put("action", "submit");
                                    map.put("phone", phone);
                                    map.put("code", code);
                                    map.put("area", mCountryArea);
                                    callable.call(map);
                                }
                            });
                } else {
                    Map<String, String> map = new HashMap();
                    map.put("action", "submit");
                    map.put("phone", phone);
                    map.put("code", code);
                    map.put("area", mCountryArea);
                    callable.call(map);
                }
            }
        }));
    }

    /**
     * Binds the sub-view's widgets and wires the area picker, top text, code button and optional
     * agreement checkbox; the callable is the same one the constructor's submit button uses.
     */
    private void initCodeView(final Activity activity, View subView, int subType, final String title,
                              String topContent, final String phoneHint, boolean needAgreement,
                              final Callable<Map<String, String>> callable) {

        View viewblock = subView.findViewById(ResUtil.getId(activity, "item_area_phone_num"));
        // getAreaPhoneItem returns its views in a map, and the phone input is taken from it under
        // the key phoneNumEdit below.
        Map<String, View> mapViews = CommonViewUtil.getAreaPhoneItem(activity, viewblock, false, null, new Callable<CountryBean>() {
            @Override
            public void call(CountryBean countryBean) {
                mCountryArea = countryBean.getArea();
            }
        });

        TextView tvTitle = subView.findViewById(ResUtil.getId(activity, "lt_tv_top_content"));
        if (tvTitle != null) {
            // A blank topContent hides the top line entirely instead of leaving an empty row.
            if (!PreCheck.isAnyBlankOrNull(topContent)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(topContent);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }
        mPhoneNumEdit = (EditText) mapViews.get("phoneNumEdit");
        if (!PreCheck.isAnyBlankOrNull(phoneHint)) {
            mPhoneNumEdit.setHint(phoneHint);
        }

        View viewCode = subView.findViewById(ResUtil.getId(activity, "item_code"));
        mCodeEdit = viewCode.findViewById(ResUtil.getId(activity, "et_content"));
        CommonViewUtil.setEditTextInputSpace(mCodeEdit);
        mTvSendCode = subView.findViewById(ResUtil.getId(activity, "tv_code"));
        mTvSendCode.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shushuClickReport(activity, "获取验证码");
                final String phone = mPhoneNumEdit.getText().toString().trim();
                // This uses the same area rule as submit, except that a non-86 number is only
                // checked for being non-blank, not for length.
                if (PreCheck.isAnyBlankOrNull(mCountryArea) || "86".equals(mCountryArea)) {
                    if (!PreCheck.isPhoneNum(phone)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                } else {
                    if (PreCheck.isAnyBlankOrNull(phone)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                }

                // These literals equal bindIdcard and guestBind. Any other title sends a plain
                // send map with phoneNum and area, but no timestamp or needVerify key.
                if (!"实名认证".equals(title) && !"注册并认证".equals(title)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "send");
                    map.put("phoneNum", phone);
                    map.put("area", mCountryArea);
                    callable.call(map);
                    return;
                }

                // For the two verification titles, the send map always carries needVerify set to 1
                // or 0 and a millisecond timestamp. With 1, the map comes from AliVerifyDialog and
                // is forwarded only when both it and the callable are non-null.
                if (needVerify(activity, phone, title)) {
                    ShushuLogHelper.getInstance().viewReport(activity, "阿里验证码", "");
                    AliVerifyDialog aliVerifyDialog = new AliVerifyDialog(activity);
                    aliVerifyDialog.showAliVerify(new Callable<Map>() {
                        @Override
                        public void call(Map map) {
                            if (callable != null && map != null) {
                                map.put("timestamp", String.valueOf(new Date().getTime()));
                                map.put("action", "send");
                                map.put("needVerify", "1");
                                map.put("phoneNum", phone);
                                map.put("area", mCountryArea);
                                callable.call(map);
                            }
                        }
                    });
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("timestamp", String.valueOf(new Date().getTime()));
                    map.put("phoneNum", phone);
                    map.put("needVerify", "0");
                    map.put("area", mCountryArea);
                    map.put("action", "send");
                    callable.call(map);
                }

            }
        }));

        // mAgreement is reset so each dialog starts unticked, and the checkbox callback then keeps
        // it in step with the box.
        if (needAgreement) {
            mAgreement = false;
            CommonViewUtil.setAgreement(activity, subView, "PhoneAndCodeDialog", mAgreement, new Callable<Boolean>() {
                @Override
                public void call(Boolean o) {
                    if (o) {
                        mAgreement = true;
                    } else {
                        mAgreement = false;
                    }
                }
            });
        }
    }

    /**
     * 是否需要阿里验证码
     */
    private boolean needVerify(Activity activity, String phone, String title) {
        // The stored entry is read as a flag and a compact date separated by a comma. Verification
        // is needed only when the flag is not 0 and the date equals today's compact date, so a
        // flag of 1 with today's date returns true. A missing entry, a flag of 0 or an older date
        // returns false.
        String fileName;
        if (bindIdcard.equals(title)) {
            fileName = PHONE_SMS_idcard_FILE;
        } else {
            fileName = PHONE_SMS_GUEST_FILE;
        }
        String nowStr = (String) SharedPreferencesUtil.get(activity, fileName, phone, "");
        if (TextUtils.isEmpty(nowStr)) {
            return false;
        }
        String[] now = nowStr.split(",");
        if ("0".equals(now[0])) {
            return false;
        }
        if (!now[1].equals(DateUtil.getDateStrCompact(new Date()))) {
            return false;
        }
        return true;
    }


    /**
     * Greys out and disables the send-code button, then starts a countdown of mTime milliseconds.
     * initCodeView must have run first, because mTvSendCode is used directly.
     */
    public void setCodeBtnCountDown(Activity activity) {
        mTvSendCode.setTextColor(activity.getResources().getColor(
                ResUtil.getResIdSupportDark(activity, "color", "lt_common_text_disable")));
        mTvSendCode.setEnabled(false);
        mTimer = getCountDownTimer(activity, mTvSendCode);
        mTimer.start();
    }

    private CountDownTimer getCountDownTimer(final Activity activity, final TextView tv) {
        // The timer ticks once per second and the label shows whole seconds left, truncated, so
        // 29500 ms remaining reads 29s重新获取.
        return new CountDownTimer(mTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String ss = String.valueOf((int) (millisUntilFinished / 1000));
                tv.setText(ss + "s重新获取");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button returns to its enabled colour and accepts
                // clicks again.
                tv.setText("重新获取");
                tv.setTextColor(activity.getResources().getColor(
                        ResUtil.getResIdSupportDark(activity, "color", "lt_common_text_enable")));
                tv.setEnabled(true);
            }
        };
    }


    /**
     * Analytics hook for every click in this dialog; subclasses override it to change the reported
     * label.
     */
    protected void shushuClickReport(Activity activity, String content) {
        ShushuLogHelper.getInstance().clickReport(activity, content);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Cancelling the timer on dismiss stops ticks from updating the button after the dialog
     * closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        stopTimer();
    }
}
