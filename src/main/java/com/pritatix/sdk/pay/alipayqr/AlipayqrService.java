/*
 * Runs an Alipay QR-code payment. pay checks the order, shows PayQrDialog with the code, and when
 * the dialog's callback reports true it waits FIRST_WAIT_TIME and starts polling the server for
 * the order result. Polling runs on a worker thread and hands its outcome to the UI thread, where
 * closeDialog dismisses the dialog and passes a ChannelPayResult to the stored Callable. The
 * volatile stopQuery flag, set by the close button, by a delivered result and by onDestroy, stops
 * further queries and drops late results. pay resets the per-payment fields, so one instance
 * handles one payment at a time.
 */
package com.pritatix.sdk.pay.alipayqr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.pay.alipayqr.view.PayQrDialog;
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
 * 支付宝扫码支付服务
 */
public class AlipayqrService implements IPayService {

    /**
     * Taken from the bean in pay and sent with every status query.
     */
    private String channelNo;

    private boolean isScanCode = false;

    private PayQrDialog payQrDialog;

    private Activity mActivity;
    private Callable mCallable;

    /**
     * Bound to the looper of the thread that builds the service; the first query is delayed
     * through it and onDestroy clears it.
     */
    private Handler mHandler = new Handler();

    /**
     * Milliseconds between the dialog's true callback and the first status query.
     */
    private static int FIRST_WAIT_TIME = 10000;

    /**
     * Milliseconds the worker thread sleeps between queries while the order is still pending.
     */
    private static int LOOP_TIME = 4000;

    /**
     * Retries left. pay resets it to 14, so one payment makes at most 15 requests over about 10 s
     * + 14 × 4 s = 66 s plus request time before it reports a timeout.
     */
    private int TOTAL_LOOP_TIMES = 14;

    /**
     * Volatile because the UI thread writes it and the worker thread reads it.
     */
    private volatile boolean stopQuery = false;

    public AlipayqrService(Context context) {
    }

