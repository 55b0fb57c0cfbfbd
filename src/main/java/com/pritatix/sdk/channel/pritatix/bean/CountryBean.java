/*
 * Holds a dialing area code and a display name, set once by the constructor and exposed only
 * through read-only getters.
 */
package com.pritatix.sdk.channel.pritatix.bean;

/**
 * 国家/地区：区号 area（如 "86"）与名称 name。列表来自 area.json。
 */
public class CountryBean {

    private String area;
    private String name;

    public CountryBean(String area, String name) {
        this.area = area;
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public String getName() {
        return name;
    }
}
