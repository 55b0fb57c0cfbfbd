/*
 * Builds the SDK's account-related dialogs as CommonScaleDialog instances. They cover customer
 * service, plain tips, post-login time tips, the help center, guest password, guest center and
 * guest login prompts, account binding, and parental consent. Each create method picks a layout by
 * name, sets the title and button styles, and registers a sub-view listener that looks up views by
 * name through ResUtil and fills them. It then returns the dialog without showing it; callers can
 * stack it on DialogStack, as the privacy link here does. Button handlers log clicks through
 * ShushuLogHelper, then close dialogs via DialogStack, call PritatixSDK actions or hand an action
 * map to the caller's Callable. The one shared instance keeps a single flag, parentAgreement, that
 * the parental consent dialog resets, toggles and checks.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.presenter.ParentInfoPresenter;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless apart from parentAgreement, so every dialog built through getInstance() shares that
 * one flag.
 */
public class CommonDialogFactory {

    /**
     * Volatile so the double-checked locking in getInstance() cannot hand another thread a partly
     * constructed instance.
     */
    private static volatile CommonDialogFactory _instance;

    /**
     * Checkbox state for the parental consent dialog: set to false when that dialog is built,
     * flipped by its check image, and read by its confirm button to decide whether to proceed.
     */
    private boolean parentAgreement = false;

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static CommonDialogFactory getInstance() {
        if (_instance == null) {
            synchronized (CommonDialogFactory.class) {
                if (_instance == null) {
                    _instance = new CommonDialogFactory();
                }
            }
        }
        return _instance;
    }

