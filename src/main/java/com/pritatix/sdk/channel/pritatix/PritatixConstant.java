/*
 * Holds fixed strings for the account channel: relative server paths for login, login checking,
 * guest registration and phone-binding lookup, page file names, a path segment, a cloud-login
 * marker, a report value and two file names for stored data.
 */
package com.pritatix.sdk.channel.pritatix;

public class PritatixConstant {
    // 登录、注册、一键注册接口地址
    public static final String PRITATIX_LOGIN = "/login/mobile!sdkLogin.action";
    public static final String PRITATIX_CHECKLOGIN = "/login/mobile!sdkCheckLogin.action";
    public static final String PRITATIX_FAST_REGISTER = "/login/mobile!guestRegister.action";
    public static final String PRITATIX_GET_BIND_PHONE = "/terrace/mobile/getPhoneBindMessage.do";
    /**
     * Ends with a slash, so prefixing a page name gives a path such as oversea/protocol.html.
     */
    public static final String  OVERSEA  = "oversea/";
    public  static final String PAGE_URL_ACCOUNT_CENTER = "account_center.html";
    public  static final String PAGE_URL_GUEST_ACCOUNT_CENTER = "guest_account_center.html";
    public  static final String PAGE_URL_PROTOCOL = "protocol.html";


    public static final String REPORT_HART = "aR2NV4Yg9GhOHiw8sNax5djDyU9xRpSL8bWlGt/gaD4=";



    /**云登录标记*/
    public static final String CLOUD_LOGIN_KEY = "cloudLogin";

    public static final String NOTICE_FILE_NAME = "lt_notice_data";
    public static final String NO_PWD_FILE_NAME = "no_pwd_data";
}
