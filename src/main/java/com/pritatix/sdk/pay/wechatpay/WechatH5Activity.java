/*
 * WebView screen for WeChat H5 payment. It loads the URL from the "webUrl" extra, sending the
 * optional "referer" extra as a Referer header on every load, and hands any non-http URL to the
 * system so WeChat can open it. Every way out goes through finishWithMessage, which returns
 * RESULT_OK; a "result" extra is set only when the page could not go on.
 */
package com.pritatix.sdk.pay.wechatpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信 H5 支付页：WebView 打开下单返回的 mweb_url（带商户 Referer），页面跳转 weixin:// 时拉起微信。
 * 从微信回来、点返回或关闭时结束，由 {@link WechatpayService#onActivityResult} 查询支付结果；
 * 页面无法继续（地址为空、未装微信）时以 extra "result" 带回失败原因，不再查询。
 */
public class WechatH5Activity extends Activity {

    private WebView mWebView;
    /**
     * The same header map is passed to every load, including links followed inside the page, so
     * the Referer stays on each page.
     */
    private Map<String, String> mHeaders = new HashMap<>();
    /** 已拉起微信，回到本页时结束并查询结果 */
    private boolean mWechatOpened = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "lt_sdk_web_activity"));
        String webUrl = getIntent().getStringExtra("webUrl");
        String referer = getIntent().getStringExtra("referer");
        // Finishing before the views are set up leaves mWebView null, which onDestroy checks for.
        if (TextUtils.isEmpty(webUrl)) {
            finishWithMessage(ResUtil.getString(this, "lt_web_url_empty"));
            return;
        }
        if (!TextUtils.isEmpty(referer)) {
            mHeaders.put("Referer", referer);
        }
        // Back and close both finish without a message, so the pay service still checks whether
        // the payment went through.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithMessage(null);
            }
        };
        findViewById(ResUtil.getId(this, "lt_web_back")).setOnClickListener(close);
        findViewById(ResUtil.getId(this, "lt_web_close")).setOnClickListener(close);
        mWebView = (WebView) findViewById(ResUtil.getId(this, "lt_web_view"));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Both overloads go to openUrl: the WebResourceRequest one is called on newer Android
        // versions and the String one on older ones.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openUrl(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openUrl(view, url);
            }
        });
        mWebView.loadUrl(webUrl, mHeaders);
    }

    /**
     * http(s) 地址带 Referer 继续在本页打开；weixin:// 等交给微信。
     */
    private boolean openUrl(WebView view, String url) {
        // The URL is loaded again by hand with the headers, and returning true stops the WebView's
        // own load, which would not carry the Referer.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url, mHeaders);
            return true;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Set only after startActivity succeeds, so onRestart finishes only if WeChat (or
            // another app) really opened.
            mWechatOpened = true;
        } catch (ActivityNotFoundException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "无法打开：" + url);
            // No app handles the scheme, so the page cannot continue and the reason goes back in
            // "result".
            finishWithMessage(ResUtil.getString(this, "lt_wechat_not_installed"));
        }
        return true;
    }

    /**
     * onRestart runs when the user comes back from WeChat, after this activity was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mWechatOpened) {
            finishWithMessage(null);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithMessage(null);
    }

    /**
     * @param message 失败原因；null 表示交给支付服务查询结果
     */
    private void finishWithMessage(String message) {
        Intent data = new Intent();
        if (!TextUtils.isEmpty(message)) {
            data.putExtra("result", message);
        }
        // The result code is always RESULT_OK; the caller tells failure from "query the result"
        // only by whether "result" is present.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
