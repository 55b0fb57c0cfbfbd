/*
 * Shows a notice from a NoticeBean in a non-cancelable fragment dialog, with the body rendered as
 * HTML in a WebView. The constructor configures the CustomScaleDialog and registers
 * initViewAction, which runs when the view is created and binds the title, content and two
 * buttons. show stores the callback that both buttons use, so it must be called before any button
 * is tapped. The "more" button opens the notice link in an external viewer when there is one;
 * otherwise it acts like the "know" button, which dismisses the dialog and calls the callback with
 * null.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.bean.NoticeBean;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.nio.charset.StandardCharsets;

public class NoticeDialog {

    private NoticeBean mNoticeBean;

    private CustomScaleDialog mDialog;


    private TextView notice_title;
    private WebView notice_content;
    private Button more_btn;
    private Button know_btn;
    private Callable mCallback;

    public NoticeDialog(NoticeBean bean) {
        mNoticeBean = bean;
        mDialog = new CustomScaleDialog();
        mDialog.setContentView("lt_notice_dialog", true);
        mDialog.setLayoutRatio(0.90f,0.55f,0.70f,0.85f);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View v, int layoutId) {
                initViewAction(v, layoutId);
            }
        });

    }

    public void show(Activity activity, Callable callBack) {
        mCallback = callBack;
        // Back presses and outside taps cannot close it, so only the buttons dismiss it.
        mDialog.setCancelable(false);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(mDialog, "noticeDialog");
        // Commits even after the activity saved its state; the dialog may then be lost on restore
        // instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
    }


    private void initViewAction(View v, int layoutId) {
        // The activity comes from the fragment, so this only works while the dialog is attached.
        Activity activity = mDialog.getActivity();
        final int title_id = ResUtil.getResId(activity, "id", "notice_title");
        final int content_id = ResUtil.getResId(activity, "id", "notice_content");
        final int more_id = ResUtil.getResId(activity, "id", "notice_more_btn");
        final int know_id = ResUtil.getResId(activity, "id", "notice_know_btn");
        notice_title = v.findViewById(title_id);
        notice_content = v.findViewById(content_id);
        more_btn = v.findViewById(more_id);
        know_btn = v.findViewById(know_id);

        // An empty title keeps the layout's default text.
        if (!TextUtils.isEmpty(mNoticeBean.getTitle())) {
            notice_title.setText(mNoticeBean.getTitle());
        }
        if (!TextUtils.isEmpty(mNoticeBean.getContent())) {
            String ncontent =  mNoticeBean.getContent();


            // Passing the HTML base64-encoded makes loadData take it verbatim, so characters such
            // as '#' or '%' need no URL escaping.
            String encoded = Base64.encodeToString(ncontent.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
            notice_content.loadData(encoded, "text/html;charset=UTF-8", "base64");
        }

        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a link, the dialog stays open and the callback is not called; the user
                // still has to tap a button to close it.
                if(!TextUtils.isEmpty(mNoticeBean.getLink())) {
                    Uri uri = Uri.parse(mNoticeBean.getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } else {
                    NoticeDialog.this.dismiss();
                    mCallback.call(null);
                }
            }
        });
        know_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before calling back, so the caller never sees the dialog still
                // showing.
                NoticeDialog.this.dismiss();
                mCallback.call(null);
            }
        });
    }
}
