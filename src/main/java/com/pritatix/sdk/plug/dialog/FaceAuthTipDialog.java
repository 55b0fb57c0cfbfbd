/*
 * Shows a non-cancelable face-authentication tip dialog with a title, a body text and two buttons,
 * and turns the button taps into string results for the caller. The constructor builds a
 * CustomScaleDialog from a layout name. When that dialog creates its view, the constructor's
 * listener calls initViewAction, which fills in the texts and wires the buttons. Each tap first
 * sends a click report and then calls the Callable with "positive" or "negative". This class never
 * dismisses the dialog itself, so the caller must call dismiss in response.
 */
package com.pritatix.sdk.plug.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

/**
 * 人脸认证提示弹窗
 */
public class FaceAuthTipDialog implements IDialog {
    private CustomScaleDialog mDialog;
    private Activity mActivity;
    private Callable mCallable;
    /**
     * Default name returned by getIDialogName until setIDialogName replaces it.
     */
    private String mIDialogName = "FaceAuthTipDialog";

    public FaceAuthTipDialog(final Activity activity, final String title, final String content, Callable callable) {
        mActivity = activity;
        mCallable = callable;
        mDialog = CustomScaleDialog.newInstance(activity, 1);
        mDialog.setLayoutRatio(-1, -1, -1, -1);
        mDialog.setContentView("lt_face_tip_dialog", true);
        // With cancel turned off, back or outside touches should not close it, so the two buttons
        // are the user's only way out.
        mDialog.setCancelable(false);
        // Views exist only once the dialog inflates its layout, so the finding and wiring of views
        // is deferred to this callback rather than done in the constructor.
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View dialogView, int orientation) {
                initViewAction(dialogView,title,content);
            }
        });
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        }
    }

    private void initViewAction(View view, String title, String content) {
        TextView tvTitle = view.findViewById(ResUtil.getResId(mActivity, "id", "face_dialog_title"));
        // A null or blank title leaves whatever text the layout already defines; the same rule
        // applies to the content just below.
        if (!PreCheck.isAnyBlankOrNull(title)) {
            tvTitle.setText(title);
        }

        TextView tvContent = view.findViewById(ResUtil.getResId(mActivity, "id", "face_dialog_content"));
        if (!PreCheck.isAnyBlankOrNull(content)) {
            tvContent.setText(content);
        }

        Button btnStart = view.findViewById(ResUtil.getResId(mActivity, "id", "btn_positive"));
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click report is sent before the callback, so it is logged even when no
                // Callable was given.
                ShushuLogHelper.getInstance().clickReport(mActivity,"开始认证");
                if (mCallable != null) {
                    mCallable.call("positive");
                }
            }
        });

        Button btnCancel = view.findViewById(ResUtil.getResId(mActivity, "id", "btn_negative"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mActivity,"暂不认证");
                if (mCallable != null) {
                    mCallable.call("negative");
                }
            }
        });
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void hide() {
        // Skips the call when the dialog is already hidden, so repeated hide calls are harmless.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }

    @Override
    public void setIDialogName(String name) {
        mIDialogName = name;
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }
}
