/*
 * Stand-in for Aliyun's face verification SDK (com.aliyun.aliyunface.api): the verification
 * result. code 1000 is a pass; other codes carry the reason.
 */
package com.aliyun.aliyunface.api;

public class ZIMResponse {
    public int code;
    public String reason;
    public String msg;
    public String deviceToken;
    public String videoFilePath;
}
