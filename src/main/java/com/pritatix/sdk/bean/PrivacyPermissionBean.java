/*
 * A read-only title and description filled from the JSON entry; either one is null if the entry
 * lacks it.
 */
package com.pritatix.sdk.bean;

/**
 * permissions.json 中一项权限的说明（键为权限名）：{title, desc}。
 */
public class PrivacyPermissionBean {

    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
