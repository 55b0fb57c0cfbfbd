package com.pritatix.stub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test-only access to the stand-in's state: the SMS codes it "sent", captcha codes, accounts, the
 * guest's human check, and the login rules' settings (bans, activation, minors' play time, the notice).
 */
public final class StubState {

    private StubState() {
    }

    public static String smsCode(String phone) {
        return BackendStub.SMS_CODES.get(phone);
    }

    /** The code the captcha image of that id shows */
    public static String captchaCode(String id) {
        return PlugStub.CAPTCHAS.get(id);
    }

    /** The guest's human check the config serves from now on: "1" image captcha (the default), "2" verify page */
    public static void verifyType(String type) {
        PlugStub.sVerifyType = type;
    }

    /** Adds an account with a password (and an ID number when idCard is not empty) */
    public static void account(String username, String password, String phone, String idCard) {
        BackendStub.Account a = BackendStub.newAccount(username, false);
        a.password = password;
        a.phone = phone;
        a.idCard = idCard;
        a.realName = idCard.isEmpty() ? "" : "测试";
    }

    public static String sid(String username) {
        return BackendStub.ACCOUNTS.get(username).sid;
    }

    public static boolean hasAccount(String username) {
        return BackendStub.ACCOUNTS.containsKey(username);
    }

    public static String password(String username) {
        return BackendStub.ACCOUNTS.get(username).password;
    }

    public static String phone(String username) {
        return BackendStub.ACCOUNTS.get(username).phone;
    }

    public static String idCard(String username) {
        return BackendStub.ACCOUNTS.get(username).idCard;
    }

    public static String guarderPhone(String username) {
        return BackendStub.ACCOUNTS.get(username).guarderPhone;
    }

    public static void ban(String username, String message) {
        LoginStub.BANNED.put(username, message);
    }

    public static void requireRealName() {
        LoginStub.sRealNameRequired = true;
    }

    public static void requireActivation(String code) {
        LoginStub.sActivationRequired = true;
        LoginStub.ACTIVATION_CODES.add(code);
    }

    public static void addActivationCode(String code) {
        LoginStub.ACTIVATION_CODES.add(code);
    }

    public static void minorDailySeconds(long seconds) {
        LoginStub.sMinorDailySeconds = seconds;
    }

    public static boolean noticeFetched(String username) {
        return LoginStub.NOTICE_SEEN.containsKey(username);
    }

    public static void notice(String id, String title, String content, String link) {
        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("noticeId", id);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("link", link);
        LoginStub.sNotice = notice;
    }
}
