/*
 * Builds a CommonDialog with one or two buttons from a text or JSON payload that the constructor
 * parses once, then reports which button was pressed to the callback as a string. parse fills in
 * the title, content and button texts, showTips builds and shows the dialog, and result dismisses
 * it before calling back. If building the dialog throws, the callback receives "error".
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.view.View;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.view.ClickProxy;

import org.json.JSONObject;

/**
 * 游戏通过 start("Tips", data, callback) 弹出的提示框。
 * data 为 JSON 时读取 title、content（或 msg）、confirmText、cancelText；不是 JSON 的文本整体作为内容。
 * 有 cancelText 时显示两个按钮，否则只有一个确认按钮。
 * 点确认回调 "confirm"，点取消回调 "cancel"。
 */
public class ShowTipsDialog {

    private static final String DEFAULT_TITLE = "温馨提示";
    private static final String DEFAULT_CONFIRM = "确定";

    private final Activity mActivity;
    private final Callable mCallback;
    private String mTitle = DEFAULT_TITLE;
    private String mContent = "";
    private String mConfirmText = DEFAULT_CONFIRM;
    private String mCancelText = "";
    private CommonDialog mDialog;

    public ShowTipsDialog(Activity activity, String data, Callable callback) {
        mActivity = activity;
        mCallback = callback;
        parse(data);
    }

    private void parse(String data) {
        // Blank data keeps the defaults: default title, empty content and a single confirm button.
        if (PreCheck.isAnyBlankOrNull(data)) {
            return;
        }
        String trimmed = data.trim();
        // Only text that starts with a brace is tried as JSON.
        if (!trimmed.startsWith("{")) {
            mContent = trimmed;
            return;
        }
        try {
            JSONObject json = new JSONObject(trimmed);
            // A title key with an empty value gives an empty title; only a missing key falls back
            // to the default, unlike the confirm text below.
            mTitle = json.optString("title", DEFAULT_TITLE);
            // content wins over msg; for example, {"msg":"hi","cancelText":"No"} shows hi with 确定
            // and No buttons.
            mContent = json.optString("content", json.optString("msg", ""));
            mConfirmText = json.optString("confirmText", DEFAULT_CONFIRM);
            if (PreCheck.isAnyBlankOrNull(mConfirmText)) {
                mConfirmText = DEFAULT_CONFIRM;
            }
            mCancelText = json.optString("cancelText", "");
        } catch (Exception e) {
            e.printStackTrace();
            // Text that starts like JSON but fails to parse is shown as it is.
            mContent = trimmed;
        }
    }

    @SuppressWarnings("unchecked")
    private void result(String value) {
        // Dismissing first means the callback runs with the dialog already closed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mCallback != null) {
            mCallback.call(value);
        }
    }

    public void showTips() {
        try {
            mDialog = new CommonDialog(mActivity);
            mDialog.setIDialogName("ShowTipsDialog");
            mDialog.setTitle(mTitle);
            mDialog.setMessage(mContent);
            View.OnClickListener confirm = new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(mActivity, mConfirmText);
                    result("confirm");
                }
            });
            if (PreCheck.isAnyBlankOrNull(mCancelText)) {
                mDialog.setSingleListener(mConfirmText, confirm);
            } else {
                mDialog.setPositiveListener(mConfirmText, confirm);
                mDialog.setNegativeListener(mCancelText, new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShushuLogHelper.getInstance().clickReport(mActivity, mCancelText);
                        result("cancel");
                    }
                }));
            }
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            if (mCallback != null) {
                result("error");
            }
        }
    }
}
