/*
 * Runs the real-name flow: show picks the phone that receives the code, then pushes a
 * BindIdCardDialog whose callback sends "code" actions to sendCode and "submit" actions to
 * bindIdCard. Cloud-login accounts bind with sid and token and no phone or code; all others send
 * phone, code and mIsAuth. On success dealBindResult marks the user as real-name authenticated,
 * copies the adult flag, clears the dialog stack, and then either updates the logged-in user or
 * runs realNameLogin for a user not yet logged in.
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
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.BindIdCardDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 实名认证（绑定身份证）：手机验证码 + 真实姓名 + 身份证号（view/BindIdCardDialog）。
 * 手机号账号的验证码发到该手机号，其他账号先输入手机号。
 * 登录时进入：认证成功后用该账号重新校验登录（realNameLogin）；
 * 已登录（账号中心、支付提醒）进入：认证成功后更新当前账号的实名状态并关闭弹窗。
 * isAuth 为 true 表示账号已实名但需要重新认证（修改实名信息）。
 */
public class BindIdCardPresenter extends BasePresenter {
    private static final String DEFAULT_TITLE = "实名认证";

    private final boolean mIsAuth;
    /**
     * When true, the success path treats the user as logged in even if mUserBean is not the object
     * held as the login user.
     */
    private final boolean mFromAccountCenter;
    private final String mText;
    private final View.OnClickListener mBackListener;
    /**
     * 接收验证码的手机号：手机号账号为其账号，其他账号为空（由用户输入）
     */
    private String mBindPhone = "";

    /**
     * @param isAuth       是否为已实名账号的重新认证
     * @param text         页面标题，为空时为“实名认证”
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
        // 手机号账号的验证码发到该手机号，其他账号先输入手机号
        mBindPhone = PreCheck.isPhoneNum(mUserBean.getUsername()) ? mUserBean.getUsername() : "";
        showDialog();
    }

    private void showDialog() {
        String title = PreCheck.isAnyBlankOrNull(mText) ? DEFAULT_TITLE : mText;
        CommonScaleDialog dialog = BindIdCardDialog.getInstance().createBindIdCardDialog(mActivity, title, mBindPhone, false,
                new Callable<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> map) {
                        // A null map is ignored, and any action other than "code" or "submit" has
                        // no effect.
                        if (map == null) {
                            return;
                        }
                        if ("code".equals(map.get("action"))) {
                            sendCode(map);
                        } else if ("submit".equals(map.get("action"))) {
                            bindIdCard(map);
                        }
                    }
                });
        // Without a listener the dialog keeps the back handling it was built with.
        if (mBackListener != null) {
            dialog.setBackListener(mBackListener);
        }
        DialogStack.getInstance().push(dialog, mActivity);
        ShushuLogHelper.getInstance().viewReport(mActivity, "实名认证", "");
    }

    /**
     * 发送实名认证验证码，结果交给实名页面的验证码按钮
     */
    private void sendCode(Map<String, String> map) {
        try {
            map.put("username", mUserBean.getUsername());
            // Area is fixed to 86, so the domestic type and endpoint are always used; "username"
            // is added to the map, and since only action, phoneNum and area are filtered out, it
            // goes into the request.
            sendPhoneCode(map.get("phoneNum"), DEFAULT_AREA, CommonHttpService.BIND_IDCARD_SEND_CODE,
                    CommonHttpService.BIND_IDCARD_SEND_CODE_OVERSEA, map, new Callable<BaseBean>() {
                        @Override
                        public void call(BaseBean result) {
                            if (result == null) {
                                ToastUtils.show(ResUtil.getString(mActivity, "lt_data_format_msg"));
                                return;
                            }
                            // Every non-null result, success or not, goes to setCodeBtn with 0; no
                            // toast is shown here.
                            BindIdCardDialog.getInstance().setCodeBtn(mActivity, result, 0);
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
        // Phone-number accounts always use their own number; others use the number typed in the
        // dialog.
        String phone = PreCheck.isAnyBlankOrNull(mBindPhone) ? map.get("phoneNum") : mBindPhone;
        Callable<BaseBean> callback = new Callable<BaseBean>() {
            @Override
            public void call(BaseBean result) {
                dealBindResult(result);
            }
        };
        // The cloud path sends sid and token instead of phone and code, so mIsAuth is not passed
        // there.
        if (mUserBean.getLoginType() == LoginType.CLOUD_LOGIN) {
            CommonHttpService.bindIdCardNewByCloud(mActivity, mUserBean.getUsername(), mUserBean.getSid(), map.get("idCard"),
                    map.get("realName"), mUserBean.getToken(), callback);
        } else {
            CommonHttpService.bindIdCard(mActivity, mUserBean.getUsername(), map.get("idCard"), map.get("realName"),
                    phone, map.get("code"), mIsAuth, callback);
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
            BindIdCardDialog.getInstance().stopTimer();
            // A missing or non-JSON data field leaves the adult flag unchanged.
            String adult = getAdult(result.getData());
            mUserBean.setRealNameAuth("1");
            if (adult != null) {
                mUserBean.setAdult(adult);
            }
            UserBean loginUser = PritatixUserManager.getInstance().getLoginUser();
            // "Logged in" means entry from the account center or mUserBean being the same object
            // as the login user; the comparison is by reference.
            boolean isLogined = mFromAccountCenter || (loginUser != null && loginUser == mUserBean);
            // The stack is cleared on both paths, so realNameLogin starts with no dialogs open.
            DialogStack.getInstance().clear();
            if (isLogined) {
                // If the login user is a different object, it gets the same flags as mUserBean.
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
            // Example: data {"adult":"1"} returns "1"; {} returns null, as does data that is not
            // JSON.
            if (jsonObject.has("adult")) {
                return jsonObject.optString("adult");
            }
        } catch (Exception e) {
            // data 不是 JSON 时忽略
        }
        return null;
    }
}
