/*
 * Keeps two independent progress dialogs in static fields, one for general waits and one for
 * payment steps, so hiding one never hides the other. Every public show or dismiss call goes
 * through runOnMain. On the main thread it runs at once; from other threads it is posted to the
 * main looper, so it takes effect later but in call order. showDialog reuses the current dialog
 * while it belongs to the same activity.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 等待提示框。普通等待框和支付等待框各占一个，可同时存在；任意线程都可调用。
 */
@SuppressWarnings("deprecation")
public class ProgressUtil {

    private static ProgressDialog sTipDialog;
    private static ProgressDialog sPayTipDialog;

    /**
     * 带标题的等待框；listener 不为空时可按返回键取消，取消时回调它。
     */
    public static void show(final Activity activity, final String title, final String msg,
                            final DialogInterface.OnCancelListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The dialog is cancelable exactly when a listener is given. The listener is set,
                // or cleared, on a reused dialog too.
                sTipDialog = showDialog(sTipDialog, activity, title, msg, listener != null, listener);
            }
        });
    }

    /**
     * 不可取消的等待框。
     */
    public static void showTip(Activity activity, String msg) {
        show(activity, null, msg, null);
    }

    public static void showTipSupportCancelable(final Activity activity, final String msg, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A null listener is installed here, so a listener from an earlier show call no
                // longer fires.
                sTipDialog = showDialog(sTipDialog, activity, null, msg, cancelable, null);
            }
        });
    }

    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissDialog(sTipDialog);
                // The field is cleared even when dismissDialog skipped the dismiss, so the next
                // show builds a new dialog.
                sTipDialog = null;
            }
        });
    }

    /**
     * 支付流程的等待框（下单、查询结果）。
     */
    public static void showPayTip(final Activity activity, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                sPayTipDialog = showDialog(sPayTipDialog, activity, null, msg, false, null);
            }
        });
    }

    public static void dismissPayTip() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissDialog(sPayTipDialog);
                sPayTipDialog = null;
            }
        });
    }

    /**
     * @return activity 为空、正在结束或已销毁
     */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    private static ProgressDialog showDialog(ProgressDialog current, Activity activity, String title, String msg,
                                             boolean cancelable, DialogInterface.OnCancelListener listener) {
        // For a finishing or destroyed activity nothing is shown, and the stored dialog is
        // returned unchanged.
        if (isDestroyed(activity)) {
            return current;
        }
        ProgressDialog dialog = current;
        // A dialog owned by another activity is not reused. It is dismissed and a new one is built
        // for this activity.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dismissDialog(dialog);
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setIndeterminate(true);
        }
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(listener);
        // Showing only when hidden lets repeated calls update the text of a visible dialog.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    private static void dismissDialog(ProgressDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        // When the owner is already destroyed, the dismiss is skipped. An IllegalArgumentException
        // from dismiss is also ignored.
        if (owner != null && owner.isDestroyed()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // 窗口已随页面移除
        }
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
