/*
 * Keeps one shared stack of IDialog objects so that only the top one is visible. push hides the
 * current top before showing the new dialog, pop dismisses the top and re-displays the one beneath
 * it, and onStart hides everything below the top again. Every instance method is synchronized on
 * the single instance. push, pop, isShow and onStart do nothing, or return null or false, when the
 * given activity is already destroyed on API 17 and later.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.os.Build;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 弹窗栈
 */
public class DialogStack {

    /**
     * volatile is required for the double-checked locking in getInstance, so no thread can see a
     * partly built instance.
     */
    private static volatile DialogStack _instance;
    /**
     * 栈
     */
    private List<IDialog> dialogStack = new ArrayList<IDialog>();

    /**
     * 保证单例，将构造方法私有化
     */
    private DialogStack() {

    }

    public static DialogStack getInstance() {
        if (_instance == null) {
            synchronized (DialogStack.class) {
                if (_instance == null) _instance = new DialogStack();
            }
        }
        return _instance;
    }

    /**
     * 添加弹窗到栈顶，其他弹窗隐藏
     *
     * @param dialog 弹窗
     */
    public synchronized void push(IDialog dialog, Activity activity) {
        // Activity.isDestroyed exists only from JELLY_BEAN_MR1, so older versions skip the check;
        // on newer ones activity must be non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        if (dialog == null) {
            return;
        }
        int size = dialogStack.size();
        if (size > 0) {
            // contains compares with equals, so pushing an equal dialog logs an error and leaves
            // the stack and the visible top unchanged.
            if (dialogStack.contains(dialog)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "弹窗栈中已有相同的弹窗，无法添加");
                return;
            }
            dialogStack.get(size - 1).hide();
        }
        dialogStack.add(dialog);
        dialog.show();
    }

    /**
     * 移除栈顶弹窗，显示下一个弹窗
     */
    public synchronized IDialog pop(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        int size = dialogStack.size();
        if (size < 1) {
            return null;
        }
        IDialog dialog = dialogStack.remove(size - 1);
        dialog.dismiss();
        size = dialogStack.size();
        if (size > 0) {
            // The dialog beneath was hidden by push, so display brings it back rather than
            // creating it again.
            dialogStack.get(size - 1).display();
        }
        return dialog;
    }

    /**
     * 判断弹窗是否在栈顶并显示
     */
    public synchronized boolean isShow(IDialog dialog, Activity activity) {
        if (dialog == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        int size = dialogStack.size();
        if (size < 1) {
            return false;
        }
        // Uses reference identity, unlike the equals check in push.
        return dialogStack.get(size - 1) == dialog;
    }

    /**
     * 清空弹窗栈
     */
    public synchronized void clear() {
        while (dialogStack.size() > 0) {
            IDialog dialog = dialogStack.remove(dialogStack.size() - 1);
            dialog.dismiss();
        }
    }

    /**
     * onStart时回调，隐藏除栈顶外的弹窗
     */
    public synchronized void onStart(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        int size = dialogStack.size();
        if (size > 1) {
            // Hides indexes 0 to size-2 only; with three dialogs, indexes 0 and 1 are hidden and
            // index 2 stays visible.
            for (int i = 0; i < size - 1; i++) {
                dialogStack.get(i).hide();
            }
        }
    }

    public synchronized List<IDialog> getStack() {
        if (_instance == null || dialogStack == null) return new ArrayList<IDialog>();
        return dialogStack;
    }
}
