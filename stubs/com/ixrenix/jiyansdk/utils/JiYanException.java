/*
 * Stand-in for the one-click login SDK's error (com.ixrenix.jiyansdk.utils.JiYanException), which
 * no public Maven repository serves: an error code, a short message and its detail.
 */
package com.ixrenix.jiyansdk.utils;

public class JiYanException extends Exception {

    private final String code;
    private final String msg;
    private final String detail;

    public JiYanException(String code, String msg, String detail) {
        super(code + ": " + msg);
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
