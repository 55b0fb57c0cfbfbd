/*
 * Robolectric tests that run the pay flow end to end, the way a game would. Every test starts a
 * GameActivity through PayHost and logs a user in. Most then tap pay, drive the PayActivity that
 * opens, and check the JSON the game's payCallBack gets. Answers are read in one of two ways: with
 * GameHost.result, waited on through GameHost.await, or with PayHost.closeResult, which gives the
 * page's message first and the game's JSON second. When a test runs more than one order, each
 * later order follows a PayHost.later() call. The PritatixPay singleton keeps the last order's
 * fields for getPayInfo, and the main looper is idled by hand so timers and posted answers run.
 */
package com.pritatix.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.pay.activity.PayActivity;
import com.pritatix.sdk.pay.constant.PayChannelEnum;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The pay jobs from GameActivity's pay control, through the stand-ins, to the game's payCallBack. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /** Job 1: refusals before any screen, each answered through payCallBack as the code writes it. */
    @Test
    public void refusalsBeforeAnyScreen() throws Exception {
        GameActivity game = PayHost.start();
        // No user is logged in yet, so this tap is answered with the not-logged-in refusal and no
        // page opens.
        PayHost.tapPay(game, "600", "钻石");
        // await polls the game's result text for up to 5000 ms; the next assertion pins the whole
        // JSON, so the key order and status 2 both count.
        GameHost.await(() -> GameHost.result(game).contains("resultMsg"), 5000);
        assertEquals("{\"status\":\"2\",\"resultMsg\":\"您还未登录，请先登录\"}", GameHost.result(game));

        PayHost.login(game, "test001");
        PayHost.later();
        // An empty order string with a null callback still sends its -1002 refusal to the game's
        // result text.
        PritatixSDK.getInstance().pay("", null);
        GameHost.await(() -> GameHost.result(game).contains("resultMsg"), 5000);
        assertEquals("{\"status\":\"2\",\"resultMsg\":\"充值失败，请稍后再试(-1002)\"}", GameHost.result(game));

        PayHost.later();
        // The money is not a number, so the order is refused with -1003; only the code is awaited,
        // not the full message.
        PayHost.tapPay(game, "six yuan", "钻石");
        GameHost.await(() -> GameHost.result(game).contains("-1003"), 5000);

        // a second tap right after the first is dropped: one pay page, no answer
        PayHost.later();
        PayHost.tapPay(game, "600", "钻石");
        // This tap comes before the first page has started, and the test expects it to be ignored.
        PayHost.tapPay(game, "600", "钻石");
        PayHost.started(game);
        // Idling runs any posted start or answer before the check below, so a late second page
        // would show up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Null means the shadow holds no further activity started for result, so the second tap
        // opened no second pay page.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    /** Job 3 and 4 (Alipay, Huabei): the pay page, the order on the stand-in, the Alipay stand-in's unpaid answer. */
    @Test
    public void payPageAndAlipay() throws Exception {
        GameActivity game = PayHost.start();
        PayHost.login(game, "test001");
        PayHost.tapPay(game, "650", "钻石");
        PayActivity pay = PayHost.payPage(game);
        // The login name is masked before it is shown; here the seven-character name keeps only
        // its first and last characters.
        assertEquals("t*****1", PayHost.text(pay, "tv_username"));
        assertEquals("1", PayHost.text(pay, "tv_zone"));
        // The money is given in fen, so 650 shows as 6.5.
        assertEquals("6.5", PayHost.text(pay, "tv_amount"));
        // Six rows means every pay way is listed, the QR ones included, under the default channel
        // config.
        assertEquals(6, PayHost.typeList(pay).getAdapter().getCount());

        PayHost.payWith(pay, PayChannelEnum.ALIPAY);
        // Returning from the Alipay step unpaid closes the page with -1022; the same message
        // reaches the game with status 2.
        String[] result = PayHost.closeResult(game, pay);
        assertEquals("用户中途取消(-1022)", result[0]);
        assertEquals("{\"status\":\"2\",\"resultMsg\":\"用户中途取消(-1022)\"}", result[1]);
        // getPayInfo still holds the finished order's fields, so the channel code can be checked
        // after the page has closed.
        Map<String, Object> order = PritatixPay.getInstance().getPayInfo();
        assertEquals("1", order.get("chargeChannel"));
        // The only check here is that the server issued a long order number; its format is not
        // checked.
        assertTrue(PayHost.orderNo().length() > 10);
        assertTrue(pay.isFinishing());

        PayHost.later();
        PayHost.tapPay(game, "650", "钻石");
        PayActivity again = PayHost.payPage(game);
        // Huabei is a second row that pays through the same Alipay path.
        PayHost.payWith(again, PayChannelEnum.HUABEI);
        assertEquals("用户中途取消(-1022)", PayHost.closeResult(game, again)[0]);
        // Huabei keeps chargeChannel 1, like Alipay, and is told apart only by payType.
        assertEquals("pcredit", PritatixPay.getInstance().getPayInfo().get("payType"));
        assertEquals("1", PritatixPay.getInstance().getPayInfo().get("chargeChannel"));
        // Each order gets its own server number, so the second order's number differs from the
        // first one's.
        assertFalse(PayHost.orderNo().equals(order.get("pritatixNo")));
    }

    /** Job 4 (UnionPay): the payment control's screen answers in onActivityResult; its cancel reaches the game with resultCode -1. */
    @Test
    public void unionPay() throws Exception {
        GameActivity game = PayHost.start();
        PayHost.login(game, "test001");
        PayHost.tapPay(game, "600", "钻石");
        PayActivity pay = PayHost.payPage(game);
        PayHost.payWith(pay, PayChannelEnum.UNION);
        // The body is null, so nothing is done on the UnionPay screen, and the result it returns
        // is the cancel case.
        PayHost.runForResult(pay, com.unionpay.uppay.PayActivity.class, null);
        String[] result = PayHost.closeResult(game, pay);
        assertEquals("支付取消", result[0]);
        // Only the UnionPay cancel carries resultCode -1 in the game's JSON, besides the message.
        assertEquals("{\"status\":\"2\",\"resultCode\":\"-1\",\"resultMsg\":\"支付取消\"}", result[1]);
        // The UnionPay version sent with the order is kept in the pay info.
        assertEquals("5.0.0", PritatixPay.getInstance().getPayInfo().get("unionVersion"));
    }

    /** Job 4 (WeChat H5): the H5 page loads mweb_url with the referer; back from it, the result is polled from the stand-in. */
    @Test
    public void wechatH5() throws Exception {
        GameActivity game = PayHost.start();
        PayHost.login(game, "test001");
        PayHost.tapPay(game, "600", "钻石");
        PayActivity pay = PayHost.payPage(game);
        PayHost.payWith(pay, PayChannelEnum.WECHAT);
        // The lambda runs inside the H5 activity while it is on screen, before it returns its
        // result to the pay page.
        PayHost.runForResult(pay, com.pritatix.sdk.pay.wechatpay.WechatH5Activity.class, h5 -> {
            android.webkit.WebView web = h5.findViewById(com.pritatix.sdk.util.ResUtil.getId(h5, "lt_web_view"));
            // The page loaded is the pay page for this exact order number.
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pay/page/" + PayHost.orderNo()));
            assertEquals("https://pay.vendor.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
            // Leaving the H5 page makes the pay page query the order; nothing has paid it, so the
            // answer is unpaid.
            h5.onBackPressed();
        });
        String[] result = PayHost.closeResult(game, pay);
        assertEquals("订单尚未支付", result[0]);
        assertEquals("{\"status\":\"2\",\"resultMsg\":\"订单尚未支付\"}", result[1]);
    }

    /** Job 4 (Alipay QR, WeChat QR): the QR drawn with zxing, polling until time-out; closing the dialog cancels. */
    @Test
    public void qrPayments() throws Exception {
        GameActivity game = PayHost.start();
        PayHost.login(game, "test001");
        PayHost.tapPay(game, "600", "钻石");
        PayActivity pay = PayHost.payPage(game);
        PayHost.payWith(pay, PayChannelEnum.ALIPAY_QR);
        // dialogWith finds the showing dialog that holds the named view, here the QR image.
        android.app.Dialog qr = PayHost.dialogWith(pay, "alipay_qr_code");
        // 600 fen is shown as ￥6.0, with one decimal, unlike the 6.5 shown on the pay page.
        assertEquals("￥6.0", ((android.widget.TextView) qr.findViewById(com.pritatix.sdk.util.ResUtil.getId(pay, "alipay_qr_money"))).getText().toString());
        // A drawable being set is all that is checked: the QR content is not decoded.
        assertTrue(((android.widget.ImageView) qr.findViewById(com.pritatix.sdk.util.ResUtil.getId(pay, "alipay_qr_code"))).getDrawable() != null);
        // Ten seconds of looper time run the polling until the QR time-out; no payment is made, so
        // it ends with the time-out message.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        String[] result = PayHost.closeResult(game, pay);
        // The time-out also dismisses the QR dialog.
        assertFalse(qr.isShowing());
        assertEquals("支付超时，如已付款请稍后查看到账情况", result[0]);

        PayHost.later();
        PayHost.tapPay(game, "600", "钻石");
        PayActivity again = PayHost.payPage(game);
        PayHost.payWith(again, PayChannelEnum.WECHAT_QR);
        android.app.Dialog wx = PayHost.dialogWith(again, "wechat_qr_code");
        // Cancelling the WeChat QR dialog gives the same resultCode -1 cancel as the UnionPay
        // screen.
        wx.findViewById(com.pritatix.sdk.util.ResUtil.getId(again, "wechat_qr_cancel")).performClick();
        result = PayHost.closeResult(game, again);
        assertEquals("{\"status\":\"2\",\"resultCode\":\"-1\",\"resultMsg\":\"支付取消\"}", result[1]);
    }

    /** Job 2: the wallow check: a minor is refused with the server's message; a user without real name is allowed on to the pay page. */
    @Test
    public void wallowCheck() throws Exception {
        GameActivity game = PayHost.start();
        // minor001 is a minor account on the backend stub, so the check made on tapping pay
        // refuses it.
        PayHost.login(game, "minor001");
        PayHost.tapPay(game, "600", "钻石");
        android.app.AlertDialog refused = PayHost.alert();
        assertEquals("根据相关规定，未成年用户暂时无法充值", shadowOf(refused).getMessage().toString());
        // Only pressing OK on the refusal sends the -1005 answer to the game.
        refused.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.await(() -> GameHost.result(game).contains("resultMsg"), 5000);
        assertEquals("{\"status\":\"2\",\"resultMsg\":\"充值失败，请稍后再试(-1005)\"}", GameHost.result(game));
        // Null here shows that the refused minor never got a pay page.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // no real name: the login asks for it; the user goes back (real name is voluntary here)
        PritatixUserManager.getInstance().login("noname001", PayHost.PASSWORD);
        // Going back from the real-name dialog lets the login finish without a real name.
        PayHost.dialogWith(game, "item_reaName").findViewById(ResUtil.getId(game, "lt_iv_dialog_back")).performClick();
        // The login is done once its callback JSON, with this user name, reaches the game; up to
        // 20 s are allowed.
        GameHost.await(() -> GameHost.result(game).contains("\"userName\":\"noname001\""), 20000);
        PayHost.later();
        PayHost.tapPay(game, "600", "钻石");
        PayActivity pay = PayHost.payPage(game);
        // This pay page opened, so a user without a real name gets past the wallow check.
        assertEquals("non****e001", PayHost.text(pay, "tv_username"));
    }

    /** Job 5: an order set to paid (test only): payCallBack status 1 reaches the game and the monitor plugs; the way is remembered. */
    @Test
    public void paidOrder() throws Exception {
        GameActivity game = PayHost.start();
        StringBuilder monitored = new StringBuilder();
        // The monitor plug is put straight into the shared PlugManager map, so it gets the pay
        // report along with the game.
        com.pritatix.sdk.plug.PlugManager.getInstance().getMonitorPlugs().put("PayTestMonitor", new com.pritatix.sdk.plug.base.MonitorPlug() {
            @Override
            public void pay(String data) {
                monitored.append(data);
            }
        });
        PayHost.login(game, "test001");
        PayHost.tapPay(game, "600", "钻石");
        PayActivity pay = PayHost.payPage(game);
        PayHost.payWith(pay, PayChannelEnum.WECHAT_QR);
        PayHost.dialogWith(pay, "wechat_qr_code");
        // markPaid flips the order to paid on the backend stub; the poll started by the QR dialog
        // picks it up next time it runs.
        PayHost.markPaid(PayHost.orderNo());
        // Ten seconds of looper time are enough for at least one poll to see the paid order and
        // close the flow.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        String[] result = PayHost.closeResult(game, pay);
        // The plug is removed right away because PlugManager is a singleton and would keep it for
        // later tests.
        com.pritatix.sdk.plug.PlugManager.getInstance().getMonitorPlugs().remove("PayTestMonitor");
        assertEquals("充值成功", result[0]);
        // money comes back as the game's string "600", in fen, and not as the yuan value shown on
        // the page.
        String expected = "{\"status\":\"1\",\"resultMsg\":\"充值成功\",\"pritatixNo\":\"" + PayHost.orderNo()
                + "\",\"money\":\"600\",\"currency\":\"CNY\"}";
        assertEquals(expected, result[1]);
        // The monitor data is the game's JSON with more fields added: take the expected text
        // without its closing brace and the monitor data must start with that text followed by a
        // comma.
        assertTrue(monitored.toString(), monitored.toString().startsWith(expected.substring(0, expected.length() - 1) + ","));
        // WeChat QR is charge channel 5.
        assertTrue(monitored.toString().contains("\"chargeChannel\":\"5\""));

        // the next pay page has the way just used checked
        PayHost.later();
        PayHost.tapPay(game, "600", "钻石");
        PayActivity again = PayHost.payPage(game);
        android.widget.ListView list = PayHost.typeList(again);
        // checked starts at -1, and the assertion inside the loop fails on a second checked row,
        // so exactly one row may be checked.
        int checked = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.pritatix.sdk.pay.constant.TypeResBean) list.getAdapter().getItem(i)).isChecked()) {
                assertEquals(-1, checked);
                checked = i;
            }
        }
        // If no row were checked, getItem(-1) would throw here and not give a clean assertion
        // failure.
        assertEquals(PayChannelEnum.WECHAT_QR, ((com.pritatix.sdk.pay.constant.TypeResBean) list.getAdapter().getItem(checked)).getPayChannel());
    }

    /** Job 6: login answered 10019 goes to the same pay screen; back there fails the login, a paid order logs in. */
    @Test
    public void payToLogin() throws Exception {
        GameActivity game = PayHost.start();
        // paylogin001 is answered 10019 by the stub, so this login asks for a payment first.
        PritatixUserManager.getInstance().login("paylogin001", PayHost.PASSWORD);
        android.app.AlertDialog remind = PayHost.alert();
        assertEquals("该账号需要完成一笔充值后才能登录，是否前往充值？", shadowOf(remind).getMessage().toString());
        remind.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PayActivity pay = PayHost.payPage(game);
        // The pay-login amount is set by the server and not by a game order; it shows as 6, with
        // no decimal.
        assertEquals("6", PayHost.text(pay, "tv_amount"));
        // There is no game order with a zone, so the zone row is hidden.
        assertEquals(android.view.View.GONE, pay.findViewById(ResUtil.getId(pay, "layout_zone")).getVisibility());
        // Leaving the pay page fails the login with status 10019; no payCallBack is sent.
        pay.findViewById(ResUtil.getId(pay, "iv_back")).performClick();
        GameHost.await(() -> GameHost.result(game).contains("10019"), 5000);
        assertEquals("{\"status\":\"10019\",\"memo\":\"充值登录失败，请重新登录\"}", GameHost.result(game));

        PayHost.later();
        PritatixUserManager.getInstance().login("paylogin001", PayHost.PASSWORD);
        PayHost.alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PayActivity again = PayHost.payPage(game);
        PayHost.payWith(again, PayChannelEnum.WECHAT);
        // The order is marked paid while the H5 page is up, so the query that follows going back
        // finds it paid.
        PayHost.runForResult(again, com.pritatix.sdk.pay.wechatpay.WechatH5Activity.class, h5 -> {
            try {
                PayHost.markPaid(PayHost.orderNo());
            } catch (Exception e) {
                // markPaid throws checked exceptions, which the lambda cannot throw, so they are
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
            h5.onBackPressed();
        });
        android.app.Dialog done = PayHost.dialogWith(again, "lt_pay_result_txt");
        assertEquals("充值成功", ((android.widget.TextView) done.findViewById(ResUtil.getId(again, "lt_pay_result_txt"))).getText().toString());
        // Closing the success dialog goes on with the login, which then asks for a real name.
        done.findViewById(ResUtil.getId(again, "iv_close")).performClick();
        PayHost.dialogWith(game, "item_reaName").findViewById(ResUtil.getId(game, "lt_iv_dialog_back")).performClick();
        // The login finishes with the callback JSON for this user, with status 1.
        GameHost.await(() -> GameHost.result(game).contains("\"userName\":\"paylogin001\""), 20000);
        assertTrue(GameHost.result(game).contains("\"status\":\"1\""));
    }
}
