/*
 * Shows a payment QR code together with the amount, account and game zone taken from a PayBean.
 * onCreate picks a portrait or landscape layout from the screenOrientation property, then initView
 * binds the views and fills the account and zone rows, and initData renders the payment URL as a
 * QR bitmap with a logo. initData reports to the Callable: true once the code image is set, and
 * false on missing data, a null bitmap or any exception. The close button is routed to an
 * OnPayCloseClickListener, and dismiss recycles the bitmaps the dialog created.
 */
package com.pritatix.sdk.pay.wechatpayqr.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.pay.wechatpayqr.util.QRCodeUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

/**
 * 微信扫码支付二维码弹窗.
 */
public class PayQrDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private PayBean mPayBean;

    private TextView wechatQrTitle;
    private TextView wechatQrMoney;
    private ImageView wechatQrCode;
    private TextView wechatQrMessage;
    private ImageView wechatQrImg;
    private ImageView wechatQrCancel;
    private Bitmap qrBitmap;
    private Bitmap logoBitmap;

    private OnPayCloseClickListener listener;
    private Callable mCallable;

    public PayQrDialog(Context context, PayBean mPayBean, Callable callable) {
        // The theme is chosen once, at construction, from the dark-mode flag.
        super(context, SdkConfigManager.getInstanse().isDarkMode() ? ResUtil.getResId(context, "style", "LtDialogNight") : ResUtil.getResId(context, "style", "LtDialogNormal"));
        this.mContext = context;
        this.mPayBean = mPayBean;
        this.mCallable = callable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER); //  设置横向、竖向居中

        // 竖屏布局
        String wechatScreenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        int wechat_qr_dialog_layout_id = ResUtil.getResId(mContext, "layout", "lt_wechat_qr_dialog_landscape");
        // Only the value "1" selects the portrait layout; a missing or different value keeps
        // landscape.
        if ("1".equals(wechatScreenOrientation)) {
            wechat_qr_dialog_layout_id = ResUtil.getResId(mContext, "layout", "lt_wechat_qr_dialog_portrait");
        }
        setContentView(wechat_qr_dialog_layout_id);

        // initView has to run before initData, because initData writes into wechatQrMoney and
        // wechatQrCode, which are found there.
        initView();

        initData();

        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // Any failure here, such as a missing view id, is printed and swallowed, so fields not yet
        // assigned stay null and later rows keep their layout defaults.
        try {
            wechatQrTitle = (TextView) findViewById(ResUtil.getResId(mContext, "id", "wechat_qr_title"));
            wechatQrMoney = (TextView) findViewById(ResUtil.getResId(mContext, "id", "wechat_qr_money"));
            wechatQrCode = (ImageView) findViewById(ResUtil.getResId(mContext, "id", "wechat_qr_code"));
            wechatQrMessage = (TextView) findViewById(ResUtil.getResId(mContext, "id", "wechat_qr_message"));
            wechatQrImg = (ImageView) findViewById(ResUtil.getResId(mContext, "id", "wechat_qr_img"));
            wechatQrCancel = (ImageView) findViewById(ResUtil.getResId(mContext, "id", "wechat_qr_cancel"));
            // Only the cancel image gets a click listener, so onClick is reached only from it.
            wechatQrCancel.setOnClickListener(this);

            // 角色帐号name
            LinearLayout accountLy = (LinearLayout) this.findViewById(ResUtil.getResId(mContext, "id", "qr_pay_account_ly"));
            TextView accountValue = (TextView) this.findViewById(ResUtil.getResId(mContext, "id", "qr_account_value"));
            String accountId = mPayBean.getUsername();
            if (PreCheck.isAnyBlankOrNull(accountId)) {
                accountLy.setVisibility(View.GONE);
            } else {
                accountLy.setVisibility(View.VISIBLE);

                // 括号内为区号时显示为 "+区号  帐号"
                if (accountId.contains("(")) {
                    // An account such as "(86)abc" becomes "+86  " followed by
                    // getAccountName("abc"); text before "(" is dropped, and a "(" with no ")"
                    // makes substring throw, which the catch below absorbs.
                    accountId = "+" + accountId.substring(accountId.indexOf("(") + 1, accountId.indexOf(")")) + "  " + StringUtil.getAccountName(accountId.substring(accountId.indexOf(")") + 1));
                } else {
                    accountId = StringUtil.getAccountName(accountId);
                }
                accountValue.setText(accountId);
            }
            // 游戏区服id
            LinearLayout zoneLy = (LinearLayout) this.findViewById(ResUtil.getResId(mContext, "id", "qr_pay_zone_ly"));
            TextView zoneValue = (TextView) this.findViewById(ResUtil.getResId(mContext, "id", "qr_zone_value"));
            String zoneId = mPayBean.getGameArea();
            // showGameArea为"0"时不展示区服
            boolean isScreenZoneId = "0".equals(mPayBean.getShowGameArea());
            if (PreCheck.isAnyBlankOrNull(zoneId) || isScreenZoneId) {
                zoneLy.setVisibility(View.GONE);
            } else {
                zoneLy.setVisibility(View.VISIBLE);
                zoneValue.setText(zoneId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据处理
     */
    public void initData() {
        try {
            String money = mPayBean.getMoney();
            String url = mPayBean.getCode_url();
            if (PreCheck.isAnyBlankOrNull(money, url)) {
                mCallable.call(false);
                return;
            }
            // The amount is read as hundredths of the unit, so "1250" becomes 12.5 and shows after
            // the full-width currency sign; a non-numeric value throws NumberFormatException,
            // which ends in call(false).
            wechatQrMoney.setText("\uffe5" + Double.valueOf(money) / 100.0);
            // 160 is in dp; QRCodeUtil converts it to pixels before encoding.
            qrBitmap = QRCodeUtil.createQRCodeBitmap(mContext, url, 160, 160);
            logoBitmap = QRCodeUtil.addLogo(mContext, qrBitmap, ResUtil.getResId(mContext, "drawable", "lt_wechat_qr_logo"));
            // addLogo returns the plain QR when the logo cannot load, so null here means the QR
            // itself failed or drawing the logo threw.
            if (logoBitmap == null) {
                mCallable.call(false);
                return;
            }

            wechatQrCode.setImageBitmap(logoBitmap);
            mCallable.call(true);
        } catch (Exception e) {
            e.printStackTrace();
            mCallable.call(false);
        }
    }

    /**
     * Hides the image next to the message and replaces the message text; both views must have been
     * found by initView.
     */
    public void setmsg(String sign) {
        wechatQrImg.setVisibility(View.GONE);
        wechatQrMessage.setText(sign);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The bitmaps are recycled after super.dismiss has removed the window, so the dialog is
        // not meant to be shown again afterwards.
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
        if (logoBitmap != null) {
            logoBitmap.recycle();
        }
    }

    //公开接口类
    public interface OnPayCloseClickListener{
        void OnPayCloseClick(PayQrDialog dialog, View view);
    }

    // 公开自定义监听器的方法
    public void setOnPayCloseClickListener(OnPayCloseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // A listener must be set before the cancel button is tapped, because this call has no null
        // check.
        listener.OnPayCloseClick(this, view);
    }
}
