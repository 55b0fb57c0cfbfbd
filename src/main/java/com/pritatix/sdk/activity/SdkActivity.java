/*
 * Hosts a web page in a WebView and reports back when it closes. A caller uses the static open
 * method, which packs the address, JS object class, user info and layout into Intent extras. If a
 * close callback is given, open parks it in a static map under a fresh id. onCreate reads those
 * extras, builds the view, configures the WebView, injects the JS object and loads the page. Page
 * scripts reach the activity through the injected object and can call setWebResult or setWebTitle.
 * finish always attaches the current result, and onDestroy, only when the activity is really
 * finishing, takes the callback out of the map and calls it once.
 */
package com.pritatix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 承载 H5 页面的 Activity。
 * <p>
 * Intent extras：
 * <ul>
 * <li>url：要打开的地址（必填）</li>
 * <li>objectName：注入页面的 JS 交互对象类名，须为 {@link BaseObject} 或其子类，注入名为 {@link BaseObject#JS_NAME}</li>
 * <li>userInfo：传给 JS 对象的玩家信息（UserBean 的 JSON）</li>
 * <li>layout：不传时使用带标题栏的默认布局；传空串时整屏只显示网页；否则为含 id lt_web_view 的布局名</li>
 * <li>callbackId：由 {@link #open} 登记的关闭回调</li>
 * </ul>
 * 页面关闭时以 RESULT_OK 返回，extra "result" 为页面通过 JS 设置的结果。
 */
public class SdkActivity extends Activity {

    /**
     * Keys for the Intent extras that onCreate reads; open writes them, and the result Intent
     * built in finish uses RESULT_KEY.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_OBJECT_NAME = "objectName";
    public static final String EXTRA_USER_INFO = "userInfo";
    public static final String EXTRA_LAYOUT = "layout";
    public static final String EXTRA_CALLBACK_ID = "callbackId";
    public static final String RESULT_KEY = "result";

    /**
     * Used only when no layout extra is present at all; an empty layout string skips it and goes
     * straight to a full-screen WebView.
     */
    private static final String DEFAULT_LAYOUT = "lt_sdk_web_activity";

    /**
     * Ids start at 1 because incrementAndGet runs before the value is used, so 0 can mean no
     * callback in both open and notifyClosed.
     */
    private static final AtomicLong sCallbackSeq = new AtomicLong(0);
    /**
     * The map is static so a callback outlives the caller's Intent and survives SdkActivity being
     * recreated. Entries are added in open and removed either when startActivity fails or in
     * notifyClosed. The synchronized wrapper covers each single put or remove call.
     */
    private static final Map<Long, Callable<String>> sCallbacks = Collections.synchronizedMap(new HashMap<Long, Callable<String>>());

    /**
     * Set by initContentView, either from the layout or as a new full-screen view, and cleared in
     * onDestroy after destroy().
     */
    private WebView mWebView;
    /**
     * mTitleView and mProgressBar stay null in full-screen mode or when the layout lacks those
     * ids, so every use checks for null.
     */
    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private long mCallbackId;
    /**
     * Starts empty so finish and notifyClosed never send null; setWebResult maps null back to
     * empty.
     */
    private String mResult = "";

    /**
     * 打开网页
     *
     * @param activity   调用方
     * @param objectName JS 交互对象类名，null 时使用 BaseObject
     * @param url        地址
     * @param userInfo   玩家信息 JSON，可为 null
     * @param layout     布局（见类说明），可为 null
     * @param onClose    页面关闭时的回调（JSON {status, message, data}），可为 null
     * @return 是否已发起打开
     */
    public static boolean open(Activity activity, String objectName, String url, String userInfo, String layout, Callable<String> onClose) {
        // Nothing is registered before these checks, so returning false here leaves the callback
        // map untouched.
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        // An empty class name is replaced here, so onCreate normally receives a name;
        // createJsObject still falls back if that name cannot be used.
        bundle.putString(EXTRA_OBJECT_NAME, TextUtils.isEmpty(objectName) ? BaseObject.class.getName() : objectName);
        bundle.putString(EXTRA_USER_INFO, userInfo == null ? "" : userInfo);
        // The extra is put only when non-null, so onCreate can tell a missing layout (default
        // layout) from an empty one (full-screen page).
        if (layout != null) {
            bundle.putString(EXTRA_LAYOUT, layout);
        }
        long callbackId = 0;
        if (onClose != null) {
            // Example: the first open with a callback gets id 1 and the second gets id 2; an open
            // without one leaves the id at 0 and adds no extra.
            callbackId = sCallbackSeq.incrementAndGet();
            sCallbacks.put(callbackId, onClose);
            bundle.putLong(EXTRA_CALLBACK_ID, callbackId);
        }
        try {
            Intent intent = new Intent();
            intent.setClass(activity, SdkActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The activity will never run, so nothing else would remove this entry; dropping it
            // here keeps the map from holding the callback forever.
            if (callbackId != 0) {
                sCallbacks.remove(callbackId);
            }
            return false;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing Intent or missing extras becomes an empty Bundle, which leads to an empty url
        // and the early finish below.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        String url = extras.getString(EXTRA_URL);
        String objectName = extras.getString(EXTRA_OBJECT_NAME);
        String userInfo = extras.getString(EXTRA_USER_INFO);
        String layout = extras.getString(EXTRA_LAYOUT);
        // This is 0 when no callback was registered, and notifyClosed then does nothing.
        mCallbackId = extras.getLong(EXTRA_CALLBACK_ID, 0);

        String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        // Property "0" asks for sensor landscape and "1" for sensor portrait; any other value, or
        // none, keeps the orientation from the manifest.
        if ("0".equals(screenOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("1".equals(screenOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The view is built before the url check so the activity has content even on the path that
        // finishes at once.
        initContentView(layout);
        if (TextUtils.isEmpty(url)) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "SdkActivity 未传入url");
            showToast("lt_web_url_empty");
            finish();
            return;
        }
        // initContentView always leaves mWebView non-null, so the settings and the JS object can
        // use it; the interface is added before loadUrl so the first page already sees it.
        initWebView();
        mWebView.addJavascriptInterface(createJsObject(objectName, userInfo), BaseObject.JS_NAME);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "SdkActivity 打开页面：" + logUrl(url));
        mWebView.loadUrl(url);
    }

    /**
     * 按 layout 参数设置界面；找不到布局或布局中没有 lt_web_view 时整屏显示网页
     */
    private void initContentView(String layout) {
        // Example: null gives the default layout, "" skips the lookup entirely, and a name whose
        // id resolves to 0 falls through to the full-screen view.
        String layoutName = layout == null ? DEFAULT_LAYOUT : layout;
        if (!TextUtils.isEmpty(layoutName)) {
            int layoutId = ResUtil.getLayoutId(this, layoutName);
            if (layoutId != 0) {
                setContentView(layoutId);
                View webView = findViewById(ResUtil.getId(this, "lt_web_view"));
                // instanceof also rejects a null lookup, so a layout without lt_web_view drops to
                // the fallback below even though setContentView already ran; the fallback then
                // replaces that content.
                if (webView instanceof WebView) {
                    mWebView = (WebView) webView;
                    View title = findViewById(ResUtil.getId(this, "lt_web_title"));
                    if (title instanceof TextView) {
                        mTitleView = (TextView) title;
                    }
                    View progress = findViewById(ResUtil.getId(this, "lt_web_progress"));
                    if (progress instanceof ProgressBar) {
                        mProgressBar = (ProgressBar) progress;
                    }
                    // Back walks the page history first, while close finishes at once; layouts may
                    // omit either button because bindClick ignores views it cannot find.
                    bindClick("lt_web_back", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                        }
                    });
                    bindClick("lt_web_close", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    return;
                }
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "布局" + layoutName + "中没有lt_web_view，整屏显示网页");
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "未找到布局" + layoutName + "，整屏显示网页");
            }
        }
        mWebView = new WebView(this);
        setContentView(mWebView);
    }

    private void bindClick(String idName, View.OnClickListener listener) {
        View view = findViewById(ResUtil.getId(this, idName));
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JavaScript and DOM storage are turned on for the injected object and the pages. File
        // access and zoom are off. The wide viewport with overview mode fits the page to the
        // screen width.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Both shouldOverrideUrlLoading overloads route to handleUrl: newer WebView versions call
        // the WebResourceRequest one and older ones call the String one.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl() == null ? null : request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown when a page starts and hidden when it finishes;
                // onProgressChanged fills it in between.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
                showToast("lt_web_ssl_error");
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles and titles starting with "http", such as a page whose title is
                // still its address, are skipped, so the bar keeps its previous text.
                if (mTitleView != null && !TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    mTitleView.setText(title);
                }
            }
        });
    }

    /**
     * http(s) 在本页内打开；其他协议（支付、电话、应用跳转等）交给系统处理
     *
     * @return 是否已由本方法处理
     */
    private boolean handleUrl(String url) {
        // An empty address is reported as handled, so the WebView loads nothing for it.
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // Returning false lets the WebView load http and https itself, keeping navigation inside
        // this page.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // Any other scheme, for example a tel: link, is offered to the system, and a toast is
            // shown if no app can open it. Either way true is returned, which stops the WebView
            // from trying to load it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("lt_web_open_fail");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 按类名创建 JS 对象；类名无效或不是 BaseObject 子类时使用 BaseObject
     */
    private BaseObject createJsObject(String objectName, String userInfo) {
        // The class must be a BaseObject subtype with a public constructor taking (Activity,
        // WebView, String), since getConstructor only finds public ones. A missing class, wrong
        // type, missing constructor or throwing constructor all end in the plain BaseObject below.
        if (!TextUtils.isEmpty(objectName)) {
            try {
                Class<?> clazz = Class.forName(objectName);
                if (BaseObject.class.isAssignableFrom(clazz)) {
                    return (BaseObject) clazz.getConstructor(Activity.class, WebView.class, String.class)
                            .newInstance(this, mWebView, userInfo);
                }
                BaseUtil.logDebugMsg(ConstantUtil.TAG, objectName + " 不是JS交互对象");
            } catch (Exception e) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "创建JS交互对象失败：" + objectName);
                e.printStackTrace();
            }
        }
        return new BaseObject(this, mWebView, userInfo);
    }

    /**
     * 网页后退，无法后退时关闭页面
     */
    public void goBack() {
        // The null check covers calls made after onDestroy has cleared the view; with no history
        // left, back closes the page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 设置关闭时返回给调用方的结果
     */
    public void setWebResult(String result) {
        mResult = result == null ? "" : result;
    }

    /**
     * 设置标题栏文字（整屏网页时无效）
     */
    public void setWebTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so it always goes through goBack instead of closing the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every path that closes the page (close button, back with no history, empty url) passes
        // through here, so the caller always gets RESULT_OK with the latest result, at least an
        // empty string.
        Intent data = new Intent();
        data.putExtra(RESULT_KEY, mResult);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is detached from its parent before destroy() and then set to null, so
            // later calls to goBack see null.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        // isFinishing is false when the activity is destroyed only to be recreated, for example on
        // a configuration change. The callback then stays in the map for the new instance, which
        // reads the same id from its Intent.
        if (isFinishing()) {
            notifyClosed();
        }
        super.onDestroy();
    }

    private void notifyClosed() {
        if (mCallbackId == 0) {
            return;
        }
        // The remove and the reset of the id make the callback fire at most once, even if
        // notifyClosed runs again.
        Callable<String> callback = sCallbacks.remove(mCallbackId);
        mCallbackId = 0;
        if (callback == null) {
            return;
        }
        try {
            // Example payload with result "ok": {"status":"0","message":"页面已关闭","data":"ok"}. A
            // callback that throws is caught, so onDestroy still reaches super.onDestroy.
            JSONObject json = new JSONObject();
            json.put("status", "0");
            json.put("message", "页面已关闭");
            json.put("data", mResult);
            callback.call(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String stringName) {
        try {
            // Takes a string resource name, not text. A failed lookup or toast is logged and
            // ignored, so callers such as onCreate still reach finish.
            Toast.makeText(this, ResUtil.getString(this, stringName), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志只记录地址部分，不记录可能带 token 的参数
     */
    private static String logUrl(String url) {
        int index = url.indexOf('?');
        return index > 0 ? url.substring(0, index) : url;
    }
}
