/*
 * Plain bean holding eight string values in three groups named by the prefixes yd, lt and dx. Each
 * field has only a getter and a setter with no checks, so a field that was never set reads back as
 * null.
 */
package com.pritatix.sdk.plug.bean;

public class JiyanKeyBean {

    /**
     * The yd and lt groups each carry an id, a key and a secret.
     */
    private String ydAppId;
    private String ydAppKey;
    private String ydAppSecret;
    private String ltAppId;
    private String ltAppKey;
    private String ltAppSecret;
    /**
     * The dx group has only an id and a secret and no key field, so callers cannot read a dx key
     * from this bean.
     */
    private String dxAppId;
    private String dxAppSecret;

    public String getYdAppId() {
        return ydAppId;
    }

    public void setYdAppId(String ydAppId) {
        this.ydAppId = ydAppId;
    }

    public String getYdAppKey() {
        return ydAppKey;
    }

    public void setYdAppKey(String ydAppKey) {
        this.ydAppKey = ydAppKey;
    }

    public String getYdAppSecret() {
        return ydAppSecret;
    }

    public void setYdAppSecret(String ydAppSecret) {
        this.ydAppSecret = ydAppSecret;
    }

    public String getLtAppId() {
        return ltAppId;
    }

    public void setLtAppId(String ltAppId) {
        this.ltAppId = ltAppId;
    }

    public String getLtAppKey() {
        return ltAppKey;
    }

    public void setLtAppKey(String ltAppKey) {
        this.ltAppKey = ltAppKey;
    }

    public String getLtAppSecret() {
        return ltAppSecret;
    }

    public void setLtAppSecret(String ltAppSecret) {
        this.ltAppSecret = ltAppSecret;
    }

    public String getDxAppId() {
        return dxAppId;
    }

    public void setDxAppId(String dxAppId) {
        this.dxAppId = dxAppId;
    }

    public String getDxAppSecret() {
        return dxAppSecret;
    }

    public void setDxAppSecret(String dxAppSecret) {
        this.dxAppSecret = dxAppSecret;
    }
}
