/*
 * Collects a guardian's birth date, phone number and SMS code and reports user actions to one
 * callback as string maps. The "send" action carries only a checked phone number; the caller sends
 * the code and then calls setCodeBtnCountDown to lock the button for 60 seconds. Submit checks in
 * order that a date is chosen, the age is at least 18, the phone is valid and the code is not
 * blank, stopping at the first failure with a toast. The picked date is kept as mYear, mMonth and
 * mDay plus the formatted mBirthDate, shared by the picker, the age check and the submit map.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 监护人（家长）信息弹窗：出生日期 + 手机号 + 短信验证码。
 * 点“获取验证码”回调 {"action":"send","phoneNum":手机号}，发送成功后由调用方调用 setCodeBtnCountDown；
 * 点提交回调 {"action":"submit","phone","birthDate"(yyyy-MM-dd),"code"}。
 */
public class ParentDatePhoneDialog extends CommonScaleDialog {

    /**
     * 验证码重发倒计时（毫秒）
     */
    private static final long CODE_COUNT_DOWN = 60000L;
    /**
     * 监护人最低年龄
     */
    private static final int MIN_GUARDIAN_AGE = 18;

    private TextView mTvBirthDate;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mTvSendCode;
    private CountDownTimer mTimer;
    /**
     * 已选出生日期，未选时为空
     */
    private String mBirthDate = "";
    /**
     * Date the picker opens on and the age check reads; mMonth is zero-based as in Calendar, so
     * January is 0.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    public ParentDatePhoneDialog(final Activity activity, final Callable<Map<String, String>> callable) {
        super(activity);
        setSubContentView("lt_parent_date_phone_dialog", true, 1);
        setLtTitle(PhoneAndCodeDialog.parentInfo);
        setBackType(BACK_NORMAL_TYPE);
        setIDialogName("ParentDatePhoneDialog");
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View contentView, int landscape) {
                // Views are looked up only once the content view exists, so the view fields stay
                // null until then; submit and setCodeBtnCountDown check for that.
                initParentView(activity, contentView, callable);
            }
        });
        setSubmitText("提交", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(activity, "提交监护人信息");
                submit(callable);
            }
        }));
    }

    private void initParentView(final Activity activity, View view, final Callable<Map<String, String>> callable) {
        TextView topContent = (TextView) view.findViewById(ResUtil.getId(activity, "lt_tv_top_content"));
        if (topContent != null) {
            topContent.setText("根据国家防沉迷相关规定，请填写监护人信息并完成手机验证");
        }

        // The picker starts on January 1 of the year 35 years back: if the current year is Y, it
        // opens at Y minus 35, month 0, day 1. mBirthDate stays empty until the user actually sets
        // a date.
        Calendar defaultDate = Calendar.getInstance();
        defaultDate.add(Calendar.YEAR, -35);
        mYear = defaultDate.get(Calendar.YEAR);
        mMonth = 0;
        mDay = 1;
        mTvBirthDate = (TextView) view.findViewById(ResUtil.getId(activity, "lt_tv_birth_date"));
        mTvBirthDate.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(activity, "选择监护人出生日期");
                showDatePicker(activity);
            }
        }));

        mPhoneEdit = (EditText) view.findViewById(ResUtil.getId(activity, "lt_et_parent_phone"));
        mPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        CommonViewUtil.setEditTextInputSpace(mPhoneEdit);
        mCodeEdit = (EditText) view.findViewById(ResUtil.getId(activity, "lt_et_parent_code"));
        mCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        CommonViewUtil.setEditTextInputSpace(mCodeEdit);

        mTvSendCode = (TextView) view.findViewById(ResUtil.getId(activity, "tv_code"));
        mTvSendCode.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(activity, "获取验证码");
                String phone = mPhoneEdit.getText().toString().trim();
                // Only the phone is checked before a code request; no birth date is needed to ask
                // for a code.
                if (!PreCheck.isPhoneNum(phone)) {
                    ToastUtils.show("请输入正确的手机号码");
                    return;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "send");
                map.put("phoneNum", phone);
                // The dialog sends nothing itself; it hands the number to the caller, which must
                // call setCodeBtnCountDown if sending succeeds.
                callable.call(map);
            }
        }));
    }

    private void showDatePicker(Activity activity) {
        DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;
                // DatePicker months are zero-based, so month + 1 is written: picking March 5 gives
                // month 2 and text ending in "-03-05", with the year padded to four digits.
                mBirthDate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                mTvBirthDate.setText(mBirthDate);
            }
        }, mYear, mMonth, mDay);
        // Future dates cannot be picked, so the age computed from a picked date is never negative.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    /**
     * 按生日算周岁
     */
    private int ageOf(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH);
        // Takes one year off when this year's birthday has not yet come: for a birth month 5
        // (June) and day 20, on June 19 the age is the year difference minus one, and on June 20
        // it is the full difference.
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    private void submit(Callable<Map<String, String>> callable) {
        if (mPhoneEdit == null || mCodeEdit == null) {
            return;
        }
        // The date must be picked first, because until then mYear, mMonth and mDay hold the
        // default start date, which is 35 years back and would pass the age check.
        if (PreCheck.isAnyBlankOrNull(mBirthDate)) {
            ToastUtils.show("请选择监护人出生日期");
            return;
        }
        // Age comes from the stored numeric fields, not from parsing mBirthDate again.
        if (ageOf(mYear, mMonth, mDay) < MIN_GUARDIAN_AGE) {
            ToastUtils.show("监护人需年满" + MIN_GUARDIAN_AGE + "周岁");
            return;
        }
        String phone = mPhoneEdit.getText().toString().trim();
        if (!PreCheck.isPhoneNum(phone)) {
            ToastUtils.show("请输入正确的手机号码");
            return;
        }
        String code = mCodeEdit.getText().toString().trim();
        if (PreCheck.isAnyBlankOrNull(code)) {
            ToastUtils.show("请输入短信验证码");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "submit");
        map.put("phone", phone);
        map.put("birthDate", mBirthDate);
        map.put("code", code);
        // Keys differ from the send action: the number is "phone" here but "phoneNum" there.
        callable.call(map);
    }

    /**
     * 验证码发送成功后调用：按钮置灰倒计时，结束后可重新获取
     */
    public void setCodeBtnCountDown(final Activity activity) {
        if (mTvSendCode == null) {
            return;
        }
        // A running countdown is cancelled first so two timers never write to the button at once.
        stopTimer();
        setCodeBtnColor(activity, "lt_common_text_disable");
        mTvSendCode.setEnabled(false);
        // Ticks once a second for 60 seconds; the label shows whole seconds rounded down, e.g.
        // 59999 ms left shows "59s重新获取".
        mTimer = new CountDownTimer(CODE_COUNT_DOWN, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvSendCode.setText((millisUntilFinished / 1000L) + "s重新获取");
            }

            @Override
            public void onFinish() {
                mTvSendCode.setText("重新获取");
                setCodeBtnColor(activity, "lt_common_text_enable");
                mTvSendCode.setEnabled(true);
            }
        };
        mTimer.start();
    }

    private void setCodeBtnColor(Activity activity, String colorName) {
        try {
            // The colour is looked up by name with dark-mode support; a lookup of 0 or less leaves
            // the colour as it is, and any exception is only printed.
            int colorId = ResUtil.getResIdSupportDark(activity, "color", colorName);
            if (colorId > 0) {
                mTvSendCode.setTextColor(activity.getResources().getColor(colorId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void dismiss() {
        // Stopping the timer here keeps it from updating the button after the dialog is gone.
        super.dismiss();
        stopTimer();
    }
}
