package com.pritatix.sdk.bean;

/**
 * 新接口的通用应答：status 为数字，data 类型由调用方指定。
 *
 * @param <T> data 的类型
 */
public class NewBaseBean<T> {

    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
