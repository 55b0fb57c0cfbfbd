/*
 * Shows the outcome of a recharge in a dialog the user cannot cancel, built in fluent style.
 * setPayResult and setBackListener store state, and create builds the CustomScaleDialog and
 * registers a view callback that reads that state to fill the layout. show and dismiss act only on
 * the dialog made by create and do nothing before it.
 */
package com.pritatix.sdk.pay.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.pay.constant.ResId;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

/**
 * @Description: 充值结果弹窗
 */

public class PayResultDialog {

    /**
     * Picks the success or failure emoji and default text; false until setPayResult is called.
     */
    private boolean mPayResult;
    /**
     * Shown in the dialog; when null or blank the view callback replaces it with a default and
     * stores that default back here.
     */
    private String mPayMsg;
    private Activity mActivity;
    /**
     * Stays null until create runs, which is why show and dismiss return quietly without it.
     */
    private CustomScaleDialog mDialog;

    /**
     * Attached to the close icon; if none was set, the icon gets a null click listener.
     */
    private View.OnClickListener mListener;

    public PayResultDialog(Activity activity) {
        mActivity = activity;
    }

    public PayResultDialog setBackListener(View.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    public PayResultDialog setPayResult(boolean result, String msg) {
        mPayResult = result;
        mPayMsg = msg;
        return this;
    }

    public PayResultDialog create() {
        mDialog = CustomScaleDialog.newInstance(mActivity, 1);
        mDialog.setContentView("lt_pay_result", true);
        mDialog.setLayoutRatio(-1.0F, -1.0F, -1.0F, -1.0F);
        // Cancel is disabled, so closing is left to the close icon's listener or an explicit
        // dismiss call.
        mDialog.setCancelable(false);
        mDialog.setDialogName("payResultDialog");
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int viewResId) {
                // Views and images are resolved by resource name through ResUtil rather than by
                // compiled ids.
                ImageView img = (ImageView) view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.lt_pay_result_img));
                ImageView back = (ImageView) view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.iv_close));
                TextView msgTxt = (TextView) view.findViewById(ResUtil.getResId(mActivity, "id", ResId.id.lt_pay_result_txt));

                if (mPayResult == true) {
                    img.setImageResource(ResUtil.getResIdSupportDark(mActivity, "drawable", "lt_emoji_success"));
                } else {
                    img.setImageResource(ResUtil.getResIdSupportDark(mActivity, "drawable", "lt_emoji_fail"));
                }
                // A blank message gets a default, a success text or a failure text tagged -1043,
                // and it is written into mPayMsg, so a second view build reuses it.
                if (PreCheck.isAnyBlankOrNull(mPayMsg)) {
                    if (mPayResult) {
                        mPayMsg = "充值成功";
                    } else {
                        mPayMsg = "充值失败(-1043)";
                    }
                }
                msgTxt.setText(mPayMsg);
                back.setOnClickListener(mListener);
            }
        });
        return this;
    }

    public void show() {
        if (mDialog == null) {
            return;
        }
        mDialog.show(mActivity);
    }


    public void dismiss() {
        if (mDialog == null) {
            return;
        }
        mDialog.dismiss();
    }
}
