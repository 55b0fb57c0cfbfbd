package com.pritatix.sdk;

import static com.pritatix.sdk.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.stub.StubState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 2 and 3: the saved login, and the answers of the login server that the result dispatch handles. */
@RunWith(RobolectricTestRunner.class)
public class LoginResultTest {

    @After
    public void tearDown() {
        cleanUp();
    }

    /** The next start logs the saved user in by check_login.do, with no page shown. */
    @Test
    public void savedUserLogsInAutomatically() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "test123456");
        String first = awaitResult(activity, "init: true");
        cleanUp();
        GameActivity again = relaunch();
        again.findViewById(id("game_login")).performClick();
        JSONObject json = new JSONObject(awaitResult(again, "init: true"));
        assertEquals("test001", json.getString("userName"));
        assertFalse(json.getString("token").equals(new JSONObject(first).getString("token")));
    }

    /** A saved guest logs in again by guest_check_login.do, with the guest reminder first. */
    @Test
    public void savedGuestLogsInAutomatically() throws Exception {
        GameActivity activity = start();
        login(activity, "guest_login");
        click("guest_login");
        awaitView("text_tip1");
        click("lt_common_bottom_tv");
        String guest = new JSONObject(awaitResult(activity, "init: true")).getString("userName");
        cleanUp();
        GameActivity again = relaunch();
        again.findViewById(id("game_login")).performClick();
        awaitView("text_tip1");
        click("lt_common_bottom_tv");
        JSONObject json = new JSONObject(awaitResult(again, "init: true"));
        assertEquals(guest, json.getString("userName"));
        assertEquals("1", json.getString("isGuest"));
    }

    /** A refused check (the server lost the session) drops the saved user and shows the login home. */
    @Test
    public void refusedCheckGoesBackToLoginHome() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "test123456");
        awaitResult(activity, "init: true");
        cleanUp();
        com.pritatix.stub.BackendStub.reset();
        GameActivity again = relaunch();
        again.findViewById(id("game_login")).performClick();
        awaitView("lt_next_step");
        awaitToast("登录已失效，请重新登录");
        assertNull(PritatixUserManager.getInstance().getAutoLoginUser(again));
        assertEquals("init: true", GameHost.result(again));
    }

    /** Wrong password: a toast, no callback; the stand-in keeps the account. */
    @Test
    public void wrongPasswordToasts() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "wrong-pwd");
        awaitToast("账号或密码错误");
        assertNotNull(view("item_password"));
        assertEquals("init: true", GameHost.result(activity));
    }

    /** A banned account: the ban notice; on the saved login its OK answers loginCallBack 10003. */
    @Test
    public void bannedAccount() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "test123456");
        awaitResult(activity, "init: true");
        StubState.ban("test001", "该账号已被封停");
        cleanUp();
        GameActivity again = relaunch();
        again.findViewById(id("game_login")).performClick();
        assertEquals("该账号已被封停", text("common_content"));
        click("btn_positive");
        JSONObject json = new JSONObject(awaitResult(again, "init: true"));
        assertEquals("10003", json.getString("status"));
    }

    /** Real-name the game requires: leaving the real-name page cancels the login (-1); where it is voluntary, it goes on. */
    @Test
    public void realNameRequiredCancelsLogin() throws Exception {
        GameActivity activity = start();
        StubState.requireRealName();
        login(activity, "lt_next_step");
        type("item_area_phone_num", "et_content", "13900004321");
        click("lt_agreement_btn");
        click("lt_next_step");
        type("codeEditText", smsCode("13900004321"));
        awaitView("item_reaName");
        click("lt_iv_dialog_back");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("-1", json.getString("status"));
        assertEquals("未完成实名认证，已取消登录", json.getString("memo"));
        assertFalse(PritatixUserManager.getInstance().isUserLogin());
    }

    /** Status 9: the activation page, the code checked by the stand-in, then the login completes. */
    @Test
    public void activationNeeded() throws Exception {
        GameActivity activity = start();
        StubState.requireActivation("ACT-2024");
        passwordLogin(activity, "test001", "test123456");
        type("lt_et_activate_code", "WRONG");
        click("lt_common_submit");
        awaitToast("激活码无效或已被使用");
        type("lt_et_activate_code", "ACT-2024");
        click("lt_common_submit");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("1", json.getString("status"));
        assertEquals("test001", json.getString("userName"));
    }

    /** The login notice: get_notice.do, the notice page, then the callback; the next login has none. */
    @Test
    public void noticeShownOnce() throws Exception {
        GameActivity activity = start();
        StubState.notice("n1", "停服维护", "<p>今晚维护</p>", "");
        passwordLogin(activity, "test001", "test123456");
        assertEquals("停服维护", text("notice_title"));
        assertEquals("init: true", GameHost.result(activity));
        click("notice_know_btn");
        String first = awaitResult(activity, "init: true");
        assertTrue(first.contains("test001"));
        PritatixSDK.getInstance().logout(null);
        idle();
        String before = GameHost.result(activity);
        passwordLogin(activity, "test001", "test123456");
        String second = awaitResult(activity, before);
        assertTrue(second.contains("\"userName\":\"test001\""));
        assertNull(view("notice_title"));

        // another account on this device gets the same notice from the cache, without get_notice.do
        PritatixSDK.getInstance().logout(null);
        idle();
        StubState.account("user2", "pwd22222", "", idCard(30));
        passwordLogin(activity, "user2", "pwd22222");
        assertEquals("停服维护", text("notice_title"));
        click("notice_know_btn");
        assertTrue(awaitResult(activity, second).contains("\"userName\":\"user2\""));
        assertFalse(StubState.noticeFetched("user2"));
    }

    /** After a login with a password the welcome bar greets the account. */
    @Test
    public void welcomeBar() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "test123456");
        awaitResult(activity, "init: true");
        // the bar slides in and out by itself: it was shown with the greeting
        android.app.Dialog bar = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof com.pritatix.sdk.channel.pritatix.view.WelcomeBar) {
                bar = d;
            }
        }
        String mmid = PritatixUserManager.getInstance().getMimiId(activity, "test001");
        assertEquals(mmid.substring(0, 3) + "****" + mmid.substring(mmid.length() - 4) + "，欢迎回来",
                ((android.widget.TextView) bar.findViewById(id("welcome_text"))).getText().toString());
    }

    /** A minor gets usableTime: the kick-out alarm is set; when it goes off the game is logged out. */
    @Test
    public void kickOutWhenPlayTimeIsUsedUp() throws Exception {
        GameActivity activity = start();
        StubState.account("minor01", "minor123", "", idCard(15));
        StubState.minorDailySeconds(600);
        passwordLogin(activity, "minor01", "minor123");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("0", json.getString("adult"));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        idle();
        assertEquals("1", new JSONObject(GameHost.result(activity)).getString("status"));
        assertFalse(PritatixUserManager.getInstance().isUserLogin());
        assertNotNull(view("common_content"));
    }
}
