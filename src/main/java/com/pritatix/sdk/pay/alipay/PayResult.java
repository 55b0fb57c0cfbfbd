/*
 * Picks the resultStatus, result and memo entries out of the Alipay payV2 result map. A null map
 * or missing keys leave the matching fields null, and other keys are ignored.
 */
package com.pritatix.sdk.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果：resultStatus 状态码（9000 成功）、result 支付结果串、memo 提示文字。
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            if (TextUtils.equals(entry.getKey(), "resultStatus")) {
                resultStatus = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "result")) {
                result = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "memo")) {
                memo = entry.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
