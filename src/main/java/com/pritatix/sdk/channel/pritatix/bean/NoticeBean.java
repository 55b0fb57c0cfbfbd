/*
 * Holds a login notice's id, title, content and link, and turns itself into JSON through Gson so
 * it can be cached as one string.
 */
package com.pritatix.sdk.channel.pritatix.bean;

import com.google.gson.Gson;

/**
 * 登录公告：{noticeId, title, content, link}。toString() 给出 JSON，用于本地缓存后再解析回来。
 */
public class NoticeBean {

    private String noticeId;
    private String title;
    private String content;
    private String link;

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call, and the JSON keys are the field names, so Gson can
        // read the cached string back into this class.
        return new Gson().toJson(this);
    }
}
