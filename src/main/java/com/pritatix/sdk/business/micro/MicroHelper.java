/*
 * Builds the community page address and opens it in SdkActivity, reporting to the caller through
 * WebCallback. A url field in the game's JSON overrides the configured bbsUrl. The query then
 * gains game, channel, login and role values in insertion order. A successful open sends no
 * callback right away: the game hears back when the page closes, through the wrapper from
 * WebCallback.onClose, and a view event is logged.
 */
package com.pritatix.sdk.business.micro;

import android.app.Activity;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.business.web.WebCallback;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 微社区：在 SdkActivity 中打开社区网页（默认为配置的 bbsUrl），已登录时带上账号信息。
 * <p>
 * 游戏参数（JSON，可为空）：url、roleId、roleName、zoneId、zoneName。
 * 回调（JSON）：打开失败 {status:"-1", message}；页面关闭时 {status:"0", message, data}。
 */
public class MicroHelper {

    private static class Holder {
        private static final MicroHelper INSTANCE = new MicroHelper();
    }

    public static MicroHelper getInstance() {
        return Holder.INSTANCE;
    }

    private MicroHelper() {
    }

    public void microCommunity(Activity activity, String data, Callable callback) {
        try {
            // Malformed or empty data gives an empty object, so every optString below falls back
            // to "".
            JSONObject param = WebCallback.parse(data);
            String url = param.optString("url");
            if (TextUtils.isEmpty(url)) {
                url = SdkConfigManager.getInstanse().getBbsUrl();
            }
            if (TextUtils.isEmpty(url)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "微社区地址未配置");
                WebCallback.fail(callback, "-1", "微社区地址未配置");
                return;
            }
            Map<String, String> query = new LinkedHashMap<>();
            // userInfo is "" when nobody is logged in, and sid and token are then not added to the
            // query.
            String userInfo = WebCallback.putUserQuery(query, param);
            url = WebCallback.appendQuery(url, query);

            // BaseObject's class name is passed to SdkActivity.open; a false return is reported to
            // the caller as status "-1".
            if (!SdkActivity.open(activity, BaseObject.class.getName(), url, userInfo, null, WebCallback.onClose(callback))) {
                WebCallback.fail(callback, "-1", "打开微社区失败");
                return;
            }
            ShushuLogHelper.getInstance().viewReport(activity, "微社区", "");
        } catch (Exception e) {
            e.printStackTrace();
            WebCallback.fail(callback, "-1", "打开微社区异常");
        }
    }
}
