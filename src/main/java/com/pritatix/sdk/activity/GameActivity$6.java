package com.pritatix.sdk.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import org.json.JSONObject;

/**
 * Handles push plugin results. Any exception, including a missing key or invalid JSON, is only
 * printed.
 */
class GameActivity$6 implements Callable<String> {
    final GameActivity gameActivity;

    GameActivity$6(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    public void call(String str) {
        try {
            BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "个推回调数据：" + str);
            // Null or empty input is ignored before any parsing.
            if (str == null || TextUtils.isEmpty(str)) {
                return;
            }
            // "10" is handled before parsing because it is not a JSON object. It marks the plugin
            // as absent from the package.
            if ("10".equals(str)) {
                BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "包体中未集成个推插件");
                return;
            }
            JSONObject jSONObject = new JSONObject(str);
            // getString throws when a key is missing, so "status", "method" and "result" are all
            // required. Without any one of them, nothing below runs.
            String status = jSONObject.getString("status");
            String method = jSONObject.getString("method");
            String result = jSONObject.getString("result");
            // Status "1" is treated as success in every branch. Unknown methods are ignored.
            switch (method) {
                case "setCallback":
                    BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "个推回调数据：初始化完成");
                    break;
                case "getClientId":
                    if ("1".equals(status) && result != null && !TextUtils.isEmpty(result)) {
                        // "result" is itself a JSON object, and its "clientId" is shown and copied
                        // to the clipboard.
                        JSONObject jSONObject2 = new JSONObject(result);
                        String clientId = jSONObject2.getString("clientId");
                        ToastUtils.show("个推回调数据clientId：" + clientId);
                        BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "个推回调数据clientId：" + clientId);
                        ClipboardManager clipboardManager = (ClipboardManager) this.gameActivity.getSystemService("clipboard");
                        ClipData newPlainText = ClipData.newPlainText("Label", clientId);
                        clipboardManager.setPrimaryClip(newPlainText);
                    }
                    break;
                case "notificationMessageClicked":
                    if ("1".equals(status) && result != null && !TextUtils.isEmpty(result)) {
                        BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "点击个推通知消息：" + result);
                        // Toast duration 0 is LENGTH_SHORT. The received message below uses 1,
                        // LENGTH_LONG.
                        Toast.makeText(this.gameActivity, "点击个推通知消息：" + result, 0).show();
                    }
                    break;
                case "receiveMessage":
                    if ("1".equals(status) && result != null && !TextUtils.isEmpty(result)) {
                        BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "收到个推消息：" + result);
                        Toast.makeText(this.gameActivity, "收到个推消息：" + result, 1).show();
                    }
                    break;
                case "setTags":
                    if ("1".equals(status)) {
                        BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "设置标签成功：" + str);
                        Toast.makeText(this.gameActivity, "设置标签成功：" + str, 0).show();
                    } else {
                        BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "设置标签失败：" + str);
                        Toast.makeText(this.gameActivity, "设置标签失败：" + str, 0).show();
                    }
                    break;
                case "getGetuiStatus":
                    if ("1".equals(status)) {
                        // The inner "status" of "result" gives the switch state. Only the enabled
                        // branch sets _access$202 to false, and it does so before the switch is
                        // checked.
                        if (result != null && !TextUtils.isEmpty(result)) {
                            if ("1".equals(new JSONObject(result).getString("status"))) {
                                GameActivity._access$202(this.gameActivity, false);
                                GameActivity._access$300(this.gameActivity).setChecked(true);
                                Toast.makeText(this.gameActivity, "个推已打开", 0).show();
                            } else {
                                GameActivity._access$300(this.gameActivity).setChecked(false);
                                Toast.makeText(this.gameActivity, "个推已关闭", 0).show();
                            }
                        }
                    } else {
                        // Only a failed query reports an error. A successful one with an empty
                        // "result" changes nothing.
                        BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "个推服务状态查询失败：" + str);
                        Toast.makeText(this.gameActivity, "个推服务状态查询失败：" + str, 0).show();
                    }
                    break;
                case "setGetuiSwitch":
                    if ("1".equals(status)) {
                        Toast.makeText(this.gameActivity, "操作成功", 0).show();
                    } else {
                        Toast.makeText(this.gameActivity, "操作失败", 0).show();
                    }
                    break;
                case "areNotificationsEnabled":
                    if ("1".equals(status)) {
                        Toast.makeText(this.gameActivity, "通知权限已开启", 0).show();
                    } else {
                        // The confirm label is set on the negative slot and cancel on the positive
                        // slot. The handlers follow the slots, so confirm opens settings.
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(this.gameActivity);
                        customAlertDialog.setTitle("温馨提示");
                        customAlertDialog.setCancelable(true);
                        customAlertDialog.setMessage("应用通知权限已关闭，是否前往开启？");
                        customAlertDialog.setNegativeButton("确定", new GameActivity$6$1(this, customAlertDialog));
                        customAlertDialog.setPositiveButton("取消", new GameActivity$6$2(this, customAlertDialog));
                        customAlertDialog.create().show();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
