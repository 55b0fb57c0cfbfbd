/*
 * Adds getters for role fields read from the same userInfo JSON that BaseObject parses, and
 * getRoleInfo bundles them into one object for the page.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 问卷等需要角色信息的页面使用的 JS 交互对象。
 * <p>
 * userInfo 中的 sid（游戏传入的 userId）、roleId、roleName、zoneId、zoneName、notifyUrl 提供给页面。
 */
public class RoleInfoObject extends BaseObject {

    /**
     * Keeps the three-argument signature that reflective creation relies on.
     */
    public RoleInfoObject(Activity activity, WebView webView, String userInfo) {
        super(activity, webView, userInfo);
    }

    /**
     * 角色信息 JSON：{userId, roleId, roleName, zoneId, zoneName, notifyUrl}
     */
    @JavascriptInterface
    public String getRoleInfo() {
        try {
            JSONObject json = new JSONObject();
            // userId comes from userInfo's sid; each of the six keys is present, with "" for
            // fields that userInfo lacks, so {"sid":"7"} alone gives userId 7 and five empty
            // strings.
            json.put("userId", getSid());
            json.put("roleId", getRoleId());
            json.put("roleName", getRoleName());
            json.put("zoneId", getZoneId());
            json.put("zoneName", getZoneName());
            json.put("notifyUrl", getNotifyUrl());
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning "{}" keeps the result parsable as JSON when building it fails.
            return "{}";
        }
    }

    @JavascriptInterface
    public String getRoleId() {
        return userValue("roleId");
    }

    @JavascriptInterface
    public String getRoleName() {
        return userValue("roleName");
    }

    @JavascriptInterface
    public String getZoneId() {
        return userValue("zoneId");
    }

    @JavascriptInterface
    public String getZoneName() {
        return userValue("zoneName");
    }

    /**
     * 问卷完成后由页面通知的游戏服地址
     */
    @JavascriptInterface
    public String getNotifyUrl() {
        return userValue("notifyUrl");
    }
}
