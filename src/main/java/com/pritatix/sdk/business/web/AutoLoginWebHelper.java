/*
 * Opens a web page as the logged-in user. It checks the address and the login, appends the session
 * and a signature to the query, and starts SdkActivity. Failures are sent back at once through
 * WebCallback.fail. On success the caller is notified only when the page closes, and a view event
 * is logged.
 */
package com.pritatix.sdk.business.web;

import android.app.Activity;
import android.text.TextUtils;

import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 免登录网页：以当前登录账号打开网页，地址带上 sid、token、game、channelNo、timestamp 和
 * sign = md5(sid + game + channelNo + timestamp + G2) 供网页服务端校验。
 * <p>
 * 游戏参数：JSON {url, type}（type 为 "1" 时整屏显示网页），或直接传地址。
 * 回调（JSON）：未登录 {status:"-2"}；参数错误或打开失败 {status:"-1"}；页面关闭时 {status:"0", data}。
 */
public class AutoLoginWebHelper {

    private static class Holder {
        private static final AutoLoginWebHelper INSTANCE = new AutoLoginWebHelper();
    }

    public static AutoLoginWebHelper getInstance() {
        return Holder.INSTANCE;
    }

    private AutoLoginWebHelper() {
    }

    public void showAutoLoginWeb(Activity activity, String data, Callable callback) {
        try {
            String url = data;
            String layout = null;
            // Data that starts with "{" after trimming is parsed as JSON; anything else is taken
            // as the address itself.
            if (!TextUtils.isEmpty(data) && data.trim().startsWith("{")) {
                JSONObject param = new JSONObject(data);
                url = param.optString("url");
                if ("1".equals(param.optString("type"))) {
                    // For type "1", an empty string rather than null is passed as the layout
                    // argument of SdkActivity.open.
                    layout = "";
                }
            }
            // Only http and https addresses are accepted, so JSON without a url, which yields "",
            // is rejected here.
            if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "免登录网页地址错误");
                WebCallback.fail(callback, "-1", "网页地址错误");
                return;
            }
            UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
            // Login is checked after the address, so a bad address reports -1 even when nobody is
            // logged in.
            if (!PritatixUserManager.getInstance().isUserLogin() || userBean == null) {
                WebCallback.fail(callback, "-2", "请先登录");
                return;
            }
            String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            String sid = userBean.getSid();
            // Seconds, for example 12345678 ms gives "12345"; the page's server receives it along
            // with the sign to verify it.
            String timestamp = String.valueOf(new Date().getTime() / 1000);
            String sign = MD5Util.getMD5(sid + game + channelNo + timestamp + SocketHelper.G2());

            // LinkedHashMap keeps these keys in this order in the final query; empty values, such
            // as a missing token, are dropped by appendQuery.
            Map<String, String> query = new LinkedHashMap<>();
            query.put("sid", sid);
            query.put("token", userBean.getToken());
            query.put("game", game);
            query.put("channelNo", channelNo);
            query.put("timestamp", timestamp);
            query.put("sign", sign == null ? "" : sign.toLowerCase());
            url = WebCallback.appendQuery(url, query);

            // The logged-in user's JSON is passed as the page data; a false return is reported as
            // -1.
            if (!SdkActivity.open(activity, BaseObject.class.getName(), url, userBean.objToStr(), layout, WebCallback.onClose(callback))) {
                WebCallback.fail(callback, "-1", "打开网页失败");
                return;
            }
            ShushuLogHelper.getInstance().viewReport(activity, "免登录网页", "");
        } catch (Exception e) {
            e.printStackTrace();
            WebCallback.fail(callback, "-1", "打开网页异常");
        }
    }
}
