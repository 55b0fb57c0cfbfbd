package com.pritatix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.stub.BackendStub;
import com.pritatix.stub.StubState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Test helper for the login and account jobs: GameActivity with SDK init done against a fresh
 * stand-in, the dialog on top, its views by id name, typing and clicking as a player does.
 */
public final class LoginHost {

    private LoginHost() {
    }

    /**
     * Starts the stand-in with fresh state and GameActivity; returns once init has finished. The
     * player accepted the protocols on an earlier run (no second protocol page after a register).
     */
    public static GameActivity start() throws Exception {
        if (Boolean.getBoolean("login.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        cleanUp();
        GameHost.startBackend();
        BackendStub.reset();
        GameHost.grantPhoneState();
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        GameActivity activity = GameHost.launch();
        GameHost.await(PritatixSDK::getInitFlag, 20000);
        idle();
        SdkConfigManager.getInstanse().addAgreePrivacyPolicy(activity, "protocol_exist_file", "protocol_exist_type");
        return activity;
    }

    /** Clears what the SDK keeps in static state between tests (the clock starts again in each test) */
    public static void cleanUp() {
        DialogStack.getInstance().clear();
        PritatixUserManager.getInstance().setUserBean(null);
        idle();
        try {
            java.lang.reflect.Field clicked = BaseUtil.class.getDeclaredField("sClicked");
            clicked.setAccessible(true);
            clicked.setBoolean(null, false);
            java.lang.reflect.Field guest = PritatixUserManager.class.getDeclaredField("mGuestName");
            guest.setAccessible(true);
            guest.set(PritatixUserManager.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves the clock on past the double-tap guards and runs what is due */
    public static void idle() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the condition holds (requests to the stand-in run on other threads) */
    public static void await(java.util.function.BooleanSupplier condition) {
        GameHost.await(condition, 15000);
        idle();
    }

    /** Waits for the next game callback text different from before */
    public static String awaitResult(GameActivity activity, String before) {
        await(() -> !before.equals(GameHost.result(activity)));
        return GameHost.result(activity);
    }

    /** The last dialog on screen that is showing */
    public static Dialog top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Waits until a showing dialog has the view */
    public static View awaitView(String idName) {
        await(() -> view(idName) != null);
        return view(idName);
    }

    public static int id(String name) {
        return ResUtil.getId(RuntimeEnvironment.getApplication(), name);
    }

    /** The view in the last showing dialog that has it */
    public static View view(String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            View v = d.isShowing() ? d.findViewById(id(idName)) : null;
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** A view inside an item of the top dialog, e.g. ("item_username", "et_content") */
    public static View view(String itemId, String childId) {
        return view(itemId).findViewById(id(childId));
    }

    public static void click(String itemId, String childId) {
        awaitView(itemId);
        view(itemId, childId).performClick();
        idle();
    }

    public static void click(String idName) {
        View v = awaitView(idName);
        v.performClick();
        idle();
    }

    public static void type(String idName, String text) {
        ((TextView) awaitView(idName)).setText(text);
    }

    public static void type(String itemId, String childId, String text) {
        awaitView(itemId);
        ((TextView) view(itemId, childId)).setText(text);
    }

    public static String text(String idName) {
        return ((TextView) awaitView(idName)).getText().toString();
    }

    /** Waits until a toast with the text has been shown (other toasts may come after it) */
    public static void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code the stand-in last "sent" to the phone */
    public static String smsCode(String phone) {
        await(() -> StubState.smsCode(phone) != null);
        return StubState.smsCode(phone);
    }

    /** Starts the game's login and waits for the first page */
    public static void login(GameActivity activity, String firstView) {
        activity.findViewById(ResUtil.getId(activity, "game_login")).performClick();
        awaitView(firstView);
    }

    /** From the login home: the password page, account and password typed, agreement ticked, submit */
    public static void passwordLogin(GameActivity activity, String username, String password) {
        login(activity, "lt_account_login");
        click("lt_account_login");
        type("item_username", "et_content", username);
        type("item_password", "et_content", password);
        click("lt_agreement_btn");
        click("lt_common_submit");
    }

    /** Launches the game again (a new start of the app on the same device) and waits for init */
    public static GameActivity relaunch() {
        GameActivity activity = GameHost.launch();
        GameHost.await(PritatixSDK::getInitFlag, 20000);
        idle();
        return activity;
    }

    /** A valid 18-digit ID number of someone who turned the given age on 1 January this year */
    public static String idCard(int age) {
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - age;
        String body = "110101" + year + "0101" + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /** Taps one of GameActivity's controls */
    public static void press(GameActivity activity, String control) {
        activity.findViewById(id(control)).performClick();
        idle();
    }
}
