/*
 * Shows the payment-method picker for the order held by PritatixPay and reports exactly one
 * outcome back to it. onCreate picks the theme and orientation, resets pay status and loads the
 * layout; initView fills in account, zone and amount and then calls initData, which builds
 * channelList from the payWays property and the channel last used by this username; initAction
 * then wires the back, pay and list-row clicks. channelList and checkedPosition are shared by
 * initData, getPayChannel, the footer click, row clicks and the pay button. isNomoal records that
 * a result was already reported, so onDestroy adds a cancel notice only when nothing else did.
 */
package com.pritatix.sdk.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.notchlib.NotchScreenManager;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.pay.adapter.PayTypeListAdapter;
import com.pritatix.sdk.pay.constant.PayChannelEnum;
import com.pritatix.sdk.pay.constant.ResId;
import com.pritatix.sdk.pay.constant.TypeResBean;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayActivity extends Activity {
	/**
	 * "0" selects the landscape layout; any other value selects portrait.
	 */
	private String mScreenOrientation = "0";
	private View bottomView;
	private PayTypeListAdapter adapter;
	private Button payBtn;
	private ImageView backBtn;
	private ListView lv_type;
	private List<TypeResBean> channelList;
	/**
	 * Index into channelList of the checked row, set by initData or getPayChannel, changed by row
	 * clicks and read by the pay button.
	 */
	private int checkedPosition;
	private Map<String, Object> payInfo;
	// 标记是否已正常返回结果
	private boolean isNomoal;
	/**
	 * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy.
	 */
	public static PayActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup finishes the activity through payFailNotify with code -1008
		// appended.
		try {
			// 设置主题，根据主题加载对应皮肤
			if (SdkConfigManager.getInstanse().isDarkMode()) {
				// The theme is applied before super.onCreate and setContentView so the chosen
				// style covers the inflated layout.
				this.setTheme(ResUtil.getResId(this, "style", "LtPayStyleNight"));
			} else {
				this.setTheme(ResUtil.getResId(this, "style", "LtPayStyleNormal"));
			}
			super.onCreate(savedInstanceState);
			//全面屏沉侵式
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//刘海屏沉侵式
			NotchScreenManager.getInstance().setDisplayInNotch(this.getWindow());
			instance = this;
			isNomoal = false;
			String layoutName;

			mScreenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");

			if (mScreenOrientation.equalsIgnoreCase("0")) {
				// 横屏适配反向
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				layoutName = "lt_layout_pay_landscape";
			} else {
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				layoutName = "lt_layout_pay_portrait";
			}
			// Status is reset before initView reads payInfo and before any click can start an
			// order.
			PritatixPay.getInstance().restPayStatus();
			//设置支付方式布局
			setContentView(ResUtil.getResId(this, "layout", layoutName));
			// 控件初始化
			initView();
			//支付宝福利活动
			setAlipayWelfare();
			// 布局初始化
			initAction();
		} catch (Exception e) {
			e.printStackTrace();
			payFailNotify(ResUtil.getString(PayActivity.this, "lt_pay_error_msg") + "(-1008)");
		}
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		try {
			payInfo = PritatixPay.getInstance().getPayInfo();
			// An empty order returns before any view is looked up, leaving the views, channelList
			// and adapter unset.
			if (payInfo == null || payInfo.isEmpty()) {
				BaseUtil.logDebugMsg(ConstantUtil.TAG, ResUtil.getString(this, "lt_pay_error_msg"));
				return;
			}
			boolean hideGameArea = "0".equals(payInfo.get("showGameArea"));
			LinearLayout payLy = (LinearLayout) this.findViewById(ResUtil.getResId(this, "id", "lt_pay_ly"));
			// Stored notch size, 0 when absent; for example notchRect 40 gives a 52 px left
			// padding in landscape or top padding in portrait.
			int notchRect = (int) SharedPreferencesUtil.get(PayActivity.this, "notch_screen_rect", 0);
			if (notchRect > 0) {
				if (mScreenOrientation.equalsIgnoreCase("0")) {
					payLy.setPadding(2 + notchRect + 10, 0, ApkUtil.dp2px(PayActivity.this, 12.0F), 0);
				} else {
					payLy.setPadding(0, 2 + notchRect + 10, 0, 0);
				}
			}
			backBtn = (ImageView) this.findViewById(ResUtil.getResId(this, "id", ResId.id.iv_back));
			payBtn = (Button) this.findViewById(ResUtil.getResId(this, "id", ResId.id.btn_pay));
			lv_type = (ListView) this.findViewById(ResUtil.getResId(this, "id", ResId.id.lv_type));
			// The footer is inflated with no parent and is attached to the list only in the
			// single-channel branches of initData.
			bottomView = this.getLayoutInflater().inflate(ResUtil.getLayoutId(this, "lt_pay_channel_list_bottom_view"), null);
			TextView tv_username = (TextView) this.findViewById(ResUtil.getResId(this, "id", ResId.id.tv_username));
			TextView tv_zone = (TextView) this.findViewById(ResUtil.getResId(this, "id", ResId.id.tv_zone));
			View layoutZone = this.findViewById(ResUtil.getResId(this, "id", ResId.id.layout_zone));
			View viewLine = this.findViewById(ResUtil.getResId(this, "id", ResId.id.view_line));
			TextView tv_amount = (TextView) this.findViewById(ResUtil.getResId(this, "id", ResId.id.tv_amount));

			// The amount is in fen and divided by 100, for example "1999" shows 19.99. Dividing by
			// 100 always terminates, so divide without a scale cannot throw. A non-numeric amount
			// throws and ends in code -1009.
			tv_amount.setText(Html.fromHtml("<font color='#FF0000'>" + new BigDecimal(String.valueOf(payInfo.get("amount"))).divide(new BigDecimal("100")).toString() + "</font>")); //金额单位：分
			String username = String.valueOf(payInfo.get("username"));
			// A value such as "(1)abc" becomes "+1  " followed by getAccountName("abc"); any text
			// before "(" is dropped, and a missing ")" throws into the catch.
			if (username.contains("(")) {
				username = "+" + username.substring(username.indexOf("(") + 1, username.indexOf(")")) + "  " + StringUtil.getAccountName(username.substring(username.indexOf(")") + 1));
			} else {
				username = StringUtil.getAccountName(username);
			}
			tv_username.setText(username);
			tv_zone.setText(String.valueOf(payInfo.get("gameArea")));
			layoutZone.setVisibility(hideGameArea ? View.GONE : View.VISIBLE);
			viewLine.setVisibility(hideGameArea ? View.GONE : View.VISIBLE);
			// 初始化数据
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			payFailNotify(ResUtil.getString(this, "lt_pay_error_msg") + "(-1009)");
		}
	}

	/**
	 * 数据未正确返回导致调用失败
	 *
	 * @param msg
	 */
	private void payFailNotify(String msg) {
		// The flag is set before finish so that onDestroy does not send a second, cancel notice.
		isNomoal = true;
		finish();
		PritatixPay.getInstance().payFailNotify(msg);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		try {
			boolean channel_aliQr = false; // 默认不支持支付宝二维码
			boolean channel_wechatQr = false; // 默认不支持微信二维码
			Map<String, Object> pritatixConfig = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
			if (pritatixConfig != null && pritatixConfig.size() > 0) {
				// String.valueOf turns a missing key into "null", so a QR channel is enabled only
				// when the value is exactly "1".
				String aliQr = String.valueOf(pritatixConfig.get("aliQr")); // 支付宝二维码
				String wechatQr = String.valueOf(pritatixConfig.get("wechatQr")); // 微信二维码
				if (!PreCheck.isAnyBlankOrNull(aliQr) && "1".equals(aliQr)) {
					channel_aliQr = true;
				}
				if (!PreCheck.isAnyBlankOrNull(wechatQr) && "1".equals(wechatQr)) {
					channel_wechatQr = true;
				}
			}
			// 初始化要显示的支付通道并排序
			String payChannel = PropertiesUtil.getPropertiesValue("payWays");
			// 使用上一次充值的支付通道作为默认通道
			int channel = (int) SharedPreferencesUtil.get(this, "payWay_data", String.valueOf(payInfo.get("username")), 0);

			// 二维码支付不可用时改用对应的普通支付
			if (PayChannelEnum.ALIPAY_QR.getChannel() == channel && !channel_aliQr) { // 非法，改成替补支付
				channel = PayChannelEnum.ALIPAY.getChannel();
			}
			if (PayChannelEnum.WECHAT_QR.getChannel() == channel && !channel_wechatQr) { // 非法，改成替补支付
				channel = PayChannelEnum.WECHAT.getChannel();
			}

			// For a remembered ALIPAY, HUABEI or ALIPAY_QR channel, only that channel is shown,
			// checked at row 0, and the footer offers the full list.
			if (PayChannelEnum.ALIPAY.getChannel() == channel) {
				channelList = new ArrayList<TypeResBean>();
				channelList.add(new TypeResBean(PayChannelEnum.ALIPAY, "lt_ic_alipay", true, true));
				checkedPosition = 0;
				lv_type.addFooterView(bottomView);
			} else if (PayChannelEnum.HUABEI.getChannel() == channel) {
				channelList = new ArrayList<TypeResBean>();
				channelList.add(new TypeResBean(PayChannelEnum.HUABEI, "lt_ic_huabei", true, false));
				checkedPosition = 0;
				lv_type.addFooterView(bottomView);
			} else if (PayChannelEnum.ALIPAY_QR.getChannel() == channel) {
				channelList = new ArrayList<TypeResBean>();
				channelList.add(new TypeResBean(PayChannelEnum.ALIPAY_QR, "lt_ic_alipay_qr", true, false));
				checkedPosition = 0;
				lv_type.addFooterView(bottomView);
			} else {
				// 上一次充值的通道不存在或第一次充值，默认选择支付宝通道
				if (channel == 0) {
					channel = PayChannelEnum.ALIPAY.getChannel();
				}
				channelList = getPayChannel(payChannel, channel, channel_aliQr, channel_wechatQr);
			}
			// Copies into effectively final locals so the anonymous footer listener can capture
			// them.
			int finalDefaultChannel = channel;
			boolean finalChannel_aliQr = channel_aliQr;
			boolean finalChannel_wechatQr = channel_wechatQr;
			bottomView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Rebuilds the full list with the same remembered channel, which also resets
					// checkedPosition, and then removes the footer so the expansion happens once.
					channelList = getPayChannel(payChannel, finalDefaultChannel, finalChannel_aliQr, finalChannel_wechatQr);
					adapter.setDatas(channelList);
					adapter.notifyDataSetChanged();
					lv_type.removeFooterView(bottomView);
				}
			});


			if (channelList == null) {
				BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取支付渠道列表为空");
				return;
			}
			adapter = new PayTypeListAdapter(this, channelList, ResUtil.getLayoutId(this, "lt_item_type"));
			lv_type.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			payFailNotify(ResUtil.getString(PayActivity.this, "lt_pay_error_msg") + "(-1010)");
		}
	}

	/**
	 * 设置支付宝福利活动
	 */
	private void setAlipayWelfare() {
		try {
			// If there is no plug config, the exception is caught and the link stays hidden.
			Map<String, Object> configMap = SdkConfigManager.getInstanse().getPlugConfig("alipay_welfare");
			String title = String.valueOf(configMap.get("title"));
			String link = String.valueOf(configMap.get("link"));
			if (!PreCheck.isAnyBlankOrNull(title, link)) {
				TextView welfareBtn = (TextView) findViewById(ResUtil.getId(this, "alipay_welfare_link"));
				welfareBtn.setVisibility(View.VISIBLE);
				welfareBtn.setText(title);
				// 字体加下划线
				welfareBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				welfareBtn.getPaint().setAntiAlias(true);// 抗锯齿
				welfareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Bundle extras = new Bundle();
							extras.putString("url", link);
							// The link page opens in SdkActivity with the url and the BaseObject
							// class name as extras.
							extras.putString("objectName", BaseObject.class.getName());
							Intent intent = new Intent();
							intent.setClass(PayActivity.this, SdkActivity.class);
							intent.putExtras(extras);
							startActivity(intent);
							ShushuLogHelper.getInstance().clickReport(PayActivity.this, "跳转H5活动");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(PayActivity.this, "该功能暂时不可用，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取支付通道
	 *
	 * @param defaultPayChannel 配置的支付通道，以逗号分隔
	 * @param channel           默认选中的支付渠道
	 * @param channel_aliqr     是否支持支付宝二维码
	 * @param channel_wechatqr  是否支持微信二维码
	 */
	private List<TypeResBean> getPayChannel(String defaultPayChannel, int channel, boolean channel_aliqr, boolean channel_wechatqr) {
		List<TypeResBean> channelBeanList = new ArrayList<TypeResBean>();
		try {
			// A blank payWays gives an empty list, and the pay button then does nothing.
			if (PreCheck.isAnyBlank(defaultPayChannel)) {
				return channelBeanList;
			}
			// 配置的支付通道
			String[] payChannels = defaultPayChannel.trim().split(",");
			for (String payChannel : payChannels) {
				if (PayChannelEnum.ALIPAY.getAlias().equals(payChannel)) {
					boolean checked = false;
					if (channel == PayChannelEnum.ALIPAY.getChannel()) {
						checked = true;
					}
					// 不支持支付宝二维码时，默认选中支付宝
					if (!channel_aliqr && channel == PayChannelEnum.ALIPAY_QR.getChannel()) {
						checked = true;
					}
					channelBeanList.add(new TypeResBean(PayChannelEnum.ALIPAY, "lt_ic_alipay", checked, true));
				} else if (PayChannelEnum.WECHAT.getAlias().equals(payChannel)) {
					channelBeanList.add(new TypeResBean(PayChannelEnum.WECHAT, "lt_ic_wechat", channel == PayChannelEnum.WECHAT.getChannel(), false));
				} else if (PayChannelEnum.UNION.getAlias().equals(payChannel)) {
					channelBeanList.add(new TypeResBean(PayChannelEnum.UNION, "lt_ic_unionpay", channel == PayChannelEnum.UNION.getChannel(), false));
				} else if (PayChannelEnum.ALIPAY_QR.getAlias().equals(payChannel)) {
					if (channel_aliqr) {
						channelBeanList.add(new TypeResBean(PayChannelEnum.ALIPAY_QR, "lt_ic_alipay_qr", channel == PayChannelEnum.ALIPAY_QR.getChannel(), false));
					}
				} else if (PayChannelEnum.WECHAT_QR.getAlias().equals(payChannel)) {
					if (channel_wechatqr) {
						channelBeanList.add(new TypeResBean(PayChannelEnum.WECHAT_QR, "lt_ic_wechat_qr", channel == PayChannelEnum.WECHAT_QR.getChannel(), false));
					}
				} else if (PayChannelEnum.HUABEI.getAlias().equals(payChannel)) {
					channelBeanList.add(new TypeResBean(PayChannelEnum.HUABEI, "lt_ic_huabei", channel == PayChannelEnum.HUABEI.getChannel(), false));
				}
			}

			// 处理默认选择项
			for (int i = 0; i < channelBeanList.size(); i++) {
				if (channelBeanList.get(i).isChecked()) {
					checkedPosition = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelBeanList;
	}

	/**
	 * 添加监听
	 */
	private void initAction() {
		backBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShushuLogHelper.getInstance().clickReport(PayActivity.this, "返回");
				// Cancel is reported and the flag is set before finish, so onDestroy stays silent.
				PritatixPay.getInstance().payFailNotify(ResUtil.getString(PayActivity.this, "lt_pay_cancel_msg"));
				isNomoal = true;
				finish();
			}
		}));
		payBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShushuLogHelper.getInstance().clickReport(PayActivity.this, "确认充值");
				if (channelList == null || channelList.isEmpty()) {
					return;
				}
				// Passes the checked row's channel to PritatixPay to place the order.
				TypeResBean typeResBean = channelList.get(checkedPosition);
				PritatixPay.getInstance().sureOrder(PayActivity.this, typeResBean.getPayChannel());
			}
		}));
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Unchecks the previous row before checking the clicked one, so exactly one row
				// shows as checked after the refresh.
				channelList.get(checkedPosition).setChecked(false);
				channelList.get(position).setChecked(true);
				adapter.notifyDataSetChanged();
				checkedPosition = position;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PritatixPay returns null when there is nothing to show; "success" becomes the localized
		// success message, and any other text is shown as a failure.
		String callback = PritatixPay.getInstance().onActivityResult(this, requestCode, resultCode, data);
		if (callback == null) return;
		boolean isPaySuccess = false;
		if ("success".equals(callback)) {
			callback = ResUtil.getString(this, "lt_pay_success_msg");
			isPaySuccess = true;
		}
		PritatixPay.getInstance().showPayResult(isPaySuccess, callback);
	}

	/**
	 * 返回键视为取消支付
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a cancel and sets the flag; super then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PritatixPay.getInstance().payFailNotify(ResUtil.getString(this, "lt_pay_cancel_msg"));
			isNomoal = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The stored language, if any, is re-applied after every configuration change.
		String language = PreferencesUtil.getPreferences(this, "preConfig", "language");
		if (!TextUtils.isEmpty(language)) {
			PhoneUtil.setLanguage(this, new Locale(language));
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		PritatixPay.getInstance().onResume();
	}

	@Override
	public void onPause() {
		// PritatixPay pauses and stops before super, and resumes, starts and restarts after super,
		// so its state tracks the activity's.
		PritatixPay.getInstance().onPause();
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		PritatixPay.getInstance().onRestart();
	}

	@Override
	public void onStop() {
		PritatixPay.getInstance().onStop();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		PritatixPay.getInstance().onStart();
	}

	@Override
	public void onDestroy() {
		// The cancel notice is sent only when no click, error or setNormalSign call has already
		// marked a result.
		PritatixPay.getInstance().onDestroy();
		super.onDestroy();
		if (!isNomoal) {
			PritatixPay.getInstance().payFailNotify(ResUtil.getString(this, "lt_pay_cancel_msg"));
		}
		// Clears the static field only if it still points here, so a newer instance created before
		// this one is destroyed stays reachable.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Lets other code mark the result as already reported, which suppresses the cancel notice in
	 * onDestroy.
	 */
	public void setNormalSign(boolean value) {
		isNomoal = value;
	}

}
