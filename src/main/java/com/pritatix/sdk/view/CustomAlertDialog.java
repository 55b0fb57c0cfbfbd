/*
 * Builds platform alert dialogs whose device-default theme, light or dark, is fixed once in the
 * constructor. A later change of the SDK's dark-mode setting does not affect an instance that
 * already exists. The builder and the last dialog returned by create() are the only state shared
 * between the setters, create() and dismiss().
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritatix.sdk.SdkConfigManager;

/**
 * 系统 AlertDialog 的简单封装，用法同 AlertDialog.Builder：各 setter 返回自身可链式调用，
 * create() 生成对话框（调用方再 show()），dismiss() 关闭 create() 生成的对话框。
 * 主题随 SDK 的深色模式切换。
 */
public class CustomAlertDialog {

    private final Activity mActivity;
    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    public CustomAlertDialog(Activity activity) {
        mActivity = activity;
        // The theme can only be passed when the builder is made, so it is chosen here, before any
        // setter runs.
        int theme = isDarkMode() ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        mBuilder = new AlertDialog.Builder(activity, theme);
    }

    private static boolean isDarkMode() {
        // Any exception from the config manager falls back to the light theme, so building the
        // dialog never fails because of it.
        try {
            return SdkConfigManager.getInstanse().isDarkMode();
        } catch (Exception e) {
            return false;
        }
    }

    public CustomAlertDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    /**
     * 点击按钮后对话框自动关闭，再回调 listener
     */
    public CustomAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * false 时返回键和点击外部都不能关闭对话框
     */
    public CustomAlertDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    /**
     * 生成对话框，不显示；再次调用会生成新的对话框，dismiss() 只作用于最后一个
     */
    public AlertDialog create() {
        mDialog = mBuilder.create();
        return mDialog;
    }

    public void dismiss() {
        try {
            // Nothing happens when no dialog was created, when it is already hidden or when the
            // activity is finishing. Exceptions from dismissing are printed and swallowed, so
            // closing never throws to the caller.
            if (mDialog != null && mDialog.isShowing() && !mActivity.isFinishing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
