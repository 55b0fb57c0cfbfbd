package com.pritatix.sdk.bean;

/**
 * 协议上报条目：协议类型与该协议文本的 MD5。
 * 类型：0 隐私政策，2 用户协议，3 首次提示，4 更新提示，5 附件。
 */
public class PolicyReportTypeItemBean {

    private int type;
    private String md5;

    public PolicyReportTypeItemBean(int type, String md5) {
        this.type = type;
        this.md5 = md5;
    }

    public int getType() {
        return type;
    }

    public String getMd5() {
        return md5;
    }
}
