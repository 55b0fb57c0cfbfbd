/*
 * Robolectric tests of PritatixSDK.start in its callback, synchronous and close forms, across the
 * plug types BaseService routes. These cover dialogs (Tips, the permission tips, Privacy,
 * License), web pages opened in SdkActivity, picture audit, device IP, event reports and unknown
 * types. Tests press dialog buttons by resource id and fake permission results by calling
 * onRequestPermissionsResult directly. They read answers from PlugHost.Results, started intents,
 * SharedPreferences and PlugStub's event log. PlugHost.awaitDialog is passed the dialog shown
 * before it, or null for the first one.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.stub.PlugStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Job 1: start(type, data, cb) and its other forms, as BaseService routes them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void restore() {
        PlugHost.restore();
    }

    /** Tips answers the button; ShowPermissionTip and RequestPermissionTip answer what was agreed and granted. */
    @Test
    public void tipsAndPermissionTips() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        IChannelService sdk = PritatixSDK.getInstance();
        PlugHost.Results<Object> tips = new PlugHost.Results<>();
        sdk.start("Tips", "{\"title\":\"提示\",\"content\":\"内容\",\"confirmText\":\"好\",\"cancelText\":\"不\"}", tips);
        Dialog dialog = PlugHost.awaitDialog(null);
        assertEquals("内容", ((TextView) dialog.findViewById(ResUtil.getId(activity, "common_content"))).getText().toString());
        // With btn_negative pressed, Tips answers the plain string cancel rather than JSON.
        PlugHost.click(dialog, "btn_negative");
        assertEquals("cancel", tips.first());

        PlugHost.Results<Object> shown = new PlugHost.Results<>();
        // ShowPermissionTip takes a comma-separated list with a space after the comma. Once
        // btn_positive is pressed, the AGREE array holds both names, trimmed and in input order.
        sdk.start("ShowPermissionTip", "android.permission.READ_PHONE_STATE, android.permission.CAMERA", shown);
        Dialog tip = PlugHost.awaitDialog(dialog);
        PlugHost.click(tip, "btn_positive");
        JSONObject agreed = new JSONObject(shown.first());
        assertEquals("[\"android.permission.READ_PHONE_STATE\",\"android.permission.CAMERA\"]", agreed.getJSONArray("AGREE").toString());

        PlugHost.Results<Object> requested = new PlugHost.Results<>();
        // RequestPermissionTip shows its tip first; after btn_positive the activity requests the
        // permission. The test answers DENIED with the activity's last request code, so CAMERA
        // lands in REFUSE and AGREE stays empty.
        sdk.start("RequestPermissionTip", "android.permission.CAMERA", requested);
        PlugHost.click(PlugHost.awaitDialog(tip), "btn_positive");
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"AGREE\":[],\"REFUSE\":[\"android.permission.CAMERA\"]}", requested.first());
    }

    /** Privacy and License show the stand-in's texts; revoking consent logs out and closes the game. */
    @Test
    public void privacyAndLicenseWithRevoke() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        // License and Privacy run with null data and a null callback. Their text loads into
        // tv_html asynchronously, hence the ten-second waits.
        PritatixSDK.getInstance().start("License", (String) null, null);
        Dialog license = GameHost.awaitDialogWith("tv_html");
        TextView html = license.findViewById(ResUtil.getId(activity, "tv_html"));
        GameHost.await(() -> html.getText().toString().contains("证照信息"), 10000);
        // The License dialog keeps revoke_privacy hidden; only the Privacy dialog below shows it.
        assertEquals(View.GONE, license.findViewById(ResUtil.getId(activity, "revoke_privacy")).getVisibility());
        PlugHost.click(license, "back_image");
        assertFalse(license.isShowing());

        PritatixSDK.getInstance().start("Privacy", (String) null, null);
        GameHost.await(() -> !license.isShowing(), 5000);
        Dialog privacy = GameHost.awaitDialogWith("revoke_privacy");
        TextView text = privacy.findViewById(ResUtil.getId(activity, "tv_html"));
        GameHost.await(() -> text.getText().toString().contains("隐私政策"), 10000);
        // Setting policy_exist_type_23 to true first lets the later assertion prove that
        // confirming the revoke cleared it.
        SharedPreferencesUtil.put(activity, "policy_exist_type_23", true);
        PlugHost.click(privacy, "revoke_privacy");
        Dialog confirm = PlugHost.awaitDialog(privacy);
        // android.R.id.button1 is the positive button of a platform AlertDialog. PlugHost.idle
        // then lets the logout and finish run before the checks.
        confirm.findViewById(android.R.id.button1).performClick();
        PlugHost.idle();
        assertEquals(false, SharedPreferencesUtil.get(activity, "policy_exist_type_23", true));
        assertTrue(activity.isFinishing());
    }

    /** Feedback, MicroCommunity and OpenWebView open SdkActivity with the page and the JS object; closing answers the game. */
    @Test
    public void webPagesOpenInSdkActivity() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        PlugHost.Results<Object> feedback = new PlugHost.Results<>();
        PritatixSDK.getInstance().start("Feedback", "{\"roleId\":\"r1\",\"zoneId\":\"z1\"}", feedback);
        Intent intent = PlugHost.nextStarted(activity);
        assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
        // The url extra is built from the help address with the game code, channel number and the
        // roleId and zoneId from the data.
        assertTrue(intent.getStringExtra("url").startsWith("https://127.0.0.1:18081/help?game=ptxdemo&channelNo=110001&roleId=r1&zoneId=z1"));
        // nextStarted only returns the recorded intent, so the test launches SdkActivity itself;
        // setup takes it to resumed, and its WebView loads the url.
        ActivityController<SdkActivity> page = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        ShadowWebView web = shadowOf((WebView) page.get().findViewById(ResUtil.getId(page.get(), "lt_web_view")));
        assertEquals(intent.getStringExtra("url"), web.getLastLoadedUrl());
        // Calls the JS bridge registered under BaseObject.JS_NAME as the page would. The answer,
        // status 0 with the page's data, is read after the looper idles and the page is destroyed.
        BaseObject js = (BaseObject) web.getJavascriptInterface(BaseObject.JS_NAME);
        js.closeWithResult("done");
        PlugHost.idle();
        page.destroy();
        assertEquals("{\"status\":\"0\",\"message\":\"页面已关闭\",\"data\":\"done\"}", feedback.first());

        PlugHost.Results<Object> micro = new PlugHost.Results<>();
        PritatixSDK.getInstance().start("MicroCommunity", "", micro);
        assertTrue(PlugHost.nextStarted(activity).getStringExtra("url").startsWith("http://127.0.0.1:18080/help/bbs?"));

        // OpenWebView with type 1 and no callback passes the url on, names BaseObject as the JS
        // object and leaves layout empty.
        PritatixSDK.getInstance().start("OpenWebView", "{\"url\":\"http://127.0.0.1:18080/survey\",\"type\":\"1\"}", null);
        Intent open = PlugHost.nextStarted(activity);
        assertEquals("http://127.0.0.1:18080/survey", open.getStringExtra("url"));
        assertEquals(BaseObject.class.getName(), open.getStringExtra("objectName"));
        assertEquals("", open.getStringExtra("layout"));

        PlugHost.Results<Object> auto = new PlugHost.Results<>();
        PritatixSDK.getInstance().start("AutoLoginWeb", "{\"url\":\"http://127.0.0.1:18080/survey\"}", auto);
        // AutoLoginWeb with only a url answers status -2.
        assertEquals("-2", new JSONObject(auto.first()).getString("status"));
    }

    /** PicAudit uploads the picture to the audit server and answers its verdict. */
    @Test
    public void picAuditThroughTheStandIn() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        File png = new File(activity.getFilesDir(), "avatar.png");
        // An 8x8 ARGB bitmap compressed to PNG at quality 100 gives PicAudit a real image file to
        // upload.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        PlugHost.Results<Object> audit = new PlugHost.Results<>();
        PritatixSDK.getInstance().start("PicAudit", "{\"path\":\"" + png.getPath() + "\",\"scene\":\"avatar\"}", audit);
        JSONObject result = new JSONObject(audit.first());
        // Success is status 0, with the server's verdict as a JSON string in data. The path that
        // does not exist, checked below, answers -2.
        assertEquals("0", result.getString("status"));
        assertEquals("pass", new JSONObject(result.getString("data")).getString("result"));

        PlugHost.Results<Object> missing = new PlugHost.Results<>();
        PritatixSDK.getInstance().start("PicAudit", "{\"path\":\"/nope.png\"}", missing);
        assertEquals("-2", new JSONObject(missing.first()).getString("status"));
    }

    /** DeviceIP (sync and async), ReportAdEventLog, PutPhoneNumForLoginDialog, TouTiaoReport, an unknown plug, close and CancelAccount. */
    @Test
    public void deviceIpReportsAndTheRest() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        IChannelService sdk = PritatixSDK.getInstance();
        PlugHost.Results<Object> ip = new PlugHost.Results<>();
        sdk.start("DeviceIP", "{\"encode\":\"0\"}", ip);
        assertEquals("{\"isDefaultIP\":\"0\",\"ip\":\"127.0.0.1\"}", ip.first());
        // DeviceIP gives the same JSON through the callback and as the return value of the
        // two-argument start.
        assertEquals("{\"isDefaultIP\":\"0\",\"ip\":\"127.0.0.1\"}", sdk.start("DeviceIP", "{\"encode\":\"0\"}"));

        // Log size snapshot, so the ad event can be read at that index once it arrives.
        int before = PlugStub.eventLogs().size();
        sdk.start("ReportAdEventLog", "{\"adId\":\"a1\",\"event\":\"show\"}", null);
        GameHost.await(() -> PlugStub.eventLogs().size() > before, 10000);
        Map<String, String> ad = PlugStub.eventLogs().get(before);
        assertEquals("ad", ad.get("type"));
        assertEquals("a1", ad.get("adId"));

        sdk.start("PutPhoneNumForLoginDialog", "13900000000", null);
        sdk.start("PutPhoneNumForLoginDialog", "12345", null);
        // After both calls the stored value is still 13900000000; the later 12345 did not replace
        // it.
        assertEquals("13900000000", SharedPreferencesUtil.get(activity, "TAP_CLOUND_PHONE_SET", ""));

        // TouTiaoReport and close for OpenOtherApp are only called here; no answer is checked.
        sdk.start("TouTiaoReport", "{\"type\":\"pay\"}", null);
        PlugHost.Results<Object> unknown = new PlugHost.Results<>();
        sdk.start("NoSuchPlug", "{}", unknown);
        // A type with no plug answers the string 10, both through the callback and as the
        // synchronous return. ScreenShot gets the same answer in this setup.
        assertEquals("10", unknown.first());
        assertEquals("10", sdk.start("NoSuchPlug", "{}"));
        PlugHost.Results<Object> noScreenShot = new PlugHost.Results<>();
        sdk.start("ScreenShot", "{}", noScreenShot);
        assertEquals("10", noScreenShot.first());
        sdk.close("OpenOtherApp");

        sdk.start("CancelAccount", "", null);
        // CancelAccount ends in an ACTION_VIEW intent started from the activity.
        assertEquals(Intent.ACTION_VIEW, PlugHost.nextStarted(activity).getAction());
    }
}
