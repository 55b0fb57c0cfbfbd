/*
 * Shows the guest dialog for binding an existing account. It builds on the shared layout set up by
 * CommonScaleDialog and wires the account field, the area chooser, the verification-code sender,
 * the submit button and a forgotten-account link. Neither button contacts a server here: each
 * builds a string map with an "action" of "send" or "submit" plus the account, area and (for
 * submit) the code, and hands it to the caller's Callable. setCodeBtnCountDown is public and never
 * called inside this class, so the countdown starts only when outside code calls it, and dismiss
 * cancels it.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定雷霆已有号码
 *
 */
public class BindAccountDialog extends CommonScaleDialog {
    private EditText mAccountEdit;
    private EditText mCodeEdit;
    private TextView mTvSendCode;
    /**
     * Stays null until the user picks an area through the chooser wired at the end of
     * initCodeView, so both request maps may carry a null "area" value, which HashMap accepts.
     */
    private String mArea;
    /**
     * Countdown length in milliseconds: 2 * 60 * 1000 = 120000, that is two minutes.
     */
    private long mTime = 2 * 60 * 1000;
    /**
     * Holds the timer most recently started by setCodeBtnCountDown so stopTimer can cancel it;
     * null until the first countdown.
     */
    private CountDownTimer mTimer;

    public BindAccountDialog(final Activity activity, UserBean userBean, final Callable<Map<String, String>> callable) {
        super(activity);

        // Called first because it creates the underlying dialog and registers initCommonView; the
        // setters below only store fields that initCommonView reads when the view is built.
        setSubContentView("lt_guest_bind_account_dialog", true, 1);
        setLtTitle("绑定已有雷霆账号");
        setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int landscape) {
                // The base class calls this after its own common setup, so listeners set here on
                // shared views such as lt_common_submit replace the ones it installed.
                initCodeView(activity, view, landscape, callable);
            }
        });
        // 返回按钮
        setBackType(CommonScaleDialog.BACK_NORMAL_TYPE);
        // 右上角提示文案
        setTopTvType(CommonScaleDialog.HELP_HIDE_TYPE);
        // 底部按钮
        setSubmitText("", null);
    }

    /**
     * 手机号和验证码界面
     *
     * @param activity
     * @param view
     * @param landscape
     * @param callable
     */
    private void initCodeView(Activity activity, View view, int landscape, Callable<Map<String, String>> callable) {
        // The account row's container is looked up on its own because it is passed to
        // setChooseAreaItem at the end of this method.
        View item_username = (View) view.findViewById(ResUtil.getResId(activity, "id", "item_username"));
        mAccountEdit = CommonViewUtil.setCommonEdit(activity, view, "请输入您需要绑定的账号", "item_username");

        View item_code = (View) view.findViewById(ResUtil.getId(activity, "item_code"));
        mCodeEdit = item_code.findViewById(ResUtil.getId(activity, "et_content"));
        CommonViewUtil.setEditTextInputSpace(mCodeEdit);

        mTvSendCode = view.findViewById(ResUtil.getId(activity, "tv_code"));
        mTvSendCode.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the account is checked here; the area is sent as it stands, possibly null.
                String account = mAccountEdit.getText().toString().trim();
                if (PreCheck.isAnyBlankOrNull(account)) {
                    ToastUtils.show("请输入账号绑定的手机号码");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("action", "send");
                params.put("account", account);
                params.put("area", mArea);
                // The send view is not disabled here; it is disabled only when setCodeBtnCountDown
                // runs.
                callable.call(params);
            }
        }));

        Button loginSubmit = (Button) view.findViewById(ResUtil.getId(activity, "lt_common_submit"));
        loginSubmit.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = mAccountEdit.getText().toString().trim();
                if (PreCheck.isAnyBlankOrNull(account)) {
                    ToastUtils.show("请输入账号绑定的手机号码");
                    return;
                }
                // The account is checked before the code, so with both empty only the account
                // prompt is shown.
                String code = mCodeEdit.getText().toString().trim();
                if (PreCheck.isAnyBlankOrNull(code)) {
                    ToastUtils.show("");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("action", "submit");
                params.put("account", account);
                params.put("code", code);
                params.put("area", mArea);
                // Same map shape as the send request, with action "submit" and the extra "code"
                // key; the dialog stays open and the caller decides what follows.
                callable.call(params);
            }
        }));

        TextView forgetAccount = (TextView) view.findViewById(ResUtil.getId(activity, "forget_account"));
        forgetAccount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetAccount.getPaint().setAntiAlias(true);
        forgetAccount.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The decrypted value is parsed as a URI and opened with ACTION_VIEW, so the
                // system picks whichever app handles that URI; the dialog itself stays open.
                String hotline = AesUtil.decrypt("");
                Uri uri = Uri.parse(hotline);
                Intent callIntent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(callIntent);
            }
        }));

        CommonViewUtil.setChooseAreaItem(activity, view, item_username, new Callable<CountryBean>() {
            @Override
            public void call(CountryBean o) {
                // Each selection overwrites mArea, so only the latest choice reaches the next
                // request.
                mArea = o.getArea();
            }
        });
    }

    /**
     * 点击发送倒计时
     *
     * @param activity
     */
    public void setCodeBtnCountDown(Activity activity) {
        // Greys the text and disables the view so taps are ignored until onFinish re-enables it.
        mTvSendCode.setTextColor(activity.getResources().getColor(ResUtil.getResIdSupportDark(activity, "color", "lt_common_text_disable")));
        mTvSendCode.setEnabled(false);
        mTimer = getCountDownTimer(activity, mTvSendCode);
        mTimer.start();
    }

    /**
     * 获取计时器
     *
     * @param activity
     * @param textView
     * @return
     */
    private CountDownTimer getCountDownTimer(final Activity activity, final TextView textView) {
        CountDownTimer countDownTimer = new CountDownTimer(mTime, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates the remaining milliseconds: with 119987 ms left this
                // gives 119, shown as "119s重新获取".
                int num = (int) (l / 1000);
                String s = String.valueOf(num);
                s += "s重新获取";
                textView.setText(s);
            }

            @Override
            public void onFinish() {
                // Resets the label and restores the enabled colour so the user can request another
                // code.
                textView.setText("重新获取");
                textView.setTextColor(activity.getResources().getColor(ResUtil.getResIdSupportDark(activity, "color", "lt_common_text_enable")));
                textView.setEnabled(true);
            }
        };
        return countDownTimer;
    }

    /**
     * 结束计时器
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void dismiss() {
        // The base dismiss closes the dialog first; stopTimer then cancels the countdown so it no
        // longer updates mTvSendCode after the dialog is gone.
        super.dismiss();
        stopTimer();
    }
}
