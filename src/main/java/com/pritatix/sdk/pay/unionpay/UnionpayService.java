/*
 * Starts a UnionPay payment for an order and turns the payment result into a status string. pay
 * checks its inputs and hands the transaction number from PayBean to the UnionPay assistant, which
 * reports back through the host activity's result. onActivityResult maps the "pay_result" extra to
 * "success" or a localized message. Error codes are appended to messages so that failures can be
 * told apart.
 */
package com.pritatix.sdk.pay.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.unionpay.UPPayAssistEx;

/**
 * sdk接入银联支付
 *
 */
public class UnionpayService implements IPayService {
	
	private  final static String PAY_MODE  = "00";//接口正式运行环境请传00，测试环境请传01

	private final static String TEST_MODE = "01";

	/**
	 * 构造方法，创建实例时，可以调用该构造方法
	 */
	public UnionpayService(Context context) {
	}

	@Override
	public void pay(Activity activity, PayBean bean, Callable callable) {
		
		//隐藏进度条和等待提示框
		ProgressUtil.dismissPayTip();
		
		if (null == activity) {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "调用银联支付传入的上下文为空");
			return;
		}
		if (null == callable) {
			// Without a callback there is no way to report failure, so the user is told directly
			// with code -1032.
			Toast.makeText(activity, ResUtil.getString(activity, "lt_pay_error_msg")+"(-1032)", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (bean == null) {
			ChannelPayResult payResult = new ChannelPayResult();
			payResult.setSuccess(false);
			payResult.setMessage(ResUtil.getString(activity, "lt_pay_error_msg")+"(-1033)");
			callable.call(payResult);
			return;
		}

		String tn = bean.getPayNo();

		// The payment mode is taken from PAY_MODE; nothing is reported to the callable here, since
		// the outcome only arrives later in onActivityResult.
		UPPayAssistEx.startPay(activity, null, null, tn, PAY_MODE);

	}

	@Override
	public String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	
		try {
			if (data == null) {
				return ResUtil.getString(activity, "lt_pay_error_msg")+"(-1034)";
			}
			
	        // Missing extras raise a NullPointerException, which the catch block turns into code
	        // -1044.
	        String result = data.getExtras().getString("pay_result");
	        if (result == null) {
	        	return ResUtil.getString(activity, "lt_pay_error_msg")+"(-1035)";
			}
			// Only "success" (in any case) returns the literal "success", which callers can
			// compare against; "cancel" and any other value return localized messages.
			if (result.equalsIgnoreCase("success")) {
				return "success";
			} else if(result.equalsIgnoreCase("cancel")){
				return ResUtil.getString(activity, "lt_pay_cancel_msg");
			}else{
				return ResUtil.getString(activity, "lt_pay_fail_msg");
			}
	        
		} catch (Exception e) {
			e.printStackTrace();
			return ResUtil.getString(activity, "lt_pay_error_msg")+"(-1044)";
		}
	}

	@Override
	public void onDestroy() {
	}
}
