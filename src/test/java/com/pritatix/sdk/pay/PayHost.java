package com.pritatix.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.pay.activity.PayActivity;
import com.pritatix.sdk.pay.constant.PayChannelEnum;
import com.pritatix.sdk.pay.constant.TypeResBean;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.stub.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Test helper for the pay jobs: the game screen logged in, the pay page, the result dialog. */
final class PayHost {

    static final String PASSWORD = "test123456";

    private PayHost() {
    }

    /** The stand-in with its seed accounts, nobody logged in, GameActivity started and SDK init done. */
    static GameActivity start() throws Exception {
        GameHost.startBackend();
        BackendStub.reset();
        GameHost.grantPhoneState();
        PritatixUserManager.getInstance().setUserBean(null);
        Field clicked = BaseUtil.class.getDeclaredField("sClicked");
        clicked.setAccessible(true);
        clicked.set(null, false);
        GameActivity game = GameHost.launch();
        GameHost.await(PritatixSDK::getInitFlag, 20000);
        return game;
    }

    /** Password login through the SDK's login call; waits for the game's login callback. */
    static void login(GameActivity game, String username) {
        PritatixUserManager.getInstance().login(username, PASSWORD);
        GameHost.await(() -> GameHost.result(game).contains("\"userName\":\"" + username + "\""), 20000);
    }

    /** Lets the game's repeat-tap guard and the pay page's click guard pass again. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Types the order on the game screen and taps its pay control. */
    static void tapPay(GameActivity game, String money, String product) {
        ((EditText) game.findViewById(ResUtil.getId(game, "game_pay_money"))).setText(money);
        ((EditText) game.findViewById(ResUtil.getId(game, "game_pay_product"))).setText(product);
        game.findViewById(ResUtil.getId(game, "game_pay")).performClick();
    }

    /** The pay page the SDK started for a result from the given activity. */
    static PayActivity payPage(Activity from) {
        return payPageController(from).get();
    }

    static ActivityController<PayActivity> payPageController(Activity from) {
        return Robolectric.buildActivity(PayActivity.class, started(from)).setup();
    }

    static Intent started(Activity from) {
        GameHost.await(() -> shadowOf(from).peekNextStartedActivityForResult() != null, 10000);
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Runs an activity the pay flow started and hands its result back to the starter. */
    static void runForResult(Activity starter, Class<? extends Activity> clazz, java.util.function.Consumer<Activity> user) {
        Intent intent = started(starter);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(clazz, intent).setup();
        if (user != null) {
            user.accept(c.get());
        }
        assertFinished(c.get());
        shadowOf(starter).receiveResult(intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
    }

    private static void assertFinished(Activity a) {
        if (!a.isFinishing()) {
            throw new AssertionError(a.getClass().getSimpleName() + " did not finish");
        }
    }

    static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ResUtil.getId(a, id))).getText().toString();
    }

    static ListView typeList(PayActivity pay) {
        return pay.findViewById(ResUtil.getId(pay, "lv_type"));
    }

    /** Taps the row of that pay way, then the pay button. */
    static void payWith(PayActivity pay, PayChannelEnum way) {
        ListView list = typeList(pay);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TypeResBean && ((TypeResBean) item).getPayChannel() == way) {
                list.performItemClick(list.getChildAt(i), i, i);
                pay.findViewById(ResUtil.getId(pay, "btn_pay")).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + way);
    }

    /** Waits for the latest dialog holding the given view id. */
    static Dialog dialogWith(Activity a, String id) {
        int resId = ResUtil.getId(a, id);
        GameHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(resId) != null;
        }, 20000);
        return ShadowDialog.getLatestDialog();
    }

    /** The result dialog's message; closing it hands the result to the game, whose callback text is returned. */
    static String[] closeResult(GameActivity game, Activity pay) {
        ((TextView) game.findViewById(ResUtil.getId(game, "game_result"))).setText("");
        String msg = closeResult(pay);
        GameHost.await(() -> GameHost.result(game).contains("resultMsg"), 10000);
        return new String[]{msg, GameHost.result(game)};
    }

    /** The result dialog's message, then the dialog closed */
    static String closeResult(Activity pay) {
        Dialog d = dialogWith(pay, "lt_pay_result_txt");
        String msg = ((TextView) d.findViewById(ResUtil.getId(pay, "lt_pay_result_txt"))).getText().toString();
        d.findViewById(ResUtil.getId(pay, "iv_close")).performClick();
        return msg;
    }

    /** Test-only: the stand-in never completes a payment, so the order is marked paid here. */
    @SuppressWarnings("unchecked")
    static void markPaid(String pritatixNo) throws Exception {
        Field orders = BackendStub.class.getDeclaredField("ORDERS");
        orders.setAccessible(true);
        Object order = ((Map<String, Object>) orders.get(null)).get(pritatixNo);
        Field paid = order.getClass().getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(order, true);
    }

    static String orderNo() {
        return String.valueOf(PritatixPay.getInstance().getPayInfo().get("pritatixNo"));
    }

    /** Waits for a reminder (AlertDialog) to show. */
    static android.app.AlertDialog alert() {
        GameHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing();
        }, 20000);
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }
}
