/*
 * Robolectric tests that drive the SDK's login screens through LoginHost's static helpers. They
 * check three things: the input checks shown as toasts, how PritatixUserManager.handleLoginResult
 * reacts to each status code, and the saved login kept in preferences. Each test starts
 * GameActivity, works the views by resource name, and reads back a toast, a view, the game's
 * callback text or a StubState record. cleanUp runs after every test, and some tests also call it
 * between cases.
 */
package com.pritatix.sdk;

import static com.pritatix.sdk.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginType;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.stub.StubState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the login and account jobs rest on: input checks, the login status dispatch, the saved login. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @After
    public void tearDown() {
        // @After runs even when an assertion has failed, so a failing test still gets its cleanUp.
        cleanUp();
    }

    /** Phone numbers and ID numbers are checked before any request; the stand-in checks the code. */
    @Test
    public void phoneAndIdCardChecks() throws Exception {
        GameActivity activity = start();
        login(activity, "lt_next_step");
        // Four bad numbers: 10 digits, 11 digits starting 12, 12 digits, and 10 digits plus a
        // letter. Each must give the same toast.
        for (String bad : new String[]{"1390000111", "12900001111", "139000011112", "1390000111a"}) {
            type("item_area_phone_num", "et_content", bad);
            click("lt_next_step");
            assertEquals(bad, "请输入正确的手机号码", toast());
        }
        // StubState holds no code for the rejected number, so rejected input never got as far as a
        // send.
        assertNull(StubState.smsCode("1390000111"));

        type("item_area_phone_num", "et_content", "13900009999");
        // The loop above got the phone toast without the agreement ticked, so the phone check
        // comes before the agreement check.
        click("lt_agreement_btn");
        click("lt_next_step");
        type("codeEditText", smsCode("13900009999"));
        idle();
        awaitView("item_reaName");
        // Submitting the empty form shows the order of the checks: code first, then name, then the
        // ID number, as the toasts below assert.
        click("lt_common_submit");
        assertEquals("请输入验证码", toast());
        type("item_code_with_btn", "et_content", "000000");
        click("lt_common_submit");
        assertEquals("请输入真实姓名", toast());
        type("item_reaName", "et_content", "王五");
        // idCard(20) is the valid baseline; the three bad inputs below are derived from it.
        String id = idCard(20);
        // Replaces the 18th character, the check digit, with one that surely differs: a check
        // digit of 1 becomes 2, anything else becomes 1.
        String wrongCheckDigit = id.substring(0, 17) + (id.charAt(17) == '1' ? "2" : "1");
        // Wrong check digit, 17 characters (cut short), 19 characters (a 0 appended); each is
        // rejected locally.
        for (String bad : new String[]{wrongCheckDigit, id.substring(0, 17), id + "0"}) {
            type("item_idCard", "et_content", bad);
            click("lt_common_submit");
            assertEquals(bad, "请输入正确的身份证号码", toast());
        }
        // Lower case still passes the local check, which only matters when the check character is
        // X. The request then goes out and fails on the code 000000, so the toast is awaited
        // rather than read at once.
        type("item_idCard", "et_content", id.toLowerCase());
        click("lt_common_submit");
        awaitToast("验证码错误或已失效");
        // The failed verification leaves the account's ID number empty in StubState.
        assertEquals("", StubState.idCard("13900009999"));
    }

    /** Passwords: 6 to 20 characters, typed twice alike; a find-password account has 6 to 32 characters. */
    @Test
    public void passwordRules() throws Exception {
        GameActivity activity = start();
        login(activity, "lt_account_login");
        click("lt_account_login");
        // The bottom link of the account-login page opens the find-password page.
        click("lt_common_bottom_tv");
        // abc12 has five characters, one short of the minimum.
        type("item_username", "et_content", "abc12");
        click("lt_common_submit");
        assertEquals("请输入长度为6到32位的账号", toast());
        type("item_username", "et_content", "nobody99");
        click("lt_common_submit");
        // The eight-character name passes the local length check, so the refusal comes back from
        // the backend and is awaited.
        awaitToast("账号不存在");
        // Clears the find-password screens before the second half logs an account in by SMS.
        cleanUp();

        // An account with an empty password whose username is its phone, so it can be reached
        // through the SMS login below.
        StubState.account("13900006543", "", "13900006543", idCard(30));
        login(activity, "lt_next_step");
        type("item_area_phone_num", "et_content", "13900006543");
        click("lt_agreement_btn");
        click("lt_next_step");
        type("codeEditText", smsCode("13900006543"));
        awaitResult(activity, "init: true");
        press(activity, "game_account_center");
        click("item_alter_pwd");
        // Each case is {first entry, second entry, expected toast}: 5 and 21 characters (each one
        // off a bound), an empty repeat, and a repeat differing in its last letter.
        String[][] cases = {{"12345", "12345", "请输入6-20位的密码"}, {"123456789012345678901", "123456789012345678901", "请输入6-20位的密码"},
                {"abcdef", "", "请再次输入新密码"}, {"abcdef", "abcdeg", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            type("item_password", "et_content", c[0]);
            type("item_password2", "et_content", c[1]);
            click("lt_common_submit");
            assertEquals(c[2], toast());
        }
        // No case reached the backend, so the stored password is still empty.
        assertEquals("", StubState.password("13900006543"));
    }

    /** The dispatch of login answers that end in a toast or another page. */
    @Test
    public void statusDispatch() throws Exception {
        GameActivity activity = start();
        PritatixUserManager manager = PritatixUserManager.getInstance();

        // A null answer gives code -3. An answer with status 0 whose data is not JSON gives -2020.
        manager.handleLoginResult(activity, null, null, LoginType.USER_PWD_LOGIN);
        assertEquals("登录失败：-3", toast());
        manager.handleLoginResult(activity, bean("0", "{not json"), null, LoginType.USER_PWD_LOGIN);
        assertEquals("登录失败(-2020)", toast());

        // One-tap failure 10031 appends its code to the message and switches to the SMS page,
        // whose lt_next_step view is awaited.
        manager.handleLoginResult(activity, bean("10031", null, "一键登录校验失败"), null, LoginType.ONCLICK_LOGIN);
        idle();
        assertEquals("一键登录校验失败，已帮您切换为其他方式登录（10031）", toast());
        assertNotNull(awaitView("lt_next_step"));
        cleanUp();
        // The same status 10001 gives a different toast for each login type: real-name check
        // versus inside login.
        manager.handleLoginResult(activity, bean("10001", null, "x"), null, LoginType.REAL_NAME_CHECK_LOGIN);
        idle();
        assertEquals("实名认证成功，请重新登录", toast());
        manager.handleLoginResult(activity, bean("10001", null, "x"), null, LoginType.INSIDE_LOGIN);
        idle();
        assertEquals("密码设置成功，请重新登录", toast());
        cleanUp();

        // Guest upgrade 10024 asks for a new login and opens the SMS page.
        manager.handleLoginResult(activity, bean("10024", null, "升级"), null, LoginType.GUEST_QUICK_UPGRADE);
        idle();
        assertEquals("升级成功，请重新登录", toast());
        assertNotNull(awaitView("lt_next_step"));
        cleanUp();

        manager.handleLoginResult(activity, bean("10004", null, "请使用账号密码登录"), null, LoginType.MT_CODE_LOGIN);
        idle();
        // Status 10004 shows an AlertDialog; its negative button leads to the password page.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(awaitView("item_password"));
        cleanUp();

        // 20025 puts the server's message in a dialog. Its single button leaves the game's
        // callback at its init text, so no login is reported.
        manager.handleLoginResult(activity, bean("20025", null, "未成年人当前时段不可登录"), null, LoginType.USER_PWD_LOGIN);
        idle();
        assertEquals("未成年人当前时段不可登录", text("common_content"));
        click("btn_single");
        assertEquals("init: true", GameHost.result(activity));
    }

    /** A wrong password (10001) removes the account from the saved history. */
    @Test
    public void wrongPasswordDropsHistoryEntry() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "test123456");
        awaitResult(activity, "init: true");
        assertTrue(manager().getUserHistoryList(activity).contains("test001"));
        // A bean carrying only the username stands for the user the failed answer belongs to.
        UserBean saved = new UserBean();
        saved.setUsername("test001");
        manager().handleLoginResult(activity, bean("10001", null, "账号或密码错误"), saved, LoginType.USER_PWD_LOGIN);
        idle();
        assertFalse(manager().getUserHistoryList(activity).contains("test001"));
    }

    /** The saved login is kept encrypted; logout drops it; unreadable, it falls back to the history without a token. */
    @Test
    public void savedLoginHandling() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "test123456");
        awaitResult(activity, "init: true");
        UserBean saved = manager().getAutoLoginUser(activity);
        assertEquals("test001", saved.getUsername());
        assertEquals(manager().getLoginUser().getToken(), saved.getToken());
        // The raw preference string must not contain the token in clear.
        assertFalse(PreferencesUtil.getPreferences(activity, "pritatix", "autoLoginUser").contains(saved.getToken()));
        assertTrue(manager().isUserLogin());
        // Changing only the live user's username turns isUserLogin false, so the check depends on
        // that name matching.
        manager().getLoginUser().setUsername("someone-else");
        assertFalse(manager().isUserLogin());

        // A plain string where the encrypted entry should be makes decoding fail.
        PreferencesUtil.savePreferences(activity, "pritatix", "autoLoginUser", "not-encrypted");
        UserBean fallback = manager().getAutoLoginUser(activity);
        assertEquals("test001", fallback.getUsername());
        assertNull(fallback.getToken());
        // With no token to use, the login button opens the SMS page instead of logging in
        // automatically.
        press(activity, "game_login");
        assertNotNull(awaitView("lt_next_step"));
        cleanUp();

        manager().userLogout(activity);
        assertNull(manager().getAutoLoginUser(activity));
    }

    private static PritatixUserManager manager() {
        return PritatixUserManager.getInstance();
    }

    /**
     * An empty message for cases where only the status and data matter.
     */
    private static BaseBean bean(String status, String data) {
        return bean(status, data, "");
    }

    private static BaseBean bean(String status, String data, String message) {
        BaseBean bean = new BaseBean();
        bean.setStatus(status);
        bean.setData(data);
        bean.setMessage(message);
        return bean;
    }
}
