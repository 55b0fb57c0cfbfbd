/*
 * Robolectric tests for three plug-ins that PlugManager builds from the properties: the activation
 * report with the OAID at init, the face check inside a login, and the OpenOtherApp launcher. Each
 * test starts the SDK with PlugHost.initSdk and drives dialogs by resource name. It reads the
 * outcome from PlugStub's event log, SdkConfigManager, SharedPreferences, started intents or a
 * PlugHost.Results collector. Event-log checks take a size snapshot before an action, so only
 * entries added afterwards are inspected.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.stub.PlugStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 6: the plug-ins PlugManager creates from the properties. */
@RunWith(RobolectricTestRunner.class)
public class PlugInsTest {

    /**
     * Runs after each test so that state changed through PlugHost does not carry over, since the
     * SDK is reached through singletons such as PritatixSDK.getInstance and
     * SdkConfigManager.getInstanse.
     */
    @After
    public void restore() {
        PlugHost.restore();
    }

    /**
     * Scans only the log entries from index from onward and returns the first whose type is
     * activate, or null if there is none. When from equals the log size the sublist is empty and
     * the result is null. A test passes a snapshot size here to ignore activations logged by
     * earlier inits.
     */
    private static Map<String, String> activation(int from) {
        for (Map<String, String> log : PlugStub.eventLogs().subList(from, PlugStub.eventLogs().size())) {
            if ("activate".equals(log.get("type"))) {
                return log;
            }
        }
        return null;
    }

    /** At the first init LogMonitor reports the activation once; MdidSdk gets the OAID from the MSA stand-in, the same on every start. */
    @Test
    public void activationAndOaidAtInit() throws Exception {
        // Clearing the stored OAID makes the following await depend on a value fetched during this
        // init, not one left from an earlier start.
        SdkConfigManager.getInstanse().setMoaid("");
        int before = PlugStub.eventLogs().size();
        GameActivity activity = PlugHost.initSdk();
        // Both the activation event and the OAID arrive after initSdk returns, so the test polls
        // for up to ten seconds until both are present.
        GameHost.await(() -> activation(before) != null && !SdkConfigManager.getInstanse().getOaid().isEmpty(), 10000);
        String oaid = SdkConfigManager.getInstanse().getOaid();
        assertEquals(36, oaid.length());
        assertEquals(1008614, SdkConfigManager.getInstanse().getOaidCode());
        // The activation's extend field is JSON, and its oaid value is encrypted with AesUtil. The
        // test accepts either an empty value or the fetched OAID, so the report does not have to
        // wait for the OAID.
        String reported = AesUtil.aesDecrypt(new JSONObject(activation(before).get("extend")).getString("oaid"));
        assertTrue(reported.isEmpty() || reported.equals(oaid));
        assertEquals("ptxdemo", activation(before).get("gameCode"));
        // activate_reported_type in activate_report_file reaching 2 is the stored mark of a
        // finished report, and the second init below is started only after it is set.
        GameHost.await(() -> Integer.valueOf(2).equals(SharedPreferencesUtil.get(activity, "activate_report_file", "activate_reported_type", 0)), 5000);

        // Size snapshot so that activation(second) looks only at events from the second init.
        int second = PlugStub.eventLogs().size();
        SdkConfigManager.getInstanse().setMoaid("");
        PlugHost.initSdk();
        // The second start must produce the same OAID, which was captured in oaid from the first
        // run.
        GameHost.await(() -> oaid.equals(SdkConfigManager.getInstanse().getOaid()), 5000);
        // Gives a late activation event a short window to appear. Without the pause, the null
        // check could pass only because the event had not arrived yet.
        Thread.sleep(300);
        assertNull(activation(second));
    }

