package com.pritatix.sdk.dialog;

/**
 * 弹窗栈 {@link DialogStack} 管理的弹窗。
 * push 时调用 show，被新弹窗盖住时 hide，重新回到栈顶时 display，出栈或清栈时 dismiss。
 */
public interface IDialog {

    /**
     * 首次显示弹窗
     */
    void show();

    /**
     * 关闭并移除弹窗
     */
    void dismiss();

    /**
     * 暂时隐藏弹窗（仍保留在栈中）
     */
    void hide();

    /**
     * 重新显示被 hide 的弹窗
     */
    void display();

    /**
     * 设置弹窗名称，弹窗栈据此识别弹窗（如 "LoginIndexDialog"）
     */
    void setIDialogName(String name);

    String getIDialogName();
}
