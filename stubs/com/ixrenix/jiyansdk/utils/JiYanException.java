/*
 * Stand-in for the one-click login SDK's error type (com.ixrenix.jiyansdk.utils.JiYanException):
 * a code, a short message and a detail text.
 */
package com.ixrenix.jiyansdk.utils;

public class JiYanException extends Exception {

    private final String code;
    private final String msg;
    private final String detail;

    public JiYanException(String code, String msg, String detail) {
        super(msg);
        this.code = code;
        this.msg = msg;
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getDetail() {
        return detail;
    }
}
