package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.view.ActivateDialog;
import com.pritatix.sdk.view.SystemBaseDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Properties;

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

        SdkAdpPritatix.callCommon("{\"action\":1003}");
        GameHost.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SystemBaseDialog), 5000);
        Dialog privacy = ShadowDialog.getLatestDialog();
        NativeHost.later();
        SdkAdpPritatix.callCommon("{\"action\":1004}");
        GameHost.await(() -> ShadowDialog.getLatestDialog() != privacy, 5000);
        assertNotSame(privacy, ShadowDialog.getLatestDialog());
    }

    /** A login asked for while init runs is parked and replayed once init succeeds; a failed init never replays it. */
    @Test
    public void loginBeforeInitIsReplayedOnlyAfterSuccess() throws Exception {
        AppActivity activity = NativeHost.launch();
        SdkAdpPritatix.login();
        GameHost.await(() -> SdkAdpPritatix.isCallLogin, 5000);
        assertTrue(DialogStack.getInstance().getStack().isEmpty());
        NativeHost.init(activity);
        GameHost.await(() -> !DialogStack.getInstance().getStack().isEmpty(), 5000);
    }

    @Test
    public void failedInitKeepsLoginParked() throws Exception {
        AppActivity activity = NativeHost.launch();
        com.pritatix.sdk.PritatixSDK.initPlugAndConfigOnApplication(activity.getApplication());
        Field props = PropertiesUtil.class.getDeclaredField("sProperties");
        props.setAccessible(true);
        ((Properties) props.get(null)).setProperty(PropertiesUtil.getPropertiesValue("game"), "not-a-config");
        Field local = SdkConfigManager.class.getDeclaredField("mLocalSdkConfig");
        local.setAccessible(true);
        local.set(SdkConfigManager.getInstanse(), null);

        SdkAdpPritatix.login();
        SdkAdpPritatix.initSDK(activity);
        GameHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);
        assertTrue(SdkAdpPritatix.isCallLogin);
        assertFalse(SdkAdpPritatix.isInitOk);
        assertTrue(DialogStack.getInstance().getStack().isEmpty());
    }

    /** Login results go to the engine with channelType added, except status 9, which opens activation instead. */
    @Test
    public void loginStatusNineActivatesInsteadOfReporting() throws Exception {
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        NativeHost.rememberSeedAccount(activity);
        SdkAdpPritatix.login();
        NativeHost.awaitNative("nativeOnLoginResult", 1);
        DialogStack.getInstance().getStack().clear();
        SdkAdpPritatix.callback_for_sdk.loginCallBack("{\"status\":9,\"userName\":\"test001\"}");
        GameHost.await(() -> !DialogStack.getInstance().getStack().isEmpty(), 5000);
        assertTrue(DialogStack.getInstance().getStack().get(0) instanceof ActivateDialog);
        SdkAdpPritatix.callback_for_sdk.loginCallBack("not json");
        SdkAdpPritatix.callback_for_sdk.loginCallBack("{\"status\":2,\"memo\":\"cancel\"}");
        MySdkAdp.NativeCall call = NativeHost.awaitNative("nativeOnLoginResult", 2);
        assertEquals(2, MySdkAdp.calls().size());
        assertEquals("110001", new JSONObject(call.data).getString("channelType"));
        assertEquals(2, new JSONObject(call.data).getInt("status"));
    }

    /** callCommon returns at once and runs on the main thread; what carries no known action does nothing. */
    @Test
    public void callCommonDefersAndIgnoresUnroutable() throws Exception {
        NativeHost.launch();
        SdkAdpPritatix.callCommon("not json");
        SdkAdpPritatix.callCommon("{\"plat\":\"weibo\"}");
        SdkAdpPritatix.callCommon("{\"action\":\"share\"}");
        SdkAdpPritatix.callCommon("{\"action\":7}");
        SdkAdpPritatix.callCommon("{\"action\":41,\"plat\":\"qq\",\"platParams\":\"{}\"}");
        assertTrue(MySdkAdp.calls().isEmpty());
        JSONObject share = new JSONObject(NativeHost.awaitNative("nativeOnCommonResult", 1).data);
        assertEquals(ShareTools.STATUS_FAIL, share.getInt("status"));
        assertEquals("qq", share.getString("plat"));
        assertEquals(1, MySdkAdp.calls().size());
    }
}
