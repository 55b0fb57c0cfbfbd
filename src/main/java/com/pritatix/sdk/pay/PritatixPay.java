/*
 * Runs an in-app purchase through one lazily created shared instance. pay stores the caller's
 * order map and callback, then either hands the order straight to a channel pay service or opens
 * PayActivity so the user can pick a channel. The direct route is taken when config names a
 * channel but no pay ways. sureOrder then resolves an IPayService for the chosen channel, marks
 * the order in flight and posts the map to the pay server, either AES-encrypted or as JSON to the
 * v2 endpoint. The reply becomes a PayBean, filled from the same map and handed to the pay
 * service, whose outcome reaches showPayResult, the callback and the host activity. Since the map,
 * activity, services and flags are shared fields, pay must precede sureOrder, and the host
 * forwards activity results and lifecycle calls here.
 */
package com.pritatix.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.pay.activity.PayActivity;
import com.pritatix.sdk.pay.activity.PayResultDialog;
import com.pritatix.sdk.pay.bean.PayBaseBean;
import com.pritatix.sdk.pay.constant.PayChannelEnum;
import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * 雷霆充值中心类
 */
public class PritatixPay {

    private static final String TAG = "com.pritatix.sdk";

    /**
     * Set by sureOrder and set to null by onDestroy; showPayResult needs it for strings, the UI
     * thread and the dialog, and returns early when it is null.
     */
    private Activity mActivity;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PritatixPay mInstance = null;
    /**
     * pay stores the caller's own map reference, and sureOrder, payLtFormat and the order replies
     * write into it, so the caller's map is changed in place.
     */
    private Map<String, Object> mPayInfo = null;//每次充值前都要赋值
    /**
     * Chosen per order by sureOrder and set to null by pay before the channel picker opens;
     * onActivityResult and onDestroy reach it only while it is set.
     */
    private IPayService mIPayService = null;
    /**
     * Built on the first channel-only pay and reused afterwards; the picker path of pay sets it to
     * null, so lifecycle forwarding then skips it.
     */
    private IChannelPayService mChannelPayService = null;
    /**
     * Replaced on every pay call; the result dialog and payFailNotify always report to the most
     * recent callback.
     */
    private IPayCallback mPayCallback;
    /**
     * True from service resolution in sureOrder until showPayResult's UI task, payFailNotify or
     * restPayStatus clears it; while true, sureOrder ignores new calls.
     */
    private boolean isPaying = false;
    private boolean isChannelPayOnly = false;
    private boolean isPayLogin = false;//是否选择登录充值类型
    /**
     * Read from properties once, when the single instance is constructed.
     */
    private String mChannelPayName = PropertiesUtil.getPropertiesValue("channelPay");//支付渠道
    /**
     * Kept in a field so the dialog's own back listener can dismiss it.
     */
    private PayResultDialog mPayResultDialog;

    /**
     * 重置支付状态
     */
    public void restPayStatus() {
        // Clears only the in-flight flag; any loading tip, dialog or callback is left as it is.
        isPaying = false;
    }

    /**
     * Keeps the channel as passed to sureOrder, so HUABEI stays HUABEI here even though the order
     * is sent as ALIPAY; showPayResult saves this value's channel on success.
     */
    private PayChannelEnum payChannel;//支付方式

    private PritatixPay() {
        // Channel-only mode needs an empty payWays property and a non-empty channelPay; for
        // example channelPay set and payWays set gives false.
        if (TextUtils.isEmpty(PropertiesUtil.getPropertiesValue("payWays")) && !TextUtils.isEmpty(mChannelPayName)) {
            isChannelPayOnly = true;
        }
    }

    /**
     * 获取充值中心单例
     */
    public static PritatixPay getInstance() {
        // The outer check skips locking once built; the inner check stops two threads that both
        // passed the outer one from constructing twice.
        if (mInstance == null) {
            synchronized (PritatixPay.class) {
                if (mInstance == null) {
                    mInstance = new PritatixPay();
                }
            }
        }
        return mInstance;
    }

