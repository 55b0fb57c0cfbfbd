package com.pritatix.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ResUtil;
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

    private static String userId = "";
    private static String token = "";

    private TextView mResultText;
    private CompoundButton mGetuiSwitch;
    /** False while a query result sets the Getui switch, so the change is not sent to the plug-in */
    private boolean mGetuiSwitchByUser = true;
    private IPritaTixCallback mCallback;
    private Callable<String> mGetuiCallback;
    private final StringBuilder mAntiCheatLog = new StringBuilder();
    private String mSafeCommData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "lt_game_activity"));
        mResultText = (TextView) find("game_result");
        mGetuiSwitch = (CompoundButton) find("game_getui_switch");
        mCallback = new GameActivity$10(this);
        mGetuiCallback = new GameActivity$6(this);

        PritatixSDK.initSDK(this, mCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean success) {
                mResultText.setText("init: " + success);
            }
        });
        bindControls();
    }

    private View find(String name) {
        return findViewById(ResUtil.getId(this, name));
    }

    private void onClick(String name, View.OnClickListener listener) {
        find(name).setOnClickListener(listener);
    }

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
                PritatixSDK.getInstance().realNameAuth(new GameActivity$5(GameActivity.this));
            }
        });
        onClick("game_share", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().share("Ltshare", shareContent(), new GameActivity$5(GameActivity.this));
            }
        });
        onClick("game_device_info", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResultText.setText(PritatixSDK.getInstance().getDeviceInfo());
            }
        });
        onClick("game_ext_info", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().getChannelExtInfo("", "adult", new GameActivity$5(GameActivity.this));
            }
        });
        onClick("game_privacy_index", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyPolicyIndexDialog(GameActivity.this, "lt", false)
                        .setOnClickBottomListener(new GameActivity$7(GameActivity.this)).show();
            }
        });
        onClick("game_privacy", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyPolicyDialog(GameActivity.this, true, true).show(1, new GameActivity$8(GameActivity.this));
            }
        });
        onClick("game_protocol", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyPolicyDialog(GameActivity.this, true, false).show(2, new GameActivity$8(GameActivity.this));
            }
        });

        EditText filterText = (EditText) find("game_filter_text");
        find("game_filter_1").setOnClickListener(new GameActivity$2(this, filterText));
        find("game_filter_2").setOnClickListener(new GameActivity$3(this, filterText));
        find("game_filter_clear").setOnClickListener(new GameActivity$4(this, filterText));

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
                if (mGetuiSwitchByUser) {
                    startGetui(checked ? "turnOnPush" : "turnOffPush");
                }
                mGetuiSwitchByUser = true;
            }
        });
        onClick("game_micro_community", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().start("MicroCommunity", "", new GameActivity$9(GameActivity.this));
            }
        });
        onClick("game_wake_tool", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().start("WakeTool", "{\"method\":\"init\"}", new GameActivity$12(GameActivity.this));
                PritatixSDK.getInstance().start("WakeTool", "{\"method\":\"getWakeUpData\"}", new GameActivity$13(GameActivity.this));
                PritatixSDK.getInstance().start("WakeTool", "{\"method\":\"reportRegister\"}", new GameActivity$14(GameActivity.this));
                PritatixSDK.getInstance().start("WakeTool", "{\"method\":\"reportLogin\"}", new GameActivity$15(GameActivity.this));
            }
        });
        onClick("game_anti_cheat", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().start("AntiCheat", "{\"method\":\"query\"}", new GameActivity$16(GameActivity.this));
            }
        });
        onClick("game_record", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().start("ScreenRecord", "{\"method\":\"start\"}", new GameActivity$11(GameActivity.this));
            }
        });
    }

    private void startGetui(String method) {
        PritatixSDK.getInstance().start("Getui", "{\"method\":\"" + method + "\"}", mGetuiCallback);
    }

    /** The order typed on the screen. */
    private String payParams() {
        Map<String, Object> order = new HashMap<>();
        order.put("orderId", "G" + System.currentTimeMillis());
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
        share.put("description", ((EditText) find("game_filter_text")).getText().toString());
        return new JSONObject(share).toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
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

    // Accessors used by the listener classes (GameActivity$2 ... $16).

    static String _access$000() {
        return userId;
    }

    static String _access$002(String value) {
        userId = value;
        return value;
    }

    static TextView _access$100(GameActivity activity) {
        return activity.mResultText;
    }

    static boolean _access$202(GameActivity activity, boolean value) {
        activity.mGetuiSwitchByUser = value;
        return value;
    }

    static CompoundButton _access$300(GameActivity activity) {
        return activity.mGetuiSwitch;
    }

    static Callable<String> _access$400(GameActivity activity) {
        return activity.mGetuiCallback;
    }

    static String _access$502(String value) {
        token = value;
        return value;
    }

    static IPritaTixCallback _access$600(GameActivity activity) {
        return activity.mCallback;
    }

    /** Parses a JSON string (or a map already parsed) into a map; never null. */
    static Map _access$700(GameActivity activity, Object json) {
        if (json instanceof Map) {
            return (Map) json;
        }
        Map map = null;
        try {
            map = JsonUtil.getInstance().fromJson(String.valueOf(json), Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map == null ? new HashMap() : map;
    }

    static StringBuilder _access$800(GameActivity activity) {
        return activity.mAntiCheatLog;
    }

    static String _access$902(GameActivity activity, String value) {
        activity.mSafeCommData = value;
        return value;
    }
}
