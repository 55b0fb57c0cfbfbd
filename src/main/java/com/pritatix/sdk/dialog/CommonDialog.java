/*
 * Shows a non-cancelable general-purpose dialog with an optional title, a scrollable message and
 * either a pair of buttons or a single one. The setters only store fields, and initView reads them
 * when the wrapped CustomScaleDialog reports its view, so callers must set them before that point.
 * Show, hide, display and dismiss forward to the wrapped dialog only after a null check.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

public class CommonDialog implements IDialog {

    private CustomScaleDialog mDialog;
    private Activity mActivity;
    private String mTitle;
    private String mContent;
    private String mBtnPText;
    private View.OnClickListener mBtnPListener;
    private String mBtnNText;
    private View.OnClickListener mBtnNListener;
    private String mBtnSText;
    private View.OnClickListener mBtnSListener;
    private String mIDialogName = "CommonDialog";

    private IOnCreateSubViewListener mOnCreateSubViewListener;

    public interface IOnCreateSubViewListener {
        void setSubViewAction(View subView, int themeId);
    }

    public CommonDialog(Activity activity) {
        this.mActivity = activity;
        setSubContentView();
    }


    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setMessage(String msg) {
        this.mContent = msg;
    }

    public void setPositiveListener(String btnPText, View.OnClickListener listener) {
        mBtnPText = btnPText;
        mBtnPListener = listener;
    }

    public void setNegativeListener(String btnNText, View.OnClickListener listener) {
        mBtnNText = btnNText;
        mBtnNListener = listener;
    }

    public void setSingleListener(String btnSText, View.OnClickListener listener) {
        mBtnSText = btnSText;
        mBtnSListener = listener;
    }

    /**
     * The wrapped dialog uses the "lt_common_dialog" layout and is set non-cancelable; its content
     * is filled in through the create-view callback.
     */
    public void setSubContentView() {
        mDialog = CustomScaleDialog.newInstance(mActivity, 1);
        mDialog.setContentView("lt_common_dialog", true);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View subView, int themeId) {
                initView(subView, mActivity, themeId);
            }
        });
    }

    public void initView(View subView, final Activity activity, int themeId) {
        int titleId = ResUtil.getResId(activity, "id", "common_title");
        TextView titleView = (TextView) subView.findViewById(titleId);
        // A null or blank title sets the title view to GONE, so it takes no space in the layout.
        if (!PreCheck.isAnyBlankOrNull(mTitle)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(mTitle);
        } else {
            titleView.setVisibility(View.GONE);
        }

        int contentId = ResUtil.getResId(activity, "id", "common_content");
        TextView contentView = (TextView) subView.findViewById(contentId);
        // A blank message leaves the content view as the layout defines it; a message that is set
        // can scroll inside the view when it is longer than the view.
        if (!PreCheck.isAnyBlankOrNull(mContent)) {
            contentView.setText(mContent);
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        int layoutId = ResUtil.getResId(activity, "id", "btn_two");
        RelativeLayout layout = (RelativeLayout) subView.findViewById(layoutId);

        int btnPId = ResUtil.getResId(activity, "id", "btn_positive");
        Button btnP = (Button) subView.findViewById(btnPId);
        int btnNId = ResUtil.getResId(activity, "id", "btn_negative");
        Button btnN = (Button) subView.findViewById(btnNId);
        int btnSId = ResUtil.getResId(activity, "id", "btn_single");
        Button btnS = (Button) subView.findViewById(btnSId);

        // With no button texts at all, both the pair row and the single button are hidden. If
        // either pair text is missing, the single button shows mBtnSText, so setting only the
        // positive text still produces the single button with whatever single text was set. The
        // pair row appears only when both pair texts are present, and any single text is then
        // ignored.
        if (PreCheck.isAllBlankOrNull(mBtnPText, mBtnNText, mBtnSText)) {
            layout.setVisibility(View.GONE);
            btnS.setVisibility(View.GONE);
        } else if (PreCheck.isAnyBlankOrNull(mBtnPText, mBtnNText)) {
            layout.setVisibility(View.GONE);
            btnS.setVisibility(View.VISIBLE);
            btnS.setText(mBtnSText);
            btnS.setOnClickListener(mBtnSListener);
        } else {
            layout.setVisibility(View.VISIBLE);
            btnS.setVisibility(View.GONE);
            btnP.setText(mBtnPText);
            btnN.setText(mBtnNText);
            btnP.setOnClickListener(mBtnPListener);
            btnN.setOnClickListener(mBtnNListener);
        }

        // Runs last, so the caller can override anything set above.
        if (mOnCreateSubViewListener != null) {
            mOnCreateSubViewListener.setSubViewAction(subView, themeId);
        }
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener onCreateSubViewListener) {
        mOnCreateSubViewListener = onCreateSubViewListener;
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show(mActivity);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void hide() {
        // Skipped when the wrapped dialog already reports itself hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog!=null){
            mDialog.display();
        }
    }

    @Override
    public void setIDialogName(String dialogName) {
        // Stored even without a wrapped dialog, so getIDialogName returns it either way.
        mIDialogName = dialogName;
        if (mDialog != null) {
            mDialog.setDialogName(mIDialogName);
        }
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }
}
