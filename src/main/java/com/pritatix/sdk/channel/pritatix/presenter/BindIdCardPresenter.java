package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.os.CountDownTimer;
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
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证（绑定身份证）。
 * 登录时进入：认证成功后用该账号重新校验登录（realNameLogin）；
 * 已登录（账号中心、支付提醒）进入：认证成功后更新当前账号的实名状态并关闭弹窗。
 * isAuth 为 true 表示账号已实名但需要重新认证，此时需验证手机号后修改实名信息。
 */
public class BindIdCardPresenter extends BasePresenter {
    private static final String DEFAULT_TIP = "根据国家相关规定，游戏用户需使用有效身份证件进行实名认证";
    private static final long CODE_COUNT_DOWN_TIME = 1000 * 120;

    private final boolean mIsAuth;
    private final boolean mFromAccountCenter;
    private final String mText;
    private final View.OnClickListener mBackListener;
    private IdCardDialog mIdCardDialog;

    /**
     * @param isAuth       是否为已实名账号的重新认证
     * @param text         页面顶部提示语，为空时使用默认文案
     * @param backListener 左上角返回的处理
     */
    public BindIdCardPresenter(Activity activity, UserBean userBean, boolean isAuth, String text, View.OnClickListener backListener) {
        this(activity, userBean, isAuth, false, text, backListener);
    }

    /**
     * @param fromAccountCenter 是否从账号中心进入（已登录）
     */
    public BindIdCardPresenter(Activity activity, UserBean userBean, boolean isAuth, boolean fromAccountCenter, String text,
                               View.OnClickListener backListener) {
        super(activity, userBean);
        this.mIsAuth = isAuth;
        this.mFromAccountCenter = fromAccountCenter;
        this.mText = text;
        this.mBackListener = backListener;
    }

