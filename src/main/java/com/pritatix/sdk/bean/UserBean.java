/*
 * Holds everything known about the signed-in user: account credentials, the login outcome,
 * real-name and play-time limits, notice and policy markers, and role details set locally. Most
 * fields have a getter and a setter. mmid, ddid, guestUpgrade, reAuthTip and the face fields have
 * getters only, so their values come only from parsed JSON. The role fields other than url have
 * setters only and leave the class only through objToStr. Field names double as JSON keys in both
 * directions.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * 当前登录用户。登录接口 data 解密后即本类的 JSON（字段名与服务端一致），
 * 角色信息等本地补充字段随 objToStr() 一起输出。
 */
public class UserBean {

    // 账号
    private String username;
    private String userpwd;
    private String sid;
    /**
     * uid is a primitive long, so a reply without it reads back as 0 rather than null, and that 0
     * is always included in the objToStr output.
     */
    private long uid;
    private String userId;
    private String token;
    private String timestamp;
    private String checkStr;
    private String mmid;
    private String ddid;
    private String game;
    private String channelNo;

    // 登录结果
    private String status;
    private String message;
    private String code;
    /**
     * loginType, isRegister and isSetPwd are ints, so an absent value becomes 0 and cannot be told
     * apart from an explicit 0.
     */
    private int loginType;
    private int isRegister;
    private int isSetPwd;
    /**
     * isFast is a string while the neighbouring flags are ints, so compare it as text.
     */
    private String isFast;
    private String guestUpgrade;
    private String bind;
    private String registTime;

    // 实名与防沉迷
    private String realNameAuth;
    private String adult;
    /**
     * age is an int that defaults to 0, while adult next to it is a string. LoginBackBean keeps
     * age as a string, so copying between the two needs a conversion.
     */
    private int age;
    /**
     * usableTime is a boxed Long, so null means the reply gave no time at all, which differs from
     * a limit of 0; unboxing it without a null check throws.
     */
    private Long usableTime;
    private String tip;
    private String reAuthTip;
    private String destroyTip;
    private String faceStrategy;
    private String faceTitle;
    private String faceContent;

    // 公告、协议、密码泄露提醒
    private String noticeId;
    private String showProtocol;
    private String privacyEndDate;
    private String warnEndDate;
    /**
     * warnCount is kept as a string, so any counting needs a parse that tolerates null.
     */
    private String warnCount;

    // 角色信息（上报用）
    private String roleId;
    /**
     * roleName, zoneId, zoneName and notifyUrl, like roleId, have setters only; url is the only
     * role field that can be read back.
     */
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String notifyUrl;
    private String url;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCheckStr() {
        return checkStr;
    }

    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }

    public String getMmid() {
        return mmid;
    }

    public String getDdid() {
        return ddid;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public int getIsSetPwd() {
        return isSetPwd;
    }

    public void setIsSetPwd(int isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public String getIsFast() {
        return isFast;
    }

    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

    public String getGuestUpgrade() {
        return guestUpgrade;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public String getRealNameAuth() {
        return realNameAuth;
    }

    public void setRealNameAuth(String realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Long getUsableTime() {
        return usableTime;
    }

    public void setUsableTime(Long usableTime) {
        this.usableTime = usableTime;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getReAuthTip() {
        return reAuthTip;
    }

    public String getDestroyTip() {
        return destroyTip;
    }

    public void setDestroyTip(String destroyTip) {
        this.destroyTip = destroyTip;
    }

    public String getFaceStrategy() {
        return faceStrategy;
    }

    public String getFaceTitle() {
        return faceTitle;
    }

    public String getFaceContent() {
        return faceContent;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getShowProtocol() {
        return showProtocol;
    }

    public void setShowProtocol(String showProtocol) {
        this.showProtocol = showProtocol;
    }

    public String getPrivacyEndDate() {
        return privacyEndDate;
    }

    public void setPrivacyEndDate(String privacyEndDate) {
        this.privacyEndDate = privacyEndDate;
    }

    public String getWarnEndDate() {
        return warnEndDate;
    }

    public void setWarnEndDate(String warnEndDate) {
        this.warnEndDate = warnEndDate;
    }

    public String getWarnCount() {
        return warnCount;
    }

    public void setWarnCount(String warnCount) {
        this.warnCount = warnCount;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return 本对象的 JSON 字符串（为 null 的字段不输出）
     */
    public String objToStr() {
        // A new default Gson is built on each call; fields set through the setters and fields
        // parsed from the login reply come out together under their field names.
        return new Gson().toJson(this);
    }
}
