/*
 * Shows a payment dialog with a QR code for the order in a PayBean, the amount, and optionally the
 * account and game zone. onCreate picks a landscape or portrait layout, then runs initView (binds
 * views and formats the account and zone rows) before initData (draws the QR code). initData
 * reports through the Callable whether a code image was shown, and onCreate reports false if setup
 * throws. Closing is delegated to an external OnPayCloseClickListener, and dismiss recycles the
 * two bitmaps this dialog created.
 */
package com.pritatix.sdk.pay.alipayqr.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.pay.alipayqr.util.QRCodeUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

/**
* <p>
* 标题：PayQrDialog
* </p>
* <p>
* 描述：二维码支付的提示框
* </p>
*/
public class PayQrDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private PayBean mPayBean;

	/**
	 * 二维码
	 * */
	private ImageView alipayQrCode;
	/**
	 * 提示
	 * */
	private TextView alipayQrMessage;
	/**
	 * 提示图片
	 * */
	private ImageView alipayQrImg;
	/**
	 * 金额
	 * */
	private TextView alipayQrMoney;
	/**
	 * 标题
	 * */
	private TextView alipayQrTitle;
	/**
	 * 关闭按钮
	 * */
	private ImageView alipayQrCancel;
	/**
	 * 二维码图片
	 * */
	private Bitmap qrBitmap;
	/**
	 * 加了logo之后的图片
	 * */
	private Bitmap logoBitmap;
	private OnPayCloseClickListener listener;
	private Callable mCallable;

	public PayQrDialog(Context context, PayBean PayBean, Callable callable) {
		// The theme is chosen once from the global dark-mode setting, before any view exists.
		super(
				context,
				SdkConfigManager.getInstanse().isDarkMode() ? ResUtil.getResId(context, "style", "LtDialogNight") :ResUtil.getResId(context, "style", "LtDialogNormal"));

		this.mContext = context;
		this.mPayBean = PayBean;
		this.mCallable = callable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			getWindow().setGravity(Gravity.CENTER);
			String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
			int layoutId= ResUtil.getResId(mContext, "layout", "lt_alipay_qr_dialog_landscape");
			// Landscape is the default; only the property value "1" switches to the portrait
			// layout.
			if("1".equals(screenOrientation)){
				layoutId= ResUtil.getResId(mContext, "layout", "lt_alipay_qr_dialog_portrait");
			}
			setContentView(layoutId);
			
			initView();
			initData();
			// The dialog is closed only through the cancel button and its listener, not by outside
			// taps.
			setCanceledOnTouchOutside(false);
	
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in layout inflation or view setup counts as a failed display.
			if (null != mCallable) {
				mCallable.call(false);
			}
		}
	}

	public void initView() {
		alipayQrTitle = (TextView) findViewById(ResUtil.getResId(mContext, "id", "alipay_qr_title"));
		alipayQrMoney = (TextView) findViewById(ResUtil.getResId(mContext, "id", "alipay_qr_money"));
		alipayQrCode = (ImageView) findViewById(ResUtil.getResId(mContext, "id", "alipay_qr_code"));
		alipayQrMessage = (TextView) findViewById(ResUtil.getResId(mContext, "id", "alipay_qr_message"));
		alipayQrImg = (ImageView) findViewById(ResUtil.getResId(mContext, "id", "alipay_qr_img"));
		alipayQrCancel = (ImageView) findViewById(ResUtil.getResId(mContext, "id", "alipay_qr_cancel"));
		alipayQrCancel.setOnClickListener(this);

		LinearLayout mQrLayout = (LinearLayout) findViewById(ResUtil.getResId(mContext, "id", "qr_pay_account_ly"));
		TextView mQrAccountValue = (TextView) findViewById(ResUtil.getResId(mContext, "id", "qr_account_value"));

		String mAccountValue = mPayBean.getUsername();
		if (PreCheck.isAnyBlankOrNull(mAccountValue)) {
			mQrLayout.setVisibility(View.GONE);
		} else {
			mQrLayout.setVisibility(View.VISIBLE);
			

			// An account like "(86)abc" is split into area "86" and name "abc" and shown as "+86
			// " followed by the name after StringUtil.getAccountName; a "(" with no ")" makes
			// substring throw, which onCreate catches.
			if (mAccountValue.contains("(")) {
				String mAccountArea = mAccountValue.substring(mAccountValue.indexOf("(") + 1, mAccountValue.indexOf(")"));
				String accountName = mAccountValue.substring(mAccountValue.indexOf(")") + 1);
				accountName=StringUtil.getAccountName(accountName);
				mAccountValue = "+" + mAccountArea + "  " + accountName;
			} else {
				mAccountValue = StringUtil.getAccountName(mAccountValue);
			}

			mQrAccountValue.setText(mAccountValue);
		}

		LinearLayout mQrZoneLayout = (LinearLayout) findViewById(ResUtil.getResId(mContext, "id", "qr_pay_zone_ly"));
		TextView mQrZoneValue = (TextView) findViewById(ResUtil.getResId(mContext, "id", "qr_zone_value"));

		String mAccountZone = mPayBean.getGameArea();
		// The zone row is hidden if either the zone is blank or the bean's showGameArea flag is
		// "0".
		Boolean isHideZone = "0".equals(mPayBean.getShowGameArea());
		if (PreCheck.isAnyBlankOrNull(mAccountZone) || isHideZone) {
			mQrZoneLayout.setVisibility(View.GONE);
		} else {
			mQrZoneLayout.setVisibility(View.VISIBLE);

			mQrZoneValue.setText(mAccountZone);
		}

	}

	public void initData() {
		String money = mPayBean.getMoney();
		String qr_url = mPayBean.getQrCode();
		// Without an amount or QR content, nothing is drawn and the caller is told the display
		// failed.
		if (PreCheck.isAnyBlankOrNull(money, qr_url)) {
			mCallable.call(false);
			return;
		}
		// The amount is stored in cents, so "1990" is shown as ￥19.9.
		alipayQrMoney.setText("￥" + Double.valueOf(money) / 100);
		qrBitmap = QRCodeUtil.createQRCodeBitmap(this.mContext, qr_url, 120, 120);
		logoBitmap = QRCodeUtil.addLogo(mContext, qrBitmap, ResUtil.getResId(mContext, "drawable", "lt_alipay_qr_logo"));
		// Success is reported only when both the QR code and the logo copy were produced; addLogo
		// returns null when the QR bitmap is null.
		if (logoBitmap != null) {
			alipayQrCode.setImageBitmap(logoBitmap);
			mCallable.call(true);
		} else {
			mCallable.call(false);
		}
		
	}

	/**
	 * Replaces the hint image with a text message in the same area.
	 */
	public void setmsg(String msg) {
		alipayQrImg.setVisibility(View.GONE);
		alipayQrMessage.setText(msg);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The bitmaps are recycled after the dialog is gone, so the dialog must not be shown again
		// after dismiss.
		if (qrBitmap != null) {
			qrBitmap.recycle();
		}
		if (logoBitmap != null) {
			logoBitmap.recycle();
		}

	}

	/**
	 * 支付弹框监听事件
	 */
	public interface OnPayCloseClickListener {
		void OnPayCloseClick(PayQrDialog dialog, View view);
	}

	/**
	 * 点击关闭
	 * 
	 * @param listener
	 */
	public void setOnPayCloseClickListener(OnPayCloseClickListener listener) {
		this.listener = listener;
	}


	@Override
	public void onClick(View v) {
		// Only the cancel button is registered, so every click is a close request; a listener must
		// be set before the user can click it.
		listener.OnPayCloseClick(this, v);
	}

}
