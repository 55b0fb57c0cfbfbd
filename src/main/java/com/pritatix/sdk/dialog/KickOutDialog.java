/*
 * Shows a kick-out notice through CommonDialog with one exit button and, when enabled, a countdown
 * that is rewritten into the dialog's content view every second. The button and the end of the
 * countdown both go through finish. finish stops the timer, dismisses the dialog and reports true
 * to the callback, but only the first time it runs. The countdown starts when CommonDialog calls
 * the sub-view callback registered in show.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * 未成年人防沉迷踢下线提示框，不能用返回键关闭。
 * 点“退出游戏”或倒计时结束时关闭弹窗并回调 callable.call(true)，由调用方结束游戏。
 */
public class KickOutDialog {

    private final Activity mActivity;
    private final String mTip;
    private final String mCdTip;
    private final long mCdTimeSeconds;
    private final boolean mCountDown;
    private final Callable mCallable;
    private CommonDialog mDialog;
    private CountDownTimer mTimer;
    /**
     * Set by the first finish call; a later click or a late timer end returns without a second
     * callback.
     */
    private boolean mFinished;

    /**
     * @param tip       提示内容
     * @param cdTip     倒计时文案，后面接剩余秒数
     * @param cdTime    倒计时秒数
     * @param canCancel 倒计时开关（kickout 配置的 cdswitch 不为 "0"）：true 时倒计时结束自动退出，
     *                  false 时不倒计时，只能点按钮退出
     */
    public KickOutDialog(Activity activity, String tip, String cdTip, long cdTime, boolean canCancel, Callable callable) {
        mActivity = activity;
        mTip = tip == null ? "" : tip;
        mCdTip = cdTip == null ? "" : cdTip;
        mCdTimeSeconds = cdTime;
        // The countdown runs only when the switch is on and the time is positive; with cdTime 0
        // the plain tip is shown and only the button exits.
        mCountDown = canCancel && cdTime > 0;
        mCallable = callable;
    }

    public void show() {
        mDialog = new CommonDialog(mActivity);
        mDialog.setIDialogName("KickOutDialog");
        mDialog.setTitle("温馨提示");
        // Seeding the text with the full countdown value shows, for cdTime 10, the tip followed by
        // "cdTip 10s" before the first tick arrives.
        mDialog.setMessage(mCountDown ? contentText(mCdTimeSeconds) : mTip);
        mDialog.setSingleListener("退出游戏", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mActivity, "退出游戏");
                finish();
            }
        }));
        if (mCountDown) {
            mDialog.setOnCreateSubViewListener(new CommonDialog.IOnCreateSubViewListener() {
                @Override
                public void setSubViewAction(View subView, int themeId) {
                    // The content view is found by resource name at runtime; if it is missing,
                    // content is null and the countdown still runs and exits, only without
                    // updating the text.
                    TextView content = (TextView) subView.findViewById(
                            ResUtil.getResId(mActivity, "id", "common_content"));
                    startCountDown(content);
                }
            });
        }
        mDialog.show();
    }

    private String contentText(long secondsLeft) {
        return mTip + "\n\n" + mCdTip + " " + secondsLeft + "s";
    }

    private void startCountDown(final TextView content) {
        stopCountDown();
        // Total length is cdTime seconds, ticking every second; cdTime 10 gives a 10000 ms timer.
        mTimer = new CountDownTimer(mCdTimeSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 向上取整，剩余 9.4 秒显示 10s
                long seconds = (millisUntilFinished + 999L) / 1000L;
                if (content != null) {
                    content.setText(contentText(seconds));
                }
            }

            @Override
            public void onFinish() {
                if (content != null) {
                    // Shows 0s before closing, so the last value on screen is not the final tick's
                    // 1s.
                    content.setText(contentText(0));
                }
                finish();
            }
        };
        mTimer.start();
    }

    private void stopCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 只回调一次
     */
    @SuppressWarnings("unchecked")
    private void finish() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        // Cancelling the timer first means that when the button ends the dialog early, no later
        // tick or onFinish runs.
        stopCountDown();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mCallable != null) {
            mCallable.call(true);
        }
    }
}
