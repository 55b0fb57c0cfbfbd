/*
 * Runs an Alipay app payment. pay checks the activity, the callback and the order string, then
 * calls PayTask.payV2 on a new thread and turns the returned status into a ChannelPayResult for
 * the caller's Callable. Results from the payment itself reach the Callable on that background
 * thread, not the UI thread. onActivityResult and onDestroy do nothing.
 */
package com.pritatix.sdk.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;

/**
 * 支付宝支付服务
 */
public class AlipayService implements IPayService {

    public AlipayService(Context context) {
    }

    @Override
    public void pay(final Activity activity, final PayBean paybean, final Callable callable) {
        // Done first so the tip is gone even when a check below returns early.
        ProgressUtil.dismissPayTip();
        // With no activity there is nothing to toast or pass to PayTask, so this only logs and the
        // caller gets no result.
        if (activity == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "调用支付宝支付传入的上下文为空");
            return;
        }
        // With no callable the failure can only be shown as a toast, tagged -1019.
        if (callable == null) {
            Toast.makeText(activity, (ResUtil.getString(activity, "lt_pay_error_msg") + "(-1019)"), Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing bean or empty order string fails with -1020 at once, on the caller's thread.
        if (paybean == null || TextUtils.isEmpty(paybean.getOrderInfo())) {
            callback(activity, false, (ResUtil.getString(activity, "lt_pay_error_msg") + "(-1020)"), callable);
            return;
        }
        final Runnable payRun = new Runnable() {
            @Override
            public void run() {
                try {
                    // payV2 blocks until the user leaves the Alipay flow, which is why this runs
                    // on its own thread.
                    PayTask alipay = new PayTask(activity);

                    Map<String, String> result = alipay.payV2(paybean.getOrderInfo(), true);
                    PayResult paymentResult = new PayResult(result);
                    String resultStatus = paymentResult.getResultStatus();
                    // Alipay reports success as status 9000; any other status fails with Alipay's
                    // memo plus -1022.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        callback(activity, true, ResUtil.getString(activity, "lt_pay_success_msg"), callable);
                    } else {
                        callback(activity, false, paymentResult.getMemo() + "(-1022)", callable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the Alipay call fails with -1021.
                    callback(activity, false, (ResUtil.getString(activity, "lt_pay_error_msg") + "(-1021)"), callable);
                }
            }
        };
        Thread payThread = new Thread(payRun);
        payThread.start();

    }

    /**
     * Wraps the outcome for the caller; pay has already rejected a null callable before any call
     * gets here.
     */
    private void callback(Activity activity, final boolean success, final String message, final Callable callable) {
        ChannelPayResult payResult = new ChannelPayResult();
        payResult.setSuccess(success);
        payResult.setMessage(message);
        callable.call(payResult);
    }

    @Override
    public String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return null;
    }

    @Override
    public void onDestroy() {

    }
}
