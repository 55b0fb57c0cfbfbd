package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.view.SystemBaseDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkAdpPritatixTest {

    @Before
    public void setUp() throws Exception {
        NativeHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        NativeHost.reset();
    }

    /** Native code drives init, login, pay, logout and the common actions; results reach the engine on its GL thread. */
    @Test
    public void nativeCodeDrivesTheSdk() throws Exception {
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        NativeHost.rememberSeedAccount(activity);

        NativeHost.later();
        SdkAdpPritatix.login();
        MySdkAdp.NativeCall login = NativeHost.awaitNative("nativeOnLoginResult", 1);
        JSONObject user = new JSONObject(login.data);
        assertEquals("org/cocos2dx/cpp/SdkAdpPritatix", login.className);
        assertEquals("GLThread", login.thread);
        assertEquals("test001", user.getString("userName"));
        assertEquals("110001", user.getString("channelType"));

        NativeHost.later();
        SdkAdpPritatix.pay("{\"orderId\":\"G1\",\"money\":\"6\",\"productName\":\"gem\",\"userId\":\""
                + user.getString("userId") + "\",\"roleId\":\"1\",\"zoneId\":\"1\"}");
        GameHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent payPage = shadowOf(activity).getNextStartedActivity();
        Activity pay = Robolectric.buildActivity(payPage.getComponent().getClassName().equals(
                com.pritatix.sdk.pay.activity.PayActivity.class.getName())
                ? com.pritatix.sdk.pay.activity.PayActivity.class : null, payPage).setup().get();
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("2", new JSONObject(NativeHost.awaitNative("nativeOnPayResult", 1).data).getString("status"));

        NativeHost.later();
        SdkAdpPritatix.logout();
        assertNotNull(NativeHost.awaitNative("nativeOnLogoutResult", 1));

        SdkAdpPritatix.callCommon("{\"action\":51}");
        SdkAdpPritatix.callCommon("{\"action\":41,\"plat\":\"weibo\",\"platParams\":\"{\\\"AppKey\\\":\\\"k\\\","
                + "\\\"AppSecret\\\":\\\"s\\\",\\\"RedirectUrl\\\":\\\"http://127.0.0.1/cb\\\"}\",\"title\":\"t\"}");
        JSONObject share = new JSONObject(NativeHost.awaitNative("nativeOnCommonResult", 1).data);
        assertEquals(41, share.getInt("action"));
        assertEquals("weibo", share.getString("plat"));
        assertEquals(ShareTools.STATUS_NO_CLIENT, share.getInt("status"));

        SdkAdpPritatix.callCommon("{\"action\":1001}");
        GameHost.await(() -> (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0, 5000);

        Dialog before = ShadowDialog.getLatestDialog();
        SdkAdpPritatix.callCommon("{\"action\":1003}");
        GameHost.await(() -> ShadowDialog.getLatestDialog() != before, 5000);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof SystemBaseDialog);
        NativeHost.later();
        SdkAdpPritatix.callCommon("{\"action\":1004}");
        GameHost.await(() -> ShadowDialog.getLatestDialog() != privacy, 5000);
        assertNotSame(privacy, ShadowDialog.getLatestDialog());
    }
}
