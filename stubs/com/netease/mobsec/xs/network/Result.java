/*
 * Stand-in for NetEase's security SDK class com.netease.mobsec.xs.network.Result, which the first
 * commit lacks: the outcome of a token request, a code (200 success; 1000+ local errors) and the
 * token ("" when there is none).
 */
package com.netease.mobsec.xs.network;

public class Result {

    private final int code;
    private final String token;

    public Result(int code, String token) {
        this.code = code;
        this.token = token == null ? "" : token;
    }

    /** A result with that code and no token */
    public static Result error(int code) {
        return new Result(code, "");
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", token=" + token + "}";
    }
}