    /**
     * 进入充值中心开始充值
     *
     * @param activity  源Activity
     * @param payInfo   充值的参数
     * @param callbacks 充值回调
     */
    public void pay(Activity activity, Map<String, Object> payInfo, IPayCallback callbacks) {
        try {
            // Stored before validation so the early failures below can report through it.
            mPayCallback = callbacks;
            // A null or empty map fails with -1006 without replacing the previously stored order
            // map.
            if (payInfo == null || payInfo.isEmpty()) {
                mPayCallback.fail(ResUtil.getString(activity, "lt_pay_error_msg") + "(-1006)");
                return;
            }
            mPayInfo = payInfo;
            if (mPayInfo == null) {
                mPayCallback.fail(ResUtil.getString(activity, "lt_order_info_null_msg"));
                return;
            }
            // Channel-only orders skip the picker and sureOrder, so isPaying and payChannel are
            // not touched on this route.
            if (isChannelPayOnly) {
                if (mChannelPayService == null) {
                    mChannelPayService = PayServiceFactory.getInstance().getChannelPayService(activity);
                }
                if (mChannelPayService != null) {
                    mChannelPayService.pay(activity, mChannelPayName, mPayInfo, mPayCallback);
                }
            } else {
                // This is true for any value other than null, the empty string or Boolean false.
                isPayLogin = mPayInfo.get("isPayLogin") != null && !"".equals(mPayInfo.get("isPayLogin")) && !Boolean.FALSE.equals(mPayInfo.get("isPayLogin"));
                // Dropping both services means onActivityResult and lifecycle calls stop reaching
                // the previous order's services until sureOrder resolves a new one.
                mIPayService = null;
                mChannelPayService = null;
                // Launch order matters: isPayLogin and mPayInfo must already be set, since later
                // steps read them from the fields.
                startPayActivity(activity);
            }
        } catch (Exception e) {
            mPayCallback.fail(ResUtil.getString(activity, "lt_pay_error_msg") + "(-1007)");
            e.printStackTrace();
        }
    }

