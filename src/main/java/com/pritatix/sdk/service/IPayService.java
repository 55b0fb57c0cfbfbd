package com.pritatix.sdk.service;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;

/**
 * 一种支付方式（支付宝、微信、银联、扫码等）的支付服务。
 */
public interface IPayService {

    /**
     * 用下单结果发起支付，结果通过 callable 交回充值中心
     */
    void pay(Activity activity, PayBean payBean, Callable<ChannelPayResult> callable);

    /**
     * @return 充值结果："success" 成功，其他文字为失败提示，null 表示不是充值结果
     */
    String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 释放资源
     */
    void onDestroy();
}
