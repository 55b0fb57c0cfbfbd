/*
 * Builds the game's test screen. onCreate binds the result view and the push switch, creates the
 * account callback and the push-plugin callback, starts the SDK with initSDK and then wires each
 * control to an SDK call. Results come back through Callable and IPritaTixCallback objects held in
 * fields, and most of them write into mResultText. userId and token are static. A successful login
 * fills them, and the filter and pay requests read them later, so those requests carry an empty
 * userId until login succeeds. Each lifecycle, intent, configuration, activity-result and
 * permission event is forwarded to the SDK after the superclass call.
 */
package com.pritatix.sdk.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's screen that hosts the SDK: it starts the SDK, hands the lifecycle on to it and has
 * one control per call the game makes. Results are shown in the result view.
 */
public class GameActivity extends Activity {

    /**
     * Static, so the ids outlive a recreated activity in the same process. Both start empty and
     * are replaced by whatever loginCallBack reads, which is null when the login JSON lacks the
     * key.
     */
    private static String userId = "";
    private static String token = "";

    private TextView mResultText;
    /**
     * Changed by the user to turn push on or off, and set from code when a getGetuiStatus result
     * arrives.
     */
    private CompoundButton mGetuiSwitch;
    /** False while a query result sets the Getui switch, so the change is not sent to the plug-in */
    private boolean mGetuiSwitchByUser = true;
    /**
     * Kept in a field so loginCallBack can pass this same callback on to activate.
     */
    private IPritaTixCallback mCallback;
    /**
     * One dispatcher for every push request, including the openNotification request sent from the
     * settings dialog, so all push results arrive here.
     */
    private Callable<String> mGetuiCallback;
    /**
     * Grows for the life of the activity, since no code here clears it.
     */
    private final StringBuilder mAntiCheatLog = new StringBuilder();
    /**
     * Overwritten by the "data" entry of each safeComm result.
     */
    private String mSafeCommData;

    /** Shows the filter result. A non-String result throws ClassCastException. */
    private final Callable<Object> mFilterResult = new Callable<Object>() {
        @Override
        public void call(Object obj) {
            mResultText.setText((String) obj);
        }
    };

    /** Shows whatever string the SDK returns as a toast. */
    private final Callable<String> mToastResult = new Callable<String>() {
        @Override
        public void call(String str) {
            ToastUtils.show(str);
        }
    };

    /**
     * A "cancel" result ends the whole process with System.exit(0), skipping the activity's normal
     * finish.
     */
    private final Callable mExitOnCancel = new Callable() {
        @Override
        public void call(Object obj) {
            // String.valueOf turns a null result into "null", so null never exits.
            if ("cancel".equals(String.valueOf(obj))) {
                System.exit(0);
            }
        }
    };