    @Override
    public void pay(Activity activity, PayBean bean, final Callable callable) {
        ProgressUtil.dismissPayTip();
        if (activity == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "调用支付宝扫码支付传入的上下文为空");
            return;
        }
        // With no callable the failure can only be shown as a toast, tagged -1027.
        if (callable == null) {
            Toast.makeText(activity, (ResUtil.getString(activity, "lt_pay_error_msg") + "(-1027)"), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Stored before the bean check so that handCallback can reach the caller with -1028.
            mActivity = activity;
            mCallable = callable;
            if (bean == null) {
                handCallback(false, ResUtil.getString(activity, "lt_pay_error_msg") + "(-1028)");
                return;
            }
            channelNo = bean.getChannelNo();
            // Resets state left by an earlier close or timeout so a reused instance can poll
            // again.
            stopQuery = false;
            TOTAL_LOOP_TIMES = 14;
            isScanCode = false;
            String pritatixNo = bean.getPritatixNo();
            String money = bean.getMoney();
            String qrCode = bean.getQrCode();
            if (PreCheck.isAnyBlankOrNull(money)) {
                handCallback(false, ResUtil.getString(activity, "lt_pay_error_msg") + "(-1029)");
                return;
            }
            // A blank money or QR code value both fail with the same -1029.
            if (PreCheck.isAnyBlankOrNull(qrCode)) {
                handCallback(false, ResUtil.getString(activity, "lt_pay_error_msg") + "(-1029)");
                return;
            }

            // The dialog reports through this callable: false fails with -1030, true schedules the
            // first query.
            showQrDialog(bean, new Callable<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if(!aBoolean){
                        handCallback(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1030)");
                        return;
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dealQueryOrder(pritatixNo);
                        }
                    }, FIRST_WAIT_TIME);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handCallback(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1031)");
        }
    }

    private void showQrDialog(PayBean bean, Callable callable) {
        payQrDialog = new PayQrDialog(mActivity, bean, callable);
        payQrDialog.show();
        // Closing the dialog reports a cancel with lt_pay_cancel_msg and stops any polling.
        payQrDialog.setOnPayCloseClickListener(new PayQrDialog.OnPayCloseClickListener() {
            @Override
            public void OnPayCloseClick(PayQrDialog dialog, View view) {
                closeDialog(false, ResUtil.getString(mActivity, "lt_pay_cancel_msg"));
            }
        });
        ShushuLogHelper.getInstance().viewReport(mActivity, "支付宝二维码弹窗", "");
    }

    private void closeDialog(boolean b, String s) {
        // Set before dismissing and reporting, so a poll result that reaches the UI thread later
        // is dropped.
        stopQuery = true;
        if (payQrDialog != null) {
            payQrDialog.dismiss();
        }
        handCallback(b, s);
    }

    /**
     * Builds the query body once, channelNo and the order number as JSON encrypted with AesUtil,
     * and reuses it for every retry on a new worker thread.
     */
    private void dealQueryOrder(String param) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("channelNo", channelNo);
            map.put("pritatixNo", param);
            String queryPayUrl = SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay!getResult.action";
            String mapDate = JsonUtil.getInstance().toJson(map);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "扫码支付查询接口加密前的参数：" + mapDate);
            String dstStr = AesUtil.encrypt(mapDate);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doQueryOrder(queryPayUrl, dstStr, new Callable<String>() {
                        @Override
                        public void call(final String s) {
                            try {
                                // The outcome moves to the UI thread, where stopQuery is checked
                                // again so a close or onDestroy during the last request drops it.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (stopQuery) {
                                            return;
                                        }
                                        boolean success;
                                        String msg;
                                        // "success" and "timeOut" map to fixed texts; any other
                                        // string is already a failure message such as
                                        // "text:status".
                                        if ("success".equals(s)) {
                                            success = true;
                                            msg = ResUtil.getString(mActivity, "lt_pay_success_msg");
                                        } else if ("timeOut".equals(s)) {
                                            success = false;
                                            msg = ResUtil.getString(mActivity, "lt_pay_time_out_msg");
                                        } else {
                                            success = false;
                                            msg = s;
                                        }
                                        closeDialog(success, msg);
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
     * A blocking poll on the worker thread. Each pending answer sleeps LOOP_TIME and calls itself
     * with one fewer retry, so the call depth grows to at most 15. When stopQuery is set it
     * returns without calling the callable.
     */
    public void doQueryOrder(final String queryPayUrl, final String dstStr, Callable callable) {
        try {
            if (stopQuery) {
                return;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "TOTAL_LOOP_TIMES = " + TOTAL_LOOP_TIMES);
            String result = HttpUtilsNew.postNew(queryPayUrl, dstStr);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "getResult = " + result);

            // An empty response or one containing the fixed poor-network text counts as pending,
            // and is retried the same way as status 20030.
            if (PreCheck.isAnyBlankOrNull(result) || result.contains("您当前网络不佳，请稍后再试")) {
                if (TOTAL_LOOP_TIMES < 1) {
                    callable.call("timeOut");
                } else {
                    SystemClock.sleep(LOOP_TIME);
                    TOTAL_LOOP_TIMES -= 1;
                    doQueryOrder(queryPayUrl, dstStr, callable);
                }
            } else {
                // Status 0 is success; another status that is not 20030 ends with the server
                // message, or lt_pay_fail_msg when it is absent or blank, joined as message + ":"
                // + status.
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                if (status == 0) {
                    callable.call("success");
                } else if (20030 == status) {
                    if (TOTAL_LOOP_TIMES < 1) {
                        callable.call("timeOut");
                    } else {
                        SystemClock.sleep(LOOP_TIME);
                        TOTAL_LOOP_TIMES -= 1;
                        doQueryOrder(queryPayUrl, dstStr, callable);
                    }
                } else {
                    String message = "";
                    if (json.has("message")) {
                        message = json.getString("message");
                    }
                    if (PreCheck.isAnyBlankOrNull(message)) {
                        message = ResUtil.getString(mActivity, "lt_pay_fail_msg");
                    }
                    callable.call(message + ":" + status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as unparsable JSON or a missing status, ends with
            // lt_pay_fail_msg plus ":-4".
            callable.call(ResUtil.getString(mActivity, "lt_pay_fail_msg") + ":-4");
        }
    }

    @Override
    public void onDestroy() {
        // Stops polling, dismisses the dialog and drops a first query not yet run; no result is
        // sent to the caller.
        stopQuery = true;
        if (payQrDialog != null) {
            payQrDialog.dismiss();
        }
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    // 处理支付回调
    private void handCallback(boolean success, String message) {
        // Poll results and close clicks arrive here on the UI thread, and the checks in pay run on
        // the caller's thread.
        if (mCallable == null) {
            return;
        }
        ChannelPayResult payResult = new ChannelPayResult();
        payResult.setSuccess(success);
        payResult.setMessage(message);
        mCallable.call(payResult);
    }

    @Override
    public String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return null;
    }
}
