/*
 * Lazily created singleton that builds each phone-and-code dialog variant with its fixed title,
 * submit text, hint, agreement requirement and countdown length. Only the guest registration
 * dialog requires the agreement. The other-account binding uses the subclass with prefixed
 * analytics.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;

public class PhoneCodeDialogManager {

    /**
     * Holder idiom: the instance is created when DialogManagerHolder is first initialised, on the
     * first call here, and class loading guarantees a single instance.
     */
    public static PhoneCodeDialogManager getInstanse() {
        return DialogManagerHolder.INSTANCE;
    }

    public PhoneAndCodeDialog showGuestBindDialog(Activity activity, Callable callable) {
        // Countdowns are in milliseconds: 30 s here and for the id-card and parent dialogs, 120 s
        // for password and phone binding, and 20 s for other-account binding.
        return new PhoneAndCodeDialog(activity, PhoneAndCodeDialog.guestBind, "", "确定", "",
                true, 1000 * 30, callable);
    }

    public PhoneAndCodeDialog showBindIdCardDialog(Activity activity, Callable callable) {
        return new PhoneAndCodeDialog(activity, PhoneAndCodeDialog.bindIdcard, "", "确定", "",
                false, 1000 * 30, callable);
    }

    public PhoneAndCodeDialog showParentInfoDialog(Activity activity, Callable callable) {
        return new PhoneAndCodeDialog(activity, PhoneAndCodeDialog.parentInfo, "", "确定", "请输入监护人（家长）电话",
                false, 1000 * 30, callable);
    }

    /**
     * The title comes from the caller; unless it is exactly 实名认证 or 注册并认证, the send-code click
     * skips the verification check.
     */
    public PhoneAndCodeDialog showPassWordDialog(Activity activity, String title, Callable callable) {
        return new PhoneAndCodeDialog(activity, title, "", "下一步", "请输入账号绑定的手机号",
                false, 1000 * 120, callable);
    }

    public PhoneAndCodeDialog showBindPhoneDialog(Activity activity, Callable callable) {
        return new PhoneAndCodeDialog(activity, PhoneAndCodeDialog.bindPhone, "", "确定", "请输入账号绑定的手机号", false, 1000 * 120, callable);
    }

    public PhoneAndCodeDialog showOtherAccountBindPhoneDialog(Activity activity, Callable callable) {
        return new PhoneAndCodeForTapBindPhoneDialog(activity, PhoneAndCodeDialog.otherAccountBind,
                "如果您的手机号未注册雷霆账号，确认绑定后将会自动注册", "确定", "请输入需要绑定的手机号",
                false, 1000 * 20, callable);
    }



    private static class DialogManagerHolder {

        private static final PhoneCodeDialogManager INSTANCE = new PhoneCodeDialogManager();
    }

}