    @Override
    public void show() {
        if (mUserBean == null) {
            ToastUtils.show("请先登录");
            return;
        }
        String tip = PreCheck.isAnyBlankOrNull(mText) ? DEFAULT_TIP : mText;
        mIdCardDialog = new IdCardDialog(mActivity, "实名认证", tip, mIsAuth, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> map) {
                if (map == null) {
                    return;
                }
                if ("send".equals(map.get("action"))) {
                    sendCode(map);
                } else {
                    bindIdCard(map);
                }
            }
        });
        if (mBackListener != null) {
            mIdCardDialog.setBackListener(mBackListener);
        }
        DialogStack.getInstance().push(mIdCardDialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "实名认证", "");
    }

    /**
     * 重新认证时发送手机验证码
     */
    private void sendCode(Map<String, String> map) {
        try {
            map.put("username", mUserBean.getUsername());
            sendPhoneCode(map.get("phoneNum"), DEFAULT_AREA, CommonHttpService.BIND_IDCARD_SEND_CODE,
                    CommonHttpService.BIND_IDCARD_SEND_CODE_OVERSEA, map, new Callable<BaseBean>() {
                        @Override
                        public void call(BaseBean result) {
                            dealSendCodeResult(result, new Runnable() {
                                @Override
                                public void run() {
                                    mIdCardDialog.setCodeBtnCountDown(mActivity, CODE_COUNT_DOWN_TIME);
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
     * 提交实名信息
     */
    private void bindIdCard(Map<String, String> map) {
        String realName = map.get("realName");
        String idCard = map.get("idCard");
        Callable<BaseBean> callback = new Callable<BaseBean>() {
            @Override
            public void call(BaseBean result) {
                dealBindResult(result);
            }
        };
        if (mIsAuth) {
            CommonHttpService.bindIdCard(mActivity, mUserBean.getUsername(), idCard, realName,
                    map.get("phone"), map.get("code"), true, callback);
        } else if (mUserBean.getLoginType() == LoginType.CLOUD_LOGIN) {
            CommonHttpService.bindIdCardNewByCloud(mActivity, mUserBean.getUsername(), mUserBean.getSid(), idCard, realName,
                    mUserBean.getToken(), callback);
        } else {
            CommonHttpService.bindIdCardNew(mActivity, mUserBean.getUsername(), mUserBean.getSid(), idCard, realName,
                    mUserBean.getToken(), mUserBean.getUid(), callback);
        }
    }

    private void dealBindResult(BaseBean result) {
        try {
            if (!isSuccess(result)) {
                String message = getMessage(result, "实名认证失败");
                ShushuLogHelper.getInstance().realNameReport(mActivity, "实名认证失败", message);
                ToastUtils.show(message);
                return;
            }
            ToastUtils.show("实名认证成功");
            ShushuLogHelper.getInstance().realNameReport(mActivity, "实名认证成功", "");
            String adult = getAdult(result.getData());
            mUserBean.setRealNameAuth("1");
            if (adult != null) {
                mUserBean.setAdult(adult);
            }
            UserBean loginUser = PritatixUserManager.getInstance().getLoginUser();
            boolean isLogined = mFromAccountCenter || (loginUser != null && loginUser == mUserBean);
            DialogStack.getInstance().clear();
            if (isLogined) {
                if (loginUser != null && loginUser != mUserBean) {
                    loginUser.setRealNameAuth("1");
                    if (adult != null) {
                        loginUser.setAdult(adult);
                    }
                }
            } else {
                // 登录流程中实名：用该账号重新校验登录
                PritatixUserManager.getInstance().realNameLogin(mUserBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("实名认证失败");
        }
    }

    /**
     * 返回数据中的成年状态，没有时返回 null
     */
    private String getAdult(String data) {
        if (PreCheck.isAnyBlankOrNull(data)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("adult")) {
                return jsonObject.optString("adult");
            }
        } catch (Exception e) {
            // data 不是 JSON 时忽略
        }
        return null;
    }

    /**
     * 实名信息输入页：真实姓名、身份证号，needPhoneCode 时另有手机号与验证码。
     * 校验通过后回调 {action:"submit", realName, idCard[, phone, code]}；
     * 点击获取验证码回调 {action:"send", phoneNum}。游客升级也使用此页面（不带手机号）。
     */
    static class IdCardDialog extends CommonScaleDialog {
        private EditText mRealNameEdit;
        private EditText mIdCardEdit;
        private EditText mPhoneEdit;
        private EditText mCodeEdit;
        private TextView mTvSendCode;
        private CountDownTimer mTimer;

        IdCardDialog(final Activity activity, String title, final String tip, final boolean needPhoneCode,
                     final Callable<Map<String, String>> callable) {
            super(activity);
            setSubContentView("lt_bind_id_card_dialog", true, 1);
            setLtTitle(title);
            setBackType(CommonScaleDialog.BACK_NORMAL_TYPE);
            setTopTvType(CommonScaleDialog.HELP_CONTACT_TYPE);
            setOnCreateSubViewListener(new IOnCreateSubViewListener() {
                @Override
                public void setSubViewAction(View view, int landscape) {
                    initView(activity, view, tip, needPhoneCode, callable);
                }
            });
            setSubmitText("提交", new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(activity, "提交实名");
                    submit(needPhoneCode, callable);
                }
            }));
        }

        private void initView(final Activity activity, View view, String tip, boolean needPhoneCode,
                              final Callable<Map<String, String>> callable) {
            TextView tipText = (TextView) view.findViewById(ResUtil.getId(activity, "lt_tv_top_content"));
            if (tipText != null) {
                tipText.setText(tip);
            }
            mRealNameEdit = CommonViewUtil.setCommonEdit(activity, view, "请输入真实姓名", "item_reaName");
            mIdCardEdit = CommonViewUtil.setCommonEdit(activity, view, "请输入身份证号码", "item_idCard");

            View phoneCodeLy = view.findViewById(ResUtil.getId(activity, "lt_phone_code_ly"));
            if (!needPhoneCode) {
                if (phoneCodeLy != null) {
                    phoneCodeLy.setVisibility(View.GONE);
                }
                return;
            }
            if (phoneCodeLy != null) {
                phoneCodeLy.setVisibility(View.VISIBLE);
            }
            mPhoneEdit = CommonViewUtil.setCommonEdit(activity, view, "请输入手机号码", "item_phone_num");
            View codeItem = view.findViewById(ResUtil.getId(activity, "item_code"));
            mCodeEdit = (EditText) codeItem.findViewById(ResUtil.getId(activity, "et_content"));
            CommonViewUtil.setEditTextInputSpace(mCodeEdit);
            mTvSendCode = (TextView) view.findViewById(ResUtil.getId(activity, "tv_code"));
            mTvSendCode.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShushuLogHelper.getInstance().clickReport(activity, "获取验证码");
                    String phone = mPhoneEdit.getText().toString().trim();
                    if (!PreCheck.isPhoneNum(phone)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "send");
                    map.put("phoneNum", phone);
                    callable.call(map);
                }
            }));
        }

        private void submit(boolean needPhoneCode, Callable<Map<String, String>> callable) {
            if (mRealNameEdit == null || mIdCardEdit == null) {
                return;
            }
            Map<String, String> map = new HashMap<>();
            if (needPhoneCode) {
                if (mPhoneEdit == null || mCodeEdit == null) {
                    return;
                }
                String phone = mPhoneEdit.getText().toString().trim();
                if (!PreCheck.isPhoneNum(phone)) {
                    ToastUtils.show("请输入正确的手机号码");
                    return;
                }
                String code = mCodeEdit.getText().toString().trim();
                if (PreCheck.isAnyBlankOrNull(code)) {
                    ToastUtils.show("请输入短信验证码");
                    return;
                }
                map.put("phone", phone);
                map.put("code", code);
            }
            String realName = mRealNameEdit.getText().toString().trim();
            if (PreCheck.isAnyBlankOrNull(realName)) {
                ToastUtils.show("请输入真实姓名");
                return;
            }
            String idCard = mIdCardEdit.getText().toString().trim();
            if (!PreCheck.isIdCard(idCard)) {
                ToastUtils.show("请输入正确的身份证号码");
                return;
            }
            map.put("realName", realName);
            map.put("idCard", idCard);
            map.put("action", "submit");
            callable.call(map);
        }

        /**
         * 验证码发送成功后按钮倒计时
         */
        void setCodeBtnCountDown(final Activity activity, long time) {
            if (mTvSendCode == null) {
                return;
            }
            stopTimer();
            mTvSendCode.setEnabled(false);
            mTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTvSendCode.setText((int) (millisUntilFinished / 1000) + "s重新获取");
                }

                @Override
                public void onFinish() {
                    mTvSendCode.setText("重新获取");
                    mTvSendCode.setEnabled(true);
                }
            };
            mTimer.start();
        }

        private void stopTimer() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
            stopTimer();
        }
    }
}
