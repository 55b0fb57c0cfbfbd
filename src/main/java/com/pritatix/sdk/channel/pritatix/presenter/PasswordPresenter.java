/*
 * Runs three password flows as pages on DialogStack. Finding a password starts with no user: an
 * account page, a server existence check, a phone-and-code page, then a new-password page.
 * Modifying a password for a logged-in account skips the account page, and setting a first
 * password opens only the new-password page. Both new-password pages are built by
 * createPasswordDialog, which checks the two entries before passing the password on. The verified
 * phone and code are held and sent together with the new password in one reset request. After
 * success, the flow pops the pages it pushed and then updates or deletes the locally saved
 * password, or, in the login-guide case, clears every dialog and logs in again.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginType;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.AccountDialog;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneAndCodeDialog;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneCodeDialogManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.Map;

/**
 * 密码相关流程：找回密码（未登录，输入账号 -> 手机验证码 -> 新密码）、
 * 修改密码（已登录，手机验证码 -> 新密码）、设置密码（未设置过密码的账号）。
 */
public class PasswordPresenter extends BasePresenter {
    /**
     * Inclusive bounds applied in checkPassword after trimming: 6 and 20 characters pass, 5 and 21
     * fail.
     */
    private static final int PWD_MIN_LENGTH = 6;
    private static final int PWD_MAX_LENGTH = 20;

    /**
     * Shared by the find and modify flows; set in showPhoneCodeDialog and read by the send-code
     * callback to start its countdown.
     */
    private PhoneAndCodeDialog mPhoneCodeDialog;

    /**
     * @param userBean 已登录的账号；找回密码时可为 null
     */
    public PasswordPresenter(Activity activity, UserBean userBean) {
        super(activity, userBean);
    }

    /**
     * 默认流程：已设置密码的账号修改密码，否则设置密码；没有账号时找回密码
     */
    @Override
    public void show() {
        // Null user goes to find; getIsSetPwd() equal to 1 goes to modify; any other value goes to
        // set, with the account-center return (true).
        if (mUserBean == null) {
            showFindPwd();
        } else if (mUserBean.getIsSetPwd() == 1) {
            showModifyPwd();
        } else {
            showSetPwd(true);
        }
    }

    /*=================================== 找回密码 ===================================*/

    /**
     * 找回密码：先输入要找回密码的账号
     */
    public void showFindPwd() {
        AccountDialog accountDialog = new AccountDialog(mActivity, new Callable<String>() {
            @Override
            public void call(String account) {
                // The account typed on this first page is carried through every later page and
                // request of the find flow.
                checkAccount(account);
            }
        });
        DialogStack.getInstance().push(accountDialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "找回密码-输入账号", "");
    }

