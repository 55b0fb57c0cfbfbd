/*
 * Queries the logged-in account's real-name binding over HTTP and shows one of two CommonDialog
 * variants, reporting the outcome to the caller as a JSON string. The flow runs from the login
 * check to getIdcardBindStatus, then Gson parses the response's data string into a Map, and its
 * isBind flag picks showBound or showUnbound. Name and ID number are masked before they are shown
 * and before they are returned. Each call overwrites mCallback and mDialog, so one instance tracks
 * only its latest query.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.presenter.BindIdCardPresenter;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.view.ClickProxy;

import org.json.JSONObject;

import java.util.Map;

/**
 * 实名信息查询（realNameAuth 接口）：查询当前登录账号的实名状态并弹窗展示。
 * 已实名时显示打码后的姓名和身份证号；未实名时可去实名认证。
 * 结果以 JSON 字符串回调：{"status":"0","realNameAuth":"1"|"0","realName":..,"idCard":..}，
 * 未登录或查询失败时 status 为 "-1"/"-2" 并带 message。
 */
public class QueryIdCardDialog {

    private final Activity mActivity;
    /**
     * Stored per call so that the asynchronous response and the button handlers report to the
     * latest caller.
     */
    private Callable mCallback;
    private CommonDialog mDialog;

    public QueryIdCardDialog(Activity activity) {
        mActivity = activity;
    }

    public void showIdCardDialog(Callable callback) {
        mCallback = callback;
        final UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        // No request is made unless a user is logged in with a non-blank username; otherwise the
        // caller gets status -1 at once.
        if (!PritatixUserManager.getInstance().isUserLogin() || userBean == null
                || PreCheck.isAnyBlankOrNull(userBean.getUsername())) {
            callbackResult(result("-1", "请先登录"));
            return;
        }
        CommonHttpService.getIdcardBindStatus(mActivity, userBean.getUsername(), new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                try {
                    // A null response, or any status other than "0", is reported as -2 with the
                    // server's message, or with fixed text when there is no response.
                    if (baseBean == null || !"0".equals(baseBean.getStatus())) {
                        String msg = baseBean == null ? "查询实名信息失败" : baseBean.getMessage();
                        callbackResult(result("-2", msg));
                        return;
                    }
                    // A blank data field is treated as unbound rather than as an error; malformed
                    // JSON throws and ends in the catch below as -2.
                    Map map = PreCheck.isAnyBlankOrNull(baseBean.getData()) ? null
                            : new Gson().fromJson(baseBean.getData(), Map.class);
                    if (map != null && isTrue(map.get("isBind"))) {
                        // Both spellings of each key are tried and the first non-blank one wins,
                        // so {"name":"张三"} with no realName still gives 张*.
                        String realName = maskName(valueOf(map, "realName", "name"));
                        String idCard = maskIdCard(valueOf(map, "idCard", "idcard"));
                        showBound(realName, idCard);
                    } else {
                        showUnbound(userBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackResult(result("-2", "查询实名信息失败"));
                }
            }
        });
    }

    private void showBound(final String realName, final String idCard) {
        mDialog = new CommonDialog(mActivity);
        mDialog.setIDialogName("QueryIdCardDialog");
        mDialog.setTitle("实名认证信息");
        mDialog.setMessage("您的账号已完成实名认证\n\n姓名：" + realName + "\n身份证号：" + idCard);
        mDialog.setSingleListener("确定", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback fires only when the user confirms, and it carries the masked values
                // rather than the server's raw ones.
                mDialog.dismiss();
                JSONObject json = result("0", "已实名");
                try {
                    json.put("realNameAuth", "1");
                    json.put("realName", realName);
                    json.put("idCard", idCard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callbackResult(json);
            }
        }));
        mDialog.show();
        ShushuLogHelper.getInstance().viewReport(mActivity, "实名信息", "");
    }

    private void showUnbound(final UserBean userBean) {
        mDialog = new CommonDialog(mActivity);
        mDialog.setIDialogName("QueryIdCardDialog");
        mDialog.setTitle("实名认证信息");
        mDialog.setMessage("您的账号尚未完成实名认证，根据国家相关规定，请先完成实名认证。");
        mDialog.setPositiveListener("去实名认证", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mActivity, "去实名认证");
                mDialog.dismiss();
                // The unbound result is sent before the binding flow opens, so the caller gets
                // realNameAuth "0" whatever the user then does on the binding screen.
                callbackResult(unboundResult());
                new BindIdCardPresenter(mActivity, userBean, false, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Backing out of the binding screen clears the whole dialog stack.
                        DialogStack.getInstance().clear();
                        ShushuLogHelper.getInstance().clickReport(mActivity, "返回");
                    }
                }).show();
            }
        }));
        mDialog.setNegativeListener("取消", new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShushuLogHelper.getInstance().clickReport(mActivity, "取消");
                mDialog.dismiss();
                callbackResult(unboundResult());
            }
        }));
        mDialog.show();
        ShushuLogHelper.getInstance().viewReport(mActivity, "实名信息", "");
    }

    private JSONObject unboundResult() {
        JSONObject json = result("0", "未实名");
        try {
            json.put("realNameAuth", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject result(String status, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("message", message == null ? "" : message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private void callbackResult(JSONObject json) {
        if (mCallback != null) {
            mCallback.call(json.toString());
        }
    }

    /**
     * Accepts a Boolean, or text equal to true in any case, 1, or 1.0; anything else, such as 0 or
     * "false", counts as unbound.
     */
    private static boolean isTrue(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = String.valueOf(value).trim();
        // Gson 把数字解析成 Double，1 会变成 "1.0"
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "1.0".equals(s);
    }

    /**
     * Returns "" when none of the given keys has a non-blank value.
     */
    private static String valueOf(Map map, String... keys) {
        for (String key : keys) {
            Object value = map.get(key);
            if (value != null && !PreCheck.isAnyBlankOrNull(String.valueOf(value))) {
                return String.valueOf(value);
            }
        }
        return "";
    }

    /**
     * 只留姓氏：张三 -> 张*
     */
    static String maskName(String name) {
        // Null becomes ""; blank names and one-character names are returned unchanged.
        if (PreCheck.isAnyBlankOrNull(name) || name.length() < 2) {
            return name == null ? "" : name;
        }
        StringBuilder sb = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /**
     * 留前 3 位和后 4 位：110101199001011234 -> 110***********1234
     */
    static String maskIdCard(String idCard) {
        // Values of 7 characters or fewer are returned unchanged, since keeping 3 plus 4 would
        // hide nothing; an 8-character value becomes 123*5678, with one star.
        if (PreCheck.isAnyBlankOrNull(idCard) || idCard.length() <= 7) {
            return idCard == null ? "" : idCard;
        }
        StringBuilder sb = new StringBuilder(idCard.substring(0, 3));
        for (int i = 3; i < idCard.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(idCard.substring(idCard.length() - 4));
        return sb.toString();
    }
}
