/*
 * Exercises the helper flows around init and login against the local test backend. Results are
 * read through PlugStub's recorded event logs and Shushu reports. The cases are the first-run
 * privacy tip, protocol caching with a version update, the fallback to asset texts, early event
 * caching, the kick-out alarm and dialog, an urgent notice blocking init, the installed-app report
 * with the heartbeat, and the backup IP service. lastLog searches only entries added after a saved
 * index, so logs left by earlier tests do not match. The @After step resets properties, the urgent
 * notice and the backend so nothing carries into the next test.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.business.helper.DeviceIpHelper;
import com.pritatix.sdk.business.helper.KickOutHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.stub.BackendStub;
import com.pritatix.stub.PlugStub;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Job 7: the helpers around init and login. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @After
    public void restore() {
        PlugHost.restore();
        // The urgent notice is static backend state; left set, it would stop init in every later
        // test.
        PlugStub.setUrgentNotice(null, null);
        BackendStub.reset();
    }

    /**
     * Walks the event logs from index from to the end and keeps overwriting found, so it returns
     * the last entry of the given type, or null if none matches.
     */
    private static Map<String, String> lastLog(String type, int from) {
        Map<String, String> found = null;
        // The end index is read fresh on each call, so a log appended while GameHost.await is
        // polling is seen on the next poll.
        for (Map<String, String> log : PlugStub.eventLogs().subList(from, PlugStub.eventLogs().size())) {
            if (type.equals(log.get("type"))) {
                found = log;
            }
        }
        return found;
    }

    /** First run: the launcher shows the privacy tip from the stand-in; agreeing reports the consent and opens the game; later runs go straight on. */
    @Test
    public void firstRunPrivacyTipThenGame() throws Exception {
        GameHost.startBackend();
        int before = PlugStub.eventLogs().size();
        Activity splash = GameHost.launchLauncher();
        Dialog tip = GameHost.awaitDialogWith("lt_btn_positive");
        TextView text = tip.findViewById(ResUtil.getId(splash, "tv_html"));
        // The tip text is filled into tv_html asynchronously, so the test waits for it before
        // agreeing.
        GameHost.await(() -> text.getText().toString().contains("温馨提示"), 10000);
        PlugHost.click(tip, "lt_btn_positive");
        GameHost.await(() -> lastLog("policy", before) != null, 10000);
        // The third entry of the policy log's types array must be type 3, with the MD5 of the
        // exact HTML the backend served. Any change to that text changes the expected digest.
        JSONArray types = new JSONArray(lastLog("policy", before).get("types"));
        assertEquals(3, types.getJSONObject(2).getInt("type"));
        assertEquals(MD5Util.getMd5("<p>温馨提示 第1版（本地测试服务提供的示例文本）</p>"), types.getJSONObject(2).getString("md5"));
        // Agreeing stores this flag, which is what lets the second launch skip the tip.
        assertEquals(true, SharedPreferencesUtil.get(splash, "policy_exist_type_23", false));
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Clearing the recorded dialogs means the assertNull below proves the second launch opened
        // no dialog at all.
        ShadowDialog.reset();
        Activity again = GameHost.launchLauncher();
        assertEquals(GameActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Init caches the protocol texts and versions; a newer version on the stand-in is fetched at the next start and its digest kept. */
    @Test
    public void protocolUpdateCheck() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        File privacy = new File(activity.getFilesDir(), "protocols/pritatix/v1/privacy/ptxdemo.txt");
        // Protocol texts are fetched in the background after init, so the test waits for the
        // stored version to become 1 before reading the cached file.
        GameHost.await(() -> "1".equals(SharedPreferencesUtil.get(activity, "privacy_version_code", "0")), 10000);
        assertTrue(new String(Files.readAllBytes(privacy.toPath()), StandardCharsets.UTF_8).contains("第1版"));

        PlugStub.publishProtocol("privacy");
        GameActivity next = PlugHost.initSdk();
        GameHost.await(() -> "2".equals(SharedPreferencesUtil.get(next, "privacy_version_code", "0")), 10000);
        String text = new String(Files.readAllBytes(new File(next.getFilesDir(), "protocols/pritatix/v1/privacy/ptxdemo.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("第2版"));
        // The stored digest must be the MD5 of the exact cached text, so it is compared against
        // the file contents just read.
        GameHost.await(() -> MD5Util.getMd5(text).equals(SharedPreferencesUtil.get(next, "policy_privacy_md5", "")), 10000);
        // Only the privacy text was republished, so the license version stays at 1.
        assertEquals("1", SharedPreferencesUtil.get(next, "license_version_code", "0"));
    }

    /** With the protocol host down the pages show the texts built into the assets. */
    @Test
    public void protocolTextsFromAssetsWhenHostIsDown() throws Exception {
        PlugStub.setProtocolsDown(true);
        GameActivity activity = PlugHost.initSdk();
        PritatixSDK.getInstance().start("Privacy", (String) null, null);
        TextView text = GameHost.awaitDialogWith("tv_html").findViewById(ResUtil.getId(activity, "tv_html"));
        GameHost.await(() -> text.getText().toString().contains("隐私政策（游戏内置文本"), 10000);
        // No text could be fetched, so the stored privacy version keeps its default of 0.
        assertEquals("0", SharedPreferencesUtil.get(activity, "privacy_version_code", "0"));
    }

    /** Events reported while the event-report config is unknown are kept in a file and sent in one batch at the next init. */
    @Test
    public void shushuCachesEarlyEventsAndSendsThemAtInit() throws Exception {
        PlugHost.initSdk();
        // Setting the app id and report URL to null by reflection puts the helper back into its
        // state before the event-report config is known.
        for (String name : new String[]{"mGameAppId", "mGameReportUrl"}) {
            Field f = ShushuLogHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(ShushuLogHelper.getInstance(), null);
        }
        int before = PlugStub.shushuReports().size();
        PritatixSDK.getInstance().eventReport("Shushu", "early_event", "{\"step\":1}");
        assertTrue(FileUtil.loadData("shushu_report.txt").contains("early_event"));
        // The event went to the file instead of the network, so the backend's report count is
        // unchanged.
        assertEquals(before, PlugStub.shushuReports().size());

        // A second init loads the config again. It then sends the cached events as one batch in
        // data_list and removes the file, which the next two waits check.
        PlugHost.initSdk();
        GameHost.await(() -> {
            for (Map<String, String> r : PlugStub.shushuReports().subList(before, PlugStub.shushuReports().size())) {
                if (r.getOrDefault("data_list", "").contains("\"#event_name\":\"early_event\"")) {
                    return true;
                }
            }
            return false;
        }, 10000);
        GameHost.await(() -> FileUtil.loadData("shushu_report.txt") == null, 5000);
        boolean initReported = false;
        for (Map<String, String> r : PlugStub.shushuReports().subList(before, PlugStub.shushuReports().size())) {
            // The init event arrives in the data field rather than in data_list, so this search
            // reads a different field from the batch check above.
            initReported |= r.getOrDefault("data", "").contains("\"#event_name\":\"init_ltsdk\"");
        }
        assertTrue(initReported);
    }

    /** The kick-out timer fires before the usable time ends (less the configured lead), and the dialog closes the game. */
    @Test
    public void kickOutTimerAndDialog() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        PlugHost.Results<Object> fired = new PlugHost.Results<>();
        long now = SystemClock.elapsedRealtime();
        KickOutHelper.getInstance().kickOut(activity, 200, fired);
        // a login again before the timer fires sets it anew: one timer, one kick
        KickOutHelper.getInstance().kickOut(activity, 200, fired);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(now + 20000, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Instead of waiting for the alarm, the test sends the broadcast it would deliver, named
        // after the package with _kick_out_action appended. That broadcast calls the callback with
        // "true".
        activity.sendBroadcast(new Intent(activity.getPackageName() + "_kick_out_action"));
        assertEquals("true", fired.first());
        // Running pending main-thread work gives a second callback the chance to arrive; the count
        // must stay at 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fired.size());
        // No alarm is left after the kick, which shows the second kickOut call replaced the first
        // instead of adding another.
        assertNull(alarms.peekNextScheduledAlarm());

        KickOutHelper.getInstance().showKickDialog(activity);
        Dialog dialog = GameHost.awaitDialogWith("btn_single");
        TextView content = dialog.findViewById(ResUtil.getId(activity, "common_content"));
        assertTrue(content.getText().toString().contains("未成年人"));
        PlugHost.click(dialog, "btn_single");
        // The dialog's only button finishes the game activity.
        assertTrue(activity.isFinishing());
    }

    /** An urgent notice in the config stops init with a notice the player cannot dismiss. */
    @Test
    public void urgentNoticeStopsInit() throws Exception {
        PlugStub.setUrgentNotice("停服维护", "服务器维护中，预计18:00开服");
        GameHost.startBackend();
        GameHost.grantPhoneState();
        // Init is done by hand instead of through PlugHost.initSdk, because initSdk waits for a
        // successful init that never comes here.
        PritatixSDK.initPlugAndConfigOnApplication(RuntimeEnvironment.getApplication());
        ShadowDialog.reset();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameHost.await(() -> ShadowDialog.getLatestDialog() != null, 15000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals("服务器维护中，预计18:00开服", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // A short real sleep plus a main-looper idle lets any late init callback run before the
        // test checks that init was not reported as successful.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("init: true", GameHost.result(activity));
    }

    /** After login: installed cheating tools from the stand-in's list are reported, and the heartbeat starts (hart 2). */
    @Test
    public void appInfoReportAndHeartbeat() throws Exception {
        PackageInfo hacker = new PackageInfo();
        hacker.packageName = "com.example.gamehacker";
        // Installs a package whose name the backend's list is expected to match; the appInfo log
        // must then carry gamehacker as packageNo.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hacker);
        GameActivity activity = PlugHost.initSdk();
        // The app info config must be loaded before login, because the installed-app check runs
        // after login.
        GameHost.await(() -> SdkConfigManager.getInstanse().getAppInfo() != null, 10000);
        int before = PlugStub.eventLogs().size();
        PritatixUserManager.getInstance().login("test001", "test123456");
        GameHost.await(() -> lastLog("appInfo", before) != null, 15000);
        assertEquals("gamehacker", lastLog("appInfo", before).get("packageNo"));

        // Moving the main looper clock forward by 61 seconds lets the heartbeat run. It posts a
        // log of type 1 carrying the login session id and the game code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        GameHost.await(() -> lastLog("1", before) != null, 10000);
        Map<String, String> hart = lastLog("1", before);
        assertEquals(SdkConfigManager.getInstanse().getLoginSid(), hart.get("sid"));
        assertEquals("ptxdemo", hart.get("gameCode"));
    }

    /** The device IP falls back to the backup service, whose answer is a script around the JSON. */
    @Test
    public void deviceIpBackupService() throws Exception {
        PlugHost.initSdk();
        assertEquals("127.0.0.1", DeviceIpHelper.getInstance().requestBkIp());
        assertEquals("127.0.0.1", DeviceIpHelper.getInstance().requestIp());
    }
}
