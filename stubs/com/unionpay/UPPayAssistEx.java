/*
 * Stand-in for the UnionPay payment control's entry class (com.unionpay.UPPayAssistEx), which no
 * public Maven repository serves. As the real control does, startPay opens the payment screen
 * (here com.unionpay.uppay.PayActivity, the stand-in screen) for a result with request code 10;
 * the screen hands back the extra "pay_result". The stand-in screen never takes a payment.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** Request code the payment screen's result comes back with */
    private static final int REQUEST_CODE = 10;
    private static final int PLUGIN_VALID = 0;
    private static final int PLUGIN_NOT_FOUND = -1;

    /**
     * @param spId     service provider id (null for merchants)
     * @param sysProvide system provider (null for merchants)
     * @param tn       transaction number from the merchant's server
     * @param mode     "00" production, "01" test
     * @return PLUGIN_VALID when the payment screen was started
     */
    public static int startPay(Activity activity, String spId, String sysProvide, String tn, String mode) {
        if (activity == null) {
            return PLUGIN_NOT_FOUND;
        }
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", TextUtils.isEmpty(tn) ? "" : tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return PLUGIN_VALID;
    }
}
