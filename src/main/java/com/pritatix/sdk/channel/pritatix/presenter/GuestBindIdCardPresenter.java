/*
 * Upgrades a guest account to a full account with phone, SMS code and real-name data, or links the
 * guest to an account that already exists. show() either opens a guide tip whose confirm button
 * leads to the combined form, or opens the form directly. The form reports actions through a map:
 * "code" goes to sendUpgradeCode, "submit" to upgrade, and "bindAccount" opens a second dialog for
 * an existing account. Both submit paths end in dealUpgradeResult, which shows a registered-phone
 * dialog for the already-bound status and otherwise hands the result to the user manager's login
 * handling, with a login type that tells the two paths apart.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.view.View;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginType;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.BindAccountDialog;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.dialog.PhoneAndCodeDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.BindIdCardDialog;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.Map;

/**
 * 游客账号“注册并认证”：手机号、验证码与实名信息一页填写（view/BindIdCardDialog），提交后游客账号升级为正式账号并登录；
 * 手机号已注册时可改为关联已有账号。升级结果交给 PritatixUserManager.handleLoginResult 处理。
 */
public class GuestBindIdCardPresenter extends BasePresenter {
    /**
     * Fixed at construction; show() reads it to decide whether the guide tip comes before the
     * form.
     */
    private final boolean mNeedGuide;
    /**
     * Optional. It is attached only to the first page pushed, which is the guide tip when the
     * guide is used and the form otherwise, and never to later pages.
     */
    private View.OnClickListener mBackListener;
    /**
     * Held so the existing-account send-code callback can start that dialog's countdown; it is
     * replaced each time that dialog is opened.
     */
    private BindAccountDialog mBindAccountDialog;

    public GuestBindIdCardPresenter(Activity activity, UserBean userBean) {
        this(activity, userBean, false);
    }

    /**
     * @param needGuide 是否先显示升级引导说明
     */
    public GuestBindIdCardPresenter(Activity activity, UserBean userBean, boolean needGuide) {
        super(activity, userBean);
        this.mNeedGuide = needGuide;
    }

    /**
     * 第一个页面左上角返回的处理，不设置时返回上一个弹窗
     */
    public void setBackListener(View.OnClickListener listener) {
        this.mBackListener = listener;
    }

    @Override
    public void show() {
        if (mUserBean == null) {
            ToastUtils.show("请先登录");
            return;
        }
        // needGuide true gives guide tip, then form with isFirst false; needGuide false gives the
        // form with isFirst true.
        if (mNeedGuide) {
            showGuideDialog();
        } else {
            showBindIdCardDialog(true);
        }
    }

