/*
 * Holds the settings for one detection task: the target and its limits, the flags, the callback,
 * task id and a caller-supplied context object. All fields are public and go unchecked.
 */
package com.alibaba.netspeed.network;

public class DetectConfig {
    public String domain;
    public int timeout;
    public int maxTimes;
    public boolean combineCallback;
    public boolean multiplePortsDetect;
    public String src;

    public DetectCallback callback;
    public String taskId;
    public Object context;

    public void setCombineCallback(boolean flag) {
        this.combineCallback = flag;
    }

    public void setMultiplePortsDetect(boolean flag) {
        this.multiplePortsDetect = flag;
    }

    public void setSrc(String src){
        this.src=src;
    }

}
