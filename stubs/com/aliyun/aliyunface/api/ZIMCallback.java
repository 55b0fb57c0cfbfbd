/*
 * Stand-in for Aliyun's face verification SDK (com.aliyun.aliyunface.api), which no public Maven
 * repository serves: the verification result callback.
 */
package com.aliyun.aliyunface.api;

public interface ZIMCallback {

    /**
     * @return true when the result was handled
     */
    boolean response(ZIMResponse response);
}
