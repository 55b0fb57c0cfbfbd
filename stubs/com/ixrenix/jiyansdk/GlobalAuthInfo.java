/*
 * Stand-in for the one-click login SDK's pre-fetch result (com.ixrenix.jiyansdk.GlobalAuthInfo):
 * the masked phone number shown on the login page and, for China Telecom, the auth code that goes
 * with the login token. Filled by AuthHelper.initJiYanSDK.
 */
package com.ixrenix.jiyansdk;

public class GlobalAuthInfo {

    private static volatile String sSecurityPhone;
    private static volatile String sAuthCode;

    private GlobalAuthInfo() {
    }

    public static String getSecurityPhone() {
        return sSecurityPhone;
    }

    public static String getAuthCode() {
        return sAuthCode;
    }

    static void set(String securityPhone, String authCode) {
        sSecurityPhone = securityPhone;
        sAuthCode = authCode;
    }
}
