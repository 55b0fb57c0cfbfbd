/*
 * Covers each way the login home offers for a first login, driving the SDK's dialogs as a player
 * would through the LoginHost helpers: start, click, type, and await views, toasts and SMS codes.
 * Every test begins with start(), which launches GameActivity after init against a fresh backend.
 * The test then reads the JSON that the game callback received, or checks the history lists kept
 * by PritatixUserManager. One-click tests set a SIM operator and number before start so that init
 * sees them. The @After cleanUp resets the static SDK state that would otherwise carry over
 * between tests.
 */
package com.pritatix.sdk;

import static com.pritatix.sdk.LoginHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.business.jiyan.JiyanSdkHelper;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.stub.StubState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the first login from the login home, each way the home offers. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        // Clears the dialog stack, the logged-in user, the guest name and the double-click flag,
        // all of which are static.
        cleanUp();
    }

    /** SMS code: phone, agreement, next step, the code typed in, the login JSON. */
    @Test
    public void smsCodeLogin() throws Exception {
        GameActivity activity = start();
        login(activity, "lt_next_step");
        // No SIM is set here, so one-click is off and the home opens on the SMS page; startWithSim
        // gives the opposite.
        assertFalse(JiyanSdkHelper.supportJiyan);
        type("item_area_phone_num", "et_content", "13900001111");
        click("lt_agreement_btn");
        click("lt_next_step");
        // smsCode blocks until the backend has recorded a code for this number. No submit click
        // follows, so typing the code is what moves the login on.
        type("codeEditText", smsCode("13900001111"));
        idle();
        // a new account is not real-named yet: the real-name page comes first and may be skipped
        awaitView("item_reaName");
        // Backing out of the real-name page skips it, and the login result is then delivered.
        click("lt_iv_dialog_back");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("1", json.getString("status"));
        assertEquals("13900001111", json.getString("userName"));
        // The userId in the JSON is the sid of the user the manager now holds.
        assertEquals(PritatixUserManager.getInstance().getLoginUser().getSid(), json.getString("userId"));
        assertTrue(json.getString("token").length() > 0);
    }

    /** Account and password from the login home, the DES password checked by the stand-in. */
    @Test
    public void passwordLogin() throws Exception {
        GameActivity activity = start();
        login(activity, "lt_account_login");
        // The home opens on the SMS page, so this switches to the password page before the fields
        // exist.
        click("lt_account_login");
        type("item_username", "et_content", "test001");
        type("item_password", "et_content", "test123456");
        // The agreement is ticked before submit on every path in these tests.
        click("lt_agreement_btn");
        click("lt_common_submit");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("test001", json.getString("userName"));
        assertEquals("1", json.getString("adult"));
    }

    /** Guest login: guest_reg.do, the guest reminder, "next time", the login JSON of a guest. */
    @Test
    public void guestLogin() throws Exception {
        GameActivity activity = start();
        login(activity, "guest_login");
        click("guest_login");
        awaitView("text_tip1");
        // lt_common_bottom_tv is the "next time" choice on the guest reminder.
        click("lt_common_bottom_tv");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("1", json.getString("isGuest"));
        assertEquals(json.getString("userName"), PritatixUserManager.getInstance().loadGuestUser().getUsername());
    }

    /** One-click login with a SIM the carrier knows: the one-click page, onclick_login.do. */
    @Test
    public void oneClickLogin() throws Exception {
        // Operator and line number must be set before start, because init decides whether
        // one-click is supported.
        GameActivity activity = startWithSim("46000", "13700002222");
        login(activity, "btn_one_click_login");
        // The page masks the middle four digits: 13700002222 shows as 137****2222.
        assertEquals("137****2222", text("jiyan_phone_num"));
        click("agreement_btn");
        click("btn_one_click_login");
        awaitView("item_reaName");
        click("lt_iv_dialog_back");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("13700002222", json.getString("userName"));
        // The one-click login created the account on the backend.
        assertTrue(StubState.hasAccount("13700002222"));
    }

    /** "Other ways" on the one-click page falls back to the SMS page. */
    @Test
    public void oneClickFallsBackToSms() throws Exception {
        GameActivity activity = startWithSim("46001", "13700003333");
        login(activity, "other_way_login");
        click("other_way_login");
        type("item_area_phone_num", "et_content", "13700003333");
        assertNotNull(view("lt_next_step"));
    }

    /** The history drop-downs (SMS page: numbers sent a code; password page: accounts logged in) fill the fields; delete removes. */
    @Test
    public void historyDropDownAndDelete() throws Exception {
        GameActivity activity = start();
        login(activity, "lt_next_step");
        type("item_area_phone_num", "et_content", "13900002222");
        click("lt_agreement_btn");
        click("lt_next_step");
        smsCode("13900002222");
        awaitView("codeEditText");
        click("lt_iv_dialog_back");
        // The field is emptied so that only the drop-down choice can fill it again.
        type("item_area_phone_num", "et_content", "");
        click("item_area_phone_num", "iv_option1");
        ListView numbers = popupList();
        // Exactly one number is in the history, the one sent a code above.
        assertEquals(1, numbers.getAdapter().getCount());
        numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
        assertEquals("13900002222", ((android.widget.TextView) view("item_area_phone_num", "et_content")).getText().toString());
        deleteFirst(numbers);
        assertTrue(PritatixUserManager.getInstance().getUsernameHistoryList(activity).isEmpty());
        // Resets the dialogs and the user mid-test so the second half starts the login again on
        // the same activity.
        cleanUp();

        login(activity, "lt_account_login");
        click("lt_account_login");
        type("item_username", "et_content", "test001");
        type("item_password", "et_content", "test123456");
        click("lt_agreement_btn");
        click("lt_common_submit");
        String first = awaitResult(activity, "init: true");
        // Logs out so the login home can open again; the account history kept from the login above
        // survives the logout.
        PritatixSDK.getInstance().logout(null);
        idle();
        login(activity, "lt_account_login");
        click("lt_account_login");
        click("item_username", "iv_option");
        ListView list = popupList();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("test001", ((android.widget.TextView) view("item_username", "et_content")).getText().toString());
        // Choosing a history entry fills the password as well as the account.
        assertEquals("test123456", ((android.widget.TextView) view("item_password", "et_content")).getText().toString());
        deleteFirst(list);
        assertTrue(PritatixUserManager.getInstance().getUserHistoryList(activity).isEmpty());
        assertTrue(first.contains("test001"));
    }

    /** Another region picked on the login home: the code to "(852)number" by send_oversea_code, the login JSON. */
    @Test
    public void overseaCodeLogin() throws Exception {
        GameActivity activity = start();
        pickAreaAndSendCode(activity, "852", "61234567");
        // Overseas numbers are keyed and returned as "(area)number", here "(852)61234567".
        type("codeEditText", smsCode("(852)61234567"));
        idle();
        awaitView("item_reaName");
        click("lt_iv_dialog_back");
        JSONObject json = new JSONObject(awaitResult(activity, "init: true"));
        assertEquals("(852)61234567", json.getString("userName"));
        assertEquals(PritatixUserManager.getInstance().getLoginUser().getSid(), json.getString("userId"));
    }

    /** The area picked is the default on the next start, which lists the areas as downloaded. */
    @Test
    public void pickedAreaKeptForNextStart() throws Exception {
        GameActivity activity = start();
        pickAreaAndSendCode(activity, "853", "66001234");
        // Waiting for the code shows the send completed before the restart.
        smsCode("(853)66001234");
        cleanUp();
        login(relaunch(), "country_area_choose");
        // After the relaunch the picked area is still the default, shown as "+853".
        assertEquals("+853", text("country_area_choose"));
        // Area-to-name lookups use the list downloaded from the backend.
        assertEquals("马来西亚", PritatixUserManager.getInstance().getCountryNameByArea("60"));
    }

    /** From the login home: the area picked in the picker, the number, agreement, next step */
    private static void pickAreaAndSendCode(GameActivity activity, String area, String number) {
        login(activity, "country_area_choose");
        click("country_area_choose");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView areas = (ListView) pop.getContentView().findViewById(id("country_list"));
        // Every matching row is clicked and the loop does not stop early; if no row matches, the
        // assertion below fails.
        for (int i = 0; i < areas.getAdapter().getCount(); i++) {
            if (area.equals(((CountryBean) areas.getAdapter().getItem(i)).getArea())) {
                areas.performItemClick(areas.getAdapter().getView(i, null, areas), i, i);
            }
        }
        assertEquals("+" + area, text("country_area_choose"));
        type("item_area_phone_num", "et_content", number);
        click("lt_agreement_btn");
        click("lt_next_step");
    }

    private static ListView popupList() {
        // The latest popup shown by the application is the history drop-down that was just opened.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) pop.getContentView().findViewById(id("lt_lv_user"));
    }

    /** The first row's delete button, then OK on the confirmation */
    private static void deleteFirst(ListView list) {
        // getView with a null convertView builds a fresh row, and its delete button starts the
        // confirmation dialog.
        list.getAdapter().getView(0, null, list).findViewById(id("user_del")).performClick();
        idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After OK the adapter is empty, because each caller's history held a single entry.
        assertEquals(0, list.getAdapter().getCount());
    }

    private static GameActivity startWithSim(String operator, String number) throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setLine1Number(number);
        GameActivity activity = start();
        // Confirms that the SIM settings made init enable one-click login.
        assertTrue(JiyanSdkHelper.supportJiyan);
        return activity;
    }
}
