/*
 * Shows a permission prompt with an icon, title, message and confirm and cancel buttons, using a
 * CustomScaleDialog with the auto-adapt layout lt_permission_confirm_dialog. The setters only
 * store the icon and texts; they are bound when the dialog's view is created, so they need to be
 * set before show. Both buttons dismiss the dialog first, then notify the PermissionTipListener.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

public class PermissionConfirmDialog {

    private Context mContext;

    private String mIcon;
    private String mTitle;
    private String mMsg;

    private ImageView iv_icon;
    private TextView alertdialog_title_text;
    private TextView tv_content;
    private Button btn_positive;
    private Button btn_cancle;

    private CustomScaleDialog mDialog;

    private PermissionTipListener mListener;

    public PermissionConfirmDialog(Context context) {
        mContext = context;
        setContentView();
    }

    private void setContentView() {
        // Ratios of -1 make both sides wrap content, and auto-adapt then fixes the width in dp.
        // setCancelable(false) stops the back key and outside touches from closing it, so only the
        // buttons do.
        mDialog = CustomScaleDialog.newInstance(mContext, CustomScaleDialog.DIALOG_TYPE_NORMAL);
        mDialog.setLayoutRatio(-1, -1, -1, -1);
        mDialog.setContentView("lt_permission_confirm_dialog", true);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View v, int screenOrientation) {
                iv_icon = (ImageView) v.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
                alertdialog_title_text = (TextView) v
                        .findViewById(ResUtil.getResId(mContext, "id", "alertdialog_title_text"));
                tv_content = (TextView) v.findViewById(ResUtil.getResId(mContext, "id", "tv_content"));
                btn_positive = (Button) v.findViewById(ResUtil.getResId(mContext, "id", "btn_positive"));
                btn_cancle = (Button) v.findViewById(ResUtil.getResId(mContext, "id", "btn_cancle"));

                // mIcon, mTitle and mMsg are read only here at view creation, so setter calls
                // after that do not change the visible view.
                iv_icon.setImageResource(ResUtil.getResId(mContext, "drawable", mIcon));
                alertdialog_title_text.setText(mTitle);
                tv_content.setText(mMsg);

                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener is called; the cancel button
                        // below keeps the same order.
                        dismiss();
                        if (null != mListener) {
                            mListener.confirm();
                        }
                    }
                });
                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (null != mListener) {
                            mListener.cancle();
                        }
                    }
                });

            }
        });

    }

    public void setListener(PermissionTipListener listener) {
        this.mListener = listener;
    }

    public void setIcon(String icon) {
        // A blank icon name falls back to lt_ic_permission_phone; a blank title or message gets a
        // fixed default text the same way.
        this.mIcon = PreCheck.isAnyBlank(icon) ? "lt_ic_permission_phone" : icon;
    }

    public void setTitle(String title) {
        mTitle = PreCheck.isAnyBlank(title) ? "提示" : title;

    }

    public void setMsg(String msg) {
        this.mMsg = PreCheck.isAnyBlank(msg) ? "无内容" : msg;

    }

    public void show() {
        if (mDialog != null) {
            // The stored context has to be an Activity, because it is cast here to reach its
            // FragmentManager.
            mDialog.show((Activity) mContext);
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface PermissionTipListener {

        void confirm();

        void cancle();
    }

}
