/*
 * Robolectric tests that walk the password, phone-binding, real-name and guardian flows from start
 * to finish. Each drives the views through LoginHost, then checks the result in StubState and,
 * where a login follows, in the game's callback JSON. Two private helpers cover steps shared by
 * several flows: newPasswordByPhone fills the phone, code and new-password pages, and smsLogin
 * takes an SMS login up to the typed code. Accounts other than the seeded test001 are created in
 * StubState before the login that uses them.
 */
package com.pritatix.sdk;

import static com.pritatix.sdk.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.stub.StubState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 and 8: passwords (find, modify, set), binding a phone, real-name and the guardian's details. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @After
    public void tearDown() {
        cleanUp();
    }

    /** Find: account, the bound phone's code, the new password; the next login takes it. */
    @Test
    public void findPassword() throws Exception {
        GameActivity activity = start();
        login(activity, "lt_account_login");
        click("lt_account_login");
        // Opens find password from the account-login page.
        click("lt_common_bottom_tv");
        type("item_username", "et_content", "test001");
        click("lt_common_submit");
        // 13800000000 is the phone test001 is bound to, so its code passes.
        newPasswordByPhone("13800000000", "newpass88");
        assertEquals("newpass88", StubState.password("test001"));
        type("item_username", "et_content", "test001");
        type("item_password", "et_content", "newpass88");
        click("lt_agreement_btn");
        click("lt_common_submit");
        assertEquals("test001", new JSONObject(awaitResult(activity, "init: true")).getString("userName"));
    }

    /** Modify from the account centre (the account has a password), then set for an SMS account without one. */
    @Test
    public void modifyAndSetPassword() throws Exception {
        GameActivity activity = start();
        passwordLogin(activity, "test001", "test123456");
        awaitResult(activity, "init: true");
        press(activity, "game_account_center");
        // With a password already set, the change still goes through the phone-and-code page.
        click("item_alter_pwd");
        newPasswordByPhone("13800000000", "changed66");
        assertEquals("changed66", StubState.password("test001"));

        press(activity, "game_logout");
        // The logout callback becomes the baseline that the next login's wait moves past.
        String out = GameHost.result(activity);
        StubState.account("13900007777", "", "13900007777", idCard(30));
        smsLogin(activity, "13900007777");
        awaitResult(activity, out);
        press(activity, "game_account_center");
        // For an account without a password the entry reads 设置密码 ("set password"), and it leads
        // straight to the two password fields.
        assertEquals("设置密码", ((android.widget.TextView) view("item_alter_pwd", "tv_desc")).getText().toString());
        click("item_alter_pwd");
        type("item_password", "et_content", "first123");
        type("item_password2", "et_content", "first123");
        click("lt_common_submit");
        // isSetPwd turns 1 on the live user once the backend accepts the new password.
        await(() -> PritatixUserManager.getInstance().getLoginUser().getIsSetPwd() == 1);
        assertEquals("first123", StubState.password("13900007777"));
    }

    /** The sixth login without a password asks to set one; set, the SDK logs in again with it. */
    @Test
    public void setPasswordPromptAtLogin() throws Exception {
        GameActivity activity = start();
        StubState.account("13900008888", "", "13900008888", idCard(30));
        // Seeds the no-password login count for this account's sid at 5, so the coming login is
        // the sixth.
        SharedPreferencesUtil.put(activity, "no_pwd_data", StubState.sid("13900008888"), 5);
        smsLogin(activity, "13900008888");
        // Accepts the prompt, which opens the set-password fields.
        click("lt_common_submit");
        type("item_password", "et_content", "prompt12");
        type("item_password2", "et_content", "prompt12");
        click("lt_common_submit");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("13900008888", json.getString("userName"));
        assertEquals("prompt12", StubState.password("13900008888"));
    }

    /** Bind phone from the account centre: phone, code, /aes/phone/bind. */
    @Test
    public void bindPhone() throws Exception {
        GameActivity activity = start();
        StubState.account("nophone1", "pwd12345", "", idCard(30));
        passwordLogin(activity, "nophone1", "pwd12345");
        awaitResult(activity, "init: true");
        press(activity, "game_account_center");
        assertEquals("去绑定手机 >", text("account_center_bind_phone"));
        click("account_center_bind_phone");
        type("item_area_phone_num", "et_content", "13500001234");
        // tv_code sends the code, which is then read from StubState.
        click("tv_code");
        type("item_code", "et_content", smsCode("13500001234"));
        click("lt_common_submit");
        // Binding is done when the live user's bind flag reads "1".
        await(() -> "1".equals(PritatixUserManager.getInstance().getLoginUser().getBind()));
        assertEquals("13500001234", StubState.phone("nophone1"));
    }

    /** Real-name while logging in: the code to the account's phone, name and ID, then the login completes verified. */
    @Test
    public void realNameAtLogin() throws Exception {
        GameActivity activity = start();
        smsLogin(activity, "13900005555");
        // The phone shown is masked: its middle four digits become asterisks, so 13900005555 shows
        // as 139****5555.
        assertEquals("139****5555", text("lt_bind_phone_num"));
        // The code button inside the code row sends a code to the account's phone.
        click("item_code_with_btn", "btn_option");
        type("item_code_with_btn", "et_content", smsCode("13900005555"));
        type("item_reaName", "et_content", "李四");
        type("item_idCard", "et_content", idCard(25));
        click("lt_common_submit");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("1", json.getString("adult"));
        assertEquals(idCard(25), StubState.idCard("13900005555"));
    }

    /** 70027 for a child: the guardian tip, birth date, phone and code (help server), then the login. */
    @Test
    public void guardianDetails() throws Exception {
        GameActivity activity = start();
        // kid01's ID comes from idCard(10), and its password login stops at the guardian steps
        // below.
        StubState.account("kid01", "kid12345", "", idCard(10));
        passwordLogin(activity, "kid01", "kid12345");
        click("parent_agreement_btn");
        // Ticks the guardian agreement, then confirms the tip.
        click("parent_btn_positive");
        click("lt_tv_birth_date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so (1985, 0, 1) is 1 January 1985.
        picker.updateDate(1985, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type("lt_et_parent_phone", "13500006666");
        click("tv_code");
        type("lt_et_parent_code", smsCode("13500006666"));
        click("lt_common_submit");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("kid01", json.getString("userName"));
        // adult stays "0": the player is still a minor after the guardian is recorded.
        assertEquals("0", json.getString("adult"));
        assertEquals("13500006666", StubState.guarderPhone("kid01"));
    }

    /** On the phone-and-code page of the password flows: phone, code, then the new password twice */
    private static void newPasswordByPhone(String phone, String password) {
        type("item_area_phone_num", "et_content", phone);
        click("tv_code");
        type("item_code", "et_content", smsCode(phone));
        click("lt_common_submit");
        type("item_password", "et_content", password);
        type("item_password2", "et_content", password);
        click("lt_common_submit");
        awaitToast("密码修改成功");
        // The new-password page is gone once the change has succeeded.
        assertNull(view("item_password2"));
    }

    /** The SMS page of the login home up to the typed code */
    private static void smsLogin(GameActivity activity, String phone) {
        login(activity, "lt_next_step");
        type("item_area_phone_num", "et_content", phone);
        click("lt_agreement_btn");
        click("lt_next_step");
        type("codeEditText", smsCode(phone));
        // idle lets the typed code be handled, and callers go on from whatever page follows.
        idle();
    }
}