    /** Logs the WakeTool result. obj must be non-null, since toString is called on it. */
    private final Callable mWakeToolLog = new Callable() {
        @Override
        public void call(Object obj) {
            BaseUtil.logDebugMsg("ZJM", "WakeTool返回：" + obj.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through ResUtil, so every name used below must
        // match a resource in the package.
        setContentView(ResUtil.getLayoutId(this, "lt_game_activity"));
        mResultText = (TextView) find("game_result");
        mGetuiSwitch = (CompoundButton) find("game_getui_switch");
        // Routes account callbacks back into the activity. Every result string is shown in the
        // result view; quitting closes only this activity.
        mCallback = new IPritaTixCallback() {
            @Override
            public void loginOutCallBack(String str) {
                mResultText.setText(str);
            }

            @Override
            public void loginCallBack(String str) {
                mResultText.setText(str);
                // When fromJson returns null, the result text has already been shown and the
                // stored ids keep their old values.
                Map map = JsonUtil.getInstance().fromJson(str, Map.class);
                if (map == null) {
                    return;
                }
                // The values are cast to String, so a non-string userId or token throws
                // ClassCastException here.
                userId = (String) map.get("userId");
                token = (String) map.get("token");
                // Only the STATUS_NEED_ACTIVATE status starts activation; any other status ends
                // after storing the ids.
                if (BaseConstantUtil.STATUS_NEED_ACTIVATE.equals(map.get("status"))) {
                    PritatixSDK.getInstance().activate(mCallback);
                }
            }

            @Override
            public void payCallBack(String str) {
                mResultText.setText(str);
            }

            @Override
            public void quitCallBack(String str) {
                finish();
            }
        };
        // Handles push plugin results. Any exception, including a missing key or invalid JSON, is
        // only printed.
        mGetuiCallback = new Callable<String>() {
            @Override
            public void call(String str) {
                try {
                    BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "个推回调数据：" + str);
                    // Null or empty input is ignored before any parsing.
                    if (str == null || TextUtils.isEmpty(str)) {
                        return;
                    }
                    // "10" is handled before parsing because it is not a JSON object. It marks the
                    // plugin as absent from the package.
                    if ("10".equals(str)) {
                        BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "包体中未集成个推插件");
                        return;
                    }
                    // Any other non-JSON text throws JSONException here, and the outer catch
                    // prints it.
                    JSONObject json = new JSONObject(str);
                    // getString throws when a key is missing, so "status", "method" and "result" are
                    // all required. Without any one of them, nothing below runs.
                    String status = json.getString("status");
                    String method = json.getString("method");
                    String result = json.getString("result");
                    // Status "1" is treated as success in every branch. Unknown methods are ignored.
                    switch (method) {
                        case "setCallback":
                            BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "个推回调数据：初始化完成");
                            break;
                        case "getClientId":
                            if ("1".equals(status) && result != null && !TextUtils.isEmpty(result)) {
                                // "result" is itself a JSON object, and its "clientId" is shown and
                                // copied to the clipboard.
                                String clientId = new JSONObject(result).getString("clientId");
                                ToastUtils.show("个推回调数据clientId：" + clientId);
                                BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "个推回调数据clientId：" + clientId);
                                // The clipboard receives only the clientId text. The "Label"
                                // string is just the clip's description.
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", clientId));
                            }
                            break;
                        case "notificationMessageClicked":
                            if ("1".equals(status) && result != null && !TextUtils.isEmpty(result)) {
                                BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "点击个推通知消息：" + result);
                                Toast.makeText(GameActivity.this, "点击个推通知消息：" + result, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "receiveMessage":
                            if ("1".equals(status) && result != null && !TextUtils.isEmpty(result)) {
                                BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "收到个推消息：" + result);
                                Toast.makeText(GameActivity.this, "收到个推消息：" + result, Toast.LENGTH_LONG).show();
                            }
                            break;
                        case "setTags":
                            if ("1".equals(status)) {
                                BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "设置标签成功：" + str);
                                Toast.makeText(GameActivity.this, "设置标签成功：" + str, Toast.LENGTH_SHORT).show();
                            } else {
                                BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "设置标签失败：" + str);
                                Toast.makeText(GameActivity.this, "设置标签失败：" + str, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "getGetuiStatus":
                            if ("1".equals(status)) {
                                // The inner "status" of "result" gives the switch state. Only the
                                // enabled branch clears mGetuiSwitchByUser, and it does so before
                                // the switch is checked.
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    if ("1".equals(new JSONObject(result).getString("status"))) {
                                        mGetuiSwitchByUser = false;
                                        mGetuiSwitch.setChecked(true);
                                        Toast.makeText(GameActivity.this, "个推已打开", Toast.LENGTH_SHORT).show();
                                    } else {
                                        mGetuiSwitch.setChecked(false);
                                        Toast.makeText(GameActivity.this, "个推已关闭", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // Only a failed query reports an error. A successful one with an
                                // empty "result" changes nothing.
                                BaseUtil.logDebugMsg("com.pritatix.sdk.getui", "个推服务状态查询失败：" + str);
                                Toast.makeText(GameActivity.this, "个推服务状态查询失败：" + str, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "setGetuiSwitch":
                            if ("1".equals(status)) {
                                // Only success or failure is reported. The switch is not re-read
                                // after the change.
                                Toast.makeText(GameActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GameActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case "areNotificationsEnabled":
                            if ("1".equals(status)) {
                                Toast.makeText(GameActivity.this, "通知权限已开启", Toast.LENGTH_SHORT).show();
                            } else {
                                // The confirm label is set on the negative slot and cancel on the
                                // positive slot. The handlers follow the slots, so confirm opens
                                // settings.
                                final CustomAlertDialog customAlertDialog = new CustomAlertDialog(GameActivity.this);
                                customAlertDialog.setTitle("温馨提示");
                                customAlertDialog.setCancelable(true);
                                customAlertDialog.setMessage("应用通知权限已关闭，是否前往开启？");
                                customAlertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Dismisses first, then asks the plugin to open
                                        // notification settings; the result comes to this callback.
                                        customAlertDialog.dismiss();
                                        try {
                                            JSONObject params = new JSONObject();
                                            params.put("method", "openNotification");
                                            PritatixSDK.getInstance().start("Getui", params.toString(), mGetuiCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                customAlertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        customAlertDialog.dismiss();
                                    }
                                });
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
        };

        // Runs after both callbacks exist, since initSDK receives mCallback. The init result only
        // updates the text, and the controls are bound whether or not init succeeded.
        PritatixSDK.initSDK(this, mCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean success) {
                mResultText.setText("init: " + success);
            }
        });
        bindControls();
    }

    /**
     * findViewById returns null when no view has the resolved id, so a misspelled name fails later
     * with NullPointerException where the view is used.
     */
    private View find(String name) {
        return findViewById(ResUtil.getId(this, name));
    }

    /**
     * Shares only its name with View.OnClickListener.onClick. It takes a view name and binds the
     * given listener to that view.
     */
    private void onClick(String name, View.OnClickListener listener) {
        find(name).setOnClickListener(listener);
    }

    /**
     * Login, logout, switch account, pay, account center, quit and activate all share mCallback,
     * so their results go through the account callback. Real-name, share and ext-info results are
     * shown as toasts.
     */
    private void bindControls() {
        onClick("game_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().login(mCallback);
            }
        });
        onClick("game_logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().logout(mCallback);
            }
        });
        onClick("game_switch_account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().switchAccount(mCallback);
            }
        });
        onClick("game_pay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payParams reads the money and product fields at click time, so each press builds
                // a new order with a new id.
                PritatixSDK.getInstance().pay(payParams(), mCallback);
            }
        });
        onClick("game_account_center", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().accountCenter(mCallback);
            }
        });
        onClick("game_quit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().quit(mCallback);
            }
        });
        onClick("game_activate", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().activate(mCallback);
            }
        });
        onClick("game_real_name", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().realNameAuth(mToastResult);
            }
        });
        onClick("game_share", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().share("Ltshare", shareContent(), mToastResult);
            }
        });
        onClick("game_device_info", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDeviceInfo returns its value directly, so the text is set here with no
                // callback.
                mResultText.setText(PritatixSDK.getInstance().getDeviceInfo());
            }
        });
        onClick("game_ext_info", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result goes to mToastResult and is never shown in the result view.
                PritatixSDK.getInstance().getChannelExtInfo("", "adult", mToastResult);
            }
        });
        onClick("game_privacy_index", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive click in the privacy dialog triggers no action here.
                new PrivacyPolicyIndexDialog(GameActivity.this, "lt", false)
                        .setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
                            @Override
                            public void onPositiveClick() {
                            }
                        }).show();
            }
        });
        onClick("game_privacy", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both privacy dialogs share mExitOnCancel, so a "cancel" result from either one
                // ends the process.
                new PrivacyPolicyDialog(GameActivity.this, true, true).show(1, mExitOnCancel);
            }
        });
        onClick("game_protocol", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyPolicyDialog(GameActivity.this, true, false).show(2, mExitOnCancel);
            }
        });

        // Looked up once and captured by both filter listeners and the clear button. shareContent
        // finds the same view again for the share description.
        final EditText filterText = (EditText) find("game_filter_text");
        onClick("game_filter_1", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type "1" or "2" goes to the filter plugin unchanged. The result replaces the
                // result text through mFilterResult.
                wordFilter(filterText, "1");
            }
        });
        onClick("game_filter_2", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordFilter(filterText, "2");
            }
        });
        // Clears the input field. No request is sent and the displayed result is kept.
        onClick("game_filter_clear", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterText.setText("");
            }
        });

        onClick("game_getui_client_id", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetui("getClientId");
            }
        });
        onClick("game_getui_status", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetui("getGetuiStatus");
            }
        });
        onClick("game_getui_notification", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetui("areNotificationsEnabled");
            }
        });
        mGetuiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // mGetuiSwitchByUser is reset to true after every change, so only the one change
                // caused by a status result is skipped. For example, with the switch off, an
                // enabled status sets the flag false, and setChecked(true) fires this listener. No
                // turnOnPush is sent, and the flag returns to true.
                if (mGetuiSwitchByUser) {
                    startGetui(checked ? "turnOnPush" : "turnOffPush");
                }
                mGetuiSwitchByUser = true;
            }
        });
        onClick("game_micro_community", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an empty parameter string. The result is only toasted, not parsed.
                PritatixSDK.getInstance().start("MicroCommunity", "", new Callable() {
                    @Override
                    public void call(Object obj) {
                        // A null result is shown as "null".
                        ToastUtils.show("微社区返回：" + obj);
                    }
                });
            }
        });
        onClick("game_wake_tool", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four requests go out at once without waiting for the init result. Each
                // result goes to mWakeToolLog, which needs it to be non-null.
                PritatixSDK.getInstance().start("WakeTool", "{\"method\":\"init\"}", mWakeToolLog);
                PritatixSDK.getInstance().start("WakeTool", "{\"method\":\"getWakeUpData\"}", mWakeToolLog);
                PritatixSDK.getInstance().start("WakeTool", "{\"method\":\"reportRegister\"}", mWakeToolLog);
                PritatixSDK.getInstance().start("WakeTool", "{\"method\":\"reportLogin\"}", mWakeToolLog);
            }
        });
        onClick("game_anti_cheat", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().start("AntiCheat", "{\"method\":\"query\"}", new Callable<String>() {
                    // Dispatches plugin results on "method". The raw string is always shown first;
                    // only some methods add more.
                    @Override
                    public void call(String str) {
                        // toMap never returns null, so an unparsable string gives an empty map
                        // with null method and status. The raw string is still shown, and no
                        // branch below matches. A non-string value for either key throws
                        // ClassCastException here.
                        Map map = toMap(str);
                        String method = (String) map.get("method");
                        String status = (String) map.get("status");
                        Log.d("com.pritatix.sdk", "call: " + str);
                        mResultText.setText("易盾反外挂返回数据：" + str);
                        // "setType", "login", "heart", "getCheatToken" and "localSaveData" change
                        // nothing beyond the display set above.
                        if ("setType".equals(method) || "login".equals(method)) {
                            return;
                        }
                        if ("heart".equals(method)) {
                            "1".equals(status);
                        } else if ("query".equals(method)) {
                            // Query and simulateClick results accumulate one per line in
                            // mAntiCheatLog, and the whole log is shown. When the log is null,
                            // only the single result shown above remains.
                            if (mAntiCheatLog != null) {
                                mAntiCheatLog.append(str).append("\n");
                                mResultText.setText("易盾反外挂返回数据：" + mAntiCheatLog.toString());
                            }
                        } else if (!"getCheatToken".equals(method)) {
                            if ("simulateClick".equals(method)) {
                                if (mAntiCheatLog != null) {
                                    mAntiCheatLog.append(str).append("\n");
                                    mResultText.setText("易盾反外挂返回数据：" + mAntiCheatLog.toString());
                                }
                            } else if ("safeComm".equals(method)) {
                                // For "safeComm", "result" holds a nested map whose "data" entry is
                                // kept in mSafeCommData.
                                Map resultMap = toMap(map.get("result"));
                                mSafeCommData = (String) resultMap.get("data");
                            } else if ("localSaveData".equals(method)) {
                            }
                        }
                    }
                });
            }
        });
        onClick("game_record", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().start("ScreenRecord", "{\"method\":\"start\"}", new Callable() {
                    // Handles a recording result given as a JSON object with "status" and
                    // "message".
                    @Override
                    public void call(Object obj) {
                        try {
                            // A null map, or a non-string value, throws here and is only printed by
                            // the catch below.
                            Map map = JsonUtil.getInstance().fromJson(String.valueOf(obj), Map.class);
                            String status = (String) map.get("status");
                            String message = (String) map.get("message");
                            ToastUtils.show("录屏结果：" + message);
                            // Status "1" ends after the toast. Status "2" carries the video URI in
                            // "message", which is then shared. Other statuses only toast.
                            if ("1".equals(status)) {
                                return;
                            }
                            if ("2".equals(status)) {
                                JSONObject content = new JSONObject();
                                // The URI arrives as text in "message" and is passed on unchanged
                                // under "videoUri".
                                content.put("videoUri", message);
                                PritatixSDK.getInstance().share("bilicut", content.toString(), new Callable<String>() {
                                    // Shows the share result as a toast and a debug log.
                                    @Override
                                    public void call(String str) {
                                        ToastUtils.show("分享 返回：" + str);
                                        BaseUtil.logDebugMsg("com.pritatix.sdk", "bilicut 返回：" + str);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /** Sends the trimmed input to WordFilterPlug with the given type. */
    private void wordFilter(EditText filterText, String type) {
        // Trimming means a whitespace-only entry is sent as an empty source.
        String source = filterText.getText().toString().trim();
        // Built as a raw HashMap and serialized by Gson. "userid" is the static id from the last
        // login, or empty before any login.
        HashMap params = new HashMap();
        params.put("source", source);
        params.put("type", type);
        params.put("userid", userId);
        PritatixSDK.getInstance().start("WordFilterPlug", new Gson().toJson(params), mFilterResult);
    }

    private void startGetui(String method) {
        // The method name is placed into the JSON text as is, so callers pass plain literals that
        // need no escaping.
        PritatixSDK.getInstance().start("Getui", "{\"method\":\"" + method + "\"}", mGetuiCallback);
    }

    /** The order typed on the screen. */
    private String payParams() {
        Map<String, Object> order = new HashMap<>();
        // The order id is "G" followed by the current time in milliseconds, so a clock reading of
        // 123 gives "G123".
        order.put("orderId", "G" + System.currentTimeMillis());
        // Money and product name are sent as trimmed strings with no check or conversion here.
        // roleId and zoneId are fixed at "1".
        order.put("money", ((EditText) find("game_pay_money")).getText().toString().trim());
        order.put("productName", ((EditText) find("game_pay_product")).getText().toString().trim());
        order.put("userId", userId);
        order.put("roleId", "1");
        order.put("zoneId", "1");
        return new JSONObject(order).toString();
    }

    private String shareContent() {
        Map<String, String> share = new HashMap<>();
        share.put("type", "text");
        share.put("title", "share");
        // Unlike the filter input, this text is not trimmed.
        share.put("description", ((EditText) find("game_filter_text")).getText().toString());
        return new JSONObject(share).toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls the superclass first. It then forwards the event only when
        // getInstance returns non-null.
        if (PritatixSDK.getInstance() != null) PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PritatixSDK.getInstance() != null) PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (PritatixSDK.getInstance() != null) PritatixSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PritatixSDK.getInstance() != null) PritatixSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (PritatixSDK.getInstance() != null) PritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PritatixSDK.getInstance() != null) PritatixSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (PritatixSDK.getInstance() != null) PritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PritatixSDK.getInstance() != null) PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PritatixSDK.getInstance() != null) PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PritatixSDK.getInstance() != null) {
            PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Parses a JSON string (or a map already parsed) into a map; never null. */
    private static Map toMap(Object json) {
        // A value that is already a Map, such as a nested result, is returned as is.
        if (json instanceof Map) {
            return (Map) json;
        }
        Map map = null;
        try {
            // String.valueOf turns null into "null". Any parse failure is printed, and the method
            // falls through to the empty map.
            map = JsonUtil.getInstance().fromJson(String.valueOf(json), Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers can read keys without a null check, and a missing key reads as null.
        return map == null ? new HashMap() : map;
    }
}
