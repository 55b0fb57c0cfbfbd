/*
 * Builds a quit confirmation from the game's optional parameters, using the default texts wherever
 * the game gives none, and shows it through CommonDialog. Each button is wrapped in ClickProxy,
 * reports its own text to ShushuLogHelper and closes the dialog. Only the confirm path calls back,
 * with "quit". show() also reports that the dialog was viewed.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.view.View;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.CommonDialog;
import com.pritatix.sdk.util.PreCheck;

import org.json.JSONObject;

/**
 * 退出游戏确认框（带拓展字段的 quit 接口）。
 * params 为游戏传入的拓展字段：JSON 时读取 title、content（或 msg）、confirmText、cancelText，
 * 非 JSON 的非空文本整体作为提示内容，缺省时用默认文案。
 * 点“退出游戏”回调 callable.call("quit")；点“继续游戏”只关闭弹窗。
 */
public class ExitDialog {

    private static final String DEFAULT_TITLE = "退出游戏";
    private static final String DEFAULT_CONTENT = "确定要退出游戏吗？";
    private static final String DEFAULT_CONFIRM = "退出游戏";
    private static final String DEFAULT_CANCEL = "继续游戏";

    private final Activity mActivity;
    private final CommonDialog mDialog;

    public ExitDialog(Activity activity, String params, final Callable<String> callable) {
        mActivity = activity;
        String title = DEFAULT_TITLE;
        String content = DEFAULT_CONTENT;
        String confirmText = DEFAULT_CONFIRM;
        String cancelText = DEFAULT_CANCEL;
        // For example, params " 再见 " is trimmed to "再见" and becomes the message, while the title
        // and both buttons keep their defaults.
        if (!PreCheck.isAnyBlankOrNull(params)) {
            String trimmed = params.trim();
            if (trimmed.startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(trimmed);
                    title = json.optString("title", title);
                    // content takes priority and msg is only the fallback. {"msg":"a"} gives the
                    // message a, while {"content":"b","msg":"a"} gives b.
                    content = json.optString("content", json.optString("msg", content));
                    confirmText = json.optString("confirmText", confirmText);
                    // A blank confirmText is replaced by the default, so the quit button always
                    // has a label. A blank cancelText is kept, and it selects the single-button
                    // layout below.
                    if (PreCheck.isAnyBlankOrNull(confirmText)) {
                        confirmText = DEFAULT_CONFIRM;
                    }
                    cancelText = json.optString("cancelText", cancelText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                content = trimmed;
            }
        }

        mDialog = new CommonDialog(activity);
        mDialog.setIDialogName("ExitDialog");
        mDialog.setTitle(title);
        mDialog.setMessage(content);
        // Copied into final locals because the anonymous listeners can only capture effectively
        // final variables.
        final String finalConfirm = confirmText;
        final String finalCancel = cancelText;
        View.OnClickListener quitListener = new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mActivity, finalConfirm);
                mDialog.dismiss();
                if (callable != null) {
                    callable.call("quit");
                }
            }
        });
        if (PreCheck.isAnyBlankOrNull(cancelText)) {
            // 游戏把 cancelText 置空时只留一个退出按钮
            mDialog.setSingleListener(confirmText, quitListener);
            return;
        }
        mDialog.setPositiveListener(confirmText, quitListener);
        mDialog.setNegativeListener(cancelText, new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mActivity, finalCancel);
                mDialog.dismiss();
            }
        }));
    }

    public void show() {
        mDialog.show();
        ShushuLogHelper.getInstance().viewReport(mActivity, "退出游戏弹窗", "");
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
