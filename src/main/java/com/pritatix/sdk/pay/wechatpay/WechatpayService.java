/*
 * Runs a WeChat H5 payment in two halves: pay() copies the order's numbers and flags onto the
 * instance and opens WechatH5Activity for a result, and onActivityResult() then asks the server
 * for the outcome on a worker thread. The isJys flag picks between two query flows, and isPayLogin
 * picks the request format inside each. dealLtResult and the pay-login branch of dealJysResult use
 * the blocking, recursive queryPayResult; the other branch uses queryPayResultNew. Outcomes are
 * reported through callback() to the Callable that pay() saved, so pay() must run before
 * onActivityResult() on the same instance.
 */
package com.pritatix.sdk.pay.wechatpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

public class WechatpayService implements IPayService {

    /**
     * Set by pay() and read by every callback(); it stays null if pay() returned before storing
     * it.
     */
    private Callable callable;

    /**
     * Copied from the PayBean in pay() and read later by the query flows, so a second pay() on
     * this instance replaces the first order's values.
     */
    private boolean isPayLogin = false;
    private boolean isJys = false;
    private String pritatixNo;
    private String channelNo;

    /**
     * Path appended to the pay base URL for the JYS query that does not use pay-login.
     */
    private final String mJysGetPayResultNew;

    public WechatpayService(Context context) {
        this.mJysGetPayResultNew = "/sdk/pay/v2/get_pay_result";
    }


    @SuppressWarnings("unchecked")
    @Override
    public void pay(final Activity activity, PayBean payBean, Callable callable) {

        ProgressUtil.dismissPayTip();// 关闭可能的支付提示等待框

        // Without an Activity nothing can be shown or started, so this only logs and the Callable
        // is not called.
        if (activity == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "拉起微信支付失败，activity为null");
            return;
        }
        // A missing Callable is reported with a Toast, because callback() needs this.callable.
        if (callable == null) {
            Toast.makeText(activity, ResUtil.getString(activity, "lt_pay_error_msg") + "(-1023)", Toast.LENGTH_SHORT).show();
            return;
        }
        this.callable = callable;

        // From here on failures go through callback(), since the Callable has just been stored.
        if (payBean == null) {
            this.callback(false, ResUtil.getString(activity, "lt_pay_error_msg") + "(-1024)");
            return;
        }

        try {
            this.channelNo = payBean.getChannelNo();
            this.pritatixNo = payBean.getPritatixNo();
            this.isJys = payBean.isJys();
            this.isPayLogin = payBean.isPayLogin();

            // H5 页面使用的 referer
            String WX_API_APPID;
            // The referer depends only on isJys and is handed to the H5 screen together with the
            // order data.
            if (isJys) {
                WX_API_APPID =  "https://pay.partner.example/";
            } else {
                WX_API_APPID =  "https://pay.vendor.example/";
            }

            Intent h5Intent = new Intent(activity, WechatH5Activity.class);
            h5Intent.putExtra("referer", WX_API_APPID);
            h5Intent.putExtra("isJys", payBean.isJys());
            h5Intent.putExtra("pritatixNo", payBean.getPritatixNo());
            h5Intent.putExtra("channelNo", payBean.getChannelNo());
            h5Intent.putExtra("webUrl", payBean.getMweb_url());
            // Request code 8 is passed, but onActivityResult does not check the request or result
            // code.
            activity.startActivityForResult(h5Intent, 8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading the bean or starting the activity is reported as -1025.
            this.callback(false, ResUtil.getString(activity, "lt_pay_error_msg") + "(-1025)");
        }
    }

