/*
 * Drives the SDK's public calls from a Robolectric game screen and checks what comes back. It
 * covers the property lookups, the real-name query before and after login, and the survey page
 * with its JavaScript role object. It also checks that role reports reach a monitor plug, and that
 * lifecycle, result, permission and login events reach listeners registered with PlugManager. Each
 * test starts through PlugHost.initSdk, which waits for the init result. The @After step puts back
 * the default properties and config and empties TestMonitor's shared event list.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.js.RoleInfoObject;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 5: properties, realNameAuth, showWebView, role reports and the lifecycle reaching PlugManager's listeners. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    @After
    public void restore() {
        PlugHost.restore();
        // TestMonitor.EVENTS is static and shared by every test in the JVM, so it must be emptied
        // here. Otherwise the exact list comparison in showWebViewAndRoleReports could see a login
        // entry left by lifecycleReachesPlugListeners.
        TestMonitor.EVENTS.clear();
    }

    /** getPropertiesValue("all") and by key; a blank key value falls back to the channel. */
    @Test
    public void propertiesValues() throws Exception {
        PlugHost.initSdk();
        IChannelService sdk = PritatixSDK.getInstance();
        JSONObject all = new JSONObject(sdk.getPropertiesValue("all"));
        assertEquals("ptxdemo", all.getString("game"));
        assertEquals("演示游戏", all.getString("gameName"));
        assertEquals("110001", all.getString("channelNo"));
        assertEquals("1.0.0", all.getString("sdkVersion"));
        // A single key returns the bare value as a string, not wrapped in JSON like the "all"
        // answer.
        assertEquals("1", sdk.getPropertiesValue("screenOrientation"));
        assertEquals("110001", sdk.getPropertiesValue("sdkCp"));
    }

    /** realNameAuth shows the logged-in account's masked real-name record from the stand-in; without login it answers -1. */
    @Test
    public void realNameAuthFromGameActivity() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        PlugHost.Results<Object> before = new PlugHost.Results<>();
        // Called straight after init: initSdk cleared the stored user, so no one is logged in and
        // the callback gets status -1.
        PritatixSDK.getInstance().realNameAuth(before);
        assertEquals("-1", new JSONObject(before.first()).getString("status"));

        PritatixUserManager.getInstance().login("test001", "test123456");
        // Login runs in the background; the game screen's result text showing status 1 marks it as
        // finished, so the real-name button is clicked only once the account is known.
        GameHost.await(() -> GameHost.result(activity).contains("\"status\":\"1\""), 15000);
        activity.findViewById(ResUtil.getId(activity, "game_real_name")).performClick();
        Dialog dialog = GameHost.awaitDialogWith("btn_single");
        PlugHost.click(dialog, "btn_single");
        // The result JSON is read from the latest toast, so no other toast may appear between the
        // click and this read.
        JSONObject result = new JSONObject(ShadowToast.getTextOfLatestToast());
        assertEquals("1", result.getString("realNameAuth"));
        // Name and ID number both arrive masked: the name keeps its first character, and the ID
        // keeps its first three and last four digits.
        assertEquals("测***", result.getString("realName"));
        assertEquals("110***********1237", result.getString("idCard"));
    }

    /** showWebView opens the survey for a code with the role info object; createRole and levelUp reports reach the monitor plugs on 310002. */
    @Test
    public void showWebViewAndRoleReports() throws Exception {
        GameActivity activity = PlugHost.initSdk("plugs", "TestMonitor", "channelType", "310002");
        IChannelService sdk = PritatixSDK.getInstance();
        sdk.showWebView("{\"code\":\"q7\",\"userId\":\"u1\",\"roleId\":\"r1\",\"roleName\":\"勇者\",\"zoneId\":\"z1\",\"zoneName\":\"一区\"}");
        // showWebView starts an activity for result instead of loading the page itself. The intent
        // carries the page URL, built from the code as the c parameter, and the class name of the
        // JavaScript object to attach.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("http://127.0.0.1:18080/survey?c=q7", intent.getStringExtra("url"));
        assertEquals(RoleInfoObject.class.getName(), intent.getStringExtra("objectName"));
        SdkActivity page = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Building SdkActivity from the captured intent is what creates the WebView and attaches
        // the object under BaseObject.JS_NAME. The object is cast to RoleInfoObject because the
        // intent named that class.
        RoleInfoObject role = (RoleInfoObject) shadowOf(web).getJavascriptInterface(BaseObject.JS_NAME);
        JSONObject info = new JSONObject(role.getRoleInfo());
        assertEquals("r1", info.getString("roleId"));
        assertEquals("u1", info.getString("userId"));
        sdk.showWebView("");
        assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());

        sdk.levelUpReport("{\"roleLevel\":\"25\"}", null);
        sdk.levelUpReport("{\"roleLevel\":\"26\"}", null);
        sdk.createRoleReport("{\"roleId\":\"r1\"}", null);
        // Of the three reports, only the first level-up is expected in the monitor's list, as Lv25
        // with a null value. The level-26 report and the create-role report add nothing.
        assertEquals("[Lv25=null]", TestMonitor.EVENTS.toString());
    }

    /** The game screen's lifecycle, results and permission answers reach the listeners registered with PlugManager; login reaches login listeners. */
    @Test
    public void lifecycleReachesPlugListeners() throws Exception {
        GameActivity activity = PlugHost.initSdk("plugs", "LogMonitor,TestMonitor");
        List<String> calls = new ArrayList<>();
        // The start and resume from setup ran before this listener was registered, so they are not
        // recorded. The list records only what happens after this point, in order.
        PlugManager.getInstance().registerActivityActionListener(new PlugManager.IActivityActionListener() {
            public void onStart() { calls.add("start"); }
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
            public void onActivityResult(int i, int j, Intent intent) { calls.add("result" + i); }
            public boolean onNewIntent(Intent intent) { calls.add("intent"); return true; }
        });
        PlugManager.getInstance().registermActivityRequestPermissionListener((code, p, r) -> calls.add("permission" + code));
        PlugManager.getInstance().registerLoginListener(new IOnLoginListener() {
            public void onLogin(String value) { calls.add("login"); }
            public void onLogout(String value) { calls.add("logout"); }
        });
        // restart after stop runs onStart again, which is why start follows stop in the expected
        // list. newIntent then records intent.
        PlugHost.controller.pause().stop().restart().resume().newIntent(new Intent());
        // Only the request code is recorded, so this call appears as result1 and the result code 7
        // is not kept.
        shadowOf(activity).callOnActivityResult(1, 7, new Intent());
        activity.onRequestPermissionsResult(99, new String[0], new int[0]);
        PritatixUserManager.getInstance().login("test001", "test123456");
        GameHost.await(() -> calls.contains("login"), 15000);
        PlugHost.controller.pause().stop().destroy();
        assertEquals("[pause, stop, start, resume, intent, result1, permission99, login, pause, stop, destroy]", calls.toString());
        assertTrue(TestMonitor.EVENTS.contains("login"));
    }
}
