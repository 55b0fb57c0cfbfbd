/*
 * Adds a URL and an optional IP to the detection settings. Inherited fields such as timeout and
 * maxTimes stay at their defaults of 0, false or null.
 */
package com.alibaba.netspeed.network;

public class HttpConfig extends DetectConfig {
  public String url;
  public String ip;

  public HttpConfig(String taskId, String url, DetectCallback callback, Object context) {
    this.taskId = taskId;
    this.url = url;
    this.callback = callback;
    this.context = context;
  }

  public HttpConfig(String taskId, String url, String ip, DetectCallback callback, Object context) {
    this.taskId = taskId;
    this.url = url;
    this.ip = ip;
    this.callback = callback;
    this.context = context;
  }
}
