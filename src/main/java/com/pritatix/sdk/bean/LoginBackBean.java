/*
 * Collects the login result fields through setters only and turns them into JSON in one step.
 * There are no getters: the values leave this class only through objToStr, where Gson reads the
 * fields by reflection, so each field name is also the JSON key.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 登录结果回调给游戏的数据，objToStr() 得到交给 IPritaTixCallback.loginCallBack 的 JSON。
 */
public class LoginBackBean {

    /**
     * Renaming any of these fields changes the key the game receives, since no serialized-name
     * mapping is declared.
     */
    private String status;
    private String statusCode;
    private String memo;
    private String userId;
    private String userName;
    private String game;
    private String channelNo;
    private String token;
    private String timestamp;
    private String bind;
    private String adult;
    private String age;
    private String guestUpgrade;
    private String mmid;
    private String ddid;
    private String registTime;
    private String isGuest;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGuestUpgrade(String guestUpgrade) {
        this.guestUpgrade = guestUpgrade;
    }

    public void setMmid(String mmid) {
        this.mmid = mmid;
    }

    public void setDdid(String ddid) {
        this.ddid = ddid;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    /**
     * @return 本对象的 JSON 字符串（为 null 的字段不输出）
     */
    public String objToStr() {
        // A new Gson instance with default settings is built on each call, so the output uses no
        // custom naming or type adapters.
        return new Gson().toJson(this);
    }
}
