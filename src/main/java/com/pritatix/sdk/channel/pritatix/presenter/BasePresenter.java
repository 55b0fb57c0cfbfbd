/*
 * Base for account flows: it keeps the activity and user, and provides helpers to tell domestic
 * from overseas numbers, build the "(area)phone" form, send SMS codes with the matching type and
 * endpoint, and turn a BaseBean into success or a toast message. Subclasses implement show to
 * start their own first dialog.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号相关流程（绑定手机、实名认证、密码等）的基类：持有当前 Activity 与操作的用户，
 * 子类在 show() 中把自己的弹窗压入 DialogStack。
 */
public abstract class BasePresenter {
    /**
     * 中国大陆区号
     */
    protected static final String DEFAULT_AREA = "86";

    protected Activity mActivity;
    protected UserBean mUserBean;

    public BasePresenter(Activity activity, UserBean userBean) {
        this.mActivity = activity;
        this.mUserBean = userBean;
    }

    /**
     * 显示该流程的第一个弹窗
     */
    public abstract void show();

    /**
     * 是否为境外手机号（区号不为空且不是86）
     */
    protected boolean isOversea(String area) {
        // A blank or null area counts as domestic, so "86", "" and null give false while "852"
        // gives true.
        return !PreCheck.isAnyBlankOrNull(area) && !DEFAULT_AREA.equals(area);
    }

    /**
     * 境外手机号带上区号，格式为 "(区号)号码"，国内号码原样返回
     */
    protected String getFullPhone(String phone, String area) {
        if (isOversea(area)) {
            // Example: phone 12345678 with area 852 becomes "(852)12345678"; with area 86 it stays
            // 12345678.
            return "(" + area + ")" + phone;
        }
        return phone;
    }

    /**
     * 接口返回的状态是否为成功
     */
    protected boolean isSuccess(BaseBean result) {
        return result != null && "0".equals(result.getStatus());
    }

    /**
     * 发送短信验证码。境外号码带区号并走境外接口与境外 type；
     * extra 为弹窗回传的附加参数（如人机验证结果、timestamp），其中 action/phoneNum/area 不上传。
     */
    protected void sendPhoneCode(String phone, String area, String type, String overseaType,
                                 Map<String, String> extra, Callable<BaseBean> callable) {
        Map<String, Object> map = new HashMap<>();
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                String key = entry.getKey();
                // Dialog control keys are dropped so only extra parameters go out; "phone" and
                // "type", set below, overwrite any extra entry with the same name.
                if ("action".equals(key) || "phoneNum".equals(key) || "area".equals(key)) {
                    continue;
                }
                map.put(key, entry.getValue());
            }
        }
        boolean oversea = isOversea(area);
        map.put("phone", getFullPhone(phone, area));
        map.put("type", oversea ? overseaType : type);
        // The same oversea flag picks the endpoint as well as the type, so both always follow one
        // area check.
        CommonHttpService.sendPhoneCode(mActivity, map, oversea, callable);
    }

    /**
     * 验证码发送结果的统一处理：成功时提示并执行 onSent（一般为开始倒计时），失败时提示原因。
     *
     * @return 是否发送成功
     */
    protected boolean dealSendCodeResult(BaseBean result, Runnable onSent) {
        // A null result shows the "lt_data_format_msg" resource text and skips onSent.
        if (result == null) {
            ToastUtils.show(ResUtil.getString(mActivity, "lt_data_format_msg"));
            return false;
        }
        if (isSuccess(result)) {
            ToastUtils.show("验证码已发送");
            if (onSent != null) {
                onSent.run();
            }
            return true;
        }
        // A blank server message falls back to a fixed failure text.
        ToastUtils.show(PreCheck.isAnyBlankOrNull(result.getMessage()) ? "验证码发送失败" : result.getMessage());
        return false;
    }

    /**
     * 取接口返回的提示语，为空时使用默认文案
     */
    protected String getMessage(BaseBean result, String defaultMsg) {
        if (result == null || PreCheck.isAnyBlankOrNull(result.getMessage())) {
            return defaultMsg;
        }
        return result.getMessage();
    }
}
