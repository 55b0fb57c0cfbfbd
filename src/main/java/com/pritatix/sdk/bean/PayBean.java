/*
 * Merges the order data decoded from the server with display details that the pay center sets
 * afterwards, and hands both to a payment channel. The server fields have getters only, so they
 * are filled by deserializing JSON whose keys equal the field names, underscores included.
 */
package com.pritatix.sdk.bean;

/**
 * 下单结果（服务端 data 解密后的 JSON）加上充值中心补充的展示信息，交给各支付通道使用。
 * 服务端字段：pritatixNo 订单号、orderInfo 支付宝订单串、payNo 银联流水号、mweb_url 微信 H5 地址、
 * qrCode / code_url 扫码支付内容。
 */
public class PayBean {

    private String pritatixNo;
    private String orderInfo;
    private String payNo;
    /**
     * mweb_url and code_url keep their underscores because the field name is the JSON key;
     * renaming them would leave their getters returning null.
     */
    private String mweb_url;
    private String qrCode;
    private String code_url;

    /**
     * From here on the fields are set locally. gameName and productName have setters but no
     * getters in this class, and payLogin and jys are false until set.
     */
    private String money;
    private String gameName;
    private String gameArea;
    private String showGameArea;
    private String channelNo;
    private String productName;
    private String username;
    private boolean payLogin;
    private boolean jys;

    public String getPritatixNo() {
        return pritatixNo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getPayNo() {
        return payNo;
    }

    public String getMweb_url() {
        return mweb_url;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getCode_url() {
        return code_url;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameArea() {
        return gameArea;
    }

    public void setGameArea(String gameArea) {
        this.gameArea = gameArea;
    }

    public String getShowGameArea() {
        return showGameArea;
    }

    public void setShowGameArea(String showGameArea) {
        this.showGameArea = showGameArea;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isPayLogin() {
        return payLogin;
    }

    public void setPayLogin(boolean payLogin) {
        this.payLogin = payLogin;
    }

    public boolean isJys() {
        return jys;
    }

    public void setJys(boolean jys) {
        this.jys = jys;
    }
}
