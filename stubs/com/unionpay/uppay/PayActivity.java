/*
 * Stand-in for the UnionPay payment control's screen. It takes no payment: it closes at once and
 * hands back pay_result "fail" for an order without a transaction number and "cancel" otherwise
 * (the user left without paying), as the real screen reports such outcomes.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        Intent data = new Intent();
        data.putExtra("pay_result", TextUtils.isEmpty(tn) ? "fail" : "cancel");
        setResult(RESULT_OK, data);
        finish();
    }
}
