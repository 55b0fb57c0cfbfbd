/*
 * Stand-in for the Alipay app-payment SDK's PayTask (com.alipay.sdk.app), which no public Maven
 * repository serves. There is no cashier here: payV2 checks the order string it is given and
 * answers, as the real call does after the cashier is left without paying, with an unpaid result
 * map {resultStatus, result, memo}. The real call blocks: callers run it off the UI thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Result codes of the payment SDK */
    private static final String STATUS_FAILED = "4000";
    private static final String STATUS_CANCELED = "6001";

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param orderInfo the signed order string the server made
     * @param isShowPayLoading whether the SDK shows its own loading view (nothing is shown here)
     * @return resultStatus 4000 for an empty order string, otherwise 6001: the order stays unpaid
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("result", "");
        if (mActivity == null || TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", STATUS_FAILED);
            result.put("memo", "订单信息有误");
        } else {
            result.put("resultStatus", STATUS_CANCELED);
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
