/*
 * Shows a WeChat QR-code payment dialog and polls the server until the order is paid, fails, times
 * out or the dialog is closed. pay() resets the per-payment state and opens PayQrDialog; when the
 * dialog's Callable gets true, mHandler schedules the first query after FIRST_WAIT_TIME, and
 * dealQueryOrder runs the blocking doQueryOrder loop on a new thread. The loop's result is handed
 * back to the UI thread, where closeDialog() dismisses the dialog and reports through
 * handCallback(). The volatile stopQuery flag, set by closeDialog() and onDestroy(), is read
 * across threads to stop polling and drop late results.
 */
package com.pritatix.sdk.pay.wechatpayqr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.pay.wechatpayqr.view.PayQrDialog;
import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信扫码支付
 *
 */
public class WechatpayqrService implements IPayService {

    private Activity mActivity;
    /**
     * Handler() binds to the Looper of the thread that builds this service, so the delayed first
     * query runs on that thread.
     */
    private Handler mHandler = new Handler();
    private PayQrDialog payQrDialog;
    private Callable mCallable;
    private String channelNo;
    private boolean isScanCode = false;

    /**
     * Each payment has its own service instance, so a closed payment's poll never resumes for the
     * next one; pay() sets them for the new payment.
     */
    private volatile boolean stopQuery = false;
    /**
     * Times are in milliseconds: a 10 s first wait, then up to 15 queries with fourteen 4 s waits
     * between them, about 66 s before a timeout, not counting request time.
     */
    private static int FIRST_WAIT_TIME = 10000;
    private static int LOOP_TIME = 4000;
    /**
     * Decremented across the recursive retries and shared by both retry reasons, so pay() must
     * reset it for each payment.
     */
    private int TOTAL_LOOP_TIMES = 14; // 剩余的重新查询次数

    public WechatpayqrService(Context context) {
    }