    /**
     * 升级引导说明，确定后进入手机验证
     */
    private void showGuideDialog() {
        CommonScaleDialog guideDialog = CommonDialogFactory.getInstance().createCommonTipDialog(mActivity, "温馨提示",
                ResUtil.getString(mActivity, "lt_guest_bind_guide_msg"), new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShushuLogHelper.getInstance().clickReport(mActivity, "确定");
                        showBindIdCardDialog(false);
                    }
                }));
        // The guide gets the close back type, and mBackListener, when set, is attached as its back
        // handler.
        guideDialog.setBackType(CommonScaleDialog.BACK_CLOSE_TYPE);
        if (mBackListener != null) {
            guideDialog.setBackListener(mBackListener);
        }
        DialogStack.getInstance().push(guideDialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "游客升级引导", "");
    }

    /**
     * 注册并认证页面：手机号、验证码、真实姓名、身份证号，可改为关联已有账号
     *
     * @param isFirst 是否为流程的第一个页面（使用外部设置的返回处理）
     */
    private void showBindIdCardDialog(boolean isFirst) {
        // The form is built in guestBind mode; the map it reports carries "action" plus the values
        // read later: phoneNum, code, idCard and realName.
        CommonScaleDialog dialog = BindIdCardDialog.getInstance().createBindIdCardDialog(mActivity, PhoneAndCodeDialog.guestBind,
                "", true, new Callable<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> map) {
                        if (map == null) {
                            return;
                        }
                        // A missing or unknown action matches no branch and is ignored.
                        String action = map.get("action");
                        if ("code".equals(action)) {
                            sendUpgradeCode(map);
                        } else if ("submit".equals(action)) {
                            upgrade(map);
                        } else if ("bindAccount".equals(action)) {
                            ShushuLogHelper.getInstance().clickReport(mActivity, "绑定已有账号");
                            showBindAccountDialog();
                        }
                    }
                });
        // isFirst is false when the form is reached from the guide, so the outside back listener
        // stays on the guide alone.
        if (isFirst && mBackListener != null) {
            dialog.setBackListener(mBackListener);
        }
        DialogStack.getInstance().push(dialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "游客注册并认证", "");
    }

    /**
     * 发送游客升级验证码，附带人机验证结果；结果交给页面的验证码按钮（手机号已注册时提示绑定已有账号）
     */
    private void sendUpgradeCode(Map<String, String> map) {
        try {
            // The verify type is captured before the request, so the callback uses the value that
            // was current at send time.
            final String verifyType = PritatixUserManager.getInstance().getVerifyType();
            // The area is always DEFAULT_AREA, not a value from the map, while the
            // existing-account flow below passes the area from its own dialog.
            sendPhoneCode(map.get("phoneNum"), DEFAULT_AREA, CommonHttpService.GUEST_UPGRADE_SEND_CODE,
                    CommonHttpService.GUEST_UPGRADE_SEND_CODE_OVERSEA, map, new Callable<BaseBean>() {
                        @Override
                        public void call(BaseBean result) {
                            if (result == null) {
                                ToastUtils.show(ResUtil.getString(mActivity, "lt_data_format_msg"));
                                return;
                            }
                            // A missing or non-numeric verify type becomes 0: "2" gives 2, "abc"
                            // gives 0. The whole result, not only a success flag, goes to the
                            // form's code button.
                            BindIdCardDialog.getInstance().setCodeBtn(mActivity, result, PreCheck.isNum(verifyType) ? Integer.parseInt(verifyType) : 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("验证码发送失败");
        }
    }

    /**
     * 提交手机号、验证码与实名信息，游客账号升级为正式账号
     */
    private void upgrade(Map<String, String> map) {
        // The guest's sid identifies the account being upgraded; phone, code, ID number and name
        // go straight from the form map with no local checks here.
        CommonHttpService.guestBindIdcard(mActivity, map.get("phoneNum"), mUserBean.getSid(), map.get("code"), map.get("idCard"),
                map.get("realName"), new Callable<BaseBean>() {
                    @Override
                    public void call(BaseBean result) {
                        // Status "0" stops the form's countdown timer before the result is
                        // handled; any other status, or a null result, leaves the timer running.
                        if (result != null && "0".equals(result.getStatus())) {
                            BindIdCardDialog.getInstance().stopTimer();
                        }
                        dealUpgradeResult(result, LoginType.GUEST_QUICK_UPGRADE);
                    }
                });
    }

    /**
     * 绑定已有账号页面
     */
    private void showBindAccountDialog() {
        // Each open builds a new dialog and overwrites the field that the countdown callback
        // reads.
        mBindAccountDialog = new BindAccountDialog(mActivity, mUserBean, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> map) {
                if (map == null) {
                    return;
                }
                String account = map.get("account");
                String area = map.get("area");
                if ("submit".equals(map.get("action"))) {
                    // Account and area are joined by getFullPhone before linking. The result is
                    // tagged GUEST_BIND_ACCOUNT so the manager can tell it apart from
                    // GUEST_QUICK_UPGRADE.
                    CommonHttpService.guestBindAccount(mActivity, getFullPhone(account, area), mUserBean.getSid(), map.get("code"),
                            new Callable<BaseBean>() {
                                @Override
                                public void call(BaseBean result) {
                                    dealUpgradeResult(result, LoginType.GUEST_BIND_ACCOUNT);
                                }
                            });
                } else {
                    // Any map whose action is not "submit" counts as a code request.
                    sendBindAccountCode(account, area);
                }
            }
        });
        // 该弹窗自己处理提交按钮的点击，但提交文案为空时公共布局会隐藏按钮，这里只设置文案让按钮显示
        mBindAccountDialog.setSubmitText("绑定", null);
        DialogStack.getInstance().push(mBindAccountDialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "绑定已有账号", "");
    }

    private void sendBindAccountCode(String account, String area) {
        try {
            // This path reuses the bind-account send-code types and passes null instead of an
            // extra map.
            sendPhoneCode(account, area, CommonHttpService.BIND_ACCOUNT_SEND_CODE,
                    CommonHttpService.BIND_ACCOUNT_SEND_CODE_OVERSEA, null, new Callable<BaseBean>() {
                        @Override
                        public void call(BaseBean result) {
                            dealSendCodeResult(result, new Runnable() {
                                @Override
                                public void run() {
                                    mBindAccountDialog.setCodeBtnCountDown(mActivity);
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
     * 升级/绑定的结果：手机号已绑定时提示，其余按登录结果处理
     */
    private void dealUpgradeResult(BaseBean result, int loginType) {
        // A null result skips this check and is handed to the manager as null.
        if (result != null && CommonHttpService.STATUS_HAVE_BINGED.equals(result.getStatus())) {
            showRegisteredDialog(result.getMessage());
            return;
        }
        PritatixUserManager.getInstance().handleLoginResult(mActivity, result, null, loginType);
    }

    private void showRegisteredDialog(String message) {
        // A blank or null message becomes "", so the dialog factory never receives null.
        String msg = PreCheck.isAnyBlankOrNull(message) ? "" : message;
        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createRegisteredDialog(mActivity, msg), mActivity);
    }
}
