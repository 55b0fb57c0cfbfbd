/*
 * Pay ways with channel numbers 1 to 6. PayServiceFactory.getPayService turns an alias into a
 * service class, for example "wechatpay" into com.pritatix.sdk.pay.wechatpay.WechatpayService, so
 * an alias must match that package and class name.
 */
package com.pritatix.sdk.pay.constant;

/**
 * 支付方式。channel 为上报服务端的充值通道号（chargeChannel，也记作用户上次的支付方式），
 * alias 为配置项 payWays 中的名称（也是支付服务的包名），desc 为界面上的名称。
 */
public enum PayChannelEnum {

    ALIPAY(1, "alipay", "支付宝"),
    WECHAT(2, "wechatpay", "微信支付"),
    UNION(3, "unionpay", "银联支付"),
    ALIPAY_QR(4, "alipayqr", "支付宝扫码"),
    WECHAT_QR(5, "wechatpayqr", "微信扫码"),
    HUABEI(6, "huabei", "花呗");

    private final int channel;
    private final String alias;
    private final String desc;

    PayChannelEnum(int channel, String alias, String desc) {
        this.channel = channel;
        this.alias = alias;
        this.desc = desc;
    }

    public int getChannel() {
        return channel;
    }

    public String getAlias() {
        return alias;
    }

    public String getDesc() {
        return desc;
    }
}
