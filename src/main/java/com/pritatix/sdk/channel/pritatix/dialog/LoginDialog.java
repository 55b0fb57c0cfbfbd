/*
 * Builds the account-and-password login screen on top of CommonScaleDialog. The constructor wires
 * the bottom "forgot password" and submit actions, then registers initView as the sub-view
 * callback and sets the "lt_account_login_dialog" layout. initView fills the username from a
 * preset or a stored phone, and sets up the password mask toggle, the country picker, the history
 * dropdown and the agreement checkbox. The picker, the history selection and the agreement
 * callbacks write the shared fields mArea and mIsAgreement. The submit handler reads them to build
 * the login account and to decide whether the privacy dialog must come first.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.presenter.PasswordPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.channel.pritatix.view.HistoryListAdapter;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.List;

// 设置普通账号登陆界面的view
public class LoginDialog extends CommonScaleDialog {

    /**
     * Kept as an Activity because it serves as the context for resource lookups, reporting, hiding
     * the soft keyboard and the presenters and dialogs opened from here.
     */
    private Activity mContext;
    private TextView forgetPwdBtn;
    private View usernameItem;
    private ImageView usernameIcon;
    private EditText usernameEdit;
    private ImageView usernameOption;
    private EditText passwordEdit;
    private ImageView passwordOption;
    private PopupWindow mPopupWindow;
    /**
     * Area code without parentheses. It is null until the preset, the country picker or a history
     * entry sets it. When it is blank or "86", login sends the account with no prefix.
     */
    private String mArea;
    private TextView mCountryText;
    // 是否同意协议
    private Boolean mIsAgreement = false;

    /**
     * The area argument is captured by the sub-view listener and only reaches initView through it.
     * initBottomArea and the listener are both set up before setSubContentView is called.
     */
    public LoginDialog(final Activity context, final String area) {
        super(context);
        mContext = context;
        initBottomArea();
        setBackType(4);
        setTopTvType(2);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subXmlView, int currentOrientation) {
                initView(subXmlView, area);
            }
        });
        setSubContentView("lt_account_login_dialog", false, 0);
        ShushuLogHelper.getInstance().viewReport(context, "账密登录", "");
        setIDialogName("LoginDialog");
    }

    /**
     * 设置底部“忘记密码”与登录按钮的点击处理
     */
    private void initBottomArea() {
        // Reports the click, then opens the find-password flow through a new PasswordPresenter
        // that gets a null second argument.
        setBottomText("忘记密码", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mContext, "忘记密码");
                new PasswordPresenter(mContext, null).showFindPwd();
            }
        }));
        setSubmitText("雷霆账号登录", new ClickProxy(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The whole handler sits in a try block, so any exception during validation or
                // login is printed rather than thrown out of the click.
                try {
                    ShushuLogHelper.getInstance().clickReport(mContext, "登录");
                    PhoneUtil.hideSoftInput(mContext, v);
                    // The trimmed input is copied into username so the area prefix can be added
                    // without touching the raw value.
                    String username3 = usernameEdit.getText().toString().trim();
                    final String password = passwordEdit.getText().toString().trim();
                    String username = username3;
                    // Checks run in order: a blank account is reported first, and the password is
                    // checked only when the account is present. Each case shows a single toast and
                    // stops there.
                    if (PreCheck.isAnyBlank(username)) {
                        ToastUtils.show("请输入账号");
                    } else if (PreCheck.isAnyBlank(password)) {
                        ToastUtils.show("请输入密码");
                    } else {
                        // Rebuilds the same "(area)" form that initView and the history list take
                        // apart. For example, mArea "852" with input "12345" sends "(852)12345",
                        // while "86" or a blank area sends "12345" unchanged.
                        if (!PreCheck.isAnyBlankOrNull(mArea) && !"86".equals(mArea)) {
                            username = "(" + mArea + ")" + username;
                        }
                        // With the agreement already ticked, login starts at once. Otherwise the
                        // privacy dialog's callback ticks the agreement button, sets the flag so
                        // later clicks skip the dialog, and logs in with the account and password
                        // captured at click time.
                        if (mIsAgreement) {
                            PritatixUserManager.getInstance().login(username, password);
                        } else {
                            final String finalUsername = username;
                            SdkConfigManager.getInstanse().showAgreePrivacyDialog(mContext, new Callable() {
                                public void call(Object arg) {
                                    try {
                                        CommonViewUtil.setAgreementBtn(mContext, "LoginDialog", true);
                                        mIsAgreement = true;
                                        PritatixUserManager.getInstance().login(finalUsername, password);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }));
    }


    /**
     * 初始化账号、密码输入区域及其交互
     *
     * @param v    子布局
     * @param area 预填的账号，可带 "(区号)" 前缀
     */
    private void initView(View v, String area) {
        // Both rows use the same child ids (iv_icon, et_content, iv_option), so each child is
        // looked up inside its own row view and not in v.
        usernameItem = v.findViewById(ResUtil.getResId(mContext, "id", "item_username"));
        View passwordItem = v.findViewById(ResUtil.getResId(mContext, "id", "item_password"));
        forgetPwdBtn = (TextView) v.findViewById(ResUtil.getResId(mContext, "id", "lt_common_bottom_tv"));
        // Underlines the "forgot password" text.
        forgetPwdBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdBtn.getPaint().setAntiAlias(true);
        usernameIcon = (ImageView) usernameItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        usernameEdit = (EditText) usernameItem.findViewById(ResUtil.getResId(mContext, "id", "et_content"));
        CommonViewUtil.setEditTextInputSpace(usernameEdit);
        usernameOption = (ImageView) usernameItem.findViewById(ResUtil.getResId(mContext, "id", "iv_option"));
        usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameEdit.setHint(ResUtil.getString(mContext, "lt_input_username_msg"));
        // Runs only for a non-blank preset. mArea is set from it only when it has a "(" prefix.
        if (!PreCheck.isAnyBlankOrNull(area)) {
            // Drops a "(area)" prefix such as "(852)12345" to "12345". The area itself is kept
            // in mArea so login sends the same account.
            if (area.contains("(")) {
                mArea = area.substring(area.indexOf("(") + 1, area.indexOf(")"));
                area = area.substring(area.indexOf(")") + 1);
            }
            usernameEdit.setText(area);
            usernameEdit.setSelection(area.length());
        }
        // A non-empty stored phone replaces any text placed from the area preset, but mArea keeps
        // whatever the preset parsed. Lookup failures are logged and setup goes on.
        try {
            String phone = (String) SharedPreferencesUtil.get(mContext, "TAP_CLOUND_PHONE_SET", "");
            if (!"".equals(phone)) {
                usernameEdit.setText(phone);
                usernameEdit.setSelection(phone.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, String.format("自动填充手机号失败： %s", e.getCause()));
        }
        usernameOption.setVisibility(View.VISIBLE);
        ImageView passwordIcon = (ImageView) passwordItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        passwordEdit = (EditText) passwordItem.findViewById(ResUtil.getResId(mContext, "id", "et_content"));
        CommonViewUtil.setEditTextInputSpace(passwordEdit);
        passwordOption = (ImageView) passwordItem.findViewById(ResUtil.getResId(mContext, "id", "iv_option"));
        // The field starts masked, matching tag "2".
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setHint(ResUtil.getString(mContext, "lt_input_password_msg"));
        CommonViewUtil.setTextBold(passwordEdit, false);
        passwordOption.setVisibility(View.VISIBLE);
        // The tag carries the mask state for the toggle: "2" means masked, "1" means visible.
        passwordOption.setTag("2");
        passwordIcon.setImageResource(ResUtil.getResIdSupportDark(mContext, "drawable", "lt_ic_code_black"));
        passwordOption.setImageResource(ResUtil.getMipmapIdWithDark(mContext, "lt_ic_password_enable"));
        usernameIcon.setImageResource(ResUtil.getResIdSupportDark(mContext, "drawable", "lt_ic_user_black"));
        // Flips between plain text (HideReturnsTransformationMethod) and masking, and swaps the
        // icon and tag to match. The trimmed text length is read before the switch, and the cursor
        // is put back at that position after refocusing.
        passwordOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String passwordNow = passwordEdit.getText().toString().trim();
                int enableID = ResUtil.getResIdSupportDark(mContext, "drawable", "lt_ic_password_enable");
                int disableID = ResUtil.getResIdSupportDark(mContext, "drawable", "lt_ic_password_disable");
                if (passwordOption.getTag().equals("2")) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordOption.setImageDrawable(mContext.getResources().getDrawable(disableID));
                    passwordOption.setTag("1");
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordOption.setImageDrawable(mContext.getResources().getDrawable(enableID));
                    passwordOption.setTag("2");
                }
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordNow.length());
            }
        });
        // The picker callback only stores the chosen area. The returned TextView is kept so a
        // history selection can show the matching country name.
        mCountryText = CommonViewUtil.setChooseAreaItem(mContext, v, usernameItem, new Callable<CountryBean>() {
            @Override
            public void call(CountryBean arg) {
                mArea = arg.getArea();
            }
        });
        // Reports the click and then shows, creates or hides the history popup through
        // showUserPop.
        usernameOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mContext, "显示历史账号");
                showUserPop();
            }
        });
        // Reset on each initView call, then kept in step with the agreement checkbox through its
        // callback.
        mIsAgreement = false;
        CommonViewUtil.setAgreement(mContext, v, "LoginDialog", this.mIsAgreement, new Callable<Boolean>() {
            public void call(Boolean arg) {
                if (arg.booleanValue()) {
                    mIsAgreement = true;
                } else {
                    mIsAgreement = false;
                }
            }
        });
    }

    /**
     * Works in three states. With no popup it creates and shows one. If the popup is showing, it
     * dismisses it. If it is hidden, it shows it again at the same offset. Later shows reuse the
     * popup and adapter built on the first call.
     */
    private synchronized void showUserPop() {
        if (mPopupWindow == null) {
            createUserPop();
        } else if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow.setFocusable(false);
        } else {
            mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
        }
    }

    /**
     * Loads the saved account list, then inflates the popup with a night or normal themed context
     * chosen by isDarkMode. An exception before the PopupWindow is assigned leaves mPopupWindow
     * null, so the next tap tries to create it again.
     */
    private void createUserPop() {
        try {
            final List<String> userList = PritatixUserManager.getInstance().getUserHistoryList(mContext);
            int layout = ResUtil.getResId(mContext, "layout", "lt_pop_user");
            int textId = ResUtil.getResId(mContext, "layout", "lt_pop_user_item");
            int usernameTvId = ResUtil.getResId(mContext, "id", ResId.id.lt_tv_username);
            int userLvId = ResUtil.getResId(mContext, "id", ResId.id.lt_lv_user);
            LayoutInflater inflater = LayoutInflater.from(SdkConfigManager.getInstanse().isDarkMode() ?
                    new ContextThemeWrapper(mContext, ResUtil.getResId(mContext, "style", "LtDialogNight")) :
                    new ContextThemeWrapper(mContext, ResUtil.getResId(mContext, "style", "LtDialogNormal")));
            View contentView = inflater.inflate(layout, null);
            ListView userListView = (ListView) contentView.findViewById(userLvId);
            HistoryListAdapter adapter = new HistoryListAdapter(mContext, textId, usernameTvId, userList);
            // Removes the account from the stored history through PritatixUserManager.
            // setNeedConfirm(true) asks the adapter for a confirmation step before deleting.
            adapter.setDeleteListener(new HistoryListAdapter.OnDeleteListener() {
                @Override
                public void delete(String username) {
                    PritatixUserManager.getInstance().deleteByUsername(mContext, username);
                }
            });
            adapter.setNeedConfirm(true);
            userListView.setAdapter(adapter);
            userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String username;
                        // Entries without a prefix default to area "86". For example, "(852)12345"
                        // gives area "852" and username "12345", while "13800000000" gives area
                        // "86" and keeps the whole string.
                        String area = "86";
                        String username2 = (String) userList.get(position);
                        String password = PritatixUserManager.getInstance().getPassword(mContext,
                                username2);
                        // 历史账号可能带 "(区号)" 前缀
                        if (username2.contains("(")) {
                            area = username2.substring(username2.indexOf("(") + 1, username2.indexOf(")"));
                            username = username2.substring(username2.indexOf(")") + 1);
                        } else {
                            username = username2;
                        }
                        // The country name comes from the parsed area. It is shown only when the
                        // picker created a text view.
                        String countryName = PritatixUserManager.getInstance().getCountryNameByArea(area);
                        mArea = area;
                        passwordEdit.setText(password);
                        usernameEdit.setText(username);
                        if (mCountryText != null) {
                            mCountryText.setText(countryName);
                        }
                        // When a saved password exists, the eye toggle is hidden and the field is
                        // forced to masked, so the saved password cannot be shown through it.
                        if (!PreCheck.isAnyBlankOrNull(password)) {
                            passwordOption.setVisibility(View.GONE);
                            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        // Once the field is emptied, the toggle comes back in its masked state
                        // (tag "2"), which lets the user reveal newly typed text again.
                        passwordEdit.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                if (TextUtils.isEmpty(passwordEdit.getText())) {
                                    passwordOption.setVisibility(View.VISIBLE);
                                    passwordOption.setImageResource(ResUtil
                                            .getMipmapIdWithDark(mContext, "lt_ic_password_enable"));
                                    passwordOption.setTag("2");
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });
                        mPopupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The popup is three username rows tall. It is as wide as the row minus the icon and
            // offset by the icon width, so it lines up under the text field. The fourth argument
            // makes it focusable.
            int height = usernameItem.getHeight() * 3;
            mPopupWindow = new PopupWindow(contentView, usernameItem.getWidth() - usernameIcon.getWidth(), height, true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // SOFT_INPUT_ADJUST_RESIZE lets the popup's window resize when the soft keyboard is
            // shown.
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


}
