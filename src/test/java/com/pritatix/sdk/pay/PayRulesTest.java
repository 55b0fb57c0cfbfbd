/*
 * Robolectric tests of the rules under the pay flow. They cover how PritatixSdkUser builds pay
 * params and their sign, how the pay type list follows the channel config and the remembered way,
 * how QR polling ends, and how the backend stub's answers become the page's result. Tests change
 * shared state through reflection: the channel config map inside SdkConfigManager and the route
 * table inside BackendStub. restoreConfig reloads the config after each test. orderInFlightRules
 * puts the original routes back in a finally block, so later tests see the normal backend.
 */
package com.pritatix.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUser;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.pay.activity.PayActivity;
import com.pritatix.sdk.pay.constant.PayChannelEnum;
import com.pritatix.sdk.pay.constant.TypeResBean;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.stub.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules the pay jobs rest on: pay params and sign, the pay type list, QR polling states. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /** QR polling: an order the server no longer knows ends with its message; a closed QR payment stops polling for good. */
    @Test
    public void qrPollingStates() throws Exception {
        GameActivity game = PayHost.start();
        PayHost.login(game, "test001");
        PayHost.tapPay(game, "600", "钻石");
        PayActivity pay = PayHost.payPage(game);
        PayHost.payWith(pay, PayChannelEnum.ALIPAY_QR);
        PayHost.dialogWith(pay, "alipay_qr_code");
        // Resetting the stub once the QR order exists makes the next poll find no such order,
        // which ends the flow with code 20031.
        BackendStub.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("订单不存在:20031", PayHost.closeResult(game, pay)[0]);

        // closed before its first query, then paid again: only the new order is polled and answered
        PayHost.later();
        // The user logs in again after the stub reset, before the next order is made.
        PayHost.login(game, "test001");
        PayHost.later();
        PayHost.tapPay(game, "600", "钻石");
        PayActivity first = PayHost.payPage(game);
        PayHost.payWith(first, PayChannelEnum.ALIPAY_QR);
        Dialog qr = PayHost.dialogWith(first, "alipay_qr_code");
        // The cancel comes right after the dialog shows, before the first poll runs for this
        // order.
        qr.findViewById(ResUtil.getId(first, "alipay_qr_cancel")).performClick();
        assertEquals("支付取消", PayHost.closeResult(game, first)[0]);
        PayHost.later();
        PayHost.tapPay(game, "600", "钻石");
        PayActivity second = PayHost.payPage(game);
        PayHost.payWith(second, PayChannelEnum.ALIPAY_QR);
        PayHost.dialogWith(second, "alipay_qr_code");
        // Only the second order is still polling, so its time-out is the one answer these ten
        // seconds give.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("支付超时，如已付款请稍后查看到账情况", PayHost.closeResult(game, second)[0]);
        // The real-time sleep lets work that did not go through the main looper finish, and idle
        // then runs whatever it posted, before the dialogs are checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No result dialog may be left showing, so the cancelled first order never answers late.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("another result dialog", d.isShowing() && d.findViewById(ResUtil.getId(game, "lt_pay_result_txt")) != null);
        }
    }

    /**
     * The pay type list: QR rows only when the channel config enables them; a remembered way the
     * config no longer allows falls back to its plain way, shown alone above a footer that expands
     * the list. Back on the page answers the cancel once.
     */
    @Test
    public void payPageRules() throws Exception {
        GameActivity game = PayHost.start();
        PayHost.login(game, "test001");
        // Alipay QR is switched off and WeChat QR on for the pritatix channel only.
        setChannelConfig("{\"payLevel\":\"1\",\"aliQr\":\"0\",\"wechatQr\":\"1\"}");
        // The remembered way is ALIPAY_QR, a way this config no longer allows.
        SharedPreferencesUtil.put(game, "payWay_data", "test001", PayChannelEnum.ALIPAY_QR.getChannel());
        List<String> answers = new ArrayList<>();
        PritatixSDK.getInstance().pay(order(), new RecordingCallback(answers));
        // The controller is kept so the page can be taken through pause, stop and destroy by hand
        // below.
        ActivityController<PayActivity> page = PayHost.payPageController(game);
        PayActivity pay = page.get();
        ListView list = PayHost.typeList(pay);
        // The adapter count includes footer rows, so one way plus one footer gives a count of 2.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(PayChannelEnum.ALIPAY, ((TypeResBean) list.getAdapter().getItem(0)).getPayChannel());
        assertEquals(1, list.getFooterViewsCount());
        // Row 1 is the footer; clicking it expands the list and removes the footer.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(0, list.getFooterViewsCount());
        List<PayChannelEnum> ways = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TypeResBean row = (TypeResBean) list.getAdapter().getItem(i);
            ways.add(row.getPayChannel());
            // Only Alipay, the plain way the remembered QR way falls back to, is checked after the
            // list is expanded.
            assertEquals(row.getPayChannel() == PayChannelEnum.ALIPAY, row.isChecked());
        }
        // The list has five ways with ALIPAY_QR left out, because aliQr is 0.
        assertEquals(Arrays.asList(PayChannelEnum.ALIPAY, PayChannelEnum.WECHAT, PayChannelEnum.UNION,
                PayChannelEnum.WECHAT_QR, PayChannelEnum.HUABEI), ways);

        // A back press needs both the down and the up event to reach the page.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());
        // Destroying after the back press must not send a second cancel, so the list holds one
        // answer only.
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("{\"status\":\"2\",\"resultCode\":\"-1\",\"resultMsg\":\"支付取消\"}"), answers);
    }

    /**
     * Pay params: the sign over channelNo#game#orderId#money#G_1 with the money as the game gave it,
     * money and amount in fen as whole numbers, the logged-in user's name and token over the game's;
     * money that is no number gives no params. The server refuses an order whose sign does not match.
     */
    @Test
    public void payParamsAndSign() throws Exception {
        GameActivity game = PayHost.start();
        // The user object is built directly on a main-looper Handler, so getPayParams can be
        // called without opening a pay flow.
        PritatixSdkUser sdkUser = new PritatixSdkUser(game, new Handler(Looper.getMainLooper()));
        // With no one logged in, the game's own username is used.
        assertEquals("someone", sdkUser.getPayParams("{\"orderId\":\"G1\",\"money\":\"650\",\"username\":\"someone\"}").get("username"));
        // Money that does not parse as a number gives null and not a params map.
        assertNull(sdkUser.getPayParams("{\"orderId\":\"G1\",\"money\":\"six\"}"));

        PayHost.login(game, "test001");
        Map<String, Object> params = sdkUser.getPayParams("{\"orderId\":\"G1\",\"money\":\"650.0\",\"userId\":\"100001\",\"username\":\"other\"}");
        // The sign takes the money text as the game gave it, here 650.0 with its decimal, and not
        // the whole-number amount.
        assertEquals(MD5Util.getMD5("110001#ptxdemo#G1#650.0#" + BaseConstantUtil.G_1), params.get("sign"));
        // assertEquals compares boxed values here, so money must be an Integer 650; a Long or a
        // Double would fail.
        assertEquals(650, params.get("money"));
        assertEquals(650, params.get("amount"));
        // The logged-in user's name replaces the other name given in the order.
        assertEquals("test001", params.get("username"));
        assertEquals(PritatixUserManager.getInstance().getLoginUser().getToken(), params.get("token"));
        assertEquals("G1", params.get("gameOrderNo"));
        // An order with no product name gets this default name.
        assertEquals("游戏币", params.get("productName"));
        assertEquals("CNY", params.get("currency"));

        // A sign made over money 1 no longer matches the order's 650, so the server rejects the
        // order with 10008.
        params.put("sign", MD5Util.getMD5("110001#ptxdemo#G1#1#" + BaseConstantUtil.G_1));
        List<String> answers = new ArrayList<>();
        PritatixPay.getInstance().pay(game, params, new IPayCallback() {
            @Override
            public void success() {
                answers.add("success");
            }

            @Override
            public void fail(String msg) {
                answers.add(msg);
            }
        });
        PayActivity pay = PayHost.payPage(game);
        PayHost.payWith(pay, PayChannelEnum.ALIPAY);
        // The single-argument closeResult is used because the answer goes to this callback, not to
        // the game.
        PayHost.closeResult(pay);
        // Only one answer comes, the fail, which carries the server's message and code.
        assertEquals(Arrays.asList("订单签名错误：10008"), answers);
    }

    /**
     * An order in flight keeps its way when another is tapped; a game's false under isPayLogin
     * makes no pay-login order; the new order API's network-busy answer ends the order with it.
     */
    @Test
    public void orderInFlightRules() throws Exception {
        GameActivity game = PayHost.start();
        PayHost.login(game, "test001");
        PayHost.tapPay(game, "600", "钻石");
        PayActivity pay = PayHost.payPage(game);
        PayHost.payWith(pay, PayChannelEnum.ALIPAY);
        // Two seconds of clock pass between the taps, yet the order in flight stays on Alipay.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        PayHost.payWith(pay, PayChannelEnum.UNION);
        assertEquals("用户中途取消(-1022)", PayHost.closeResult(game, pay)[0]);
        // chargeChannel 1 shows that the UnionPay tap did not replace the Alipay order.
        assertEquals("1", PritatixPay.getInstance().getPayInfo().get("chargeChannel"));

        // The route keys are the server name and the path joined by a space; the original handlers
        // are kept so the finally block can put them back.
        Map<String, BackendStub.Handler> routes = routes();
        BackendStub.Handler payLoginResult = routes.get("pay /sdk/pay!getPayLoginResult.action");
        BackendStub.Handler createOrderV2 = routes.get("pay /sdk/pay/v2/create_order");
        // If the pay-login result route were queried it would fail with its own message, so
        // getting that message would show a pay-login order was made.
        BackendStub.route("pay", "/sdk/pay!getPayLoginResult.action", req -> BackendStub.Reply.fail("1", "充值登录查询"));
        // The v2 order route answers with plain text and not JSON, as a busy network would.
        BackendStub.route("pay", "/sdk/pay/v2/create_order", req -> BackendStub.Reply.text("text/plain", "您当前网络不佳，请稍后再试"));
        try {
            PayHost.later();
            // order() has one closing brace, at its end, so this replace adds isPayLogin as its
            // last field.
            PritatixSDK.getInstance().pay(order().replace("}", ",\"isPayLogin\":false}"), new RecordingCallback(new ArrayList<>()));
            PayActivity h5Pay = PayHost.payPage(game);
            PayHost.payWith(h5Pay, PayChannelEnum.WECHAT);
            PayHost.runForResult(h5Pay, com.pritatix.sdk.pay.wechatpay.WechatH5Activity.class, Activity::onBackPressed);
            // The plain unpaid message shows that the pay-login query was not made, because the
            // game set isPayLogin to false.
            assertEquals("订单尚未支付", PayHost.closeResult(h5Pay));

            Map<String, Object> params = new PritatixSdkUser(game, new Handler(Looper.getMainLooper())).getPayParams(order());
            // With isJys set the order goes to the v2 create_order route, so the busy reply set
            // above is what comes back.
            params.put("isJys", true);
            PritatixPay.getInstance().pay(game, params, null);
            PayActivity busy = PayHost.payPage(game);
            PayHost.payWith(busy, PayChannelEnum.ALIPAY);
            // The busy text from the stub becomes the page's result without changes.
            assertEquals("您当前网络不佳，请稍后再试", PayHost.closeResult(busy));
        } finally {
            BackendStub.route("pay", "/sdk/pay!getPayLoginResult.action", payLoginResult);
            BackendStub.route("pay", "/sdk/pay/v2/create_order", createOrderV2);
        }
    }

    /**
     * setChannelConfig changes the shared config singleton, so the local config is loaded again
     * after every test.
     */
    @After
    public void restoreConfig() {
        SdkConfigManager.getInstanse().loadLocalSdkConfig(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    private static void setChannelConfig(String json) throws Exception {
        Field f = SdkConfigManager.class.getDeclaredField("mChannelConfigMap");
        f.setAccessible(true);
        ((Map<String, String>) f.get(SdkConfigManager.getInstanse())).put("pritatix", json);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BackendStub.Handler> routes() throws Exception {
        // ROUTES is a static field, so it is read with a null target.
        Field f = BackendStub.class.getDeclaredField("ROUTES");
        f.setAccessible(true);
        return (Map<String, BackendStub.Handler>) f.get(null);
    }

    /** An order as a game builds it */
    private static String order() {
        // The orderId takes the current milliseconds, so calls made in different milliseconds give
        // different game orders.
        return "{\"orderId\":\"G" + System.currentTimeMillis() + "\",\"money\":\"600\",\"productName\":\"钻石\","
                + "\"userId\":\"100001\",\"roleId\":\"1\",\"zoneId\":\"1\"}";
    }

    /** A game callback that keeps every pay answer */
    private static class RecordingCallback implements IPritaTixCallback {
        private final List<String> answers;

        RecordingCallback(List<String> answers) {
            this.answers = answers;
        }

        @Override
        public void payCallBack(String data) {
            answers.add(data);
        }

        @Override
        public void loginCallBack(String data) {
        }

        @Override
        public void loginOutCallBack(String data) {
        }

        @Override
        public void quitCallBack(String data) {
        }
    }
}
