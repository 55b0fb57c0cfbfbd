/*
 * Plain holder for SDK settings: primary and backup service addresses, a token, two text flags and
 * five arrays of name/value entries. Each field starts null and changes only through its setter.
 * The class has no parsing, validation or choosing between addresses, so whatever fills it decides
 * the values, and readers get back exactly what was stored.
 */
package com.pritatix.sdk.bean;

public class SdkConfig {
    /**
     * Held as text, not a boolean, so any value set is kept as given and the reader decides how to
     * interpret it.
     */
    private String checkSim;
    private String payUrl;
    private String loginUrl;
    /**
     * The two login backups and the two pay backups below are separate fields; nothing in this
     * class ranks them or switches between them.
     */
    private String backupLoginUrl1;
    private String backupLoginUrl2;
    private String backupPayUrl1;
    private String backupPayUrl2;
    private String surveyUrl;
    private String accountUrl;
    private String kernelUrl;
    private String bbsUrl;
    private String logmonitorUrl;
    private String logUrl;
    private String helpUrl;
    /**
     * Like checkSim, a free-form string rather than a flag type.
     */
    private String recordBattery;
    /**
     * Stored and returned as given, with no expiry or refresh handling in this class.
     */
    private String token;

    /**
     * Each list is an array of Config name/value pairs; an unset list stays null rather than
     * empty, so readers must check for null before iterating.
     */
    private Config[] urlApis;
    private Config[] channels;
    private Config[] plugs;
    private Config[] payWays;
    private Config[] resValues;

    public String getCheckSim() {
        return checkSim;
    }

    public void setCheckSim(String checkSim) {
        this.checkSim = checkSim;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getBackupLoginUrl1() {
        return backupLoginUrl1;
    }

    public void setBackupLoginUrl1(String backupLoginUrl1) {
        this.backupLoginUrl1 = backupLoginUrl1;
    }

    public String getBackupLoginUrl2() {
        return backupLoginUrl2;
    }

    public void setBackupLoginUrl2(String backupLoginUrl2) {
        this.backupLoginUrl2 = backupLoginUrl2;
    }

    public String getBackupPayUrl1() {
        return backupPayUrl1;
    }

    public void setBackupPayUrl1(String backupPayUrl1) {
        this.backupPayUrl1 = backupPayUrl1;
    }

    public String getBackupPayUrl2() {
        return backupPayUrl2;
    }

    public void setBackupPayUrl2(String backupPayUrl2) {
        this.backupPayUrl2 = backupPayUrl2;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public String getKernelUrl() {
        return kernelUrl;
    }

    public void setKernelUrl(String kernelUrl) {
        this.kernelUrl = kernelUrl;
    }

    public String getLogmonitorUrl() {
        return logmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        this.logmonitorUrl = logmonitorUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    /**
     * Returns the stored array itself, not a copy, so changing its elements changes what every
     * later caller of this getter sees.
     */
    public Config[] getUrlApis() {
        return urlApis;
    }

    /**
     * Keeps the caller's array reference; later changes the caller makes to that array show
     * through this object.
     */
    public void setUrlApis(Config[] urlApis) {
        this.urlApis = urlApis;
    }

    public Config[] getChannels() {
        return channels;
    }

    public void setChannels(Config[] channels) {
        this.channels = channels;
    }

    public Config[] getPlugs() {
        return plugs;
    }

    public void setPlugs(Config[] plugs) {
        this.plugs = plugs;
    }

    public Config[] getPayWays() {
        return payWays;
    }

    public void setPayWays(Config[] payWays) {
        this.payWays = payWays;
    }

    public Config[] getResValues() {
        return resValues;
    }

    public void setResValues(Config[] resValues) {
        this.resValues = resValues;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRecordBattery() {
        return recordBattery;
    }

    public void setRecordBattery(String recordBattery) {
        this.recordBattery = recordBattery;
    }

    /**
     * A single name/value pair, both strings, used as the element type for every list field above;
     * no uniqueness of names is enforced, so duplicates are kept as given.
     */
    public static class Config{
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
