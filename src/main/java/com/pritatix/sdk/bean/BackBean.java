package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 简单结果回调数据：{status, errmsg}。
 */
public class BackBean {

    private String status;
    private String errmsg;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * @return 本对象的 JSON 字符串
     */
    public String objToStr() {
        return new Gson().toJson(this);
    }
}
