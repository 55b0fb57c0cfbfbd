/*
 * Builds the account-center panel for the logged-in user. It fills the sub-layout with row icons
 * and labels, then shows the account name, deletion notice, real-name state and phone-binding
 * state from a UserBean snapshot. Each row is wired to a flow: switching account, contacting
 * support, setting or changing the password, binding an ID card or phone, opening the VIP welfare
 * app, requesting deletion, or opening the help center. The constructor registers a sub-view
 * callback that runs initView before initAction. Each clickable row goes through ClickProxy and is
 * reported to ShushuLogHelper. Apart from view references, the only mutable state is a tap counter
 * for a debug-mode logout shortcut, which hide() resets.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.presenter.BindIdCardPresenter;
import com.pritatix.sdk.channel.pritatix.presenter.BindPhonePresenter;
import com.pritatix.sdk.channel.pritatix.presenter.PasswordPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.Map;

public class AccountCenterDialog extends CommonScaleDialog {

    private Activity mContext;
    /**
     * Read once in the constructor and never refreshed, so labels and bind flows reflect the login
     * state at the moment the dialog was built; initView dereferences it without a null check, so
     * a logged-in user must exist.
     */
    private UserBean mUserBean;
    private LinearLayout contactHelpItem;
    private LinearLayout alterPwdItem;
    private LinearLayout switchAccountItem;
    private LinearLayout vipWelfareItem;
    private TextView bindPhone;
    private TextView bindIdCard;
    private TextView mLogoutText;
    private TextView mPrivacyPolicyText;
    /**
     * Counts taps on the username line in debug mode; reset to 0 after each fifth tap and whenever
     * the dialog is hidden.
     */
    private int mClickCount;

    public AccountCenterDialog(Activity activity) {
        super(activity);
        mContext = activity;
        mUserBean = PritatixUserManager.getInstance().getLoginUser();
        setSubContentView("lt_account_center_dialog", false, 0);
        setBackType(2);
        setTopTvType(4);
        // initView must run before initAction because initAction attaches listeners to the row
        // fields that initView assigns; swapping them would dereference null fields.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int subViewId) {
                initView(view);
                initAction();
            }
        });
    }

    private void initView(View view) {
        TextView tvUserName = view.findViewById(ResUtil.getResId(mContext, "id", "tv_username"));
        contactHelpItem = view.findViewById(ResUtil.getResId(mContext, "id", "item_contact_help"));
        alterPwdItem = view.findViewById(ResUtil.getResId(mContext, "id", "item_alter_pwd"));
        switchAccountItem = view.findViewById(ResUtil.getResId(mContext, "id", "item_switch_account"));
        vipWelfareItem = view.findViewById(ResUtil.getResId(mContext, "id", "item_vip_welfare"));
        bindPhone = view.findViewById(ResUtil.getResId(mContext, "id", "account_center_bind_phone"));
        bindIdCard = view.findViewById(ResUtil.getResId(mContext, "id", "account_center_bind_id_card"));
        mLogoutText = view.findViewById(ResUtil.getResId(mContext, "id", "account_center_logout"));
        ImageView realNameIcon = view.findViewById(ResUtil.getResId(mContext, "id", "img_real_name"));
        // Setting the flags replaces any existing paint flags, so anti-aliasing is switched back
        // on right after instead of being kept from the default paint.
        mLogoutText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLogoutText.getPaint().setAntiAlias(true);
        mPrivacyPolicyText = view.findViewById(ResUtil.getResId(mContext, "id", "account_center_privacy_policy"));
        mPrivacyPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyPolicyText.getPaint().setAntiAlias(true);

        ImageView ivContactHelp = contactHelpItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        TextView tvContactHelp = contactHelpItem.findViewById(ResUtil.getResId(mContext, "id", "tv_desc"));
        ImageView ivAlterPwd = alterPwdItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        TextView tvAlterPwd = alterPwdItem.findViewById(ResUtil.getResId(mContext, "id", "tv_desc"));
        ImageView ivSwitchAccount = switchAccountItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        TextView tvSwitchAccount = switchAccountItem.findViewById(ResUtil.getResId(mContext, "id", "tv_desc"));
        ImageView vipWelfareIcon = vipWelfareItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        TextView vipWelfareText = vipWelfareItem.findViewById(ResUtil.getResId(mContext, "id", "tv_desc"));

        ivAlterPwd.setImageResource(ResUtil.getResIdSupportDark(mContext, "drawable", "lt_ic_password"));
        ivSwitchAccount.setImageResource(ResUtil.getResIdSupportDark(mContext, "drawable", "lt_ic_account"));
        ivContactHelp.setImageResource(ResUtil.getResIdSupportDark(mContext, "drawable", "lt_ic_contact_help"));
        vipWelfareIcon.setImageResource(ResUtil.getResIdSupportDark(mContext, "drawable", "lt_ic_welfare"));
        vipWelfareText.setText("\u4f1a\u5458\u798f\u5229");

        // isSetPwd is 1 when a password exists; any other value shows the set-password label, the
        // same split the alterPwdItem listener uses.
        if (mUserBean.getIsSetPwd() == 1) {
            tvAlterPwd.setText("\u4fee\u6539\u5bc6\u7801");
        } else {
            tvAlterPwd.setText("\u8bbe\u7f6e\u5bc6\u7801");
        }

        tvSwitchAccount.setText("\u5207\u6362\u8d26\u53f7");
        tvContactHelp.setText("\u8054\u7cfb\u5ba2\u670d");

        String accountCenterTitle = "";
        String userName = mUserBean.getUsername();

        // An empty username falls back to a generic title; otherwise the name may carry a country
        // code in the form "(code)number".
        if (TextUtils.isEmpty(userName)){
            accountCenterTitle = "\u4e2a\u4eba\u4e2d\u5fc3";
            tvUserName.setText(accountCenterTitle);
        } else {
            String country = "";
            String phoneNumber = userName;
            // For "(852)12345678" the code between the parentheses becomes "852" and the rest
            // "12345678"; a name without "(" keeps the whole string as the number.
            if (userName.contains("(")) {
                country = userName.substring((userName.indexOf("(") + 1),userName.indexOf(")"));
                phoneNumber = userName.substring(userName.indexOf(")") + 1);
            }

            // No code or code "86" shows the bare masked number; any other code is shown as "+852"
            // followed by two spaces before the masked number.
            if (TextUtils.isEmpty(country) || "86".equals(country)) {
                accountCenterTitle = "\u661f\u4e91\u8d26\u53f7\uff1a" + StringUtil.getAccountName(phoneNumber);
                tvUserName.setText(accountCenterTitle);
            } else {
                country = "+" + country;
                accountCenterTitle = "\u661f\u4e91\u8d26\u53f7\uff1a" + country + "  " + StringUtil.getAccountName(phoneNumber);
                tvUserName.setText(accountCenterTitle);
            }
        }

        // The shortcut is attached only when the "mode" property equals "debug"; a failure reading
        // the property just skips it.
        try {
            String mode = PropertiesUtil.getPropertiesValue("mode");
            if ("debug".equals(mode)) {
                tvUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mClickCount++;
                        // On the fifth tap the user is logged out through initiativeQuit and the
                        // counter restarts, so another five taps are needed to trigger it again.
                        if (mClickCount >= 5) {
                            PritatixUserManager.getInstance().initiativeQuit();
                            mClickCount = 0;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The deletion notice is shown only when the server supplied a tip; otherwise its view
        // keeps its layout visibility.
        if (!TextUtils.isEmpty(mUserBean.getDestroyTip())) {
            TextView destroyText = view.findViewById(ResUtil.getResId(mContext,
                    "id",
                    ResId.id.lt_tv_destroy_time));
            destroyText.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder(mUserBean.getDestroyTip());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResId(mContext, "color", "lt_text_red")));
            // Colours the tip from character index 7 to its end in lt_text_red, leaving the
            // leading part in the default colour.
            builder.setSpan(foregroundColorSpan, 7, mUserBean.getDestroyTip().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            destroyText.setText(builder);
        }

        // Only realNameAuth "1" counts as verified; any other value, including null, shows the
        // unverified icon and the bind-ID-card link.
        if ("1".equals(mUserBean.getRealNameAuth())) {
            bindIdCard.setVisibility(View.GONE);
            realNameIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "lt_ic_real_name"));
        } else { // 未实名
            bindIdCard.setVisibility(View.VISIBLE);
            realNameIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "lt_ic_no_real_name"));
            bindIdCard.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "\u53bb\u5b9e\u540d\u8ba4\u8bc1");

                    // The back listener clears the whole DialogStack, closing every stacked dialog
                    // rather than returning to this one.
                    new BindIdCardPresenter(mContext, mUserBean, false, true, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogStack.getInstance().clear();
                            ShushuLogHelper.getInstance().clickReport(mContext, "\u8fd4\u56de");
                        }
                    }).show();
                }
            }));
        }

        // A bound account queries the current binding from the server instead of trusting the
        // cached UserBean, and falls into the bind flow if the server says it is unbound.
        if ("1".equals(mUserBean.getBind())) {
            bindPhone.setText("\u67e5\u770b\u5df2\u7ed1\u5b9a\u624b\u673a\u53f7 >");
            bindPhone.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "\u67e5\u770b\u5df2\u7ed1\u624b\u673a\u53f7");
                    // The callback receives the raw response; any parsing or casting error inside
                    // it is caught and only printed, so the user sees nothing in that case.
                    CommonHttpService.getPhoneBindStatus(mContext, mUserBean.getUsername(), new Callable<BaseBean>() {
                        @Override
                        public void call(BaseBean baseBean) {
                            try {
                                // Status "0" is treated as success and the data string is parsed
                                // with Gson into a Map whose "isBind" entry is cast to Boolean;
                                // other statuses show the server message.
                                if ("0".equals(baseBean.getStatus())) {
                                    Map resultsMap = new Gson().fromJson(baseBean.getData(), Map.class);
                                    boolean isBind = (Boolean) resultsMap.get("isBind");

                                    if (isBind) {
                                        String phone = String.valueOf(resultsMap.get("phone"));
                                        String countryCode = "";
                                        String phoneNumber = phone;
                                        String accountCenterTitle = "";

                                        // The phone uses the same "(code)number" form as the
                                        // username; with a code the toast shows "+code" and two
                                        // spaces before the masked number, even for "86".
                                        if (phoneNumber.contains("(")) {
                                            countryCode = phone.substring(phone.indexOf("(") + 1, phone.indexOf(")"));
                                            phoneNumber = phone.substring(phone.indexOf(")") + 1);
                                            accountCenterTitle = "\u5df2\u7ed1\u624b\u673a\u53f7\uff1a+" + countryCode + "  " + StringUtil.getAccountName(phoneNumber);
                                            ToastUtils.show(accountCenterTitle);
                                        } else {
                                            accountCenterTitle = "\u5df2\u7ed1\u624b\u673a\u53f7\uff1a" + StringUtil.getAccountName(phoneNumber);
                                            ToastUtils.show(accountCenterTitle);
                                        }
                                    } else {
                                        ToastUtils.show("\u8d26\u53f7\u672a\u7ed1\u5b9a\u624b\u673a");
                                        new BindPhonePresenter(mContext, mUserBean).show();
                                    }
                                } else {
                                    ToastUtils.show(baseBean.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }));
        } else {
            bindPhone.setText("\u53bb\u7ed1\u5b9a\u624b\u673a >");
            bindPhone.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "\u53bb\u7ed1\u5b9a\u624b\u673a\u53f7");
                    new BindPhonePresenter(mContext, mUserBean).show();
                }
            }));
        }

        try {
            // The VIP row stays in its layout visibility unless the "vipwelfare" plugin config
            // exists, is non-empty and has vipSwitch equal to "1".
            Map<String, Object> vipWelfareConfig = SdkConfigManager.getInstanse().getPlugConfig("vipwelfare");
            if (vipWelfareConfig != null && vipWelfareConfig.size() > 0) {
                String vipWelfareSwitch = String.valueOf(vipWelfareConfig.get("vipSwitch"));

                // Missing map entries pass through String.valueOf, which turns null into the text
                // "null" before the blank checks.
                if (!PreCheck.isAnyBlankOrNull(vipWelfareSwitch) && "1".equals(vipWelfareSwitch)) {
                    vipWelfareItem.setVisibility(View.VISIBLE);

                    String vipWelfareDesc = String.valueOf(vipWelfareConfig.get("descText"));
                    String vipWelfareDownloadUrl = String.valueOf(vipWelfareConfig.get("downloadUrl"));
                    String vipWelfareScheme = String.valueOf(vipWelfareConfig.get("scheme"));

                    if (!PreCheck.isAnyBlankOrNull(vipWelfareDesc)) {
                        vipWelfareText.setText(vipWelfareDesc);
                    }

                    // Blank or missing download URL and scheme fall back to built-in defaults, so
                    // the click handler always has both values.
                    if (PreCheck.isAnyBlankOrNull(vipWelfareDownloadUrl)) {
                        vipWelfareDownloadUrl = "https://app.example/utility/openApp.html#/download";
                    }

                    if (PreCheck.isAnyBlankOrNull(vipWelfareScheme)) {
                        vipWelfareScheme = "ltcapp://app.example/main/home";
                    }

                    // Copied into locals that are never reassigned so the anonymous listener can
                    // capture them; the originals are reassigned above and are not effectively
                    // final.
                    String downloadUrl = vipWelfareDownloadUrl;
                    String scheme = vipWelfareScheme;

                    vipWelfareItem.setOnClickListener(new ClickProxy( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShushuLogHelper.getInstance().clickReport(mContext, "\u4f1a\u5458\u798f\u5229");
                            // First tries to open the app through the scheme as a browsable view
                            // intent; if starting it throws, for example because no app handles
                            // the scheme, it falls back to the download URL.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setData(Uri.parse(scheme));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } catch (Exception unintallException) {
                                // The fallback intent has no NEW_TASK flag; if it also fails, the
                                // error is printed and a toast is shown instead of crashing.
                                try {
                                    // 未安装App
                                    Uri uri = Uri.parse(downloadUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    mContext.startActivity(intent);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    ToastUtils.show("\u8be5\u529f\u80fd\u51fa\u73b0\u5f02\u5e38\uff0c\u6682\u65f6\u5df2\u5173\u95ed");
                                }
                            }
                        }
                    }));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the click actions for rows whose views initView has already assigned; calling it
     * first would hit null fields.
     */
    private void initAction() {
        switchAccountItem.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShushuLogHelper.getInstance().clickReport(mContext, "\u5207\u6362\u8d26\u53f7");
                // 切换账号
                PritatixSDK.getInstance().switchAccount(null);
            }
        }));

        contactHelpItem.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShushuLogHelper.getInstance().clickReport(mContext, "\u8054\u7cfb\u5ba2\u670d");
                PritatixSDK.getInstance().helper("", "", "", null);
            }
        }));

        // Picks the modify or set flow by the same isSetPwd value that chose the row label, and
        // reports the click only after the presenter is shown.
        alterPwdItem.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // 1 设置密码 0 未设置
                    if (mUserBean.getIsSetPwd() == 1) {
                        new PasswordPresenter(mContext, mUserBean)
                                .showModifyPwd();
                        ShushuLogHelper.getInstance().clickReport(mContext, "\u4fee\u6539\u5bc6\u7801");
                    } else {
                        new PasswordPresenter(mContext, mUserBean)
                                .showSetPwd(true);
                        ShushuLogHelper.getInstance().clickReport(mContext, "\u8bbe\u7f6e\u5bc6\u7801");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        mLogoutText.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShushuLogHelper.getInstance().clickReport(mContext, "\u7533\u8bf7\u5220\u9664\u8d26\u53f7");
                try {
                    Uri uri = Uri.parse(AesUtil.decrypt(""));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        // Pushes the help-center dialog onto DialogStack so it stacks above this dialog instead of
        // replacing it.
        mPrivacyPolicyText.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShushuLogHelper.getInstance().clickReport(mContext, "");
                CommonScaleDialog helpCenterDialog = CommonDialogFactory.getInstance().createHelpCenterDialog(mContext, false);
                DialogStack.getInstance().push(helpCenterDialog, mContext);
            }
        }));
    }

    /**
     * Resets the debug tap counter so taps from an earlier showing do not count toward the next
     * five.
     */
    @Override
    public void hide() {
        super.hide();
        mClickCount = 0;
    }
}