    @Override
    public String onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // A non-blank "result" extra from the H5 screen is taken as the failure reason and skips
        // the server query; with no data, or a blank result, the outcome is queried.
        if (data != null) {
            String message = data.getStringExtra("result");
            if (!PreCheck.isAnyBlankOrNull(message)) {
                this.callback(false, message + "(-1026)");
                return null;
            }
        }
        if (isJys) {
            dealJysResult(activity);
        } else {
            dealLtResult(activity);
        }
        return null;
    }

    /**
     * Builds the query request for the non-JYS flow, then runs the blocking query on a new thread
     * so the network calls and sleeps stay off the UI thread.
     */
    private void dealLtResult(final Activity activity) {
        try {
            // 获取微信渠道的配置
            Map<String, Object> wechatChannel = SdkConfigManager.getInstanse().getPlugConfig("wechath5");
            // The configured "payLoginResult" path is only used when isPayLogin is true.
            final String queryPayResultUrl = String.valueOf(wechatChannel.get("payLoginResult"));// 支付结果查询

            // 显示等待查询框
            ProgressUtil.showTip(activity, ResUtil.getString(activity, "lt_wait_pay_result_msg"));

            // 查询支付结果
            String payLoginResultUrl;
            String retData;
            // Pay-login orders send a plain form body with only pritatixNo to the configured
            // "payLoginResult" path. Other orders send AES-encrypted JSON of channelNo and
            // pritatixNo to the fixed getResult path.
            if (isPayLogin) {
                payLoginResultUrl = SdkConfigManager.getInstanse().getPayUrl() + queryPayResultUrl;
                retData = "pritatixNo=" + pritatixNo;
            } else {
                payLoginResultUrl = SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay!getResult.action";
                Map<String, Object> params = new HashMap<>();
                params.put("channelNo", channelNo);
                params.put("pritatixNo", pritatixNo);
                String jsonStr = JsonUtil.getInstance().toJson(params);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "加密前的参数：" + jsonStr);
                retData = AesUtil.encrypt(jsonStr);
            }

            final String finalRetData = retData;
            final String finalPayLoginResultUrl = payLoginResultUrl;
            // queryPayResult returns only after its last callback, so the wait tip is dismissed on
            // the UI thread after the whole retry chain, whatever its outcome.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // errTime 2 allows up to three status queries.
                    WechatpayService.this.queryPayResult(activity, finalPayLoginResultUrl, finalRetData, "success", 2, 0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();

            // An exception while reading config or building the body reports a query failure and
            // no thread is started.
            this.callback(false, ResUtil.getString(activity, "lt_pay_query_fail_msg"));
        }
    }

    /**
     * 支付结果查询，网络不佳时依次切换备用地址，未成功时每 3 秒重试
     *
     * @param errTime       剩余重试次数
     * @param changeUrlFlag 已切换备用地址的次数
     */
    private void queryPayResult(final Activity activity, String url, String retData, String cacheFlag, int errTime, int changeUrlFlag) {
        // Synchronous post, so this method must run off the UI thread.
        String postRet = HttpUtilsNew.postNew(url, retData);
        // An empty response ends the query at once, without retry or host switch.
        if (PreCheck.isAnyBlank(postRet)) {
            this.callback(false, ResUtil.getString(activity, "lt_pay_query_fail_msg"));
            return;
        }

        BaseUtil.logDebugMsg(ConstantUtil.TAG, postRet);
        // loginUrl keeps the URL this call used, so status retries go back to the host that
        // answered instead of starting over at the primary URL.
        String loginUrl = url;

        // The network-busy text triggers host failover, which does not use up errTime.
        if (postRet.contains("您当前网络不佳，请稍后再试")) {
            // A payRetry value of "2" turns failover off and fails with the server's text.
            if ("2".equals(SdkConfigManager.getInstanse().getPayRetry())) {
                this.callback(false, postRet);
                return;
            }
            // For example "<payUrl>/sdk/pay!getResult.action" becomes
            // "<backupPayUrl1>/sdk/pay!getResult.action", then the backup1 prefix is swapped for
            // backup2; a third busy answer fails with the server's text.
            if (changeUrlFlag == 0) {
                url = url.replace(SdkConfigManager.getInstanse().getPayUrl(),
                        SdkConfigManager.getInstanse().getBackupPayUrl1());
                changeUrlFlag += 1;
                queryPayResult(activity, url, retData, cacheFlag, errTime, changeUrlFlag);
                return;
            } else if (changeUrlFlag == 1) {
                url = url.replace(SdkConfigManager.getInstanse().getBackupPayUrl1(),
                        SdkConfigManager.getInstanse().getBackupPayUrl2());
                changeUrlFlag += 1;
                queryPayResult(activity, url, retData, cacheFlag, errTime, changeUrlFlag);
                return;
            } else {
                this.callback(false, postRet);
                return;
            }
        }

        try {
            Map<String, Object> fromJson = JsonUtil.getInstance().fromJson(postRet, Map.class);
            // The status is cast from the parsed map to double; a missing or non-numeric status
            // throws and ends in the "查询支付结果异常" failure below.
            double status = (double) fromJson.get("status");
            if (status == 0) {
                this.callback(true, ResUtil.getString(activity, "lt_pay_success_msg"));
                return;
            }
            // Starting from errTime 2 the calls see 2, 1 and 0, so three queries 3 seconds apart
            // are made before this failure is reported.
            if (errTime <= 0) {
                String message = String.valueOf(fromJson.get("message"));
                if (PreCheck.isAnyBlankOrNull(message)) {
                    // Without a usable message the failure text still carries the status value.
                    message = "充值失败：" + status;
                }
                this.callback(false, message);
                return;
            }
            // The sleep blocks the worker thread that runs this recursion.
            SystemClock.sleep(3000);

            errTime -= 1;
            queryPayResult(activity, loginUrl, retData, cacheFlag, errTime, changeUrlFlag);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            this.callback(false, "查询支付结果异常");
            return;
        }
    }

    /**
     * JYS query flow: picks the signing key, then on a worker thread signs the order and queries
     * either the fixed v2 endpoint with JSON or the configured pay-login path with a form body.
     */
    private void dealJysResult(final Activity activity) {
        final Map<String, Object> channelChannel = SdkConfigManager.getInstanse().getPlugConfig("wechath5");
        // The configured "payResult" path is only used by the pay-login branch.
        final String payResult = String.valueOf(channelChannel.get("payResult"));

        String G4 = SocketHelper.G4();
        Map<String, Object> channel = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
        // A "payOrderKey" in the "pritatix" channel config takes precedence over the G4() value.
        String payOrderKey = G4;
        if (channel.get("payOrderKey") != null) {
            payOrderKey = String.valueOf(channel.get("payOrderKey"));
        }

        final String finalPayOrderKey = payOrderKey;
        ProgressUtil.showTip(activity, ResUtil.getString(activity, "lt_wait_pay_result_msg"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sign is the lower-case MD5 of pritatixNo, channelNo and the key concatenated
                // in that order. The server must build it in the same order.
                String signMD5 = MD5Util.getMD5(pritatixNo + channelNo + finalPayOrderKey).toLowerCase();
                if (!WechatpayService.this.isPayLogin) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("channelNo", channelNo);
                    params.put("pritatixNo", pritatixNo);
                    params.put("sign", signMD5);
                    String queryPayResultUrl = SdkConfigManager.getInstanse().getPayUrl() + mJysGetPayResultNew;
                    // Starts the attempt count at 0 with no error message yet.
                    WechatpayService.this.queryPayResultNew(activity, queryPayResultUrl, params, 0, "");
                } else {
                    // Pay-login sends the same three values as a form-encoded body.
                    String retData = "pritatixNo=" +
                                    WechatpayService.this.pritatixNo +
                                    "&channelNo=" +
                                    WechatpayService.this.channelNo +
                                    "&sign=" +
                                    signMD5;
                    String queryPayResultUrl = SdkConfigManager.getInstanse().getPayUrl() + payResult;
                    // Uses the same blocking query as dealLtResult, with errTime 2 and host
                    // failover.
                    WechatpayService.this.queryPayResult(activity, queryPayResultUrl, retData, "\"status\":1", 2, 0);
                }

                // Runs on this worker thread once the chosen query call has returned.
                ProgressUtil.dismiss();
            }
        }).start();
    }

    /**
     * retryTimes counts attempts made so far and errorMessage carries the last failure reason;
     * attempts 0, 1 and 2 are made, with a 3-second wait before the second and third, and the
     * reason is reported once the count passes 2.
     */
    private void queryPayResultNew(final Activity activity, final String url, final Map<String, Object> params, final int retryTimes, final String errorMessage) {

        if (retryTimes > 2) {
            String tipMessage = errorMessage;
            if (PreCheck.isAnyBlankOrNull(tipMessage)) {
                // If no reason was recorded, a generic failure text is used.
                tipMessage = ResUtil.getString(activity, "lt_pay_fail_msg");
            }
            ProgressUtil.dismiss();
            this.callback(false, tipMessage);
            return;
        }

        if (retryTimes != 0) {
            SystemClock.sleep(3000);
        }

        HttpUtilsNew.asyncPostJson(url, params, new Callable<String>() {
            @Override
            public void call(String result) {
                try {
                    // The network-busy check runs before the blank check, so a null result throws
                    // here and ends in the data-format failure.
                    if (result.contains("您当前网络不佳，请稍后再试")) {
                        queryPayResultNew(activity, url, params, retryTimes + 1, "您当前网络不佳，请稍后再试");
                        return;
                    }
                    if (PreCheck.isAnyBlank(result)) {
                        queryPayResultNew(activity, url, params, retryTimes + 1, ResUtil.getString(activity, "lt_order_fail_msg"));
                        return;
                    }

                    BaseBean baseBean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                    // Status "20017" ends the query at once with the server's message and no
                    // retry.
                    if (baseBean.getStatus().equals("20017")) {
                        ProgressUtil.dismiss();
                        WechatpayService.this.callback(false, baseBean.getMessage());
                        return;
                    }
                    // Success needs both an accepted status and a message of "success" in any
                    // letter case.
                    if (("success".equals(baseBean.getStatus()) || "1".equals(baseBean.getStatus())) &&
                            baseBean.getMessage().equalsIgnoreCase("success")) {
                        ProgressUtil.dismiss();
                        WechatpayService.this.callback(true, ResUtil.getString(activity, "lt_pay_success_msg"));
                        return;
                    }
                    // Any other answer is retried, keeping the server's message as the reason to
                    // report if the attempts run out.
                    queryPayResultNew(activity, url, params, retryTimes + 1, baseBean.getMessage());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, e.getMessage(), e);

                    ProgressUtil.dismiss();
                    // A response that cannot be parsed or read ends the query with the data-format
                    // message.
                    WechatpayService.this.callback(false, ResUtil.getString(activity, "lt_data_format_msg"));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Wraps the outcome in a ChannelPayResult and passes it to the Callable stored by pay().
     */
    private void callback(boolean status, String message) {
        ChannelPayResult result = new ChannelPayResult();
        result.setSuccess(status);
        result.setMessage(message);
        this.callable.call(result);
    }


}
