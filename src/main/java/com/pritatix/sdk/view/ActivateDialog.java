/*
 * Shows an activation-code page on the SDK dialog stack for a logged-in account and submits the
 * entered code to the login server. setUserBean must be called before showActivatePage, which sets
 * up the base dialog's layout, title, back and submit buttons and pushes it. The layout's fields
 * are bound later in initActivateView, when the sub-view is created. On success, submit pops the
 * page and hands the same UserBean, marked status "1", to PritatixUserManager; on failure the page
 * stays open with a toast. Only a missing account or the back button report to the game through
 * callback.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活码页：登录返回 status 9（需要激活）或游戏调用 activate 时显示。
 * 用户输入激活码后提交到登录服务器，激活成功后该账号按正常登录成功处理；
 * 关闭页面时向游戏回调登录取消（status -2）。
 */
public class ActivateDialog extends CommonScaleDialog {

    /**
     * 激活码校验接口（loginUrl 下），请求体 username、sid、token、code 及公共字段，回复 status "0" 为激活成功
     */
    public static final String ACTIVATE_URL = "/sdk/activate_code.do";
    /**
     * Applied as an input length filter, so the field accepts at most 32 characters.
     */
    private static final int MAX_CODE_LENGTH = 32;

    private final Activity mActivity;
    private final IPritaTixCallback mCallback;
    private UserBean mUserBean;
    private EditText mCodeEdit;

    public ActivateDialog(Activity activity, IPritaTixCallback callback) {
        super(activity);
        mActivity = activity;
        mCallback = callback;
        setIDialogName("ActivateDialog");
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    /**
     * 显示激活码页。每次调用都重建界面，可重复使用同一个实例
     */
    public void showActivatePage() {
        // A null bean, or a username that is blank or the text "null", reports status "2" to the
        // game and shows nothing.
        if (mUserBean == null || PreCheck.isAnyBlankOrNull(mUserBean.getUsername())) {
            ToastUtils.show("请先登录");
            callback("2", "请先登录");
            return;
        }
        // Returning here avoids a second push onto the stack and a second set of listeners on a
        // page that is already showing.
        if (DialogStack.getInstance().getStack().contains(this)) {
            // 已在显示
            return;
        }
        setSubContentView("lt_activate_dialog", true, 1);
        setIDialogName("ActivateDialog");
        setLtTitle("账号激活");
        setBackType(BACK_CLOSE_TYPE, "关闭激活码");
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always cancels without a request: the page leaves the stack and the game
                // gets status "-2".
                DialogStack.getInstance().pop(mActivity);
                callback("-2", "取消激活");
            }
        });
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View contentView, int landscape) {
                initActivateView(contentView);
            }
        });
        setSubmitText("立即激活", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mActivity, "立即激活");
                // The click is reported before validation, so empty submissions are counted too.
                submit();
            }
        }));
        DialogStack.getInstance().push(this, mActivity);
    }

    private void initActivateView(View view) {
        TextView tip = (TextView) view.findViewById(ResUtil.getId(mActivity, "lt_tv_top_content"));
        if (tip != null) {
            tip.setText("账号 " + mUserBean.getUsername() + " 需要激活后才能进入游戏，请输入激活码");
        }
        // Kept in a field for submit. If the layout lacks this id, submit treats the code as
        // empty.
        mCodeEdit = (EditText) view.findViewById(ResUtil.getId(mActivity, "lt_et_activate_code"));
        if (mCodeEdit != null) {
            mCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CODE_LENGTH)});
        }
    }

    private void submit() {
        // The code is trimmed, so a code of only spaces, or the text "null", is rejected before
        // any request.
        final String code = mCodeEdit == null ? "" : mCodeEdit.getText().toString().trim();
        if (PreCheck.isAnyBlankOrNull(code)) {
            ToastUtils.show("请输入激活码");
            return;
        }
        // The request body holds the account's username, sid and token, the game and channel, the
        // device serial and the app version, with os sent as "1".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", mUserBean.getUsername());
        map.put("sid", mUserBean.getSid());
        map.put("token", mUserBean.getToken());
        map.put("code", code);
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        map.put("os", "1");
        map.put("serial", PhoneUtil.getUniqueSerial(mActivity));
        map.put("versionCode", ApkUtil.getVersionCode(mActivity));
        map.put("versionName", ApkUtil.getVersionName(mActivity));
        CommonHttpService.startRequestTask(mActivity, map, true, new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                // A null result leaves the page open so the user can retry.
                if (baseBean == null) {
                    ToastUtils.show("激活失败，请稍后重试");
                    return;
                }
                if ("0".equals(baseBean.getStatus())) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "账号激活成功：" + mUserBean.getUsername());
                    ToastUtils.show("激活成功");
                    DialogStack.getInstance().pop(mActivity);
                    // 激活后按正常登录成功处理（状态 1），回调由登录流程发出
                    mUserBean.setStatus("1");
                    // The bean changed just above is the object given to setUserBean, so its
                    // holder also sees status "1".
                    PritatixUserManager.getInstance().loginSuccessNotify(mUserBean, false, false);
                } else {
                    String msg = baseBean.getMessage();
                    // A server message is shown as is; a blank or "null" one falls back to a
                    // generic hint.
                    ToastUtils.show(PreCheck.isAnyBlankOrNull(msg) ? "激活失败，请检查激活码" : msg);
                }
            }
        }, SdkConfigManager.getInstanse().getLoginUrl() + ACTIVATE_URL);
    }

    /**
     * Wraps status and memo in a LoginBackBean and passes its string form to loginCallBack. With
     * no callback set, nothing is reported.
     */
    private void callback(String status, String memo) {
        if (mCallback == null) {
            return;
        }
        LoginBackBean bean = new LoginBackBean();
        bean.setStatus(status);
        bean.setMemo(memo);
        mCallback.loginCallBack(bean.objToStr());
    }
}
