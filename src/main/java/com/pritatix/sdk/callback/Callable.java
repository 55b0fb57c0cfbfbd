package com.pritatix.sdk.callback;

/**
 * 通用异步回调：结果通过 call 传回调用方。
 *
 * @param <T> 结果类型
 */
public interface Callable<T> {

    /**
     * @param value 回调结果，可能为 null
     */
    void call(T value);
}
