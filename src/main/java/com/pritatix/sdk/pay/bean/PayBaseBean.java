/*
 * Response of the order-creation call; callers read status, message and the order data only
 * through the getters.
 */
package com.pritatix.sdk.pay.bean;

import com.pritatix.sdk.bean.PayBean;

/**
 * 新下单接口的应答：status 为 1 时成功，data 为订单信息。
 */
public class PayBaseBean {

    private int status;
    private String message;
    private PayBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PayBean getData() {
        return data;
    }
}
