/*
 * Shows a one-click phone-number login dialog that displays a given number and carrier-specific
 * wording, and reports the user's choice through a Callable as "close", "oneClick" or "otherWay".
 * When the dialog view is created, initViewAction sets the texts from mCarrier and attaches click
 * handlers. The agreement checkbox state lives in mIsAgreement, and the one-click handler reads
 * it. One-click only reaches the caller once agreement is on, either already checked or accepted
 * through the SDK's agreement dialog. The carrier terms link opens in an outside browser through
 * an ACTION_VIEW intent whose address depends on mCarrier.
 */
package com.pritatix.sdk.plug.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

public class JiyanLoginDialog implements IDialog {
    private CustomScaleDialog mDialog;
    private Activity mActivity;
    private Callable mCallable;
    private String mPhoneNum;
    private String mCarrier;
    private String mIDialogName = "JiyanLoginDialog";
    /**
     * Starts unchecked, so the first one-click tap always goes through the agreement dialog unless
     * the user ticks the box first.
     */
    private Boolean mIsAgreement = false;

    public JiyanLoginDialog(final Activity activity, final String phoneNum, final String carrier, Callable callable) {
        mActivity = activity;
        mPhoneNum = phoneNum;
        mCarrier = carrier;
        mCallable = callable;

        mDialog = CustomScaleDialog.newInstance(activity, 0);
        mDialog.setLayoutRatio(-1, -1, -1, -1);
        mDialog.setContentView("lt_jiyan_login_dialog", false);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View dialogView, int orientation) {
                initViewAction(dialogView, orientation);
            }
        });
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        }
    }

    private void initViewAction(View view, int orientation) {
        // Resource ids are looked up against the dialog's own activity, which is also the activity
        // captured by every handler below.
        Activity activity = mDialog.getActivity();
        int closeRecourseId = ResUtil.getResId(activity, "id", "lt_iv_dialog_close");
        int phoneNumRecourseId = ResUtil.getResId(activity, "id", "jiyan_phone_num");
        int protocolRecourseId = ResUtil.getResId(activity, "id", "protocol_text");
        int privacyRecourseId = ResUtil.getResId(activity, "id", "privacy_policy_text");
        int carrierRecourseId = ResUtil.getResId(activity, "id", "carrier_privacy_policy_text");
        int btnRecourseId = ResUtil.getResId(activity, "id", "btn_one_click_login");
        int otherRecourseId = ResUtil.getResId(activity, "id", "other_way_login");
        int agreementRecourseId = ResUtil.getResId(activity, "id", "agreement_btn");
        int jiyanSloganId = ResUtil.getResId(activity, "id", "jiyan_slogan");

        ImageView ivClose = view.findViewById(closeRecourseId);
        TextView tvPhoneNum = view.findViewById(phoneNumRecourseId);
        TextView tvProtocol = view.findViewById(protocolRecourseId);
        TextView tvPrivacy = view.findViewById(privacyRecourseId);
        TextView tvCarrier = view.findViewById(carrierRecourseId);
        TextView tvSlogan  = view.findViewById(jiyanSloganId);
        // Only "telecom", "unicom" and "mobile" get their own slogan and terms text. Any other
        // value, including null, gets a generic slogan and keeps the layout's default terms text.
        if ("telecom".equals(mCarrier)) {
            tvSlogan.setText("中国电信提供认证服务");
            tvCarrier.setText("《中国电信认证服务条款》");
        } else if ("unicom".equals(mCarrier)) {
            tvSlogan.setText("中国联通提供认证服务");
            tvCarrier.setText("《中国联通认证服务条款》");
        } else if ("mobile".equals(mCarrier)) {
            tvSlogan.setText("中国移动提供认证服务");
            tvCarrier.setText("《中国移动认证服务协议》");
        } else {
            tvSlogan.setText("运营商提供认证服务");
        }
        final Button oneClickButton = view.findViewById(btnRecourseId);
        final TextView otherWayTextView = view.findViewById(otherRecourseId);
        // Underline is applied in code because the "other way" label is a plain TextView.
        setUnderline(otherWayTextView);
        final ImageView ivAgreement = view.findViewById(agreementRecourseId);

        tvPhoneNum.setText(mPhoneNum);
        // Most handlers are wrapped in ClickProxy; the agreement toggle below is the only one
        // attached directly.
        ivClose.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the whole DialogStack, not just this dialog, before telling the caller
                // "close" and logging the click.
                DialogStack.getInstance().clear();
                if (mCallable != null) {
                    mCallable.call("close");
                }
                ShushuLogHelper.getInstance().clickReport(activity,"关闭");
            }
        }));

        tvProtocol.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The protocol and privacy links both open a PrivacyPolicyDialog, but with
                // different constructor flags and show arguments, so each shows its own document.
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(activity, false, false);
                privacyPolicyDialog.show(3,null);
                ShushuLogHelper.getInstance().clickReport(activity,"用户协议");
            }
        }));

        tvPrivacy.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(activity, false, true);
                privacyPolicyDialog.show(1,null);
                ShushuLogHelper.getInstance().clickReport(activity,"隐私政策");
            }
        }));

        tvCarrier.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCarrierPrivacyPolicy(activity);
                ShushuLogHelper.getInstance().clickReport(activity,"运营商服务与隐私协议");
            }
        }));

        // Flips mIsAgreement and swaps the checkbox icon together. The two must stay in step,
        // because the one-click handler trusts only the flag.
        ivAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsAgreement) {
                    ivAgreement.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_normal"));
                    mIsAgreement = false;
                    ShushuLogHelper.getInstance().clickReport(activity,"取消同意隐私政策和用户协议");
                } else {
                    ivAgreement.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_click"));
                    mIsAgreement = true;
                    ShushuLogHelper.getInstance().clickReport(activity,"同意隐私政策和用户协议");
                }
            }
        });

        oneClickButton.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShushuLogHelper.getInstance().clickReport(activity,"一键登录");
                    // Example of an unchecked tap. If the agreement dialog answers "carrier", the
                    // carrier terms open, the flag stays false and nothing reaches the caller, so
                    // the next tap asks again. Any other answer ticks the box, sets the flag and
                    // sends "oneClick".
                    if (!mIsAgreement) {
                        //没有同意，做同意处理
                        SdkConfigManager.getInstanse().showAgreePrivacyDialog(activity, true, new Callable<String>() {
                            @Override
                            public void call(String s) {
                                if ("carrier".equals(s)) {
                                    toCarrierPrivacyPolicy(activity);
                                } else {
                                    ivAgreement.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_click"));
                                    mIsAgreement = true;
                                    if (mCallable != null) {
                                        mCallable.call("oneClick");
                                    }
                                }
                            }
                        });
                    } else {
                        if (mCallable != null) {
                            mCallable.call("oneClick");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        otherWayTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallable != null) {
                    // Unlike close, this path leaves the DialogStack as it is and only passes
                    // "otherWay" to the caller before logging.
                    mCallable.call("otherWay");
                }
                ShushuLogHelper.getInstance().clickReport(activity,"其他方式登录");
            }
        }));

    }

    /**
     * Starts from a default address and replaces it when mCarrier matches a known carrier. An
     * unknown or null carrier keeps the default, which is the same address used for "mobile". If
     * no app can handle the view intent, startActivity throws and the catch only prints the error.
     */
    private void toCarrierPrivacyPolicy(Activity activity) {
        try {
            String carrierPrivacyPolicyURL = "https://wap.cmpassport.com/resources/html/contract.html";
            if ("telecom".equals(mCarrier)) {
                carrierPrivacyPolicyURL = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
            } else if ("unicom".equals(mCarrier)) {
                carrierPrivacyPolicyURL = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
            } else if ("mobile".equals(mCarrier)) {
                carrierPrivacyPolicyURL = "https://wap.cmpassport.com/resources/html/contract.html";
            }
            Uri uri = Uri.parse(carrierPrivacyPolicyURL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void setUnderline(TextView textView) {
        // Paint.setFlags replaces all paint flags with the underline flag alone, so anti-aliasing
        // has to be turned back on afterwards.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);// 抗锯齿
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void hide() {
        // Skips the call when the dialog is already hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }

    @Override
    public void setIDialogName(String name) {
        mIDialogName = name;
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }
}