    /**
     * 校验账号是否存在，存在则进入手机验证码页面
     */
    private void checkAccount(final String account) {
        CommonHttpService.checkUserExists(mActivity, account, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean result) {
                if (isSuccess(result)) {
                    // isModify false marks the find flow, which later pops one extra page for the
                    // account dialog.
                    showPhoneCodeDialog(account, PhoneAndCodeDialog.findPwd, false);
                } else {
                    ToastUtils.show(getMessage(result, "账号不存在"));
                }
            }
        });
    }

    /*=================================== 修改密码 ===================================*/

    /**
     * 修改密码：验证账号绑定的手机号后设置新密码
     */
    public void showModifyPwd() {
        // A user without a username cannot be identified for the code check, so this falls back to
        // the find flow's account page.
        if (mUserBean == null || PreCheck.isAnyBlankOrNull(mUserBean.getUsername())) {
            showFindPwd();
            return;
        }
        showPhoneCodeDialog(mUserBean.getUsername(), PhoneAndCodeDialog.modifyPwd, true);
    }

    /**
     * 手机号 + 验证码页面（找回密码与修改密码共用）
     *
     * @param isModify true 为已登录账号修改密码
     */
    private void showPhoneCodeDialog(final String username, final String title, final boolean isModify) {
        mPhoneCodeDialog = PhoneCodeDialogManager.getInstanse().showPassWordDialog(mActivity, title, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> map) {
                if (map == null) {
                    return;
                }
                if ("submit".equals(map.get("action"))) {
                    // The code is not checked at this step; phone and code are held and only sent
                    // with the new password in resetPwdByPhone.
                    String phone = getFullPhone(map.get("phone"), map.get("area"));
                    showNewPwdDialog(username, phone, map.get("code"), isModify);
                } else {
                    // Any map whose action is not "submit" is a code request.
                    sendPwdCode(username, map);
                }
            }
        });
        DialogStack.getInstance().push(mPhoneCodeDialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, title + "-验证手机", "");
    }

    private void sendPwdCode(String username, Map<String, String> map) {
        try {
            // The map is changed in place so that the username goes with the phone data into the
            // send-code request, together with both modify-password type constants.
            map.put("username", username);
            sendPhoneCode(map.get("phoneNum"), map.get("area"), CommonHttpService.MODIFY_PWD_SEND_CODE,
                    CommonHttpService.MODIFY_PWD_SEND_CODE_OVERSEA, map, new Callable<BaseBean>() {
                        @Override
                        public void call(BaseBean result) {
                            dealSendCodeResult(result, new Runnable() {
                                @Override
                                public void run() {
                                    mPhoneCodeDialog.setCodeBtnCountDown(mActivity);
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("验证码发送失败");
        }
    }

    /**
     * 输入新密码并提交
     */
    private void showNewPwdDialog(final String username, final String phone, final String code, final boolean isModify) {
        // This label tags the analytics report for both success and failure.
        final String action = isModify ? "修改密码" : "找回密码";
        CommonScaleDialog dialog = createPasswordDialog("设置新密码", "请为账号 " + username + " 设置新的登录密码", new Callable<String>() {
            @Override
            public void call(final String pwd) {
                CommonHttpService.resetPwdByPhone(mActivity, username, pwd, phone, code, new Callable<BaseBean>() {
                    @Override
                    public void call(BaseBean result) {
                        try {
                            if (isSuccess(result)) {
                                ToastUtils.show("密码修改成功");
                                ShushuLogHelper.getInstance().passwordReport(mActivity, action, "");
                                if (isModify) {
                                    // Only the modify flow has a logged-in user to update; the
                                    // find flow knows only the username, so its saved password is
                                    // deleted instead.
                                    savePassword(pwd);
                                } else {
                                    // 本地保存的旧密码已失效
                                    PritatixUserManager.getInstance().deletePwdByUsername(mActivity, username);
                                }
                                // 关闭新密码页与验证码页，找回密码时再关闭输入账号页
                                DialogStack.getInstance().pop(mActivity);
                                DialogStack.getInstance().pop(mActivity);
                                // The modify flow never pushed an account page, so only the find
                                // flow takes this third pop.
                                if (!isModify) {
                                    DialogStack.getInstance().pop(mActivity);
                                }
                            } else {
                                String message = getMessage(result, "密码修改失败");
                                ShushuLogHelper.getInstance().passwordReport(mActivity, action, message);
                                ToastUtils.show(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show("密码修改失败");
                        }
                    }
                });
            }
        });
        DialogStack.getInstance().push(dialog, mActivity);
    }

    /*=================================== 设置密码 ===================================*/

    /**
     * 设置密码（账号尚未设置过密码）
     *
     * @param fromAccountCenter true：账号中心进入，设置后返回；false：登录时引导设置，设置后用新密码重新登录
     */
    public void showSetPwd(final boolean fromAccountCenter) {
        // Both outcomes need the logged-in user's username and token.
        if (mUserBean == null || PreCheck.isAnyBlankOrNull(mUserBean.getUsername())) {
            ToastUtils.show("请先登录");
            return;
        }
        final String username = mUserBean.getUsername();
        CommonScaleDialog dialog = createPasswordDialog("设置密码", "为了您的账号安全，请为账号 " + username + " 设置登录密码", new Callable<String>() {
            @Override
            public void call(final String pwd) {
                // An empty string is sent in the fourth argument, and the current token goes with
                // the request.
                CommonHttpService.setPwd(mActivity, username, pwd, "", mUserBean.getToken(), new Callable<BaseBean>() {
                    @Override
                    public void call(BaseBean result) {
                        try {
                            if (isSuccess(result)) {
                                ToastUtils.show("密码设置成功");
                                ShushuLogHelper.getInstance().passwordReport(mActivity, "设置密码", "");
                                // The flag is set before branching, so in both branches show()
                                // will route this user to modify next time.
                                mUserBean.setIsSetPwd(1);
                                if (fromAccountCenter) {
                                    savePassword(pwd);
                                    DialogStack.getInstance().pop(mActivity);
                                } else {
                                    // 登录引导设置密码：用新密码重新登录，结果走统一的登录处理
                                    DialogStack.getInstance().clear();
                                    // getIsFast "1" marks a guest for the re-login; any other
                                    // value, including null, logs in as non-guest.
                                    boolean isGuest = "1".equals(mUserBean.getIsFast());
                                    PritatixUserManager.getInstance().autoLoginByPwd(mActivity, username, pwd, LoginType.INSIDE_LOGIN, isGuest);
                                }
                            } else {
                                String message = getMessage(result, "密码设置失败");
                                ShushuLogHelper.getInstance().passwordReport(mActivity, "设置密码", message);
                                ToastUtils.show(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show("密码设置失败");
                        }
                    }
                });
            }
        });
        DialogStack.getInstance().push(dialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "设置密码", "");
    }

    /*=================================== 公共 ===================================*/

    /**
     * 已登录账号修改/设置密码后，更新本地保存的密码
     */
    private void savePassword(String pwd) {
        try {
            // Only the encrypted form is stored. A blank encryption result returns early and
            // leaves both user objects unchanged.
            String encryptPwd = DesUtil.encrypt(pwd);
            if (PreCheck.isAnyBlankOrNull(encryptPwd)) {
                return;
            }
            mUserBean.setUserpwd(encryptPwd);
            mUserBean.setIsSetPwd(1);
            PritatixUserManager.getInstance().saveLoginUser(mActivity, mUserBean);
            UserBean loginUser = PritatixUserManager.getInstance().getLoginUser();
            // The manager's login user is matched by username, not by identity, and is only
            // updated and saved when it is the same account.
            if (loginUser != null && mUserBean.getUsername().equals(loginUser.getUsername())) {
                loginUser.setUserpwd(encryptPwd);
                loginUser.setIsSetPwd(1);
                PritatixUserManager.getInstance().updateUserAccount(mActivity, loginUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 输入两次新密码的页面，校验通过后把密码交给 callable
     */
    private CommonScaleDialog createPasswordDialog(String title, final String tip, final Callable<String> callable) {
        final CommonScaleDialog dialog = new CommonScaleDialog(mActivity);
        // An array gives the anonymous listeners a final holder. Its entries are filled only when
        // the sub view is created, and the submit handler returns silently while either one is
        // still null.
        final EditText[] pwdEdits = new EditText[2];
        dialog.setSubContentView("lt_set_password_dialog", true, 1);
        dialog.setLtTitle(title);
        dialog.setBackType(CommonScaleDialog.BACK_NORMAL_TYPE);
        dialog.setTopTvType(CommonScaleDialog.HELP_CONTACT_TYPE);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int landscape) {
                // The tip view may be absent from the layout; a missing view leaves the tip unset
                // and causes no error.
                TextView tipText = (TextView) view.findViewById(ResUtil.getId(mActivity, "lt_tv_top_content"));
                if (tipText != null) {
                    tipText.setText(tip);
                }
                pwdEdits[0] = CommonViewUtil.setCommonEdit(mActivity, view, "请输入6-20位新密码", "item_password");
                pwdEdits[1] = CommonViewUtil.setCommonEdit(mActivity, view, "请再次输入新密码", "item_password2");
            }
        });
        dialog.setSubmitText("确定", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mActivity, "确定");
                if (pwdEdits[0] == null || pwdEdits[1] == null) {
                    return;
                }
                // Both entries are trimmed before checking, so surrounding spaces are neither
                // counted nor saved.
                String pwd = pwdEdits[0].getText().toString().trim();
                String pwd2 = pwdEdits[1].getText().toString().trim();
                String error = checkPassword(pwd, pwd2);
                if (error != null) {
                    ToastUtils.show(error);
                    return;
                }
                // Only a password that passes checkPassword reaches the caller. The dialog stays
                // open until the caller's success path pops it.
                callable.call(pwd);
            }
        }));
        return dialog;
    }

    /**
     * 校验新密码，返回错误提示，通过时返回 null
     */
    private String checkPassword(String pwd, String pwd2) {
        // The order of checks decides which message shows: empty first, then length, then the
        // second entry, then a match. For example, "abc" with an empty confirmation reports the
        // length error.
        if (PreCheck.isAnyBlankOrNull(pwd)) {
            return "请输入新密码";
        }
        if (pwd.length() < PWD_MIN_LENGTH || pwd.length() > PWD_MAX_LENGTH) {
            return "请输入6-20位的密码";
        }
        if (PreCheck.isAnyBlankOrNull(pwd2)) {
            return "请再次输入新密码";
        }
        if (!pwd.equals(pwd2)) {
            return "两次输入的密码不一致";
        }
        return null;
    }
}
