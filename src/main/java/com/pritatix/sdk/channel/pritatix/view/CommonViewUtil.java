/*
 * Static helpers that wire up reusable form rows in the SDK's login and account layouts: each one
 * finds a row by resource name through ResUtil, then its inner et_content field, icons and
 * buttons, and sets input type, hint, visibility and click handling. Agreement checkboxes keep
 * per-dialog state in two static maps keyed by dialog name, so setAgreement must run for a name
 * before setAgreementBtn or the checkbox listener can find its ImageView. The area-phone and
 * country rows read and write the default country held by the PritatixUserManager singleton. They
 * pass the current choice to a callback once at setup and again after each pick from
 * CountryListPopup. Most methods catch exceptions, print the stack trace and return whatever they
 * had built so far.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.dialog.CountryListPopup;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.HashMap;
import java.util.Map;

public class CommonViewUtil {

    /**
     * Checked state per dialog name. It is written by setAgreement, its click listener and
     * setAgreementBtn, and the listener reads it to decide which way to toggle.
     */
    private static Map<String, Boolean> isAgreement = new HashMap<>();
    /**
     * Checkbox image per dialog name. Each setAgreement call for a name replaces the entry, so the
     * newest layout registered under that name owns it.
     */
    private static Map<String, ImageView> mAgreementBtn = new HashMap<String, ImageView>();
    /**
     * 最近一次 setCode 绑定的“获取验证码”按钮
     */
    private static Button mCodeBtn;


    /**
     * Finds the row named itemName, then its et_content, iv_icon and iv_option children, and picks
     * the input type and icon from itemName. item_phone_num gets phone input; item_password and
     * item_password2 get masked text; item_reaName and item_idCard get plain text with their own
     * icons; any other name gets plain text with the user icon. iv_option is hidden in every
     * branch, even after the password image is set on it. The two lookups before the try are not
     * caught, so a missing row throws to the caller.
     */
    public static EditText setCommonEdit(Activity activity, View rootView, String hint, String itemName) {
        View ItemView = rootView.findViewById(ResUtil.getResId(activity, "id", itemName));
        EditText mEt = (EditText) ItemView.findViewById(ResUtil.getResId(activity, "id", "et_content"));
        try {
            ImageView iv_icon = (ImageView) ItemView.findViewById(ResUtil.getResId(activity, "id", "iv_icon"));
            ImageView iv_option = (ImageView) ItemView.findViewById(ResUtil.getResId(activity, "id", "iv_option"));
            mEt.setHint(hint);
            if ("item_phone_num".equals(itemName)) {
                mEt.setInputType(InputType.TYPE_CLASS_PHONE);
                iv_icon.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_phone"));
                iv_option.setVisibility(View.GONE);
            } else if ("item_password".equals(itemName) || "item_password2".equals(itemName)) {
                // The password variation only masks input when combined with the text class, so
                // both flags are set together.
                mEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                iv_icon.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_code_black"));
                iv_option.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_password_enable"));
                iv_option.setVisibility(View.GONE);
            } else if ("item_reaName".equals(itemName)) {
                mEt.setInputType(InputType.TYPE_CLASS_TEXT);
                iv_icon.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_user_black"));
                iv_option.setVisibility(View.GONE);
            } else if ("item_idCard".equals(itemName)) {
                mEt.setInputType(InputType.TYPE_CLASS_TEXT);
                iv_icon.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_id_black"));
                iv_option.setVisibility(View.GONE);
            } else {
                mEt.setInputType(InputType.TYPE_CLASS_TEXT);
                iv_icon.setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_user_black"));
                iv_option.setVisibility(View.GONE);
            }
            // Runs after the input type is set and replaces any filters already on the field; see
            // setEditTextInputSpace.
            setEditTextInputSpace(mEt);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mEt;
    }

    /**
     * 带按钮的手机号输入项（item_phone_with_btn）：返回手机号输入框，按钮 btn_option 按 btnVisibility 显示，
     * listener 不为空时作为按钮的点击处理
     */
    public static EditText setPhoneWithBtn(Activity activity, View rootView, int btnVisibility, View.OnClickListener listener) {
        View item = rootView.findViewById(ResUtil.getResId(activity, "id", "item_phone_with_btn"));
        EditText phoneEdit = (EditText) item.findViewById(ResUtil.getResId(activity, "id", "et_content"));
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setHint("请输入手机号码");
        setEditTextInputSpace(phoneEdit);
        Button btn = (Button) item.findViewById(ResUtil.getResId(activity, "id", "btn_option"));
        btn.setVisibility(btnVisibility);
        if (listener != null) {
            btn.setOnClickListener(listener);
        }
        return phoneEdit;
    }

    /**
     * 验证码输入项（item_code_with_btn）：返回验证码输入框，“获取验证码”按钮的点击交给 listener，
     * 按钮可由 getCodeBtn 取得
     */
    public static EditText setCode(Activity activity, View rootView, View.OnClickListener listener) {
        View item = rootView.findViewById(ResUtil.getResId(activity, "id", "item_code_with_btn"));
        EditText codeEdit = (EditText) item.findViewById(ResUtil.getResId(activity, "id", "et_content"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setHint("请输入验证码");
        setEditTextInputSpace(codeEdit);
        // Only the most recent button is kept, so after setCode runs for a second layout,
        // getCodeBtn returns that layout's button.
        mCodeBtn = (Button) item.findViewById(ResUtil.getResId(activity, "id", "btn_option"));
        // Re-enabled on every bind, so a button left disabled from an earlier use becomes
        // clickable again.
        mCodeBtn.setEnabled(true);
        mCodeBtn.setOnClickListener(listener);
        return codeEdit;
    }

    /**
     * Returns null until setCode has run at least once.
     */
    public static Button getCodeBtn() {
        return mCodeBtn;
    }

    /**
     * Replaces the field's whole filter array, including any length limit from XML, with one
     * filter. That filter drops an insertion only when the inserted text is exactly one space or
     * one newline. Returning null from the filter keeps the input as typed, so pasting "a b" still
     * goes through because its source is the full pasted text.
     */
    public static void setEditTextInputSpace(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A typed space arrives as source " ". Returning the empty string inserts nothing
                // in its place.
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        }});
    }


    /**
     * Builds a phone row with an optional country-area prefix. When nothing throws, the returned
     * map has "phoneNumEdit" and "ivIcon", plus "areaText" only in oversea mode. iv_option1 gets
     * the caller's listener, and iv_option2 clears the field. In oversea mode, call receives the
     * stored default country once during setup and again after each pick.
     */
    public static Map<String, View> getAreaPhoneItem(Activity activity, View areaPhoneItem, boolean isGetCode, View.OnClickListener onClickListener, Callable<CountryBean> call) {
        Map<String, View> map = new HashMap<>();
        try {
            LinearLayout llPhone = (LinearLayout) areaPhoneItem.findViewById(ResUtil.getId(activity, "country_area_ly"));
            ImageView iv_icon = (ImageView) areaPhoneItem.findViewById(ResUtil.getId(activity, "iv_icon"));
            ImageView iv_option1 = (ImageView) areaPhoneItem.findViewById(ResUtil.getId(activity, "iv_option1"));
            ImageView iv_option2 = (ImageView) areaPhoneItem.findViewById(ResUtil.getId(activity, "iv_option2"));
            EditText et_content = (EditText) areaPhoneItem.findViewById(ResUtil.getId(activity, "et_content"));
            et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (onClickListener != null) {
                iv_option1.setOnClickListener(onClickListener);
            }
            iv_option2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    et_content.setText("");

                }
            });
            // With isGetCode, the watcher swaps the two icons. Empty or blank text shows
            // iv_option1, and anything else shows the clear icon iv_option2. For example, typing
            // "1" hides iv_option1 and shows iv_option2; tapping clear sets "", which fires
            // afterTextChanged again and brings iv_option1 back.
            if (isGetCode) {
                iv_option1.setVisibility(View.VISIBLE);
                iv_option2.setVisibility(View.GONE);
                et_content.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (TextUtils.isEmpty(s.toString().trim())) {
                                iv_option1.setVisibility(View.VISIBLE);
                                iv_option2.setVisibility(View.GONE);
                            } else {
                                iv_option1.setVisibility(View.GONE);
                                iv_option2.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                // Without isGetCode, both icons stay hidden and no watcher is added, so the clear
                // icon never appears.
                iv_option1.setVisibility(View.GONE);
                iv_option2.setVisibility(View.GONE);
            }

            // In oversea mode, the tappable area prefix takes the place of the phone icon.
            if (PritatixUserManager.getInstance().isSupportOversea()) {
                iv_icon.setVisibility(View.GONE);
                llPhone.setVisibility(View.VISIBLE);
                TextView mTvChooseArea = (TextView) areaPhoneItem.findViewById(ResUtil.getId(activity, "country_area_choose"));
                mTvChooseArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShushuLogHelper.getInstance().clickReport(activity, "选择区号");
                        new CountryListPopup(activity, areaPhoneItem, new Callable<CountryBean>() {
                            @Override
                            public void call(CountryBean countryBean) {
                                try {
                                    // The pick is stored as the default before the label and
                                    // callback are updated, so later rows built by these helpers
                                    // start from the same country.
                                    PritatixUserManager.getInstance().setDefaultCountry(countryBean);
                                    mTvChooseArea.setText("+" + countryBean.getArea());
                                    call.call(countryBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();

                    }
                });
                // Seeds the label from the stored default; area "86" shows as "+86". If this or
                // the callback throws, the outer catch skips every later put and the map comes
                // back empty.
                mTvChooseArea.setText("+" + PritatixUserManager.getInstance().getDefaultCountry().getArea());
                call.call(PritatixUserManager.getInstance().getDefaultCountry());
                map.put("areaText", mTvChooseArea);
            } else {
                llPhone.setVisibility(View.GONE);
                iv_icon.setVisibility(View.VISIBLE);
            }
            map.put("phoneNumEdit", et_content);
            map.put("ivIcon", iv_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }



    /**
     * Shows choose_country_item only in oversea mode and returns its country-name TextView there.
     * It returns null when oversea mode is off or an exception is caught. The popup width is read
     * from targetView when the row is clicked, not at setup. The same store-then-notify order as
     * the area prefix is used, but here the pick callback has no try of its own.
     */
    public static TextView setChooseAreaItem(Activity activity, View rootView, View targetView, Callable<CountryBean> call) {
        try {
            View chooseItemView = rootView.findViewById(ResUtil.getId(activity, "choose_country_item"));
            if (PritatixUserManager.getInstance().isSupportOversea()) {
                chooseItemView.setVisibility(View.VISIBLE);
                LinearLayout chooseCountryLy = (LinearLayout) chooseItemView.findViewById(ResUtil.getId(activity, "choose_country_ly"));
                TextView countryNameTv = (TextView) chooseItemView.findViewById(ResUtil.getId(activity, "country_name"));
                chooseCountryLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CountryListPopup(activity, targetView.getWidth(), chooseItemView, new Callable<CountryBean>() {
                            @Override
                            public void call(CountryBean countryBean) {
                                PritatixUserManager.getInstance().setDefaultCountry(countryBean);
                                countryNameTv.setText(countryBean.getName());
                                call.call(countryBean);
                            }
                        }).show();
                    }
                });
                countryNameTv.setText(PritatixUserManager.getInstance().getDefaultCountry().getName());
                call.call(PritatixUserManager.getInstance().getDefaultCountry());
                return countryNameTv;
            } else {
                chooseItemView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the agreement row and registers its checkbox under dialogName. It sets the initial
     * state from haveAgreement without calling callable. After that, the checkbox and its label
     * share one toggle listener, which passes the new state to callable and reports the click. The
     * protocol and privacy texts each open a PrivacyPolicyDialog through a ClickProxy-wrapped
     * handler.
     */
    public static void setAgreement(final Activity activity, View rootView, final String dialogName, boolean haveAgreement, final Callable<Boolean> callable) {
        try {
            // The unchecked image id is resolved once and captured by the listener. The checked
            // image id is resolved again on each click.
            int clickNormalIdFinal = ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_normal");
            View agreement = rootView.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_item_agreement));
            agreement.setVisibility(View.VISIBLE);
            mAgreementBtn.put(dialogName, (ImageView) agreement.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_agreement_btn)));
            TextView btnText = (TextView) agreement.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_agreement_text));
            TextView protocol = (TextView) agreement.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_protocol_text));
            TextView privacy = (TextView) agreement.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_privacy_policy_text));
            if (haveAgreement) {
                isAgreement.put(dialogName, true);
                mAgreementBtn.get(dialogName).setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_click"));
            } else {
                isAgreement.put(dialogName, false);
                mAgreementBtn.get(dialogName).setImageResource(clickNormalIdFinal);
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxing a missing entry would throw, so a name with no stored state counts
                    // as unchecked and the first click checks it.
                    if (isAgreement.get(dialogName) != null && isAgreement.get(dialogName)) {
                        isAgreement.put(dialogName, false);
                        mAgreementBtn.get(dialogName).setImageResource(clickNormalIdFinal);
                        callable.call(false);
                        ShushuLogHelper.getInstance().clickReport(activity, "取消同意隐私政策和用户协议");
                    } else {
                        isAgreement.put(dialogName, true);
                        mAgreementBtn.get(dialogName).setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_click"));
                        callable.call(true);
                        ShushuLogHelper.getInstance().clickReport(activity, "同意隐私政策和用户协议");
                    }
                }
            };
            // The listener looks up the image by name at click time. If setAgreement later runs
            // for the same name in another layout, clicks on this older row change the newer row's
            // image.
            mAgreementBtn.get(dialogName).setOnClickListener(listener);
            btnText.setOnClickListener(listener);
            protocol.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PrivacyPolicyDialog(activity, false, false).show(3, null);
                    ShushuLogHelper.getInstance().clickReport(activity, "用户协议");
                }
            }));
            privacy.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PrivacyPolicyDialog(activity, false, true).show(1, null);
                    ShushuLogHelper.getInstance().clickReport(activity, "隐私政策");
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the checkbox image and stored state for dialogName without calling the callable or
     * reporting a click, so changes made in code stay silent. The image is set before the state.
     * If setAgreement never ran for the name, the null lookup throws, the error is printed, and
     * isAgreement is left unchanged.
     */
    public static void setAgreementBtn(Activity activity, String dialogName, boolean isChecked) {
        try {
            if (mAgreementBtn == null || isAgreement == null) {
                return;
            }
            if (isChecked) {
                mAgreementBtn.get(dialogName).setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_click"));
                isAgreement.put(dialogName, true);
            } else {
                mAgreementBtn.get(dialogName).setImageResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_check_normal"));
                isAgreement.put(dialogName, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws if id_str does not resolve to a view under rootView. It returns the view so the
     * caller can keep a reference.
     */
    public static View setViewVisibility(Activity activity, View rootView, String id_str, int visibility) {
        View v = (View) rootView.findViewById(ResUtil.getResId(activity, "id", id_str));
        v.setVisibility(visibility);
        return v;
    }

    /**
     * Null entries are skipped, so callers can pass views that may not have been found.
     */
    public static void setViewVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
     * turned back on right after.
     */
    public static void setUnderline(TextView... views) {
        for (TextView view : views) {
            view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            view.getPaint().setAntiAlias(true);
        }
    }

    /**
     * Toggles fake bold on the existing paint without changing the typeface. postInvalidate
     * schedules the redraw and also works off the UI thread. Any Throwable is swallowed silently.
     */
    public static void setTextBold(TextView textView, boolean isBold) {
        if (textView != null) {
            try {
                Paint paint = textView.getPaint();
                if (paint != null) {
                    paint.setFakeBoldText(isBold);
                }
                textView.postInvalidate();
            } catch (Throwable tr) {
            }
        }
    }

}
