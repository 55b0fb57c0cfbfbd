/*
 * Collects the pay result through setters and serializes it with Gson in objToStr. With no
 * getters, the field names are the JSON keys the game sees, and fields that were never set are
 * simply absent.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 充值结果回调给游戏的数据，objToStr() 得到交给 IPritaTixCallback.payCallBack 的 JSON。
 */
public class PayBackBean {

    private String status;
    private String resultCode;
    private String resultMsg;
    private String pritatixNo;
    private String money;
    private String currency;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setPritatixNo(String pritatixNo) {
        this.pritatixNo = pritatixNo;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * @return 本对象的 JSON 字符串（为 null 的字段不输出）
     */
    public String objToStr() {
        // Each call builds a default Gson, so no naming policy renames the fields.
        return new Gson().toJson(this);
    }
}
