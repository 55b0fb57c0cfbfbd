package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.pritatix.sdk.GameHost;
import com.pritatix.stub.NativeSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareToolsTest {

    private final List<JSONObject> results = Collections.synchronizedList(new ArrayList<>());
    private final ShareToolsCallback callback = results::add;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        NativeHost.reset();
        activity = NativeHost.launch();
    }

    @After
    public void tearDown() throws Exception {
        NativeHost.reset();
    }

    static void install(Activity activity, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static JSONObject request(String plat, String platParams) throws JSONException {
        return new JSONObject().put("plat", plat).put("platParams", platParams).put("title", "Title")
                .put("url", "http://127.0.0.1/page").put("content", "Text");
    }

    private static final String WECHAT = "{\"AppId\":\"wx-app\",\"AppSecret\":\"wx-secret\"}";
    private static final String WEIBO = "{\"AppKey\":\"wb-key\",\"AppSecret\":\"wb-secret\",\"RedirectUrl\":\"http://127.0.0.1/cb\"}";

    private Intent awaitShareIntent() {
        GameHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        return shadowOf(activity).getNextStartedActivity();
    }

    private JSONObject awaitResult(int n) {
        GameHost.await(() -> results.size() >= n, 10000);
        return results.get(n - 1);
    }

    /** WeChat Moments with a local image: a copy goes to the client, success comes back and the copy is removed. */
    @Test
    public void wechatMomentsSharesLocalImage() throws Exception {
        install(activity, "com.tencent.mm");
        File image = new File(activity.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(png());
        }
        ShareTools.getInstance().share(request("weixin", WECHAT).put("localImage", image.getPath()).put("contentType", 2), callback);

        Intent intent = awaitShareIntent();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.tencent.mm", intent.getPackage());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().matches(".*/share\\d+\\.png"));
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1/page"));
        JSONObject result = awaitResult(1);
        assertEquals("weixin", result.getString("plat"));
        assertEquals(ShareTools.STATUS_SUCCESS, result.getInt("status"));
        assertFalse(new File(stream.getPath()).exists());
        assertTrue(image.exists());
    }

    /** Weibo without a local image: the image is downloaded first, then shared and removed. */
    @Test
    public void weiboDownloadsImageThenShares() throws Exception {
        install(activity, "com.sina.weibo");
        NativeSupport.putFile("banner.png", png(), "image/png");
        ShareTools.getInstance().share(request("weibo", WEIBO)
                .put("image", "http://127.0.0.1:" + GameHost.PORT + "/files/banner.png").put("compressFormat", "PNG"), callback);

        Intent intent = awaitShareIntent();
        assertEquals("com.sina.weibo", intent.getPackage());
        File shared = new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.getName().matches("share\\d+\\.png"));
        JSONObject result = awaitResult(1);
        assertEquals("weibo", result.getString("plat"));
        assertEquals(ShareTools.STATUS_SUCCESS, result.getInt("status"));
        assertEquals(1, results.size());
        // the downloaded image and its share copy are both gone
        assertEquals(0, shared.getParentFile().listFiles((d, name) -> name.endsWith(".png")).length);
    }

    /** Weibo needs its client, and an image that downloads; both failures are reported, nothing is shared. */
    @Test
    public void weiboWithoutClientOrImageFails() throws Exception {
        ShareTools.getInstance().share(request("weibo", WEIBO).put("image", "http://127.0.0.1/x.png"), callback);
        assertEquals(ShareTools.STATUS_NO_CLIENT, awaitResult(1).getInt("status"));

        install(activity, "com.sina.weibo");
        ShareTools.getInstance().share(request("weibo", WEIBO)
                .put("image", "http://127.0.0.1:" + GameHost.PORT + "/files/missing.png"), callback);
        JSONObject failed = awaitResult(2);
        assertEquals(ShareTools.STATUS_FAIL, failed.getInt("status"));
        assertEquals("okhttp onResponse fail", failed.getString("memo"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** BypassApproval (boolean or "true") reports success at once, for this share's plat, and again when the share completes. */
    @Test
    public void bypassApprovalReportsTwice() throws Exception {
        install(activity, "com.tencent.mm");
        ShareTools.getInstance().share(request("weibo", WEIBO), callback);
        ShareTools.getInstance().share(request("weixin", "{\"AppId\":\"a\",\"AppSecret\":\"s\",\"BypassApproval\":\"true\"}")
                .put("image", "http://127.0.0.1/i.png"), callback);
        assertEquals(2, results.size());
        assertEquals("weixin", results.get(1).getString("plat"));
        assertEquals(ShareTools.STATUS_SUCCESS, awaitResult(3).getInt("status"));
        assertEquals("text/plain", awaitShareIntent().getType());
    }

    /** Missing keys abort the share with an exception to the caller; an unknown plat and a failed client report 4. */
    @Test
    public void badRequestsAndClientErrors() throws Exception {
        try {
            ShareTools.getInstance().share(request("weixin", "{\"AppSecret\":\"s\"}"), callback);
            fail("AppId is required");
        } catch (JSONException expected) {
            assertTrue(results.isEmpty());
        }
        ShareTools.getInstance().share(request("qq", "{}"), callback);
        assertEquals(ShareTools.STATUS_FAIL, awaitResult(1).getInt("status"));
        assertEquals("qq", results.get(0).getString("plat"));

        ShareTools.getInstance().share(request("weixin", WECHAT).put("image", "http://127.0.0.1/i.png"), callback);
        JSONObject noClient = awaitResult(2);
        assertEquals(ShareTools.STATUS_FAIL, noClient.getInt("status"));
        assertTrue(noClient.getString("memo").contains("com.tencent.mm"));
    }

    /** The platform's cancel reports 99; an error without a cause reports memo "null". */
    @Test
    public void cancelAndBareError() throws Exception {
        ShareTools tools = ShareTools.getInstance();
        tools.share(request("qq", "{}"), callback);
        tools.onCancel(null, 9);
        tools.onError(null, 9, null);
        assertEquals(ShareTools.STATUS_CANCEL, results.get(1).getInt("status"));
        assertEquals(ShareTools.STATUS_FAIL, results.get(2).getInt("status"));
        assertEquals("null", results.get(2).getString("memo"));
    }
}