    /** A login the server answers with 10026: tip, camera permission, certifyId, the face stand-in's pass, check_face.do, then the login ends in the game. */
    @Test
    public void faceCheckAtLogin() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        // FACE_USER's login is answered with 10026, which routes it through the face-check dialogs
        // below before the login completes.
        PritatixUserManager.getInstance().login(PlugStub.FACE_USER, PlugStub.FACE_PASSWORD);
        Dialog tip = GameHost.awaitDialogWith("face_dialog_title");
        PlugHost.click(tip, "btn_positive");
        // Accepting the tip opens a second dialog with tv_content asking for the camera. Its
        // positive button makes the activity request the CAMERA permission, which is asserted
        // next.
        Dialog camera = GameHost.awaitDialogWith("tv_content");
        PlugHost.click(camera, "btn_positive");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself. The test grants CAMERA on the
        // shadow application, then delivers onRequestPermissionsResult with the activity's own
        // last request code so the SDK continues as if the user allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The login result reaches the game as JSON through GameHost.result, and status 1 marks
        // success. The whole chain, certifyId through check_face.do, gets up to fifteen seconds.
        GameHost.await(() -> GameHost.result(activity).contains("\"status\":\"1\""), 15000);
        JSONObject login = new JSONObject(GameHost.result(activity));
        assertEquals(PlugStub.FACE_USER, login.getString("userName"));
        assertFalse(tip.isShowing());
    }

    /** Declining the face check, or refusing the camera, fails the login with the plug's message. */
    @Test
    public void faceCheckDeclinedOrNoCamera() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        PritatixUserManager.getInstance().login(PlugStub.FACE_USER, PlugStub.FACE_PASSWORD);
        // Pressing btn_negative on the tip fails the login at once; the toast is read without
        // waiting, so it is shown during the click.
        PlugHost.click(GameHost.awaitDialogWith("face_dialog_title"), "btn_negative");
        assertEquals("由于您未完成人脸认证，当前的操作失败，请重新尝试", ShadowToast.getTextOfLatestToast());

        // The second attempt accepts the tip but refuses the camera dialog with btn_cancle, which
        // fails with a toast ending in the code -6.
        PritatixUserManager.getInstance().login(PlugStub.FACE_USER, PlugStub.FACE_PASSWORD);
        Dialog tip = GameHost.awaitDialogWith("face_dialog_title");
        PlugHost.click(tip, "btn_positive");
        PlugHost.click(GameHost.awaitDialogWith("tv_content"), "btn_cancle");
        GameHost.await(() -> "由于您未通过人脸认证，当前的操作失败，请重新尝试:-6".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // No successful login JSON may have reached the game after either refusal.
        assertFalse(GameHost.result(activity).contains("\"status\":\"1\""));
    }

    /** OpenOtherApp opens an installed app, falls back to the browser, opens the browser, and answers bad parameters. */
    @Test
    public void openOtherApp() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other");
        // Registers com.example.other with a MAIN/LAUNCHER activity in the shadow PackageManager,
        // so the plug finds it as an installed app.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.other", "com.example.other.Main"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.other", "com.example.other.Main"),
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // One collector serves every call. The successful launches below add nothing to it, so its
        // answers are only those of the bad requests at the end.
        PlugHost.Results<Object> r = new PlugHost.Results<>();
        PritatixSDK.getInstance().start("OpenOtherApp", "{\"method\":\"app\",\"packageName\":\"com.example.other\"}", r);
        assertEquals("com.example.other", PlugHost.nextStarted(activity).getComponent().getPackageName());

        // com.example.absent is not registered, so the plug falls back to an ACTION_VIEW intent
        // for the url in the same request.
        PritatixSDK.getInstance().start("OpenOtherApp", "{\"method\":\"app\",\"packageName\":\"com.example.absent\",\"url\":\"http://127.0.0.1:18080/survey\"}", r);
        Intent fallback = PlugHost.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals("http://127.0.0.1:18080/survey", fallback.getDataString());

        PritatixSDK.getInstance().start("OpenOtherApp", "{\"method\":\"browser\",\"url\":\"http://127.0.0.1:18080/help/bbs\"}", r);
        assertEquals("http://127.0.0.1:18080/help/bbs", PlugHost.nextStarted(activity).getDataString());
        // The three launches answered nothing, so the collector is still empty.
        assertEquals(0, r.size());

        // Three bad requests, answered in order. An app request without packageName gives status
        // 3, data without a method also gives 3, and text that is not JSON gives -1. await(n)
        // waits for the nth answer.
        PritatixSDK.getInstance().start("OpenOtherApp", "{\"method\":\"app\"}", r);
        PritatixSDK.getInstance().start("OpenOtherApp", "{\"schemeUrl\":\"other://open\"}", r);
        PritatixSDK.getInstance().start("OpenOtherApp", "not json", r);
        assertEquals("3", new JSONObject(r.await(1)).getString("status"));
        assertEquals("3", new JSONObject(r.await(2)).getString("status"));
        assertEquals("-1", new JSONObject(r.await(3)).getString("status"));
    }
}
