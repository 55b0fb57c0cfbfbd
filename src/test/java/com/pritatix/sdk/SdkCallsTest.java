/*
 * Robolectric tests for SDK entry points other than the login screens. Each starts GameActivity,
 * then either calls PritatixSDK directly or presses a game button. It then reads the game's
 * callback JSON, a toast, a view, or the Intent the SDK started. Pages that the local backend
 * serves are fetched with get, so the test can check their content. Tests that need a player log
 * in as test001 first and wait until the callback moves past its init text.
 */
package com.pritatix.sdk;

import static com.pritatix.sdk.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.stub.StubState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 9: activate, cloudLogin, loginNotify, the adult query, help, the protocol and account-cancellation pages. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

    @After
    public void tearDown() {
        cleanUp();
    }

    /** activate(cb): refused before login; after login the code is checked and the login is answered again. */
    @Test
    public void activate() throws Exception {
        GameActivity activity = start();
        press(activity, "game_activate");
        // Before any login the callback JSON carries status 2.
        assertEquals("2", new JSONObject(GameHost.result(activity)).getString("status"));
        StubState.addActivationCode("GIFT-1");
        // The refusal text is kept as the baseline for the login wait; the login text is then kept
        // as the baseline for the activate reply.
        String refused = GameHost.result(activity);
        passwordLogin(activity, "test001", "test123456");
        String login = awaitResult(activity, refused);
        press(activity, "game_activate");
        type("lt_et_activate_code", "GIFT-1");
        click("lt_common_submit");
        // An accepted code gives status 1 together with the logged-in name.
        JSONObject again = new JSONObject(awaitResult(activity, login));
        assertEquals("1", again.getString("status"));
        assertEquals("test001", again.getString("userName"));
    }

    /** cloudLogin(token): the platform's token logs its player in (douyin_login.do); the account centre is then closed to it. */
    @Test
    public void cloudLogin() throws Exception {
        GameActivity activity = start();
        PritatixSDK.getInstance().cloudLogin("cloud-player-token");
        idle();
        // The cloud player has no real-name record, so the real-name page opens. Closing it with
        // the back icon still lets the login reach the game.
        awaitView("item_reaName");
        click("lt_iv_dialog_back");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        // Cloud players get usernames with a cloud_ prefix.
        assertTrue(json.getString("userName").startsWith("cloud_"));
        press(activity, "game_account_center");
        // The account centre refuses cloud players with a toast.
        assertEquals("功能暂不支持", toast());
    }

    /** loginNotify(json): a login made elsewhere goes through the login result handling. */
    @Test
    public void loginNotify() throws Exception {
        GameActivity activity = start();
        // A failing notice with status 10001 reaches the game's callback with that status
        // unchanged.
        PritatixSDK.getInstance().loginNotify("{\"status\":\"10001\",\"username\":\"test001\"}");
        idle();
        String failed = GameHost.result(activity);
        assertEquals("10001", new JSONObject(failed).getString("status"));
        // A full success payload: username comes back as userName, and token passes through.
        PritatixSDK.getInstance().loginNotify("{\"status\":\"1\",\"username\":\"test001\",\"sid\":\"100001\",\"token\":\"t1\","
                + "\"realNameAuth\":\"1\",\"adult\":\"1\",\"isSetPwd\":1}");
        JSONObject json = new JSONObject(awaitResult(activity, failed));
        assertEquals("test001", json.getString("userName"));
        assertEquals("t1", json.getString("token"));
    }

    /** getChannelExtInfo(..., "adult", cb): -1 without login, the stand-in's verdict after. */
    @Test
    public void adultInfo() throws Exception {
        GameActivity activity = start();
        press(activity, "game_ext_info");
        // Before login the answer is a toast with adult -1.
        assertEquals("{\"adult\":\"-1\"}", toast());
        passwordLogin(activity, "test001", "test123456");
        awaitResult(activity, "init: true");
        press(activity, "game_ext_info");
        // After login the answer comes from the backend, so the toast is awaited.
        awaitToast("{\"adult\":\"1\"}");
    }

    /** helper() opens the customer-service page; showHelpPage() the help-phone dialog; protocol() the protocol page. */
    @Test
    public void helpAndProtocolPages() throws Exception {
        GameActivity activity = start();
        // Empty strings and a null callback are enough to open the page.
        PritatixSDK.getInstance().helper("", "", "", null);
        idle();
        Intent kf = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), kf.getComponent().getClassName());
        // SdkActivity gets the page address as its url extra; fetching it shows the backend serves
        // the customer-service page.
        assertTrue(get(kf.getStringExtra("url")).contains("客服中心"));

        PritatixSDK.getInstance().showHelpPage();
        // The phone-number dialog is read right after the call, with no idle in between.
        assertEquals("0000-0000000", text("lt_tel_num_txt"));

        PritatixSDK.getInstance().protocol(null);
        idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        String url = page.getStringExtra("url");
        // The protocol address is the configured account URL plus a fixed path.
        assertEquals(SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/protocol.html", url);
        assertTrue(get(url).contains("protocol.html"));
    }

    /** start("CancelAccount") on the official channel opens the stand-in's account-cancellation page named in sdk.properties. */
    @Test
    public void cancelAccountPage() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "test123456");
        awaitResult(activity, "init: true");
        PritatixSDK.getInstance().start("CancelAccount", "", null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Account cancellation opens through ACTION_VIEW with the page as the data URI, not
        // through SdkActivity.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/account/cancel_account", view.getDataString());
        assertTrue(get(view.getDataString()).contains("注销账号"));
    }

    /** The page the stand-in serves at url */
    private static String get(String url) throws Exception {
        // try-with-resources closes the stream. readAllBytes takes the whole body, which is
        // decoded as UTF-8 so callers can match Chinese text.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
