package com.pritatix.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * 渠道自有充值服务（只用渠道充值时由充值中心直接调用），并接收宿主 Activity 的生命周期。
 */
public interface IChannelPayService {

    /**
     * 发起渠道充值
     *
     * @param activity       源Activity
     * @param channelPayName 渠道充值名（配置项 channelPay）
     * @param payInfo        充值参数
     * @param callback       充值回调
     */
    void pay(Activity activity, String channelPayName, Map<String, Object> payInfo, IPayCallback callback);

    /**
     * @return 充值结果："success" 成功，其他文字为失败提示，null 表示不是充值结果
     */
    String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
