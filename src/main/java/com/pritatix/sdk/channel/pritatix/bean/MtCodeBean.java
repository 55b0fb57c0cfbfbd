package com.pritatix.sdk.channel.pritatix.bean;

/**
 * 短信上行验证（发送验证码返回 70023 时的 data）：用户需用本机向 number 发送 content。
 */
public class MtCodeBean {

    private String number;
    private String content;

    public String getNumber() {
        return number;
    }

    public String getContent() {
        return content;
    }
}
