/*
 * Runs an Alipay payment for a game order and reports the outcome back through a WebView page and
 * an SDK callback. pay stores the activity, WebView, callback and order in shared fields, then
 * builds and RSA-signs an Alipay order string. It hands that string to PayTask on a worker thread,
 * and the result comes back to mHandler as an SDK_PAY_FLAG message. The handler reads those same
 * fields to build the result bean and to load a success or failure page. check and getSDKVersion
 * reuse activityNow and callback, so they rely on pay having run first.
 */
package com.pritatix.sdk.channel.pritatix.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pritatix.sdk.bean.BackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.channel.pritatix.bean.PayBean;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.object.LoginObject;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class PritatixAlipayService {

    private static PritatixAlipayService _instance = null;

    /**
     * Lazy singleton, synchronized so that concurrent first calls create only one instance. The
     * instance's field initializer builds mHandler, which binds to the Looper of the thread making
     * the first call.
     */
    public synchronized static PritatixAlipayService defaultService() {
        if (_instance == null) {
            _instance = new PritatixAlipayService();
        }
        return _instance;
    }


    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so worker-thread
     * results for both pay and check are handled there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Result is built from the raw string PayTask.pay returned, and only its
                    // resultStatus drives the branches below.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    PayBackBean bean = new PayBackBean();
                    bean.setChannelType(PritatixService.getChannelType());
                    bean.setResultCode(resultStatus);
                    DecimalFormat df = new DecimalFormat("######0.00");
                    // Converts the order amount to hundredths with two decimals. For example, a
                    // money of "6" becomes 600.00, and "0.5" becomes 50.00. A non-numeric money
                    // throws NumberFormatException here.
                    String money = df.format(Double.parseDouble(myPayBean.getMoney()) * 100);
                    bean.setMoney(money);
                    // 支付成功..
                    if (TextUtils.equals(resultStatus, "9000")) {
                        bean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
                        bean.setPayChannel(myPayBean.getPayway());
                        bean.setResultMsg("支付成功");

                        bean.setPritatixNo(myPayBean.getLeitingno());
                        bean.setPayNo(myPayBean.getPayno());
                        bean.setMoney(money);
                        // WebView calls are posted to the UI thread. The JavaScript object is
                        // registered before loadUrl so that the newly loaded success page can
                        // reach it.
                        activityNow.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UserBean userBean = new UserBean();
                                userBean.setMessage("支付成功");
                                viewNow.addJavascriptInterface(new LoginObject(activityNow, viewNow, userBean, callback,bean), ConstantUtil.JS_OBJECT);
                                viewNow.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_SUCCESS);
                                BaseUtil.logErrorMsg(ConstantUtil.PRITATIX_TAG, "支付宝支付成功！");
                            }
                        });
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // The pending status "8000" is reported with STATUS_FAIL as well, so
                            // the callback cannot tell it from a failure except by its result code
                            // and message.
                            Toast.makeText(activityNow, "支付结果确认中，请稍后核查", Toast.LENGTH_SHORT).show();
                            bean.setStatus(BaseConstantUtil.STATUS_FAIL);
                            bean.setResultMsg("支付结果确认中，请稍后核查");
                            activityNow.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UserBean userBean = new UserBean();
                                    userBean.setMessage("支付结果确认中，请稍后核查");
                                    viewNow.addJavascriptInterface(new LoginObject(activityNow, viewNow, userBean, callback,bean), ConstantUtil.JS_OBJECT);
                                    viewNow.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
                                }
                            });
                        } else {
                            // 其他值就可以判断为支付失败
                            callBackMsg = resultStatus + "支付失败";
                            bean.setStatus(BaseConstantUtil.STATUS_FAIL);
                            bean.setResultMsg(callBackMsg);
                            activityNow.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UserBean userBean = new UserBean();
                                    userBean.setMessage("支付失败,原因：" + callBackMsg);
                                    viewNow.addJavascriptInterface(new LoginObject(activityNow, viewNow, userBean, callback,bean), ConstantUtil.JS_OBJECT);
                                    viewNow.loadUrl(SdkConfigUtil.getSdkConfig().getAccountUrl() + ConstantUtil.PAGE_URL_FAIL);
                                }
                            });
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // msg.obj holds the Boolean boxed by check's worker thread, so it unboxes to
                    // true or false here.
                    boolean isExist = (Boolean) msg.obj;

                    BackBean bean = new BackBean();
                    if (isExist) {
                        bean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
                        bean.setErrmsg("账号存在");
                    } else {
                        bean.setStatus(BaseConstantUtil.STATUS_FAIL);
                        bean.setErrmsg("账号不存在");
                    }
                    // The account-exists answer goes through the pay callback channel, using the
                    // callback stored by the latest pay call.
                    CallBackUtil.defaultService().payCallBack(bean.objToStr(), callback);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * These four fields are written by pay and read later by the handler and its runnables. Each
     * new pay call replaces them for any result still in flight.
     */
    IPritaTixCallback callback;
    String callBackMsg;
    Activity activityNow;
    WebView viewNow;

    public void check(View v) {
        final Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // checkAccountIfExist runs on its own thread, and only its result is sent to
                // mHandler.
                PayTask payTask = new PayTask(activityNow);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = mHandler.obtainMessage();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(PayBean payBean) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + SdkConfigUtil.getSdkConfig().getAlipayPartner() + "\"";
        // 签约收款账号
        orderInfo += "&seller_id=" + "\"" + SdkConfigUtil.getSdkConfig().getAlipaySeller() + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + payBean.getLeitingno() + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + payBean.getGameName() + "_" + payBean.getGameArea() + "_" + payBean.getMoney() + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + payBean.getGameName() + "_" + payBean.getGameArea() + "_" + payBean.getMoney() + "_" + payBean.getLeitingno() + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + payBean.getMoney() + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + SdkConfigUtil.getSdkConfig().getPayUrl() + ConstantUtil.PRITATIX_PAY_ALIPAY_NOTIFY_URL + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";
        // 支付类型， 固定值
        orderInfo += "&payment_type=" + "\"" + "1" + "\"";
        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"utf-8\"";
        // 设置未付款交易的超时时间：30分钟
        orderInfo += "&it_b_pay=" + "\"" + "30m" + "\"";
        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Logs the full unsigned order string under the error level.
        BaseUtil.logErrorMsg("充值orderInfo", orderInfo);
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号
     */
    public String getOutTradeNo() {
        // Ten digits of month, day, hour, minute and second, followed by the first five characters
        // of a random int's decimal form, truncated to 15 characters. A negative int contributes
        // its minus sign as one of those five.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // Signs with the private key from the SDK config. The caller URL-encodes the result before
        // embedding it.
        return SignUtils.sign(content, SdkConfigUtil.getSdkConfig().getPrivateKey());
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended last, after the sign parameter, to tell Alipay the signature scheme.
        return "sign_type=" + "\"" + "RSA" + "\"";
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        // Needs activityNow, so it only has an activity to use after pay has stored one.
        PayTask payTask = new PayTask(activityNow);
        String version = payTask.getVersion();
        Toast.makeText(activityNow, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so every instance shares it. The handler reads it when a result arrives, which means
     * it reflects the most recent pay call.
     */
    static PayBean myPayBean = null;

    public void pay(final Activity activity, final WebView messageView, PayBean payBean, IPritaTixCallback callback) {
        activityNow = activity;
        this.callback = callback;
        viewNow = messageView;
        myPayBean = payBean;

        // The exact string that gets signed is reused unchanged in payInfo, so any change to it
        // after signing would break the signature.
        String orderInfo = getOrderInfo(payBean);

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run. If it did, the progress tip would be closed and the raw signature would be used.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ProgressUtil.dismissPayTip();
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
                + getSignType();
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activityNow);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                // The progress tip is closed as soon as PayTask.pay returns, before the result is
                // handled.
                ProgressUtil.dismissPayTip();
                Message msg = mHandler.obtainMessage();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        // PayTask.pay is blocking, so it runs on a new thread each call, and its result reaches
        // the UI only through mHandler.
        payThread.start();

    }

}
