/*
 * Gives a WebView page a set of methods. Page-control calls are queued onto the activity's UI
 * thread through runOnUi, while getters answer directly from state fixed at construction or from
 * SDK configuration. The userInfo string is parsed once into mUser, and the field getters read it
 * through userValue, returning an empty string instead of null for anything missing. When the
 * activity is an SdkActivity, close, back and title calls are passed to it; otherwise they fall
 * back to the WebView or to finishing the activity.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;

/**
 * SdkActivity 注入网页的 JS 交互对象，页面中以 {@link #JS_NAME} 访问。
 * <p>
 * 提供关闭/后退页面、提示、读取打开页面时传入的玩家信息（userInfo）和 SDK 基本信息。
 * 子类须保留 (Activity, WebView, String) 构造方法，SdkActivity 按该签名反射创建。
 * JS 方法运行在 WebView 的后台线程，界面操作都切回主线程。
 */
public class BaseObject {

    /**
     * 注入网页的对象名
     */
    public static final String JS_NAME = "ptSdk";

    protected final Activity mActivity;
    protected final WebView mWebView;
    protected final String mUserInfo;
    /**
     * userInfo 解析结果，解析失败时为空对象
     */
    protected final JSONObject mUser;

    public BaseObject(Activity activity, WebView webView, String userInfo) {
        this.mActivity = activity;
        this.mWebView = webView;
        // Kept as raw text so that getUserInfo returns exactly what was passed, or "" for null.
        this.mUserInfo = userInfo == null ? "" : userInfo;
        JSONObject user = null;
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                user = new JSONObject(userInfo);
            } catch (Exception e) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "userInfo 不是JSON");
            }
        }
        // Falls back to an empty object, so userValue needs no null check; invalid JSON is logged
        // and treated like no user info.
        this.mUser = user == null ? new JSONObject() : user;
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void close() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }

    /**
     * 设置结果后关闭页面，结果经 SdkActivity 返回给打开方
     */
    @JavascriptInterface
    public void closeWithResult(final String result) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The result is stored before finish so that it is in place when the activity
                // closes; on any other activity it is dropped and the page just closes.
                if (mActivity instanceof SdkActivity) {
                    ((SdkActivity) mActivity).setWebResult(result);
                }
                mActivity.finish();
            }
        });
    }

    /**
     * 网页后退，无法后退时关闭页面
     */
    @JavascriptInterface
    public void goBack() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // SdkActivity decides the back behaviour itself; otherwise the WebView history is
                // used, and the activity finishes when there is none.
                if (mActivity instanceof SdkActivity) {
                    ((SdkActivity) mActivity).goBack();
                } else if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * 设置标题栏文字
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof SdkActivity) {
                    ((SdkActivity) mActivity).setWebTitle(title);
                }
            }
        });
    }

    /**
     * 显示提示
     */
    @JavascriptInterface
    public void showMsg(final String message) {
        // Empty text is ignored here, on the calling thread, before any UI work is queued.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 复制文字到剪贴板
     */
    @JavascriptInterface
    public void copyText(final String text) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Null text is copied as an empty string.
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
                }
            }
        });
    }

    /**
     * 用系统浏览器打开地址
     */
    @JavascriptInterface
    public void openBrowser(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the browser start in a task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(mActivity, "找不到默认浏览器，请前往安装或设置默认浏览器后再重试~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 打开页面时传入的玩家信息（JSON），未传入时为空串
     */
    @JavascriptInterface
    public String getUserInfo() {
        return mUserInfo;
    }

    @JavascriptInterface
    public String getSid() {
        return userValue("sid");
    }

    @JavascriptInterface
    public String getUsername() {
        return userValue("username");
    }

    @JavascriptInterface
    public String getToken() {
        return userValue("token");
    }

    @JavascriptInterface
    public String getGame() {
        return nonNull(PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
    }

    @JavascriptInterface
    public String getChannelNo() {
        return nonNull(PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
    }

    @JavascriptInterface
    public String getSdkVersion() {
        return nonNull(PropertiesUtil.getPropertiesValue("sdkVersionName"));
    }

    /**
     * 设备信息，encode 含义同游戏接口 getDeviceInfo(encode)
     */
    @JavascriptInterface
    public String getDeviceInfo(String encode) {
        try {
            IChannelService service = PritatixSDK.getInstance();
            if (service == null) {
                return "";
            }
            // An empty encode is sent as "0"; a missing SDK instance or any exception gives "".
            return nonNull(service.getDeviceInfo(TextUtils.isEmpty(encode) ? "0" : encode));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 读取 userInfo 中的字段，不存在时为空串
     */
    protected String userValue(String key) {
        Object value = mUser.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        // Values that are not strings go through String.valueOf, so 123 becomes "123" and true
        // becomes "true".
        return String.valueOf(value);
    }

    protected void runOnUi(Runnable runnable) {
        // With no activity the work is dropped; runOnUiThread runs it at once when already on the
        // UI thread and posts it otherwise.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(runnable);
    }

    protected static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
