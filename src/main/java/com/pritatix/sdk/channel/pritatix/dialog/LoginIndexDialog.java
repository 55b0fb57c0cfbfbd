/*
 * Runs the entry login dialog: it collects a phone number and area code, shows a dropdown of
 * stored usernames, and offers account-password, SMS-code, guest and an optional tapLogin path.
 * The constructor registers a sub-view callback that runs initView and then initAction, so
 * listeners are attached only to views that initView found. The handlers share countryArea,
 * mIsAgreement and mPopupWindow: the country picker and history picks set countryArea, the
 * checkbox and privacy dialog set mIsAgreement, and the popup is built lazily and reset to null on
 * dismiss or after a code is sent. The SMS path runs from the nextStep click through validation
 * and the agreement gate to doNextStep, which branches on the server status.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.jiyan.JiyanSdkHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.channel.pritatix.bean.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.presenter.OtherAccountBindPhonePresenter;
import com.pritatix.sdk.channel.pritatix.presenter.PhoneCodeLoginPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.channel.pritatix.view.HistoryListAdapter;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginIndexDialog extends CommonScaleDialog {

    private EditText mPhoneNumEdit;
    private Button nextStep;
    private LinearLayout tapLogin;
    private PopupWindow mPopupWindow;
    private LinearLayout accountLogin;
    private View blankBetweenLtAndTap;
    private ImageView mIvIcon;
    private TextView mAreaView;
    /**
     * Defaults to "86". Both "86" and a blank value select the domestic check with
     * PreCheck.isPhoneNum. Any other value selects the loose length check and a "(area)number"
     * prefix on the phone.
     */
    private String countryArea = "86";
    /**
     * Read by the tapLogin and nextStep clicks. It is set by the agreement checkbox callback, or
     * to true after the privacy dialog callback fires.
     */
    private Boolean mIsAgreement = false;
    /**
     * Computed once in createUserPop and reused by showUserPop each time an existing popup is
     * shown again.
     */
    private int mXoff = 0;
    private int mPopWidth = 0;
    private Activity mContext;
    private LinearLayout guestLogin;

    public LoginIndexDialog(Activity activity) {
        super(activity);
        mContext = activity;
        // The back type passed to the base class depends only on JiyanSdkHelper.supportJiyan.
        if (JiyanSdkHelper.supportJiyan) {
            this.setBackType(4);
        } else {
            this.setBackType(2);
        }
        this.setTopTvType(1);
        // Registered before setSubContentView so the listener is in place when the sub view is
        // created. initView must run before initAction, because initAction null-checks and wires
        // only the views that initView stored.
        this.setOnCreateSubViewListener(new IOnCreateSubViewListener() {

            @Override
            public void setSubViewAction(View parentView, int dialogType) {
                initView(parentView);
                initAction();
            }
        });
        this.setSubContentView("lt_login_index_dialog", false, 0);
        this.setIDialogName("LoginIndexDialog");
    }

    private void initView(View parentView) {
        try {
            View areaPhoneItem = parentView.findViewById(ResUtil.getId(mContext, "item_area_phone_num"));
            // The returned map holds the phone input, area label and icon keyed by name. The click
            // listener opens the history popup anchored at the whole area-phone item, and the
            // Callable keeps countryArea in step with the chosen country.
            Map<String, View> viewMap = CommonViewUtil.getAreaPhoneItem(mContext, areaPhoneItem, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(mContext, "显示历史账号");
                    showUserPop(areaPhoneItem);
                }
            }, new Callable<CountryBean>() {
                @Override
                public void call(CountryBean countryBean) {
                    countryArea = countryBean.getArea();
                }
            });
            mPhoneNumEdit = (EditText) viewMap.get("phoneNumEdit");
            mAreaView = (TextView) viewMap.get("areaText");
            mIvIcon = (ImageView) viewMap.get("ivIcon");
            // Runs in its own try, so a failed prefill from the saved "TAP_CLOUND_PHONE_SET" value
            // is only logged and the remaining views are still looked up. setSelection moves the
            // caret to the end of the restored text.
            try {
                String phoneSet = (String) SharedPreferencesUtil.get(mContext, "TAP_CLOUND_PHONE_SET", "");
                if (!"".equals(phoneSet)) {
                    mPhoneNumEdit.setText(phoneSet);
                    mPhoneNumEdit.setSelection(phoneSet.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.logErrorMsg(ConstantUtil.TAG, String.format("自动填充手机号失败： %s", e.getCause()));
            }

            nextStep = (Button) parentView.findViewById(ResUtil.getResId(mContext, "id", "lt_next_step"));
            accountLogin = (LinearLayout) parentView.findViewById(ResUtil.getResId(mContext, "id", "lt_account_login"));
            tapLogin = (LinearLayout) parentView.findViewById(ResUtil.getResId(mContext, "id", "lt_tap_login"));
            blankBetweenLtAndTap = parentView.findViewById(ResUtil.getResId(mContext, "id", "lt_v_blank_between_lt_and_tap"));
            guestLogin = (LinearLayout) parentView.findViewById(ResUtil.getResId(mContext, "id", "guest_login"));
            // Hidden by default and shown only when the channel config value "guestLogin" reads
            // "3". A missing config or key leaves it hidden, because String.valueOf(null) gives
            // "null".
            guestLogin.setVisibility(View.GONE);
            Map<String, Object> channelConfig = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
            if(channelConfig != null && "3".equalsIgnoreCase(String.valueOf(channelConfig.get("guestLogin")))){
                guestLogin.setVisibility(View.VISIBLE);
            }

            // Reset on every initView, so an earlier tick does not carry over. The callback then
            // mirrors the checkbox state.
            mIsAgreement = false;
            CommonViewUtil.setAgreement(mContext, parentView, "LoginIndexDialog", mIsAgreement, new Callable<Boolean>() {
                @Override
                public void call(Boolean isCheck) {
                    if(isCheck){
                        mIsAgreement = true;
                    }else{
                        mIsAgreement = false;
                    }
                }
            });


            // The tap row appears only when the TapCollections plug is supported and
            // tapLoginIsOpen is not "0". When plugConfig is null, the row is still shown. The
            // outer catch swallows any failure here, leaving later fields null, and initAction
            // tolerates that.
            if (PlugManager.getInstance().isPlugSupport("TapCollections")) {
                Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("tapCollections");
                if (plugConfig != null && String.valueOf(plugConfig.get("tapLoginIsOpen")).equals("0")) {
                    return;
                } else {
                    showTapLogin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every listener is wrapped in ClickProxy, and each view is null-checked because initView may
     * have stopped early.
     */
    private void initAction() {
            if (accountLogin != null) {
                accountLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShushuLogHelper.getInstance().clickReport(mContext, "使用雷霆账密登录");
                        // The trimmed phone text is handed to LoginDialog as its starting
                        // username, and the dialog is pushed onto DialogStack.
                        DialogStack.getInstance().push(new LoginDialog(mContext, mPhoneNumEdit.getText().toString().trim()), mContext);
                    }
                }));
            }
            if (tapLogin != null) {
                tapLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShushuLogHelper.getInstance().clickReport(mContext, "");
                        // Without agreement, the privacy dialog is shown first. Its callback ticks
                        // the agreement button, sets the flag and only then starts loginByTap. The
                        // return stops the login from also starting straight away.
                        if(!mIsAgreement){
                            SdkConfigManager.getInstanse().showAgreePrivacyDialog(mContext, new Callable() {
                                @Override
                                public void call(Object o) {
                                    CommonViewUtil.setAgreementBtn(mContext, "LoginIndexDialog", true);
                                    mIsAgreement = true;
                                    loginByTap();
                                }
                            });
                            return;
                        }
                        loginByTap();
                    }
                }));
            }

            if (nextStep != null) {
                nextStep.setOnClickListener(new ClickProxy(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShushuLogHelper.getInstance().clickReport(mContext, "短信登录");
                        String phone = mPhoneNumEdit.getText().toString().trim();
                        // Example: with countryArea "852", phone "123456" is rejected for being
                        // shorter than 7, while "1234567" passes and becomes "(852)1234567". With
                        // "86" or a blank area, only PreCheck.isPhoneNum decides.
                        if (!PreCheck.isAnyBlankOrNull(countryArea) && !("86".equals(countryArea))) {
                            if (PreCheck.isAnyBlankOrNull(phone)) {
                                ToastUtils.show("请输入您的手机号码");
                                return;
                            } else if (phone.length() < 7) {
                                ToastUtils.show("请输入正确的手机号码");
                                return;
                            }
                            // This "(area)number" form is what doNextStep detects as an overseas
                            // number. It is also the form saved to history, which the popup item
                            // click splits back apart.
                            phone = "(" + countryArea + ")" + phone;
                        } else {
                            if (!PreCheck.isPhoneNum(phone)) {
                                ToastUtils.show("请输入正确的手机号码");
                                return;
                            }
                        }
                        if(!mIsAgreement){
                            // Copied into an effectively final local, because phone is reassigned
                            // above and the anonymous callback cannot capture it.
                            String finalPhone = phone;
                            SdkConfigManager.getInstanse().showAgreePrivacyDialog(mContext, new Callable() {
                                @Override
                                public void call(Object o) {
                                    CommonViewUtil.setAgreementBtn(mContext, "LoginIndexDialog", true);
                                    mIsAgreement = true;
                                    doNextStep(finalPhone);
                                }
                            });
                            return;
                        }
                        doNextStep(phone);
                    }
                }));
            }

            if (null != guestLogin) {
                guestLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShushuLogHelper.getInstance().clickReport(mContext, "游客登录");
                        // Guest login goes straight to PritatixSDK.fastRegister with a null
                        // callback, with no agreement check.
                        PritatixSDK.getInstance().fastRegister(null);
                    }
                }));
            }
        }


    /**
     * Requests a login SMS code for phone. A phone containing "(" is treated as overseas: type
     * LOGIN_OVERSEA, a time value of 90000 and isSend true. Otherwise the call uses LOGIN_MT,
     * 20000 and false. The time value is passed on to PhoneCodeLoginPresenter when the send
     * succeeds.
     */
    public void doNextStep(final  String phone){
        String type = "LOGIN_MT";
        long finalTime = 20000;
        boolean isSend = false;
        if (phone.contains("(")) {
            type = "LOGIN_OVERSEA";
            finalTime = 90000;
            isSend = true;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("type", type);
        // A final copy is needed because finalTime is reassigned before the anonymous callback
        // captures it.
        final long finalTime1 = finalTime;
        CommonHttpService.sendPhoneMtCode(mContext, params, isSend, new Callable<BaseBean>() {

            @Override
            public void call(BaseBean baseBean) {
                try {
                    if (baseBean == null) {
                        ToastUtils.show(ResUtil.getString(mContext, "lt_data_format_msg"));
                        return;
                    }
                    // A null or non-numeric status makes parseInt throw. The catch below then
                    // turns that into the -2015 toast.
                    int status = Integer.parseInt(baseBean.getStatus());
                    if (status == 0) {
                        // On status 0 the code-entry presenter opens. The phone is saved, with its
                        // "(area)" prefix if present, as the last username, and the area is stored
                        // as the default. Clearing mPopupWindow makes the next history open
                        // rebuild it with the updated list.
                        new PhoneCodeLoginPresenter(mContext, phone, finalTime1).show();
                        PritatixUserManager.getInstance().saveLoginUsername(mContext, phone);
                        if(PreCheck.isAnyBlankOrNull(countryArea) == false){
                            PritatixUserManager.getInstance().saveDefaultCountyArea(mContext, countryArea);
                        }
                        mPopupWindow = null;
                        ShushuLogHelper.getInstance().viewReport(mContext, "短信下行登录-输入验证码", "");
                    } else if (70023 == status) {
                        Gson gson = new Gson();
                        MtCodeBean mtCodeBean = gson.fromJson(baseBean.getData(), MtCodeBean.class);
                        if (mtCodeBean == null) {
                            ToastUtils.show(ResUtil.getString(mContext, "lt_data_format_msg"));
                            return;
                        }
                        VerifySmsDialog verifySmsDialog = new VerifySmsDialog(mContext, mtCodeBean, phone);
                        DialogStack.getInstance().push(verifySmsDialog, mContext);
                        ShushuLogHelper.getInstance().viewReport(mContext, "短信上行登录", "");
                    } else if (status == 10004) {
                        ShushuLogHelper.getInstance().viewReport(mContext, "账号名与绑定手机不一致提示", "");
                        CustomAlertDialog builder = new CustomAlertDialog(mContext);
                        builder.setTitle("温馨提示");
                        builder.setCancelable(false);
                        builder.setMessage(baseBean.getMessage());
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ShushuLogHelper.getInstance().clickReport(mContext, "确定");
                                builder.dismiss();
                                DialogStack.getInstance().push(new LoginDialog(mContext, phone), mContext);
                            }
                        });
                        builder.create().show();
                    } else {
                        // Any other status is shown as a toast and logged as a failed code send.
                        ToastUtils.show(baseBean.getMessage());
                        ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, 2, "验证码发送失败："+baseBean.getMessage());
                        SdkConfigManager.getInstanse().loginErrorLog(mContext, baseBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("发送失败，请稍后重试(-2015)");
                }
            }
        });
    }

    /**
     * Starts the TapOtherLogin plug route through PritatixSDK.start and turns its string result
     * into a login outcome. The numbered toasts separate the failure points: -201 unparseable
     * result, -202 empty bind data, -203 empty user data, -204 exception while handling the
     * result, -205 exception before or during the start call.
     */
    private void loginByTap() {
        try {
            // The progress tip has its own try, so a failure to show it does not block the login.
            ProgressUtil.showTip(mContext, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tapLoginUrl", AesUtil.decrypt(""));
            jsonObject.put("type","tapLogin");
            // The first-login log is sent with code "17" before the plug is started.
            SdkConfigManager.getInstanse().firstLoginLog(mContext, "17");
            PritatixSDK.getInstance().start("TapOtherLogin", jsonObject.toString(), new Callable<Object>() {
                @Override
                public void call(Object obj) {
                    try {
                        // Dismissed first, so the spinner goes away on every branch of the result,
                        // including the failure branches.
                        ProgressUtil.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Map<String, Object> json = (Map<String, Object>) JsonUtil.getInstance().fromJson(String.valueOf(obj), new TypeToken<Map<String, Object>>(){}.getType());
                        if(null == json){
                            ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, 12, "-201");
                            ToastUtils.show("Tap登录失败-201");
                            return;
                        }
                        // A missing status becomes "-10001", which falls through to the generic
                        // failure branch below.
                        String status = json.get("status") == null ? "-10001" : String.valueOf(json.get("status"));
                        // Status 15003 means the account still needs a bound phone. Its data is
                        // parsed into a map and handed to OtherAccountBindPhonePresenter.
                        if (status.equals("15003")){
                            String unionId = String.valueOf(json.get("data"));
                            if(!PreCheck.isAnyBlankOrNull(unionId)){
                                Map<String, Object> unionMap = (Map<String, Object>) JsonUtil.getInstance()
                                        .fromJson(unionId,new TypeToken<Map<String, Object>>(){}.getType());
                                new OtherAccountBindPhonePresenter(mContext, unionMap).show();
                            }else{
                                ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, 12, "-202");
                                ToastUtils.show("Tap登录失败-202");
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap登录返回unionId为空");
                            }
                        }else{
                            BaseBean baseBean = new BaseBean();
                            baseBean.setStatus(status);
                            // On "0", the data is parsed into UserBean and serialized back into
                            // baseBean. handleLoginResult then receives a BaseBean with the same
                            // shape as other logins, with source code 12.
                            if(status.equals("0")){
                                String data = String.valueOf(json.get("data"));
                                if(PreCheck.isAnyBlankOrNull(data)){
                                    ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, 12, "-203");
                                    ToastUtils.show("Tap登录失败-203");
                                    BaseUtil.logErrorMsg(ConstantUtil.TAG, String.format("%s", status));
                                    return;
                                }
                                UserBean userBean = (UserBean) JsonUtil.getInstance().fromJson(data, new TypeToken<UserBean>(){}.getType());
                                baseBean.setData(JsonUtil.getInstance().toJson(userBean));
                                PritatixUserManager.getInstance().handleLoginResult(mContext, baseBean, null, 12);
                            }else{
                                String msg = json.get("msg") == null ? "" : String.valueOf(json.get("msg"));
                                String data = json.get("data") == null ? "" : String.valueOf(json.get("data"));
                                baseBean.setMessage(msg);
                                baseBean.setData(data);
                                PritatixUserManager.getInstance().handleLoginResult(mContext, baseBean, null, 12);
                                ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, 12, "" + msg + " " + status);
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "Tap登录失败 "+status+" "+msg);
                            }
                        }
                    }catch (Exception e){
                        ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, 12, "-204");
                        ToastUtils.show("Tap登录失败-204");
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            // Runs if building the request or starting the plug throws. The spinner is dismissed
            // here, because the callback may never run.
            try {
                ProgressUtil.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ShushuLogHelper.getInstance().ssLoginResultLog(mContext, false, 12, "-205");
            ToastUtils.show("Tap登录失败-205");
            e.printStackTrace();
        }

    }

    /**
     * Toggles the history dropdown. The first call builds and shows it, and later calls dismiss it
     * if showing or show it again at the stored offset. mPopupWindow is null until the first call,
     * and it is reset by dismiss and by a successful code send.
     */
    private synchronized void showUserPop(View view) {
        if (mPopupWindow == null) {
            createUserPop(view);
        } else {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                // Focusable is turned off after dismissal, and the popup is created with focusable
                // true.
                mPopupWindow.setFocusable(false);
            } else {
                mPopupWindow.showAsDropDown(view, mXoff, 0);
            }
        }
    }

    /**
     * Builds the username-history popup sized from the anchor view. Everything runs inside one
     * try, so a failure leaves mPopupWindow null and the next click tries again.
     */
    private void createUserPop(final View view) {
        try {
            mPopWidth = view.getWidth();
            // When overseas support is off and the icon exists, the popup is shifted right and
            // narrowed by the icon width. Example: a 600px anchor with an 80px icon gives mXoff 80
            // and width 520.
            if (!PritatixUserManager.getInstance().isSupportOversea() && mIvIcon != null) {
                mXoff = mIvIcon.getWidth();
                mPopWidth = view.getWidth() - mIvIcon.getWidth();
            }
            // The list is shared by the adapter and the item click, so a click's position indexes
            // into the same list the adapter shows.
            final List<String> list = PritatixUserManager.getInstance().getUsernameHistoryList(mContext);
            int layoutId = ResUtil.getResId(mContext, "layout", "lt_pop_user");
            int itemId = ResUtil.getResId(mContext, "layout", "lt_pop_user_item");
            int textId = ResUtil.getResId(mContext, "id", ResId.id.lt_tv_username);
            int lvId = ResUtil.getResId(mContext, "id", ResId.id.lt_lv_user);

            LayoutInflater inflater;
            // The inflater is themed with the night or normal dialog style, so the popup matches
            // the dark mode setting.
            if (SdkConfigManager.getInstanse().isDarkMode()) {
                inflater = LayoutInflater.from(new ContextThemeWrapper(mContext, ResUtil.getResId(mContext, "style", "LtDialogNight")));
            } else {
                inflater = LayoutInflater.from(new ContextThemeWrapper(mContext, ResUtil.getResId(mContext, "style", "LtDialogNormal")));
            }
            View popView = inflater.inflate(layoutId, null);
            ListView lvUser = (ListView) popView.findViewById(lvId);

            HistoryListAdapter adapter = new HistoryListAdapter(mContext, itemId, textId, list);
            adapter.setDeleteListener(new HistoryListAdapter.OnDeleteListener() {

                @Override
                public void delete(String item) {
                    // Deleting a row removes the stored username through PritatixUserManager.
                    // setNeedConfirm(true) is passed to the adapter.
                    PritatixUserManager.getInstance().deleteUsername(mContext, item);
                }
            });
            adapter.setNeedConfirm(true);
            lvUser.setAdapter(adapter);
            lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    try {
                        // Entries without "(" keep area "86". Example: "(852)1234567" gives area
                        // "852" and username "1234567", which restores the area label as "+852"
                        // and sets countryArea.
                        String username = list.get(position);
                        String area = "86";
                        // Entries with an area code are stored as "(area)number"
                        if (username.contains("(")) {
                            int openIndex = username.indexOf("(");
                            int closeIndex = username.indexOf(")");
                            area = username.substring(openIndex + 1, closeIndex);
                            username = username.substring(closeIndex + 1);
                        }
                        mPhoneNumEdit.setText(username);
                        if (mAreaView != null) {
                            mAreaView.setText("+" + area);
                        }
                        countryArea = area;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so the popup closes even when parsing the entry throws.
                    mPopupWindow.dismiss();
                }
            });
            // The height is three times the anchor height less 3dp. Example: a 120px anchor with
            // 3dp at 9px gives (120-9)*3 = 333px.
            int height = (view.getHeight() - PhoneUtil.dp2px(mContext, 3f)) * 3;
            mPopupWindow = new PopupWindow(popView, mPopWidth, height, true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPopupWindow.showAsDropDown(view, mXoff, 0);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only turns visibility on, and both views are null-checked because initView may have failed
     * before finding them.
     */
    private void showTapLogin(){
        if(tapLogin != null){
            tapLogin.setVisibility(LinearLayout.VISIBLE);
        }
        if(blankBetweenLtAndTap != null){
            blankBetweenLtAndTap.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void dismiss() {
        super.dismiss();
        mPopupWindow = null;
    }

    @Override
    public void hide() {
        super.hide();
    }
}
