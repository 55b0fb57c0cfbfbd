/*
 * Shows a non-cancelable consent prompt whose text links to the user agreement, the privacy policy
 * and, in one mode, a carrier service agreement, with agree and decline buttons supplied by the
 * caller. It wraps a CustomScaleDialog built in the constructor and fills in the view in initView
 * when that dialog reports it through the create-view callback. A link tap either opens the
 * matching policy dialog or calls back through the Callable, and each tap is reported by its
 * label. Show, hide, display and dismiss forward to the wrapped dialog only after a null check.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

public class AgreePrivacyDialog implements IDialog {

    private CustomScaleDialog mDialog;
    private Activity mActivity;
    private View.OnClickListener mBtnPListener;
    private View.OnClickListener mBtnNListener;
    /**
     * Holds "CommonDialog" until setIDialogName changes it.
     */
    private String mIDialogName = "CommonDialog";

    private IOnCreateSubViewListener mOnCreateSubViewListener;
    /**
     * Selects the longer text with the extra carrier link; the one-argument constructor leaves it
     * false.
     */
    private boolean mIsOnClick = false;
    /**
     * Receives "carrier" when the carrier link is tapped; if it is null, the tap is only reported.
     */
    private Callable mCallable;

    public interface IOnCreateSubViewListener {
        void setSubViewAction(View subView, int themeId);
    }

    public AgreePrivacyDialog(Activity activity) {
        this.mActivity = activity;
        setSubContentView();
    }

    public AgreePrivacyDialog(Activity activity, boolean isOnClick,Callable callable) {
        this.mActivity = activity;
        setSubContentView();
        mIsOnClick = isOnClick;
        mCallable = callable;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        mBtnPListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mBtnNListener = listener;
    }

    /**
     * Builds the wrapped dialog from the "lt_agree_privacy_dialog" layout and leaves view setup to
     * initView, so the button listeners and flags must be set before that callback runs.
     */
    public void setSubContentView() {
        mDialog = CustomScaleDialog.newInstance(mActivity, 1);
        mDialog.setContentView("lt_agree_privacy_dialog", true);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View subView, int themeId) {
                initView(subView, mActivity, themeId);
            }
        });
    }

    public void initView(View subView, final Activity activity, int themeId) {
        try {
            int contentId = ResUtil.getResId(activity, "id", "common_content");
            TextView contentView = (TextView) subView.findViewById(contentId);

            // The span offsets below are hard-coded to character positions in these two strings,
            // so any change to the wording means recomputing them.
            String content =mIsOnClick? "请阅读并同意《中国移动认证服务协议》、《用户协议》和《隐私政策》" :"请阅读并同意《用户协议》和《隐私政策》";


            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(content);

            ClickableSpan userAgreement = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    new PrivacyPolicyDialog(activity, false, false).show(3, null);
                    ShushuLogHelper.getInstance().clickReport(activity, "用户协议");
                }
            };
            ClickableSpan privacyPolicy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    new PrivacyPolicyDialog(activity, false, true).show(1, null);
                    ShushuLogHelper.getInstance().clickReport(activity, "隐私政策");
                }
            };
            ClickableSpan carrier = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mCallable!=null){
                        mCallable.call("carrier");
                    }
                    ShushuLogHelper.getInstance().clickReport(activity, "运营商服务与隐私协议");
                }
            };

            ForegroundColorSpan spanColor = new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_common_text_enable")));
            ForegroundColorSpan agreeUserSpan = new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_common_text_enable")));
            ForegroundColorSpan agreePrivacySpan = new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_common_text_enable")));

            if (mIsOnClick)
            {
                // In the longer text, "请阅读并同意" takes indices 0–5, so the first bracketed title
                // covers 6–17 (end 18, exclusive), "、" sits at 18, 《用户协议》 covers 19–24 and 《隐私政策》
                // covers 26–31. Each range gets both a click span and the enable colour.
                spannableString.setSpan(carrier, 6, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(userAgreement, 19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(privacyPolicy, 26, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(agreePrivacySpan,6, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(spanColor,19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(agreeUserSpan,26, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                // In the shorter text, 《用户协议》 covers 6–11 and 《隐私政策》 covers 13–18, with "和" at 12
                // left plain.
                spannableString.setSpan(userAgreement, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(privacyPolicy, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(spanColor, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(agreeUserSpan, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // LinkMovementMethod makes the ClickableSpans respond to taps; without it the links
            // only show as coloured text.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(spannableString);

            // The whole body shares one catch, so if anything above throws, this step is skipped
            // and the buttons get no listeners.
            initBtn(activity, subView);

            // Lets the caller adjust the built view further, using the theme id the wrapped dialog
            // passed in.
            if (mOnCreateSubViewListener != null) {
                mOnCreateSubViewListener.setSubViewAction(subView, themeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBtn(Activity activity, View subView) {
        int btnPId = ResUtil.getResId(activity, "id", "btn_positive");
        Button btnP = (Button) subView.findViewById(btnPId);
        int btnNId = ResUtil.getResId(activity, "id", "btn_negative");
        Button btnN = (Button) subView.findViewById(btnNId);

        // The listeners are read from the fields at this moment, so setting them after the view is
        // built does not reach these buttons; a null listener leaves a button with no click
        // action.
        btnP.setOnClickListener(mBtnPListener);
        btnN.setOnClickListener(mBtnNListener);
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener onCreateSubViewListener) {
        mOnCreateSubViewListener = onCreateSubViewListener;
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void hide() {
        // Hiding is skipped when the wrapped dialog already reports itself hidden; display is the
        // matching call to bring it back.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog!=null){
            mDialog.display();
        }
    }

    @Override
    public void setIDialogName(String dialogName) {
        // The name is stored even when there is no wrapped dialog, so getIDialogName still returns
        // it.
        mIDialogName = dialogName;
        if (mDialog != null) {
            mDialog.setDialogName(mIDialogName);
        }
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }
}