    /**
     * 创建客服电话弹窗
     */
    public CommonScaleDialog createHelpTelDialog(final Activity activity, final String phoneNum) {
        // Shows the given phone number under a fixed customer-service title; the listener writes
        // the number into the layout's number text view.
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_help_telephone_dialog", true, 1);
        dialog.setLtTitle("联系客服");
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mSubView, int position) {
                // The view is looked up in the sub view passed to the listener, so the number is
                // written whenever CommonScaleDialog invokes the listener, not when this method
                // runs.
                TextView tv_tel_num = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_tel_num_txt));
                tv_tel_num.setText(phoneNum);
            }
        });
        dialog.setTopTvType(4);
        dialog.setBackType(1);

        return dialog;
    }

    /**
     * 创建信息提示弹窗
     */
    public CommonScaleDialog createCommonTipDialog(final Activity activity, String title, final String msg, View.OnClickListener submitListener) {
        // Shares the two-line tip layout with several other methods here; only the first line is
        // used and the second is hidden.
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_common_text_tip_dialog", true, 1);
        // A blank or null title leaves whatever default title CommonScaleDialog has instead of
        // setting an empty one.
        if (!PreCheck.isAnyBlankOrNull(title)) {
            dialog.setLtTitle(title);
        }
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mSubView, int position) {
                TextView mTipText1 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip1"));
                TextView mTipText2 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip2"));
                mTipText1.setText(msg);
                mTipText2.setVisibility(View.GONE);
            }
        });
        dialog.setTopTvType(4);
        dialog.setBackType(3);
        // The caller's listener is attached to the confirm button as is, so closing the dialog is
        // left to that listener.
        dialog.setSubmitText("确定", submitListener);
        return dialog;
    }

    /**
     * 创建手机号已注册弹窗
     */
    public CommonScaleDialog createRegisteredDialog(final Activity activity, final String msg) {
        // Tells the user a phone number is already registered; an empty or null msg falls back to
        // a fixed sentence suggesting they bind the existing account.
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_common_text_tip_dialog", true, 1);
        dialog.setLtTitle("温馨提示");
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mSubView, int position) {
                TextView mTipText1 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip1"));
                TextView mTipText2 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip2"));
                if (!TextUtils.isEmpty(msg)) {
                    mTipText1.setText(msg);
                } else {
                    mTipText1.setText("此手机号已被注册，若确认号码无误可尝试绑定已有账号。");
                }
                mTipText2.setVisibility(View.GONE);
            }
        });
        dialog.setTopTvType(4);
        dialog.setBackType(1);
        // The back button dismisses only this dialog, leaving any other dialogs on DialogStack in
        // place.
        dialog.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * 创建消息弹窗 （登陆后的提示）
     */
    public CommonScaleDialog createLoginTipDialog(final Activity activity, final UserBean user, final String firstLoginTip) {
        // The whole build is wrapped in a try; any exception is printed and the method returns
        // null, so callers must handle a null dialog.
        try {
            final CommonScaleDialog dialog = new CommonScaleDialog(activity);
            dialog.setSubContentView("lt_common_text_tip_dialog", true, 1);
            // With no user, the dialog is returned after only its layout is set: no title, no text
            // listener and no confirm handler.
            if (user == null) {
                return dialog;
            }
            // Both values are captured once into finals so the analytics branch below and the
            // later text listener see the same snapshot of the user.
            final Long usableTime = user.getUsableTime();
            final String destroyTip = user.getDestroyTip();
            // A non-blank firstLoginTip marks the real-name variant of the dialog; otherwise it is
            // a general reminder. The same test picks the text layout in the listener.
            if (!PreCheck.isAnyBlankOrNull(firstLoginTip)) {
                dialog.setLtTitle("实名提示");
            } else {
                dialog.setLtTitle("温馨提示");
            }

            // Reports a view event for one of six cases, keyed on firstLoginTip, a positive
            // usableTime, and destroyTip. Only the case with firstLoginTip set, no positive
            // usableTime and a blank destroyTip passes a named view; the other branches pass empty
            // strings.
            if (!PreCheck.isAnyBlankOrNull(firstLoginTip)) {
                if (usableTime != null && usableTime > 0) {
                    if (!TextUtils.isEmpty(user.getDestroyTip())) {
                        ShushuLogHelper.getInstance().viewReport(activity, "", "");
                    } else {
                        ShushuLogHelper.getInstance().viewReport(activity, "", "");
                    }
                } else {
                    if (!PreCheck.isAnyBlankOrNull(destroyTip)) {
                        ShushuLogHelper.getInstance().viewReport(activity, "", "");
                    } else {
                        ShushuLogHelper.getInstance().viewReport(activity, "实名提示弹窗", "");
                    }
                }
            } else {
                if (usableTime != null && usableTime > 0) {
                    if(!TextUtils.isEmpty(user.getDestroyTip())){
                        ShushuLogHelper.getInstance().viewReport(activity, "", "");
                    } else {
                        ShushuLogHelper.getInstance().viewReport(activity, "", "");
                    }
                } else {
                    ShushuLogHelper.getInstance().viewReport(activity, "", "");
                }
            }
            dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
                @Override
                public void setSubViewAction(View mSubView, int position) {
                    try{
                        TextView mTipText1 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip1"));
                        TextView mTipText2 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip2"));
                        // First line: the first-login tip, followed by the remaining play time
                        // when it is positive. Second line: destroyTip in red from character 7 on,
                        // or hidden when empty.
                        if (!PreCheck.isAnyBlankOrNull(firstLoginTip)) {
                            if (usableTime != null && usableTime > 0) {
                                // Minutes are usableTime divided by 60 with integer division,
                                // floored at 1: a usableTime of 45 gives 1, and 150 gives 2.
                                long minutes = 1;
                                if (usableTime / 60 >= 1) {
                                    minutes = usableTime / 60;
                                }
                                // The minute count is appended after the sentence; the red span is
                                // placed by offsets counted back from the end of this string.
                                String tipStr = firstLoginTip + "今日剩余游戏时长为" + minutes + "";
                                int strLength = tipStr.length();
                                // The span starts 20 characters before the end, or 19 when minutes
                                // is a single digit, one character less of text; it ends 16
                                // characters before the end.
                                int start = strLength - 20;
                                if (minutes < 10) {
                                    start = strLength - 19;
                                }
                                int end = strLength - 16;
                                SpannableStringBuilder builder = new SpannableStringBuilder(tipStr);
                                ForegroundColorSpan red = new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_text_red")));
                                builder.setSpan(red, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mTipText1.setText(builder);
                            } else {
                                // Without a positive usableTime the first-login tip is shown
                                // plain, with no time appended and no highlight.
                                mTipText1.setText(firstLoginTip);
                            }
                        } else {
                            if (usableTime != null && usableTime > 0) {
                                long minutes = 1;
                                if (usableTime / 60 >= 1) {
                                    minutes = usableTime / 60;
                                }
                                // General reminder: the remaining-time sentence with a red span
                                // that starts at the fixed index 10 and ends 16 characters before
                                // the end.
                                String tipStr = "您今日的剩余游戏时长还有" + minutes + "";
                                int strLength = tipStr.length();
                                int start = 10;
                                int end = strLength - 16;
                                SpannableStringBuilder builder = new SpannableStringBuilder(tipStr);
                                ForegroundColorSpan red = new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_text_red")));
                                builder.setSpan(red, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mTipText1.setText(builder);
                            } else {
                                // With neither a first-login tip nor a positive usableTime there
                                // is nothing for the first line, so it is hidden.
                                mTipText1.setVisibility(View.GONE);
                            }
                        }
                        if (!TextUtils.isEmpty(destroyTip)) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(destroyTip);
                            ForegroundColorSpan red = new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_text_red")));
                            // The red colour covers destroyTip from index 7 to its end, leaving
                            // its first seven characters in the normal colour.
                            builder.setSpan(red, 7, destroyTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mTipText2.setText(builder);
                        } else {
                            mTipText2.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            dialog.setTopTvType(4);
            dialog.setBackType(3);
            // Confirm logs the click and clears DialogStack, closing this dialog together with any
            // it was stacked on.
            dialog.setSubmitText("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(activity,"确定");
                    DialogStack.getInstance().clear();
                }
            });
            return dialog;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建帮助中心弹窗
     */
    public CommonScaleDialog createHelpCenterDialog(final Activity activity, final boolean flag) {
        // The view event is reported when the dialog is built, not when it is shown, so building
        // it without showing still counts a view.
        ShushuLogHelper.getInstance().viewReport(activity, "雷霆游戏帮助中心", "");
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);

        dialog.setSubContentView("lt_help_center_dialog", true, 1);
        dialog.setLtTitle("");
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mSubView, int position) {
                // Three rows: contact customer service, user agreement and privacy policy. Each
                // click is wrapped in ClickProxy and logged before it acts.
                LinearLayout mHelpLayout = (LinearLayout) mSubView.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_call_helper));
                LinearLayout mProtocolLayout = (LinearLayout) mSubView.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_user_agreement));
                LinearLayout mAigreementLayout = (LinearLayout) mSubView.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_privacy_policy));
                //打开客服连接
                mHelpLayout.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ShushuLogHelper.getInstance().clickReport(activity, "联系客服");
                        // Customer service is opened through the SDK helper entry point with the
                        // "lt_sdk_helper" key and null for the other arguments.
                        PritatixSDK.getInstance().helper("lt_sdk_helper", null, null, null);
                    }
                }));
                mProtocolLayout.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ShushuLogHelper.getInstance().clickReport(activity, "用户协议");
                        // The agreement and privacy rows both open PrivacyPolicyDialog, with
                        // different constructor flags and show codes (3 for the agreement, 1 for
                        // privacy).
                        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(activity, false, false);
                        privacyPolicyDialog.show(3, null);
                    }
                }));
                mAigreementLayout.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ShushuLogHelper.getInstance().clickReport(activity, "隐私政策");
                        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(activity, false, true);
                        privacyPolicyDialog.show(1, null);
                    }
                }));
                // The privacy row is always shown; flag only decides whether the customer-service
                // row appears. The guest center opens this dialog with flag false.
                mAigreementLayout.setVisibility(View.VISIBLE);
                if (flag) {
                    mHelpLayout.setVisibility(View.VISIBLE);
                } else {
                    mHelpLayout.setVisibility(View.GONE);
                }
            }
        });
        dialog.setTopTvType(4);
        dialog.setBackType(1);

        return dialog;
    }

    /**
     * 创建游客密码创建提示弹窗
     */
    public CommonScaleDialog createSetPwdTipDialog(final Activity activity, boolean finish, final Callable<Map<String, String>> callable) {
        // Prompts a guest to set a password. Every button reports its choice as an "action" entry
        // in a map passed to callable, and a null callable means clicks only log.
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_common_text_tip_dialog", true, 1);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mSubView, int position) {
                TextView mTipText1 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip1"));
                // Both text lines are set to empty strings and the second is hidden, so this
                // dialog shows only its title and buttons.
                mTipText1.setText("");
                TextView mTipText2 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip2"));
                mTipText2.setText("");
                mTipText2.setVisibility(View.GONE);
            }
        });
        dialog.setLtTitle("温馨提示");
        dialog.setBackType(2);
        // Back and the "later" button both send action "jump", so the caller cannot tell them
        // apart; neither closes any dialog here.
        dialog.setBackListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(activity, "返回");
                Map<String, String> params = new HashMap<>();
                params.put("action", "jump");
                if(callable != null){
                    callable.call(params);
                }
            }
        }));
        //设置密码弹窗无下次再说按钮
        if(!finish){
            dialog.setBottomText("下次再说", new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(activity,"下次再说");
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "jump");
                    if(callable != null){
                        callable.call(params);
                    }
                }
            }));
        }

        // "Set now" sends action "submit"; as with the other buttons, closing the dialog is up to
        // the callable.
        dialog.setSubmitText("立即设置", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(activity,"立即设置");
                Map<String, String> params = new HashMap<>();
                params.put("action", "submit");
                if(callable != null){
                    callable.call(params);
                }
            }
        }));
        return dialog;
    }

    /**
     * 游客中心弹窗
     */
    public CommonScaleDialog createGuestCenterDialog(final Activity activity, final UserBean userBean, final Callable<Map<String, String>> callable) {
        // Guest account center: picks a tip text, highlights the part after the first full-width
        // comma, and offers switch account, privacy or help, and a register-and-verify button.
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_guest_account_center_dialog", true, 1);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mSubView, int position) {
                String tipText;
                boolean tipFlag;
                String usernameTip;
                // tipFlag is true only when usableTime is present and below 1, i.e. no play time
                // remains.
                tipFlag = userBean.getUsableTime() == null || userBean.getUsableTime() >= 1 ? false : true;
                // The default tip comes from SdkConfigManager: one key when getRealNameAuth() is
                // exactly "0", another for any other value, including null.
                if("0".equals(userBean.getRealNameAuth())){
                    tipText = SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_toast_msg1");
                }else {
                    tipText = SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_toast_msg2");
                }
                usernameTip = tipText;
                // The user's own tip replaces the default only when tipFlag is true and getTip()
                // is non-empty; otherwise tipText keeps the configured value.
                if(!tipFlag || TextUtils.isEmpty(userBean.getTip())){
                    tipText = usernameTip;
                }else {
                    tipText = userBean.getTip();
                }
                TextView tv_guest_content = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "guest_account_content"));
                tv_guest_content.setText(tipText);
                // The highlight starts just after the first full-width comma. For "ab，cd", split
                // gives "ab" of length 2, so it starts at 3 and colours "cd" to the end.
                int highlightStart = tipText.split("，")[0].length() + 1;
                int color = activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_text_pink"));

                SpannableStringBuilder builder = new SpannableStringBuilder(tipText);
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                builder.setSpan(span, highlightStart, tipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv_guest_content.setText(builder);

                TextView privacyPolicy = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "account_center_privacy_policy"));
                //下划线
                privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                //抗锯齿
                privacyPolicy.getPaint().setAntiAlias(true);
                TextView accountSwitch = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "account_center_switch"));
                // Both links are drawn underlined and antialiased. setFlags replaces the paint's
                // existing flags rather than adding to them, which is why antialiasing is set
                // again afterwards.
                accountSwitch.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                accountSwitch.getPaint().setAntiAlias(true);
                accountSwitch.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every stacked dialog before asking the SDK to switch account, so
                        // no guest dialog stays on screen behind the new flow.
                        DialogStack.getInstance().clear();
                        PritatixSDK.getInstance().switchAccount(null);
                    }
                }));
                privacyPolicy.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stacks a help center on top of this dialog with the customer-service row
                        // hidden; back in the help center returns here.
                        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createHelpCenterDialog(activity, false), activity);
                    }
                }));
            }
        });
        // The title names the guest account when a username is present and falls back to a generic
        // guest-center title otherwise.
        if (userBean != null && !PreCheck.isAnyBlankOrNull(userBean.getUsername())) {
            dialog.setLtTitle("游客账号：" + userBean.getUsername());
        } else {
            dialog.setLtTitle("游客中心");
        }
        // "Register and verify" sends action "submit" to callable and leaves closing the dialog to
        // the caller.
        dialog.setSubmitText("注册并认证", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("action", "submit");
                if(callable != null){
                    callable.call(params);
                }
            }
        }));
        dialog.setBackType(2);
        return dialog;
    }

    /**
     * 创建账号绑定提示弹窗
     */
    public CommonScaleDialog createBindAccountTipDialog(final Activity activity, final String loginName) {
        // Warns that a login name is already bound and offers cancel or switching to that account.
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_bind_account_tip_dialog", true, 1);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mSubView, int position) {
                TextView mTipText = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "account_tip_content"));
                Button cancelBtn = (Button) mSubView.findViewById(ResUtil.getResId(activity, "id", "btn_negative"));
                Button confirmBtn = (Button) mSubView.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));
                String code = "";
                String num = "";
                // A name such as "(86)12345" is split into code "86" and number "12345". Without
                // "(" both stay empty and the whole name is used.
                if (loginName.contains("(")) {
                    code = loginName.substring(loginName.indexOf("(") + 1, loginName.indexOf(")"));
                    num = loginName.substring(loginName.indexOf(")") + 1);
                }
                String loginTitle;
                // With both parts present the title becomes "+86 " plus getAccountName of the
                // number; otherwise getAccountName of the full login name.
                if (!PreCheck.isAnyBlankOrNull(code) && !PreCheck.isAnyBlankOrNull(num)) {
                    String name = StringUtil.getAccountName(num);
                    loginTitle = "+" + code + " " + name;
                } else {
                    loginTitle = StringUtil.getAccountName(loginName);
                }
                // The resource string is formatted with loginTitle, and the highlight colour
                // covers its first loginTitle.length() characters.
                String bindingTip = String.format(ResUtil.getString(activity, "lt_bind_account_tip_content"), loginTitle);
                SpannableStringBuilder mBuilder = new SpannableStringBuilder(bindingTip);
                ForegroundColorSpan mNumSpan = new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_common_text_enable")));
                mBuilder.setSpan(mNumSpan, 0, loginTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTipText.setText(mBuilder);
                cancelBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消
                        DialogStack.getInstance().pop(activity);
                    }
                }));
                confirmBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //切换账号
                        DialogStack.getInstance().clear();
                        PritatixSDK.getInstance().logout(null);
                        PritatixUserManager.getInstance().showLoginHome(activity);
                    }
                }));
            }
        });
        dialog.setLtTitle("");
        dialog.setTopTvType(4);
        dialog.setBackType(1);
        return dialog;
    }

    /**
     * 家长监护提示弹窗
     */
    public CommonScaleDialog createParentTipDialog(final Activity activity, final UserBean userBean, final Callable callable) {
        // Reset here so each new consent dialog starts unchecked, even though the flag lives on
        // the shared factory instance.
        parentAgreement = false;
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_parent_guard_tip_dialog", true, 1);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mSubView, int position) {
                try{
                    TextView mTipText = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "parent_tip_content"));
                    TextView mPrivacyText = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "parent_tip_privacy_content"));
                    Button cancelBtn = (Button) mSubView.findViewById(ResUtil.getResId(activity, "id", "parent_btn_negative"));
                    Button confirmBtn = (Button) mSubView.findViewById(ResUtil.getResId(activity, "id", "parent_btn_positive"));
                    final ImageView btn_agree = (ImageView) mSubView.findViewById(ResUtil.getResId(activity, "id", "parent_agreement_btn"));
                    String tip = SdkConfigManager.getInstanse().getResValue(activity, "lt_parent_tip_content");
                    // Prefers the tip text from SdkConfigManager and falls back to the bundled
                    // string resource when that is blank or null.
                    mTipText.setText(PreCheck.isAnyBlankOrNull(tip) ? ResUtil.getString(activity, "lt_parent_tip_content") : tip);
                    // ScrollingMovementMethod lets a long tip scroll inside its TextView.
                    mTipText.setMovementMethod(ScrollingMovementMethod.getInstance());
                    btn_agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap flips parentAgreement, swaps the checkbox image between
                            // normal and checked, and logs whether consent was given or withdrawn.
                            if(parentAgreement){
                                btn_agree.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_normal"));
                                parentAgreement = false;
                                ShushuLogHelper.getInstance().clickReport(activity, "取消同意相关政策");
                            } else {
                                btn_agree.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_click"));
                                parentAgreement = true;
                                ShushuLogHelper.getInstance().clickReport(activity, "同意相关政策");
                            }
                        }
                    });
                    //隐私协议
                    SpannableStringBuilder mBuilder = new SpannableStringBuilder();
                    // The span offsets below index into this fixed sentence: the three documents
                    // use 10–14, 16–20 and 22–36, and the colour span uses 9–37. Changing the
                    // sentence means recomputing all of them.
                    mBuilder.append("我已详细阅读并同意《用户协议》《隐私政策》《雷霆游戏儿童用户隐私保护政策》");

                    //用户协议
                    mBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            ShushuLogHelper.getInstance().clickReport(activity, "用户协议");
                            try{
                            // Each link joins the value from AesUtil.decrypt with a fixed path and
                            // opens it in an outside viewer through ACTION_VIEW. NEW_TASK is added
                            // to the intent, and any failure is printed.
                            String sBaseUrl = AesUtil.decrypt("");
                            String sUrl =  "/terrace/news/news_detail_ff8080816f6510d4016f9e532924003e.html";
                            Uri uri = Uri.parse(sBaseUrl + sUrl);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The builder is set on the view after each span is added; the final setText
                    // after all spans and the link movement method is what is displayed.
                    mPrivacyText.setText(mBuilder);

                    //隐私政策
                    mBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            ShushuLogHelper.getInstance().clickReport(activity, "隐私政策");
                            try{
                            String sBaseUrl = AesUtil.decrypt("");
                            String sUrl =  "/terrace/news/news_detail_ff80808171a5bad00171a64e53870006.html";
                            Uri uri = Uri.parse(sBaseUrl + sUrl);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 16, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mPrivacyText.setText(mBuilder);

                    //儿童隐私保护政策
                    mBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            ShushuLogHelper.getInstance().clickReport(activity, "");
                            try{
                            String sBaseUrl = AesUtil.decrypt("");
                            String sUrl =  "/terrace/news/news_detail_ff80808171a5bad00171a64f785b0007.html";
                            Uri uri = Uri.parse(sBaseUrl + sUrl);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 22, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mPrivacyText.setText(mBuilder);

                    //添加隐私协议文字颜色
                    mBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_common_text_enable"))), 9, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is what makes the ClickableSpans receive taps; without it
                    // the links would be coloured but inert.
                    mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
                    mPrivacyText.setText(mBuilder);

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShushuLogHelper.getInstance().clickReport(activity, "我再想想");
                            // "Let me think again" closes every stacked dialog and reports false
                            // to callable, so the caller learns consent was declined.
                            DialogStack.getInstance().clear();
                            if (callable != null) {
                                callable.call(false);
                            }
                        }
                    });
                    //添加单击监听
                    confirmBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShushuLogHelper.getInstance().clickReport(activity, "确定");
                            // Confirm does nothing past a toast until the checkbox is checked;
                            // once checked it opens the guardian info step via ParentInfoPresenter
                            // with the same user and callable.
                            if(!parentAgreement){
                                ToastUtils.show("");
                                return;
                            }
                            new ParentInfoPresenter(activity, userBean, callable).show();
                            ShushuLogHelper.getInstance().viewReport(activity, "家长监护", "");
                        }
                    }));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        dialog.setLtTitle("尊敬的用户：");
        dialog.setTopTvType(4);
        dialog.setBackType(3);
        return dialog;
    }

    /**
     * 游客登录提示弹窗
     *
     * @param isRegist true:登录已有账号 false:下次再说
     */
    public CommonScaleDialog createGuestLoginTipDialog(final Activity activity, final String title, final boolean isRegist, final Callable<Map<String, String>> callable) {
        // Guest login prompt: every button clears DialogStack first and then sends callable an
        // "action" of "back", "submit" or "bottom".
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_common_text_tip_dialog", true, 1);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mSubView, int position) {
                TextView tipText1 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip1"));
                tipText1.setText(title);
                TextView tipText2 = (TextView) mSubView.findViewById(ResUtil.getResId(activity, "id", "text_tip2"));
                tipText2.setText("");
                tipText2.setVisibility(View.GONE);
                // Same highlight rule as the guest center: for "ab，cd" it starts at index 3 and
                // colours "cd" to the end of title.
                int highlightStart = title.split("，")[0].length() + 1;
                int color = activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_text_pink"));
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                builder.setSpan(span, highlightStart, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipText1.setText(builder);
            }
        });
        dialog.setLtTitle("温馨提示");
        dialog.setBackType(2);

        //返回
        dialog.setBackListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the guest password dialog, these handlers close all dialogs themselves
                // before notifying the caller.
                DialogStack.getInstance().clear();
                Map<String, String> params = new HashMap<>();
                params.put("action", "back");
                if(callable != null){
                    callable.call(params);
                }
            }
        }));

        dialog.setSubmitText("注册并认证", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().clear();
                Map<String, String> params = new HashMap<>();
                params.put("action", "submit");
                if(callable != null){
                    callable.call(params);
                }
            }
        }));

        // isRegist changes only the label, "log in to an existing account" or "later"; the
        // callback sends "bottom" either way, so the caller must track which label it asked for.
        dialog.setBottomText(isRegist ? "登录已有账号" : "下次再说", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().clear();
                Map<String, String> params = new HashMap<>();
                params.put("action", "bottom");
                if(callable != null){
                    callable.call(params);
                }
            }
        }));
        return dialog;
    }
}
