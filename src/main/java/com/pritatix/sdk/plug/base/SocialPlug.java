/*
 * Base class for social plugins. Subclasses must implement share. invite and request default to a
 * callback of {"status":"10","message":...} through notSupport, and the leaderboard and
 * achievement methods default to a debug log only. parseShareBean turns the share JSON into a
 * ShareBean with Gson.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import org.json.JSONObject;

/**
 * 社交类插件（分享、邀请、排行榜、成就）的基类。
 * <p>
 * 回调内容为 JSON 字符串 {status, message}；未实现的功能回调 status "10"。
 */
public abstract class SocialPlug extends PlugBase {

    /**
     * 不支持该功能时的状态
     */
    public static final String NOT_SUPPORT = "10";

    /**
     * 分享
     *
     * @param data     分享内容（ShareBean 的 JSON）
     * @param callback 结果回调，可能为 null
     */
    public abstract void share(String data, Callable<String> callback);

    /**
     * 邀请好友，默认不支持
     */
    public void invite(String data, Callable<String> callback) {
        // Subclasses that support invites override this; otherwise the caller gets the
        // not-supported JSON.
        notSupport("invite", callback);
    }

    /**
     * 发送请求（如索要礼物），默认不支持
     */
    public void request(String data, Callable<String> callback) {
        // Same default as invite, with a different method name in the log.
        notSupport("request", callback);
    }

    /**
     * 提交排行榜分数，默认无操作
     */
    public void submitScore(String rankId, long score) {
        // Unlike invite, the score, leaderboard and achievement defaults take no callback, so the
        // caller gets no answer.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持submitScore");
    }

    /**
     * 显示排行榜，默认无操作
     */
    public void showLeaderboards(Activity activity) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持showLeaderboards");
    }

    /**
     * 解锁（或推进）成就，默认无操作
     */
    public void unlockAchievement(String achievementId, int step) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持unlockAchievement");
    }

    /**
     * 显示成就，默认无操作
     */
    public void showAchievements(Activity activity) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持showAchievements");
    }

    /**
     * 解析分享参数，解析失败返回 null
     */
    public ShareBean parseShareBean(String data) {
        try {
            // Gson returns null for null or empty input; malformed JSON throws and ends in the
            // catch, so callers must check for null.
            return new Gson().fromJson(data, ShareBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 回调 {status:"10", message}
     */
    protected void notSupport(String method, Callable<String> callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持" + method);
        // With no callback the call is only logged.
        if (callback == null) {
            return;
        }
        // JSONObject.put declares a checked JSONException, hence the try.
        try {
            JSONObject json = new JSONObject();
            json.put("status", NOT_SUPPORT);
            json.put("message", "该插件不支持此功能");
            // The callback gets status "10" and a fixed message, for example
            // {"status":"10","message":"该插件不支持此功能"}.
            callback.call(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享参数
     * <p>
     * type：text 文本、photo 本地图片、video 本地视频、netPhoto 网络图片。
     */
    public static class ShareBean {
        /**
         * Gson fills fields by name without setters, so description, photoUri and videoUri, which
         * have only getters, are set only from JSON.
         */
        private String type;
        private String title;
        private String description;
        private String photoUri;
        private String videoUri;
        private String url;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public String getPhotoUri() {
            return photoUri;
        }

        public String getVideoUri() {
            return videoUri;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
