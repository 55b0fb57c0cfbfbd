/*
 * Backs a payment web page through a JavaScript bridge. The page reads order details from the
 * PayBean, picks a payment method (WeChat by default), then calls sureOrder. sureOrder adds the
 * APK signature, APK size and IMEI to the bean and posts it to a method-specific pay URL. It
 * parses the server message as a PayBean and hands the result to the WeChat, UnionPay or Alipay
 * service. Each failure reports a failed PayBackBean to the callback and finishes the activity. A
 * progress dialog is shown and dismissed by sending the two flag messages to the handler.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.channel.pritatix.bean.PayBean;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.pay.alipay.PritatixAlipayService;
import com.pritatix.sdk.channel.pritatix.pay.union.PritatixUnionService;
import com.pritatix.sdk.channel.pritatix.pay.wechat.PritatixWechatService;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

@SuppressLint("JavascriptInterface")
public class PayObject extends BaseObject {
    /**
     * Message codes understood by handler: 0 shows the processing dialog, 1 dismisses it.
     */
    public static final int FLAG_OPEN_PROGERSS_DIALOG = 0;
    public static final int FLAG_CLOSE_PROGERSS_DIALOG = 1;
    PayBean bean;
    /**
     * A Handler built with no arguments is bound to the Looper of the thread that constructs this
     * object, so both dialog calls run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_OPEN_PROGERSS_DIALOG:
                    ProgressUtil.showPayTip(activity, "订单处理中，请稍后");
                    break;
                case FLAG_CLOSE_PROGERSS_DIALOG:
                    ProgressUtil.dismissPayTip();
                    break;
            }
        }

    };

    /**
     * bean must be non-null because its toString is called here. The pay method starts as
     * "wechatpay", so sureOrder always has a value even if the page never chooses one.
     */
    public PayObject(Activity activity, WebView view, UserBean userBean, PayBean bean, IPritaTixCallback callback) {
        super(activity, view, userBean, callback);
        this.bean = bean;
        BaseUtil.logDebugMsg("调用app", this.bean.toString());
        this.bean.setPayway("wechatpay");
    }

    /**
     * Each choose method overwrites the pay method, so the last choice made before sureOrder wins.
     */
    @JavascriptInterface
    public void chooseAlipay() {
        bean.setPayway("alipay");
    }

    @JavascriptInterface
    public void chooseUnionpay() {
        bean.setPayway("unionpay");
    }

    @JavascriptInterface
    public void chooseWechatpay() {
        bean.setPayway("wechatpay");
    }

    @JavascriptInterface
    public String getGameArea() {
        return bean.getGameArea().toString();
    }

    @JavascriptInterface
    public String getGameName() {
        return bean.getGameName().toString();
    }

    /**
     * The bean holds the amount in cents as text, and the page gets currency units. For example,
     * "1250" becomes "12.5". Text that is not numeric throws NumberFormatException.
     */
    @JavascriptInterface
    public String getMoney() {
        return Double.toString(Double.parseDouble(bean.getMoney()) / 100);

    }

    @JavascriptInterface
    public String getPaywayName() {
        return bean.getPaywayName().toString();
    }

    @JavascriptInterface
    public boolean showGameArea() {
        return bean.getShowGameArea();
    }

    @JavascriptInterface
    public void sureOrder() {
        BaseUtil.logDebugMsg("sureOrder", "start");
        handler.sendEmptyMessage(FLAG_OPEN_PROGERSS_DIALOG);
        // The task is posted to a Handler bound to the calling thread's Looper. It therefore runs
        // after sureOrder has returned and logged "end", not while it is still running.
        Handler myHandler = new Handler();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String sign = ApkUtil.getApkFileSign(activity);
                    int size = ApkUtil.getApkSize(activity);
                    String imei = PhoneUtil.getImei(activity);

                    // Signature, size and IMEI are written into the bean, so they travel with the
                    // order request.
                    bean.setApkSign(sign);
                    bean.setApkSize(String.valueOf(size));

                    bean.setImei(imei);
                    // The pay method decides both the display name and the request URL. WeChat is
                    // accepted only when the app is installed; otherwise the dialog is closed and
                    // the task returns without calling the callback or finishing the activity.
                    if ("unionpay".equals(bean.getPayway())) {
                        // 银联支付,获取银联支付返回的交易流水号
                        bean.setPaywayName("银联");
                        bean.setUrl(SdkConfigUtil.getSdkConfig().getPayUrl() + ConstantUtil.PRITATIX_PAY_UNION);
                    } else if ("alipay".equals(bean.getPayway())) {
                        // 支付宝支付,获取支付宝支付返回的订单信息
                        bean.setPaywayName("支付宝");
                        bean.setUrl(SdkConfigUtil.getSdkConfig().getPayUrl() + ConstantUtil.PRITATIX_PAY_ALIPAY);
                    } else if ("wechatpay".equals(bean.getPayway())) {
                        // 微信支付
                        if (PhoneUtil.isWechatAvilible(activity)) {
                            bean.setPaywayName("微信");
                            bean.setUrl(SdkConfigUtil.getSdkConfig().getPayUrl() + ConstantUtil.PRITATIX_PAY_WECHAT);
                        } else {
                            handler.sendEmptyMessage(FLAG_CLOSE_PROGERSS_DIALOG);
                            Toast.makeText(activity, "请安装微信后重试！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // A null reply is replaced by an error bean with type "-10". The single
                    // failure branch below then handles it and toasts "message:-10".
                    BaseBean backBean = HttpUtil.post(bean, ConstantUtil.TIMEOUT_DEFAULT);
                    if (backBean == null) {
                        backBean = new BaseBean();
                        backBean.setStatus("error");
                        backBean.setType("-10");
                        backBean.setMessage("数据解析异常，请重试");
                    }
                    // On success the server message is itself JSON, parsed into a PayBean that
                    // carries the WeChat web URL or the payno.
                    if ("success".equals(backBean.getStatus())) {
                        String string = backBean.getMessage();
                        Gson gson = new Gson();
                        PayBean payBackBean = gson.fromJson(string, PayBean.class);
                        // If parsing yields null, a failed result is reported and the activity is
                        // finished.
                        if (payBackBean == null) {
                            Toast.makeText(activity, "数据解析异常，请重试:-10", Toast.LENGTH_SHORT).show();
                            PayBackBean backBeanInfo = new PayBackBean();
                            backBeanInfo.setResultCode(BaseConstantUtil.STATUS_FAIL);
                            backBeanInfo.setStatus(BaseConstantUtil.STATUS_FAIL);
                            backBeanInfo.setResultMsg("数据解析异常，请重试");
                            backBeanInfo.setChannelType(PritatixService.getChannelType());
                            CallBackUtil.defaultService().payCallBack(backBeanInfo.objToStr(), callback);
                            activity.finish();
                            return;
                        }
                        // WeChat needs a non-empty mweb_url. The dialog is closed first, and the
                        // returned leitingno is copied onto the request bean before handing off.
                        if ("wechatpay".equals(bean.getPayway())) {
                            handler.sendEmptyMessage(FLAG_CLOSE_PROGERSS_DIALOG);
                            // 微信支付
                            if (payBackBean.getMweb_url() != null && !"".equals(payBackBean.getMweb_url())) {
                                bean.setLeitingno(payBackBean.getLeitingno());
                                PritatixWechatService.defaultService().doStartWechatPay(activity, view, payBackBean.getMweb_url(), callback);
                            } else {
                                Toast.makeText(activity, "获取微信订单失败，请重试", Toast.LENGTH_LONG).show();
                                PayBackBean backBeanInfo = new PayBackBean();
                                backBeanInfo.setResultCode(BaseConstantUtil.STATUS_FAIL);
                                backBeanInfo.setStatus(BaseConstantUtil.STATUS_FAIL);
                                backBeanInfo.setPayChannel(bean.getPayway());
                                backBeanInfo.setResultMsg("获取微信订单失败");
                                backBeanInfo.setChannelType(PritatixService.getChannelType());
                                CallBackUtil.defaultService().payCallBack(backBeanInfo.objToStr(), callback);
                                activity.finish();
                            }
                        } else {
                            // UnionPay and Alipay need a non-empty payno; without one the dialog
                            // is closed and a failed result carrying the pay method is reported.
                            if (payBackBean.getPayno() != null && !"".equals(payBackBean.getPayno())) {
                                if ("unionpay".equals(bean.getPayway())) {
                                    // 调用银联支付
                                    PritatixUnionService.defaultService().doStartUnionPayPlugin(activity, payBackBean.getPayno());
                                } else if ("alipay".equals(bean.getPayway())) {
                                    // 调用支付宝支付
                                    payBackBean.setGameName(bean.getGameName());
                                    // Alipay receives the game name and area from the request
                                    // bean. The amount is converted from cents as in getMoney, so
                                    // "1250" becomes "12.5".
                                    payBackBean.setGameArea(bean.getGameArea());
                                    payBackBean.setMoney(Double.toString(Double.parseDouble(bean.getMoney()) / 100));
                                    PritatixAlipayService.defaultService().pay(activity, view, payBackBean, callback);
                                }
                            } else {
                                handler.sendEmptyMessage(FLAG_CLOSE_PROGERSS_DIALOG);
                                Toast.makeText(activity, "获取订单失败，请重试", Toast.LENGTH_LONG).show();
                                PayBackBean backBeanInfo = new PayBackBean();
                                backBeanInfo.setResultCode(BaseConstantUtil.STATUS_FAIL);
                                backBeanInfo.setStatus(BaseConstantUtil.STATUS_FAIL);
                                backBeanInfo.setPayChannel(bean.getPayway());
                                backBeanInfo.setResultMsg("获取订单失败");
                                backBeanInfo.setChannelType(PritatixService.getChannelType());
                                CallBackUtil.defaultService().payCallBack(backBeanInfo.objToStr(), callback);
                                activity.finish();
                            }
                        }
                    } else {
                        // A non-success status, including the synthetic "-10" error, is toasted as
                        // message:type and reported as a failed result.
                        Toast.makeText(activity, backBean.getMessage() + ":" + backBean.getType(), Toast.LENGTH_SHORT).show();
                        PayBackBean backBeanInfo = new PayBackBean();
                        backBeanInfo.setResultCode(BaseConstantUtil.STATUS_FAIL);
                        backBeanInfo.setStatus(BaseConstantUtil.STATUS_FAIL);
                        backBeanInfo.setResultMsg(backBean.getMessage());
                        backBeanInfo.setChannelType(PritatixService.getChannelType());
                        CallBackUtil.defaultService().payCallBack(backBeanInfo.objToStr(), callback);
                        activity.finish();
                    }
                } catch (Exception e) {
                    // Any exception in the task closes the dialog and reports a generic failed
                    // result, so the page is never left waiting.
                    handler.sendEmptyMessage(FLAG_CLOSE_PROGERSS_DIALOG);
                    e.printStackTrace();
                    BaseUtil.logErrorMsg("sureOrder", e.getMessage());
                    Toast.makeText(activity, "获取订单失败，请重试", Toast.LENGTH_SHORT).show();
                    PayBackBean backBeanInfo = new PayBackBean();
                    backBeanInfo.setResultCode(BaseConstantUtil.STATUS_FAIL);
                    backBeanInfo.setStatus(BaseConstantUtil.STATUS_FAIL);
                    backBeanInfo.setResultMsg("获取订单失败，请重试");
                    backBeanInfo.setChannelType(PritatixService.getChannelType());
                    CallBackUtil.defaultService().payCallBack(backBeanInfo.objToStr(), callback);
                    activity.finish();
                }

            }
        };
        myHandler.post(task);
        BaseUtil.logErrorMsg("sureOrder", "end");
    }

}
