/*
 * Opens the feedback page in SdkActivity with game, channel, login, role and device details in the
 * query. A url in the game's JSON overrides the configured helpUrl, and if neither is present the
 * caller gets status "-1" at once. On success the caller hears back only when the page closes,
 * through WebCallback.onClose, and a view event is logged.
 */
package com.pritatix.sdk.business.web;

import android.app.Activity;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 玩家反馈页：在 SdkActivity 中打开反馈网页（默认为配置的 helpUrl），带上游戏、渠道、
 * 登录账号、角色和设备信息。
 * <p>
 * 游戏参数（JSON，可为空）：url、roleId、roleName、zoneId、zoneName。
 * 回调（JSON）：打开失败时 {status:"-1", message}；页面关闭时 {status:"0", message, data}。
 */
public class FeedBackWebHelper {

    private static class Holder {
        private static final FeedBackWebHelper INSTANCE = new FeedBackWebHelper();
    }

    public static FeedBackWebHelper getInstance() {
        return Holder.INSTANCE;
    }

    private FeedBackWebHelper() {
    }

    public void showFeedBack(Activity activity, String data, Callable callback) {
        try {
            JSONObject param = WebCallback.parse(data);
            String url = param.optString("url");
            if (TextUtils.isEmpty(url)) {
                url = SdkConfigManager.getInstanse().getHelpUrl();
            }
            if (TextUtils.isEmpty(url)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "反馈地址未配置");
                WebCallback.fail(callback, "-1", "反馈地址未配置");
                return;
            }
            Map<String, String> query = new LinkedHashMap<>();
            // Game, channel, sid, token and role values go in first, so the device fields come
            // last in the query.
            String userInfo = WebCallback.putUserQuery(query, param);
            query.put("model", PhoneUtil.getDeviceMODEL());
            query.put("osVer", PhoneUtil.getOsVersion());
            // Read from the properties by key; if it is empty, appendQuery leaves it out.
            query.put("sdkVer", PropertiesUtil.getPropertiesValue("sdkVersionName"));
            url = WebCallback.appendQuery(url, query);

            // Passes the logged-in user's JSON as the page data, or "" when nobody is logged in.
            if (!SdkActivity.open(activity, BaseObject.class.getName(), url, userInfo, null, WebCallback.onClose(callback))) {
                WebCallback.fail(callback, "-1", "打开反馈页面失败");
                return;
            }
            ShushuLogHelper.getInstance().viewReport(activity, "玩家反馈", "");
        } catch (Exception e) {
            e.printStackTrace();
            WebCallback.fail(callback, "-1", "打开反馈页面异常");
        }
    }
}
