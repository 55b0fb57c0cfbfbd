/*
 * Shows the phone number an SMS code was sent to, a resend button locked by a countdown, and a
 * code input that reports the code once entry finishes. The countdown starts as soon as the
 * sub-view is initialised. Resend and code completion reach the caller's Callable as maps with
 * action send or code. The caller can restart the countdown with setCodeBtnCountDown or empty the
 * input with clearCode, and dismiss cancels the timer.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.view.CodeEditText;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.HashMap;
import java.util.Map;

public class PhoneCodeDialog extends CommonScaleDialog {


    private TextView mTvPhoneNum;
    private TextView mTvSendCode;
    private CodeEditText mCodeEditText;
    private CountDownTimer mTimer;

    /**
     * time is the countdown in milliseconds. No submit action is set here, because the code is
     * passed on by the code input's finish listener.
     */
    public PhoneCodeDialog(final Activity activity, String phoneNum, final long time, final Callable callable) {
        super(activity);
        setSubContentView("lt_input_phone_code_login_dialog", true,
                1);
        setLtTitle("请输入短信验证码");
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {

            @Override
            public void setSubViewAction(View subView, int subType) {
                initCodeView(activity, subView, subType, phoneNum, time, callable);
            }
        });
        setBackType(1);
        setSubmitText("", null);

    }

    /**
     * Runs through the sub-view listener: it formats the number, starts the first countdown, then
     * wires resend and code entry.
     */
    private void initCodeView(final Activity activity, View subView, int subType, String phoneNum, final long time, final Callable<Map<String, String>> callable) {

        mTvPhoneNum = subView.findViewById(ResUtil.getId(activity, "tv_phone_num"));

        // 带区号的格式为 "(区号)号码"
        if (phoneNum.contains("(")) {
            // Splits a bracketed area code from the number. For example, (852)91234567 gives area
            // 852 and number 91234567, shown as +852, two spaces, then the formatted number; a
            // number without a bracket is formatted as a whole.
            String first = phoneNum.substring(phoneNum.indexOf("(") + 1, phoneNum.indexOf(")"));
            String second = phoneNum.substring(phoneNum.indexOf(")") + 1);

            mTvPhoneNum.setText("+" + first + "  " + StringUtil.getAccountName(second));
        } else {
            mTvPhoneNum.setText(StringUtil.getAccountName(phoneNum));
        }

        mTvSendCode = subView.findViewById(ResUtil.getId(activity, "tv_send_code"));
        setCodeBtnCountDown(activity, time);
        mTvSendCode.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(activity, "重新发送");

                // The resend map carries only the action, so the caller must already hold the
                // phone number.
                Map<String, String> map = new HashMap<>();
                map.put("action", "send");
                callable.call(map);
            }
        }));

        mCodeEditText = subView.findViewById(ResUtil.getId(activity, "codeEditText"));
        // Fires when CodeEditText reports its input finished and sends the code with action code;
        // clearCode lets the caller empty the box for another attempt.
        mCodeEditText.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(CharSequence charSequence, int length) {
                ShushuLogHelper.getInstance().clickReport(activity, "验证码输入完成");
                Map<String, String> map = new HashMap<>();
                map.put("action", "code");
                map.put("code", charSequence.toString());
                callable.call(map);
            }
        });

    }


    /**
     * The null check covers calls made before the sub-view has been initialised.
     */
    public void clearCode() {
        if (mCodeEditText != null) {
            mCodeEditText.setText("");
        }
    }


    /**
     * Besides the grey text, the button also gets a grey background; onFinish restores both.
     */
    public void setCodeBtnCountDown(Activity activity, long time) {
        mTvSendCode.setTextColor(activity.getResources().getColor(
                ResUtil.getResIdSupportDark(activity, "color", "lt_common_text_disable")));
        mTvSendCode.setBackgroundResource(ResUtil.getResId(activity, "drawable", "lt_btn_bg_gray_shape"));
        mTvSendCode.setEnabled(false);
        mTimer = getCountDownTimer(activity, mTvSendCode, time);
        mTimer.start();
    }

    private CountDownTimer getCountDownTimer(final Activity activity, final TextView tv, long time) {
        return new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String ss = String.valueOf((int) (millisUntilFinished / 1000));
                // Ticks every second with truncated whole seconds, so 59900 ms left reads 59s.
                tv.setText(ss + "s");
            }

            @Override
            public void onFinish() {
                tv.setText("获取验证码");
                tv.setTextColor(activity.getResources().getColor(
                        ResUtil.getResIdSupportDark(activity, "color", "lt_common_text_enable")));
                tv.setBackgroundResource(ResUtil.getResId(activity, "drawable", "lt_btn_bg_white_shape"));
                tv.setEnabled(true);
            }
        };
    }


    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void dismiss() {
        // Cancelling on dismiss stops the timer from touching the button after the dialog closes.
        super.dismiss();
        stopTimer();
    }
}