    /**
     * 跳转到充值选择页
     */
    private void startPayActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PayActivity.class);
        // Request code 1 is what the host activity's onActivityResult will receive for the picker.
        activity.startActivityForResult(intent, 1);
        ShushuLogHelper.getInstance().viewReport(activity, "充值", "");
    }

    /**
     * 获取充值的请求参数
     *
     * @return 充值请求参数,可能是空，也可能是最终请求参数，要仔细判断
     */
    public Map<String, Object> getPayInfo() {
        // Returns the live map: after an old-format order every value is a String, extInfo is
        // URL-encoded and pritatixNo may have been added.
        return mPayInfo;
    }

    /**
     * 确认充值订单并启动相应的充值服务
     *
     * @param activity   源Activity
     * @param payChannel 充值渠道
     */
    public void sureOrder(Activity activity, PayChannelEnum payChannel) {
        try {
            // A second call while an order is in flight returns here without any message, before
            // it can change the channel or the service of the order in flight.
            if (isPaying) {
                return;
            }
            // The field is written before HUABEI is remapped below, because that remap changes
            // only the parameter.
            this.payChannel = payChannel;
            mActivity = activity;


            // Fails with -1011 when no usable order map is stored, before any service lookup or
            // network call.
            if (mPayInfo == null || mPayInfo.isEmpty()) {
                showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1011)");
                return;
            }

            // UNION adds a fixed version entry; HUABEI is sent as ALIPAY with payType pcredit, so
            // the service lookup and chargeChannel below both use ALIPAY.
            if (PayChannelEnum.UNION == payChannel) {
                mPayInfo.put("unionVersion", "5.0.0");
            } else if (PayChannelEnum.HUABEI == payChannel) {
                mPayInfo.put("payType", "pcredit");
                payChannel = PayChannelEnum.ALIPAY;
            }

            // A null service ends with -1012 while isPaying is still false, so the user can pick
            // again.
            mIPayService = PayServiceFactory.getInstance().getPayService(activity, payChannel.getAlias());
            if (mIPayService == null) {
                showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1012)");
                return;
            }

            // Errors reported before this line leave isPaying unchanged.
            isPaying = true;
            mPayInfo.put("chargeChannel", payChannel.getChannel());
            //真正去下单
            String url = SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay!createOrder.action";
            // The loading tip stays up until showPayResult's UI task dismisses it.
            ProgressUtil.showPayTip(mActivity, ResUtil.getString(activity, "lt_wait_order_msg"));

            // isJys must be a Boolean if present; any other type fails the cast and ends in the
            // -1014 catch. For HUABEI, payType pcredit is overwritten with 1 here because
            // payChannel is ALIPAY by now.
            if (mPayInfo.get("isJys") != null && (boolean) mPayInfo.get("isJys")) {
                //新接口新下单
                if (PayChannelEnum.ALIPAY == payChannel) {
                    mPayInfo.put("payType", "1");
                } else if (PayChannelEnum.WECHAT == payChannel) {
                    mPayInfo.put("payType", "2");
                }
                // Posts the map itself as JSON, no encryption step here, starting at attempt 0.
                dealPayResultNewNotPayLogin(SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay/v2/create_order", 0);
            } else {
                // Converts the map's values to strings in place and encrypts it; a null or blank
                // result gives -1013.
                String scs = payLtFormat(mPayInfo);
                if (PreCheck.isAnyBlankOrNull(scs)) {
                    showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1013)");
                    return;
                }
                //老方法下单
                dealPayResultOld(url, scs, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every step above that throws ends here, and showPayResult also clears isPaying when
            // an activity is set.
            showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1014)");
        }

    }

    //老充值接口下单
    private void dealPayResultOld(String url, String scs, int statu) {
        HttpUtilsNew.asyncPostPay(url, scs, new Callable<String>() {
            @Override
            public void call(String result) {
                try {
                    if (PreCheck.isAnyBlank(result)) {
                        showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1015)");
                        return;
                    } else {
                        // On the server's poor-network text the same body is re-posted with the
                        // host swapped, unless payRetry is 2, which shows the text at once.
                        // Example: primary A, backup B, statu 0 turns A/sdk/pay!createOrder.action
                        // into B/sdk/pay!createOrder.action with statu 1; statu 2 shows the text.
                        if (result.contains("您当前网络不佳，请稍后再试")) {
                            if ("2".equals(SdkConfigManager.getInstanse().getPayRetry())) {
                                showPayResult(false, result);
                            } else {
                                if (statu == 0) {
                                    dealPayResultOld(url.replace(SdkConfigManager.getInstanse().getPayUrl(), SdkConfigManager.getInstanse().getBackupPayUrl1()), scs, 1);
                                } else if (statu == 1) {
                                    dealPayResultOld(url.replace(SdkConfigManager.getInstanse().getBackupPayUrl1(), SdkConfigManager.getInstanse().getBackupPayUrl2()), scs, 2);
                                } else {
                                    showPayResult(false, result);
                                }
                            }
                            return;
                        }
                    }

                    // Parse errors are only printed; a null bean then reports -1015, the same code
                    // as a blank reply.
                    BaseBean bean = null;
                    try {
                        bean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bean == null) {
                        showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1015)");
                        return;
                    }

                    // In this old reply, status 0 means the order was created; data must be
                    // non-blank before AES decryption into a PayBean.
                    if ("0".equals(bean.getStatus())) {
                        if (PreCheck.isAnyBlankOrNull(bean.getData())) {
                            showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1016)");
                            return;
                        }
                        String data = AesUtil.decrypt(bean.getData());
                        BaseUtil.logDebugMsg(TAG, "解密后的data：" + data);
                        PayBean payBean = null;
                        try {
                            payBean = JsonUtil.getInstance().fromJson(data, PayBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (payBean == null) {
                            showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1017)");
                            return;
                        }

                        // The server's order number is written back into the map so getPayInfo can
                        // expose it after the order.
                        mPayInfo.put("pritatixNo", payBean.getPritatixNo());
                        // String.valueOf turns a missing key into the text null rather than an
                        // empty value.
                        payBean.setMoney(String.valueOf(mPayInfo.get("money")));
                        payBean.setGameName(String.valueOf(mPayInfo.get("gameName")));
                        payBean.setGameArea(String.valueOf(mPayInfo.get("gameArea")));
                        payBean.setChannelNo(String.valueOf(mPayInfo.get("channelNo")));
                        payBean.setProductName(String.valueOf(mPayInfo.get("productName")));
                        payBean.setUsername(String.valueOf(mPayInfo.get("username")));
                        payBean.setShowGameArea(String.valueOf(mPayInfo.get("showGameArea")));
                        if (isPayLogin) {
                            payBean.setPayLogin(true);
                        } else {
                            payBean.setPayLogin(false);
                        }
                        // The pay service's result flows straight into showPayResult with its
                        // success flag and message.
                        if (mIPayService != null) {
                            mIPayService.pay(mActivity, payBean, new Callable<ChannelPayResult>() {
                                @Override
                                public void call(ChannelPayResult result) {
                                    showPayResult(result.isSuccess(), result.getMessage());
                                }
                            });
                        } else {
                            showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1018)");
                        }

                    } else {
                        // Falls back to a default text when the server sends no message; status 3
                        // with no message shows that text, then the separator, then 3.
                        String message = "下单失败";
                        if (!PreCheck.isAnyBlankOrNull(bean.getMessage())) {
                            message = bean.getMessage();
                        }
                        showPayResult(false, message + "：" + bean.getStatus());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception in this callback, including decryption failures, reports
                    // -1042.
                    showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1042)");
                }
            }
        });
    }

    //新充值接口下单
    private void dealPayResultNew(String url, String scs, int statu) {
        HttpUtils.asyncPost(url, scs, null, new Callable<String>() {
            @Override
            public void call(String result) {
                if (PreCheck.isAnyBlank(result)) {
                    showPayResult(false, ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：-1001");
                    return;
                } else {
                    if (result.contains("您当前网络不佳，请稍后再试")) {
                        if ("2".equals(SdkConfigManager.getInstanse().getPayRetry())) {
                            showPayResult(false, result);
                        } else {
                            if (statu == 0) {
                                dealPayResultNew(url.replace(SdkConfigManager.getInstanse().getPayUrl(), SdkConfigManager.getInstanse().getBackupPayUrl1()), scs, 1);
                            } else if (statu == 1) {
                                dealPayResultNew(url.replace(SdkConfigManager.getInstanse().getBackupPayUrl1(), SdkConfigManager.getInstanse().getBackupPayUrl2()), scs, 2);
                            } else {
                                showPayResult(false, result);
                            }
                        }
                        return;
                    }
                }

                PayBaseBean bean = null;
                try {
                    bean = JsonUtil.getInstance().fromJson(result, PayBaseBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bean == null) {
                    String msg = ResUtil.getString(mActivity, "lt_order_fail_msg") + "-1";
                    showPayResult(false, msg);
                    return;
                }

                // Any status other than 1 shows the server's message unchanged, with no error code
                // added.
                if (bean.getStatus() != 1) {
                    String msg = bean.getMessage();
                    showPayResult(false, msg);
                } else {
                    PayBean bean1 = bean.getData();
                    if (bean1 == null) {
                        String msg = ResUtil.getString(mActivity, "lt_order_fail_msg") + "-10";
                        showPayResult(false, msg);
                        return;
                    }
                    // Copies the same map fields as the old path and additionally marks the bean
                    // as isJys when the map's Boolean flag is true.
                    mPayInfo.put("pritatixNo", bean1.getPritatixNo());
                    bean1.setMoney(String.valueOf(mPayInfo.get("money")));
                    bean1.setGameName(String.valueOf(mPayInfo.get("gameName")));
                    bean1.setGameArea(String.valueOf(mPayInfo.get("gameArea")));
                    bean1.setChannelNo(String.valueOf(mPayInfo.get("channelNo")));
                    bean1.setProductName(String.valueOf(mPayInfo.get("productName")));
                    bean1.setUsername(String.valueOf(mPayInfo.get("username")));
                    bean1.setShowGameArea(String.valueOf(mPayInfo.get("showGameArea")));
                    if (isPayLogin) {
                        bean1.setPayLogin(true);
                    } else {
                        bean1.setPayLogin(false);
                    }
                    if (mPayInfo.get("isJys") != null && (boolean) mPayInfo.get("isJys")) {
                        bean1.setJys(true);
                    } else {
                        bean1.setJys(false);
                    }
                    if (mIPayService != null) {
                        mIPayService.pay(mActivity, bean1, new Callable<ChannelPayResult>() {
                            @Override
                            public void call(ChannelPayResult result) {
                                showPayResult(result.isSuccess(), result.getMessage());
                            }
                        });
                    } else {
                        String msg = ResUtil.getString(mActivity, "lt_pay_error_msg") + "-11";
                        showPayResult(false, msg);
                    }
                }
            }
        });
    }

    //新充值接口下单，不需要登录充值
    private void dealPayResultNewNotPayLogin(String url, int statu) {
        HttpUtilsNew.asyncPostJson(url, mPayInfo, new Callable<String>() {
            @Override
            public void call(String result) {
                try {
                    // A null result throws here and is reported as -1 by the catch below.
                    if (result.contains("您当前网络不佳，请稍后再试")) {
                        showPayResult(false, result);
                        return;
                    }

                    BaseBean bean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                    if (bean == null) {
                        String msg = ResUtil.getString(mActivity, "lt_order_fail_msg") + "-1";
                        showPayResult(false, msg);
                        return;
                    }

                    // Accepts either success or 1 as a created order; data is AES-decrypted before
                    // parsing.
                    if ("success".equals(bean.getStatus()) || "1".equals(bean.getStatus())) {
                        String data = AesUtil.decrypt(bean.getData());
                        BaseUtil.logDebugMsg(TAG, "解密后的data：" + data);
                        PayBean payBean = null;
                        try {
                            payBean = JsonUtil.getInstance().fromJson(data, PayBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A PayBean that fails to parse is logged and reported as order failure
                        // -10.
                        if (payBean == null) {
                            String msg = ResUtil.getString(mActivity, "lt_order_fail_msg") + "-10";
                            showPayResult(false, msg);
                            return;
                        }
                        mPayInfo.put("pritatixNo", payBean.getPritatixNo());
                        payBean.setMoney(String.valueOf(mPayInfo.get("money")));
                        payBean.setGameName(String.valueOf(mPayInfo.get("gameName")));
                        payBean.setGameArea(String.valueOf(mPayInfo.get("gameArea")));
                        payBean.setChannelNo(String.valueOf(mPayInfo.get("channelNo")));
                        payBean.setProductName(String.valueOf(mPayInfo.get("productName")));
                        payBean.setUsername(String.valueOf(mPayInfo.get("username")));
                        payBean.setShowGameArea(String.valueOf(mPayInfo.get("showGameArea")));
                        if (isPayLogin) {
                            payBean.setPayLogin(true);
                        } else {
                            payBean.setPayLogin(false);
                        }
                        if (mPayInfo.get("isJys") != null && (boolean) mPayInfo.get("isJys")) {
                            payBean.setJys(true);
                        } else {
                            payBean.setJys(false);
                        }
                        if (mIPayService != null) {
                            mIPayService.pay(mActivity, payBean, new Callable<ChannelPayResult>() {
                                @Override
                                public void call(ChannelPayResult result) {
                                    showPayResult(result.isSuccess(), result.getMessage());
                                }
                            });
                        } else {
                            String msg = ResUtil.getString(mActivity, "lt_pay_error_msg") + "-11";
                            showPayResult(false, msg);
                        }


                    } else {

                        String message = bean.getMessage();

                        // The exact poor-network message from the server gets 500 appended after
                        // the separator; other messages are shown as sent.
                        if ("您当前网络不佳，请稍后再试".equals(message)) {
                            showPayResult(false, message + "：500");
                        } else {
                            showPayResult(false, message);
                        }

                    }
                } catch (Exception e) {
                    // Any exception, including a null reply or a decryption error, is logged and
                    // reported as order failure -1.
                    e.printStackTrace();
                    BaseUtil.logErrorMsg(TAG, "下单发生错误", e);
                    String msg = ResUtil.getString(mActivity, "lt_order_fail_msg") + "-1";
                    showPayResult(false, msg);
                }
            }
        });
    }

    /**
     * Stores under cookie the MD5 of username+game-channelNo*payType/ followed by
     * BaseConstantUtil.G_1; with u, g, c and 1 the input starts u+g-c*1/. Missing keys appear as
     * the text null.
     */
    private void setPayLoginCookie(Map<String, Object> mPayInfo) {
        //填充支付接口cookie值
        mPayInfo.put("cookie", MD5Util.getMD5(mPayInfo.get("username") + "+" + mPayInfo.get(
                "game") + "-" + mPayInfo.get("channelNo") + "*" + mPayInfo.get("payType") + "/" + BaseConstantUtil.G_1));
    }

    /**
     * Rewrites every value to String.valueOf in the caller's map, URL-encoding only extInfo, then
     * serialises and AES-encrypts it. Example: money 6 and extInfo a b become "6" and "a+b". Only
     * existing keys are written during the loop, so no entry is added while iterating. Any
     * exception returns null.
     */
    private String payLtFormat(Map<String, Object> payInfo) {
        try {
            for (String key : payInfo.keySet()) {
                Object obj = payInfo.get(key);
                String s = String.valueOf(obj);
                if ("extInfo".equals(key)) {
                    s = URLEncoder.encode(s, "UTF-8");
                }
                payInfo.put(key, s);
            }
            String js = JsonUtil.getInstance().toJson(payInfo);
            BaseUtil.logDebugMsg(TAG, "加密前的参数：" + js);
            //对JSON进行AES加密
            String aesStr = AesUtil.encrypt(js);

            return aesStr;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param payInfo 充值信息
     * @return 充值信息（字符串格式）
     */
    private String payJysFormat(Map<String, Object> payInfo) {
        // Joins entries as key=value with &, in the map's iteration order; only roleName and
        // extInfo are URL-encoded. Example: a=1 and roleName x y give a=1&roleName=x+y. On an
        // exception the part built so far is returned.
        StringBuffer sBuffer = new StringBuffer("");
        try {
            Set<Map.Entry<String, Object>> entries = payInfo.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                // An & is added before every entry except the first, judged by whether the buffer
                // is still empty.
                if (!"".equals(sBuffer.toString())) {
                    sBuffer.append("&");
                }
                sBuffer.append(entry.getKey()).append("=");
                if ("roleName".equals(entry.getKey()) || ("extInfo".equals(entry.getKey()))) {
                    sBuffer.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
                } else {
                    sBuffer.append(String.valueOf(entry.getValue()));
                }
            }

        } catch (Exception e) {
            BaseUtil.logErrorMsg(TAG, e.getMessage());
        }

        return sBuffer.toString();
    }

    /**
     * 是否只使用渠道充值
     */
    public boolean isChannelPayOnly() {
        return isChannelPayOnly;
    }

    /**
     * 支付回调函数
     * 包括雷霆回调和渠道回调
     */
    public String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Asks the pay service first, then the channel service; when both exist the channel
        // service's answer replaces the first, and null comes back when neither is set.
        String payResult = null;
        if (mIPayService != null) {
            payResult = mIPayService.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (mChannelPayService != null) {
            //有可能 是直接走的渠道的支付，需监听渠道的支付通知
            payResult = mChannelPayService.onActivityResult(activity, requestCode, resultCode, data);
        }
        return payResult;
    }

    /**
     * 弹出支付结果提示信息
     *
     * @param result  支付是否成功
     * @param payInfo 支付提示信息
     */
    public void showPayResult(final boolean result, final String payInfo) {

        // Without an activity nothing is shown and the in-flight flag and loading tip are left as
        // they are.
        if (mActivity == null) {
            BaseUtil.logErrorMsg(TAG, "充值结果弹窗上下文为空");
            return;
        }

        ShushuLogHelper.getInstance().viewReport(mActivity, "充值结果页面", "");

        // Callers include network and pay-service callbacks, so all dialog work is posted to the
        // activity's UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressUtil.dismissPayTip();//关闭等待订单Loading
                // Cleared when the dialog opens, not when it closes, so a new sureOrder can run
                // while the result is still displayed.
                isPaying = false;//支付状态置为false，可再次充值

                mPayResultDialog = new PayResultDialog(mActivity)
                        .setPayResult(result, payInfo)
                        .setBackListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(android.view.View arg0) {
                                ShushuLogHelper.getInstance().clickReport(mActivity, "关闭充值结果页面");
                                try {
                                    mPayResultDialog.dismiss();
                                    // The callback, the saved pay way and finishing the activity
                                    // all happen only when a callback exists.
                                    if (mPayCallback != null) {
                                        if (result) {
                                            mPayCallback.success();
                                            if (mActivity != null) {
                                                //记录该用户本次使用的支付方式
                                                SharedPreferencesUtil.put(mActivity, "payWay_data", (String) mPayInfo.get("username"), payChannel.getChannel());
                                            }

                                        } else {
                                            mPayCallback.fail(payInfo);
                                        }
                                        if (mActivity != null) {
                                            // PayActivity.instance is used here as a static field
                                            // of the picker activity, flagged before the host
                                            // activity is finished.
                                            PayActivity.instance.setNormalSign(true);
                                            mActivity.finish();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Failures while closing are only printed; the dialog may
                                    // already be dismissed by then.
                                    e.printStackTrace();
                                }
                            }
                        }).create();
                mPayResultDialog.show();

            }
        });

    }

    //重置支付状态并通知上层支付失败，上层未设置mPayCallback时上报异常日志
    public void payFailNotify(String msg) {
        // Unlike showPayResult, no dialog is shown and no loading tip is dismissed; without a
        // callback the message goes to the exception log report instead.
        isPaying = false;
        if (mPayCallback == null) {
            ShushuLogHelper.getInstance().ExLogReport(mActivity, "pay_error", "mPayCallback为空：" + msg);
        } else {
            mPayCallback.fail(msg);
        }
    }

    public void onResume() {
        // Only the channel service receives these lifecycle calls; the pay service is reached only
        // through onActivityResult and onDestroy.
        if (mChannelPayService != null) {
            mChannelPayService.onResume();
        }
    }

    public void onPause() {
        if (mChannelPayService != null) {
            mChannelPayService.onPause();
        }
    }

    public void onRestart() {
        if (mChannelPayService != null) {
            mChannelPayService.onRestart();
        }
    }

    public void onStop() {
        if (mChannelPayService != null) {
            mChannelPayService.onStop();
        }
    }

    public void onStart() {
        if (mChannelPayService != null) {
            mChannelPayService.onStart();
        }
    }

    public void onDestroy() {
        if (mChannelPayService != null) {
            mChannelPayService.onDestroy();
        }
        if (mIPayService != null) {
            mIPayService.onDestroy();
        }
        // Both services stay set after destruction; only the activity reference is dropped, so
        // later results are logged instead of shown.
        mActivity = null;
    }

}
