package com.pritatix.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.pay.activity.PayActivity;
import com.pritatix.sdk.pay.constant.PayChannelEnum;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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
        BackendStub.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("订单不存在:20031", PayHost.closeResult(game, pay)[0]);

        // closed before its first query, then paid again: only the new order is polled and answered
        PayHost.later();
        PayHost.login(game, "test001");
        PayHost.later();
        PayHost.tapPay(game, "600", "钻石");
        PayActivity first = PayHost.payPage(game);
        PayHost.payWith(first, PayChannelEnum.ALIPAY_QR);
        Dialog qr = PayHost.dialogWith(first, "alipay_qr_code");
        qr.findViewById(ResUtil.getId(first, "alipay_qr_cancel")).performClick();
        assertEquals("支付取消", PayHost.closeResult(game, first)[0]);
        PayHost.later();
        PayHost.tapPay(game, "600", "钻石");
        PayActivity second = PayHost.payPage(game);
        PayHost.payWith(second, PayChannelEnum.ALIPAY_QR);
        PayHost.dialogWith(second, "alipay_qr_code");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("支付超时，如已付款请稍后查看到账情况", PayHost.closeResult(game, second)[0]);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("another result dialog", d.isShowing() && d.findViewById(ResUtil.getId(game, "lt_pay_result_txt")) != null);
        }
    }
}
