/*
 * Holds the common server reply in four string fields with plain accessors. Nothing is checked or
 * converted here, so any field can be null when it is missing from the reply.
 */
package com.pritatix.sdk.bean;

/**
 * 服务端通用应答：{status, message, data, type}。
 * data 多为 AES 加密后的 JSON 字符串，由调用方解密。
 */
public class BaseBean {

    private String status;
    private String message;
    private String data;
    private String type;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
