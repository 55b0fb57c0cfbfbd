/*
 * A read-only pair of strings filled from the reply; either one is null if the server omits it.
 */
package com.pritatix.sdk.bean;

/**
 * 充值登录（状态 10019）时服务端返回的数据：{amount, msg}。
 */
public class PayLoginBean {

    private String amount;
    private String msg;

    public String getAmount() {
        return amount;
    }

    public String getMsg() {
        return msg;
    }
}