    @Override
    public void pay(final Activity mActivity, PayBean payBean, Callable mCallable) {
        try {
            ProgressUtil.dismissPayTip();// 关闭可能的支付提示等待框
            this.channelNo = payBean.getChannelNo();
            // Resets the state so a stop flag or used-up retry count from an earlier payment does
            // not carry over.
            this.stopQuery = false;
            this.TOTAL_LOOP_TIMES = 14;
            this.isScanCode = false;
            this.mActivity = mActivity;
            this.mCallable = mCallable;

            final String finalPritatixNo = payBean.getPritatixNo();
            final String money = payBean.getMoney();
            final String code_url = payBean.getCode_url();
            // Both checks run before any dialog is shown, so a failure here leaves nothing to
            // dismiss.
            if (PreCheck.isAnyBlankOrNull(money)) {
                handCallback(false, "充值失败，传入金额为空");
                return;
            }
            if (PreCheck.isAnyBlankOrNull(code_url)) {
                handCallback(false, "充值失败，返回的二维码链接为空");
                return;
            }

            showQrDialog(payBean, new Callable<Boolean>() {
                @Override
                public void call(Boolean obj) {
                    // A false value fails with -1 and no query is scheduled.
                    if (!obj) {
                        handCallback(false, ResUtil.getString(WechatpayqrService.this.mActivity, "lt_pay_fail_msg") + "：-1");
                        return;
                    }
                    // The delayed first query can still be cancelled by onDestroy() until it runs.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dealQueryOrder(finalPritatixNo);
                        }
                    }, FIRST_WAIT_TIME);

                }
            });
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; if it was thrown before mCallable was stored,
        // handCallback uses whatever mCallable holds, and drops the report when it is null.
        handCallback(false, ResUtil.getString(this.mActivity, "lt_pay_fail_msg") + "：-2");
    }

    private void showQrDialog(PayBean bean, Callable callable) {
        payQrDialog = new PayQrDialog(mActivity, bean, callable);
        payQrDialog.show();
        payQrDialog.setOnPayCloseClickListener(new PayQrDialog.OnPayCloseClickListener() {
            @Override
            public void OnPayCloseClick(PayQrDialog dialog, View view) {
                // Closing the dialog reports a cancel and, through closeDialog, stops any polling.
                closeDialog(false, ResUtil.getString(mActivity, "lt_pay_cancel_msg"));
            }
        });
        ShushuLogHelper.getInstance().viewReport(mActivity, "支付宝二维码弹窗", "");
    }

    @Override
    public String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return null;
    }

    /**
     * stopQuery is set before dismissing and reporting, so a query result that arrives later is
     * dropped in dealQueryOrder instead of reporting a second outcome.
     */
    private void closeDialog(boolean isSuc, String msg) {
        stopQuery = true;
        if (payQrDialog != null) {
            payQrDialog.dismiss();
        }
        handCallback(isSuc, msg);
    }

    /**
     * The request body is built and encrypted once and reused for every retry of this payment.
     */
    private void dealQueryOrder(final String pritatixNo) {
        //查询支付结果
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("channelNo", channelNo);
            params.put("pritatixNo", pritatixNo);
            final String queryUrl = SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay!getResult.action";

            // 加密请求参数
            final String jsonStr = JsonUtil.getInstance().toJson(params);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "扫码支付查询接口加密前的参数：" + jsonStr);
            final String retData = AesUtil.encrypt(jsonStr);
            // doQueryOrder sleeps and posts synchronously, so it needs its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doQueryOrder(queryUrl, retData, new Callable<String>() {
                        @Override
                        public void call(final String obj) {
                            try {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A payment already closed or destroyed ignores the late
                                        // result.
                                        if (stopQuery) {
                                            return;
                                        }
                                        boolean isSuc = false;
                                        String msg = null;
                                        // "success" and "timeOut" map to resource texts; any other
                                        // value is already the failure message from doQueryOrder.
                                        if ("success".equals(obj)) {
                                            isSuc = true;
                                            msg = ResUtil.getString(mActivity, "lt_pay_success_msg");
                                        } else if ("timeOut".equals(obj)) {
                                            msg = ResUtil.getString(mActivity, "lt_pay_time_out_msg");
                                        } else {
                                            msg = obj;
                                        }

                                        closeDialog(isSuc, msg);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking, recursive poll; when stopQuery is set it returns without calling callable, so no
     * result is delivered.
     */
    public void doQueryOrder(final String queryUrl, final String retData, final Callable callable) {

        try {

            if (stopQuery) {
                return;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "TOTAL_LOOP_TIMES = " + TOTAL_LOOP_TIMES);
            String getResult = HttpUtilsNew.postNew(queryUrl, retData);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "getResult = " + getResult);

            // Empty or network-busy answers and status 20030 share the TOTAL_LOOP_TIMES budget;
            // with 0 left the next such answer reports "timeOut".
            if (PreCheck.isAnyBlankOrNull(getResult) || getResult.contains("您当前网络不佳，请稍后再试")) {
                if (TOTAL_LOOP_TIMES < 1) {
                    callable.call("timeOut");
                    return;
                } else {
                    SystemClock.sleep(LOOP_TIME);
                    TOTAL_LOOP_TIMES -= 1;

                    doQueryOrder(queryUrl, retData, callable);
                }
            } else {
                // A missing or non-integer status throws and is reported as the ":-4" failure.
                JSONObject mbaseJson = new JSONObject(getResult);
                int status = mbaseJson.getInt("status");
                if (status == 0) {
                    callable.call("success");
                    return;
                } else if (20030 == status) {
                    //重新查询
                    if (TOTAL_LOOP_TIMES < 1) {
                        callable.call("timeOut");
                        return;
                    } else {
                        SystemClock.sleep(LOOP_TIME);
                        TOTAL_LOOP_TIMES -= 1;

                        doQueryOrder(queryUrl, retData, callable);
                    }
                } else {
                    String message = "";
                    if (mbaseJson.has("message")) {
                        message = mbaseJson.getString("message");
                    }
                    if (PreCheck.isAnyBlankOrNull(message)) {
                        message = ResUtil.getString(mActivity, "lt_pay_fail_msg");
                    }
                    // For example a message "<message>" with status 5 is reported as
                    // "<message>:5".
                    message = message + ":" + status;

                    callable.call(message);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            callable.call(ResUtil.getString(mActivity, "lt_pay_fail_msg") + ":-4");
        }
    }

    @Override
    public void onDestroy() {
        // A first query that has not started yet is cancelled; a loop already on the worker
        // thread stops at its next check, and its result is dropped.
        stopQuery = true;
        if (payQrDialog != null) {
            payQrDialog.dismiss();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reports are dropped when no Callable has been stored.
     */
    private void handCallback(boolean isSuc, String msg) {
        if (mCallable == null) {
            return;
        }
        ChannelPayResult channelPayResult = new ChannelPayResult();
        channelPayResult.setSuccess(isSuc);
        channelPayResult.setMessage(msg);
        mCallable.call(channelPayResult);
    }
}
