/*
 * Shows a human-verification H5 page in a WebView inside a scaled dialog and turns the page's
 * JavaScript calls into one result for the caller. showAliVerify stores the callback and pushes
 * the dialog onto DialogStack; the sub-view listener then builds the WebView, registers the bridge
 * and loads the URL from getVerifyUrl. Bridge calls arrive off the UI thread and are posted back
 * to it, where finish pops the dialog and delivers a map or null. The mFinished flag, reset on
 * each show, lets close, back and success deliver at most once per showing.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 人机验证（发送短信验证码前的滑块/智能验证）。验证页是 H5，地址取 urlApis 的 aliVerify，
 * 没有时取插件配置 aliVerify.url。页面通过 JS 对象 {@link #JS_NAME} 回传结果：
 * onVerifySuccess(json) 把 json 的各字段作为 Map 回调（调用方再补上手机号等发送验证码）；
 * onVerifyFail(msg) 仅提示，页面可重试；onVerifyClose() 或返回键关闭时回调 null。
 */
public class AliVerifyDialog extends CommonScaleDialog {

    /**
     * The name under which the bridge object is visible to page script; dismiss removes the
     * interface under the same name.
     */
    public static final String JS_NAME = "ltVerify";
    /**
     * Used both as the key into the URL API table and as the plugin config key whose "url" entry
     * is the fallback address.
     */
    public static final String URL_API_KEY = "aliVerify";

    private final Activity mActivity;
    private Callable<Map> mCallable;
    private WebView mWebView;
    /**
     * Set by the first finish call and cleared by showAliVerify, so a later close from the page or
     * the back button after a success does not call back again.
     */
    private boolean mFinished;

    public AliVerifyDialog(final Activity activity) {
        super(activity);
        mActivity = activity;
        setSubContentView("lt_ali_verify_dialog", true, 1);
        setLtTitle("安全验证");
        setBackType(BACK_CLOSE_TYPE);
        setTopTvType(HELP_HIDE_TYPE);
        setIDialogName("AliVerifyDialog");
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(null);
            }
        });
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View contentView, int landscape) {
                initWebView(contentView);
            }
        });
    }

    /**
     * 显示验证页，结果（或 null）只回调一次
     */
    public void showAliVerify(Callable<Map> callable) {
        mCallable = callable;
        mFinished = false;
        // With no URL configured the dialog is never pushed, and the caller gets null at once, the
        // same result as a user close.
        if (PreCheck.isAnyBlankOrNull(getVerifyUrl())) {
            ToastUtils.show("安全验证暂不可用，请稍后再试");
            if (callable != null) {
                callable.call(null);
            }
            return;
        }
        DialogStack.getInstance().push(this, mActivity);
    }

    private static String getVerifyUrl() {
        SdkConfigManager config = SdkConfigManager.getInstanse();
        String url = config.getUrlApi(URL_API_KEY);
        if (PreCheck.isAnyBlankOrNull(url)) {
            // The plugin entry may be missing or not a string; String.valueOf turns any value into
            // text, and a missing one becomes an empty string.
            Object plugUrl = config.getPlugConfig(URL_API_KEY).get("url");
            url = plugUrl == null ? "" : String.valueOf(plugUrl);
        }
        return url;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(View view) {
        // If the layout has no WebView with this name, setup stops and no page loads, so only the
        // back button can end the dialog.
        mWebView = (WebView) view.findViewById(ResUtil.getId(mActivity, "lt_verify_web"));
        if (mWebView == null) {
            return;
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // The bridge is added before loadUrl so that page script can reach it from the first load.
        mWebView.addJavascriptInterface(new VerifyBridge(), JS_NAME);
        mWebView.loadUrl(getVerifyUrl());
    }

    private void finish(final Map result) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        // The dialog is popped before the callback runs, so the caller already sees a stack
        // without this dialog.
        DialogStack.getInstance().pop(mActivity);
        if (mCallable != null) {
            mCallable.call(result);
        }
    }

    @Override
    public void dismiss() {
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
                mWebView.removeJavascriptInterface(JS_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.dismiss();
    }

    /**
     * 页面调用的 JS 接口，回调在 WebView 的后台线程，统一切回主线程处理
     */
    private class VerifyBridge {

        @JavascriptInterface
        public void onVerifySuccess(final String json) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A payload that is not a JSON object yields null; the dialog stays open with
                    // a toast so the page can try again.
                    Map<String, String> map = toMap(json);
                    if (map == null) {
                        ToastUtils.show("验证失败，请重试");
                        return;
                    }
                    finish(map);
                }
            });
        }

        @JavascriptInterface
        public void onVerifyFail(final String msg) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(PreCheck.isAnyBlankOrNull(msg) ? "验证失败，请重试" : msg);
                }
            });
        }

        @JavascriptInterface
        public void onVerifyClose() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish(null);
                }
            });
        }
    }

    /**
     * JSON 对象转为字符串 Map，不是 JSON 对象时返回 null
     */
    private static Map<String, String> toMap(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and nested values into text, e.g. {"token":"a","n":3}
                // becomes token=a and n=3.
                map.put(key, object.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
