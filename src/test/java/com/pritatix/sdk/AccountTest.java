/*
 * Drives the SDK's account flows end to end under Robolectric: logout and account switching,
 * quitting, the account centre for phone and guest accounts, real-name verification, and image and
 * web captchas. Each test starts GameActivity, works the SDK's screens by view id through
 * LoginHost helpers, and checks two things: the result text the game shows and the backend records
 * read through StubState. Each awaitResult call is given the result seen before the action, and
 * its return value is used as the starting point for the next wait.
 */
package com.pritatix.sdk;

import static com.pritatix.sdk.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.stub.StubState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 4 to 6: logout and switching account, quitting, the account centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passes or fails.
        cleanUp();
    }

    /** logout answers {"status":"1"}; switchAccount logs out (the game logs in again); switchAccount(type) opens that page. */
    @Test
    public void logoutAndSwitchAccount() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "test123456");
        // "init: true" is the result text before any login, so this waits for the first login
        // answer.
        awaitResult(activity, "init: true");
        press(activity, "game_logout");
        JSONObject out = new JSONObject(GameHost.result(activity));
        assertEquals("1", out.getString("status"));
        assertEquals("注销成功", out.getString("memo"));
        assertFalse(PritatixUserManager.getInstance().isUserLogin());
        // Logout also clears the remembered auto-login user, not only the current session.
        assertEquals(null, PritatixUserManager.getInstance().getAutoLoginUser(activity));

        // The result is captured before logging in again, so the wait that follows is for the new
        // login answer and not the earlier logout.
        String before = GameHost.result(activity);
        passwordLogin(activity, "test001", "test123456");
        String login = awaitResult(activity, before);
        press(activity, "game_switch_account");
        assertEquals("1", new JSONObject(awaitResult(activity, login)).getString("status"));
        assertFalse(PritatixUserManager.getInstance().isUserLogin());

        before = GameHost.result(activity);
        passwordLogin(activity, "test001", "test123456");
        awaitResult(activity, before);
        // With a type, switchAccount goes on to open a page. Type "3" leads to the page holding
        // item_password, and idle() runs the posted work before the checks.
        PritatixSDK.getInstance().switchAccount("3", null);
        idle();
        assertEquals("1", new JSONObject(GameHost.result(activity)).getString("status"));
        assertNotNull(awaitView("item_password"));
    }

    /** quit(cb) answers quitCallBack (the game finishes); quit(params, cb) asks first with the game's texts. */
    @Test
    public void quit() throws Exception {
        GameActivity activity = start();
        Recorder recorder = new Recorder();
        // The JSON sets only content and confirmText, so the title and the cancel button keep
        // ExitDialog's defaults.
        PritatixSDK.getInstance().quit("{\"content\":\"今天的任务还没完成\",\"confirmText\":\"残忍离开\"}", recorder);
        idle();
        assertEquals("今天的任务还没完成", text("common_content"));
        // btn_positive carries confirmText. Pressing it makes ExitDialog call back "quit", and the
        // game callback then receives status 1.
        click("btn_positive");
        assertEquals("1", new JSONObject(recorder.quit).getString("status"));

        // The game's own quit button goes through quit(cb); the test only checks that the activity
        // ends up finishing.
        press(activity, "game_quit");
        assertTrue(activity.isFinishing());
    }

    /** The account centre: masked name, bind phone shows the bound number, help opens the service page, switch logs out. */
    @Test
    public void accountCenter() throws Exception {
        GameActivity activity = start();
        // Before any login, the account centre button shows the page holding lt_next_step. cleanUp
        // is called so that the logged-in part starts afresh.
        press(activity, "game_account_center");
        awaitView("lt_next_step");
        cleanUp();

        passwordLogin(activity, "test001", "test123456");
        String login = awaitResult(activity, "init: true");
        press(activity, "game_account_center");
        // For test001, seven characters long, only the first and last are kept, with five
        // asterisks between them.
        assertEquals("星云账号：t*****1", text("tv_username"));
        assertEquals("修改密码", ((android.widget.TextView) view("item_alter_pwd", "tv_desc")).getText().toString());
        // test001 gets no ID-card entry, unlike the unverified account in the next test.
        assertNull(view("account_center_bind_id_card"));
        click("account_center_bind_phone");
        // 13800000000 is the phone bound to test001 (guestBindsExistingAccount finds that account
        // by it), and the toast shows it masked.
        awaitToast("已绑手机号：138****0000");

        click("item_contact_help");
        // Robolectric records started activities without launching them, so the intent is taken
        // from the shadow's queue.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), page.getComponent().getClassName());
        // The URL is also the assertion message, so a failure shows the URL that was actually
        // opened.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(
                SdkConfigManager.getInstanse().getPlugConfig("lthelper").get("kfUrl") + "?token="));

        click("item_switch_account");
        assertEquals("1", new JSONObject(awaitResult(activity, login)).getString("status"));
        assertFalse(PritatixUserManager.getInstance().isUserLogin());
    }

    /** From the account centre an unverified account gets verified (code to its phone); privacy opens the help centre. */
    @Test
    public void accountCenterRealNameAndPrivacy() throws Exception {
        GameActivity activity = start();
        // A new phone number goes through the SMS code page and reaches the real-name page. That
        // page is closed with the back button while the account is still unverified, and only then
        // does the login result arrive.
        login(activity, "lt_next_step");
        type("item_area_phone_num", "et_content", "13900003210");
        click("lt_agreement_btn");
        click("lt_next_step");
        type("codeEditText", smsCode("13900003210"));
        awaitView("item_reaName");
        click("lt_iv_dialog_back");
        awaitResult(activity, "init: true");

        press(activity, "game_account_center");
        click("account_center_privacy_policy");
        assertNotNull(awaitView("lt_user_agreement"));
        click("lt_iv_dialog_back");
        click("account_center_bind_id_card");
        // The verification code goes to the account's own phone, 13900003210, and is read back
        // from the backend record.
        click("item_code_with_btn", "btn_option");
        type("item_code_with_btn", "et_content", smsCode("13900003210"));
        type("item_reaName", "et_content", "赵六");
        type("item_idCard", "et_content", idCard(16));
        click("lt_common_submit");
        // Verification completes asynchronously, so the logged-in user is polled until
        // realNameAuth becomes "1". idCard(16) is then recorded with adult "0".
        await(() -> "1".equals(PritatixUserManager.getInstance().getLoginUser().getRealNameAuth()));
        assertEquals("0", PritatixUserManager.getInstance().getLoginUser().getAdult());
        assertEquals(idCard(16), StubState.idCard("13900003210"));
    }

    /** A guest joins an existing account: the phone bound to it, its code, bind_account.do logs that account in. */
    @Test
    public void guestBindsExistingAccount() throws Exception {
        GameActivity activity = start();
        login(activity, "guest_login");
        click("guest_login");
        click("lt_common_bottom_tv");
        String guest = awaitResult(activity, "init: true");
        press(activity, "game_account_center");
        click("lt_common_submit");
        // From the guest centre, lt_common_submit and then lt_bind_account select joining an
        // existing account, which is found by the phone 13800000000.
        click("lt_bind_account");
        type("item_username", "et_content", "13800000000");
        click("tv_code");
        type("item_code", "et_content", smsCode("13800000000"));
        click("lt_common_submit");
        // The login result now names test001, and the backend no longer holds the guest account.
        JSONObject json = new JSONObject(awaitResult(activity, guest));
        assertEquals("test001", json.getString("userName"));
        assertFalse(StubState.hasAccount(new JSONObject(guest).getString("userName")));
    }

    /** A guest's centre: the image captcha (verifyType "1"), then register and verify turns the guest into a phone account (quick_upgrade.do). */
    @Test
    public void guestCentreRegisterAndVerify() throws Exception {
        GameActivity activity = start();
        String guest = guestRegisterPage(activity);
        String guestName = new JSONObject(guest).getString("userName");
        type("item_phone_with_btn", "et_content", "13600004444");
        // The image captcha is answered with the code StubState holds for the id of the image
        // actually loaded, before the SMS code is requested.
        type("lt_img_code_edit", StubState.captchaCode(captchaId()));
        click("item_code_with_btn", "btn_option");
        registerAndVerify(activity, guest, "13600004444");
        assertFalse(StubState.hasAccount(guestName));
    }

    /** A wrong image code: the stand-in refuses the code request and a new image is shown. */
    @Test
    public void wrongImageCodeRefused() throws Exception {
        guestRegisterPage(start());
        type("item_phone_with_btn", "et_content", "13600005555");
        String first = captchaId();
        type("lt_img_code_edit", "wrong");
        // The SMS code button is pressed with the wrong image code typed in.
        click("item_code_with_btn", "btn_option");
        awaitToast("图形验证码错误，请重新输入");
        // The refused request sends no SMS, so no code is recorded for the phone, and the captcha
        // is reloaded under a new id.
        assertNull(StubState.smsCode("13600005555"));
        assertFalse(first.equals(captchaId()));
    }

    /** verifyType "2": the verify page's script answers through the dialog's JS object, the stand-in checks it, then register and verify. */
    @Test
    public void guestVerifyPageThenRegister() throws Exception {
        // verifyType is global backend state, so the finally block restores "1" for the tests that
        // follow.
        StubState.verifyType("2");
        try {
            GameActivity activity = start();
            String guest = guestRegisterPage(activity);
            type("item_phone_with_btn", "et_content", "13600006666");
            click("item_code_with_btn", "btn_option");
            WebView web = (WebView) awaitView("lt_verify_web");
            // The verify page is fetched from the URL the WebView last loaded. The regex extracts
            // the quoted argument that its script passes to ltVerify.onVerifySuccess.
            String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
            Matcher script = Pattern.compile("ltVerify\\.onVerifySuccess\\('(.*?)'\\)").matcher(page);
            assertTrue(page, script.find());
            // Robolectric does not run the page's JavaScript, so the registered ltVerify object's
            // method is called by reflection with that argument, as the script would call it.
            // setAccessible covers a bridge class that is not public.
            Object bridge = shadowOf(web).getJavascriptInterface("ltVerify");
            Method success = bridge.getClass().getMethod("onVerifySuccess", String.class);
            success.setAccessible(true);
            success.invoke(bridge, script.group(1));
            idle();
            registerAndVerify(activity, guest, "13600006666");
        } finally {
            StubState.verifyType("1");
        }
    }

    /** A guest logs in and opens register and verify from the guest centre; returns the guest's login JSON */
    private static String guestRegisterPage(GameActivity activity) throws Exception {
        login(activity, "guest_login");
        click("guest_login");
        click("lt_common_bottom_tv");
        String guest = awaitResult(activity, "init: true");
        press(activity, "game_account_center");
        // The guest centre title shows the guest's user name in full, without masking.
        assertEquals("游客账号：" + new JSONObject(guest).getString("userName"), text("lt_common_title"));
        click("lt_common_submit");
        return guest;
    }

    /** The id of the captcha on the register page, once its image has loaded */
    private static String captchaId() {
        SimpleDraweeView image = (SimpleDraweeView) awaitView("lt_code_image");
        // The URI is read only after a drawable appears, that is, once the image has loaded. Its
        // id query parameter says which captcha was issued.
        await(() -> image.getDrawable() != null);
        return ((AbstractDraweeController) image.getController()).getUri().getQueryParameter("id");
    }

    /** The SMS code, name and ID number typed in and submitted: the guest is now that phone account */
    private static void registerAndVerify(GameActivity activity, String guest, String phone) throws Exception {
        type("item_code_with_btn", "et_content", smsCode(phone));
        type("item_reaName", "et_content", "张三");
        type("item_idCard", "et_content", idCard(30));
        click("lt_common_submit");
        // After the upgrade, the login result carries the phone as the user name and isGuest "0",
        // and the backend keeps the ID number under that phone.
        JSONObject json = new JSONObject(awaitResult(activity, guest));
        assertEquals(phone, json.getString("userName"));
        assertEquals("0", json.getString("isGuest"));
        assertEquals(idCard(30), StubState.idCard(phone));
    }

    /** A game callback that keeps what it gets */
    static class Recorder implements IPritaTixCallback {
        /**
         * Each field keeps only the last string received; payCallBack discards its argument.
         */
        String login;
        String logout;
        String quit;

        @Override
        public void loginCallBack(String s) {
            login = s;
        }

        @Override
        public void loginOutCallBack(String s) {
            logout = s;
        }

        @Override
        public void payCallBack(String s) {
        }

        @Override
        public void quitCallBack(String s) {
            quit = s;
        }
    }
}
