/*
 * Checks how the device fingerprint plug answers the game, launching the native game activity
 * through NativeHost and setting the plug config through NativeSupport. The start helper calls the
 * plug through PritatixSDK.start and waits for its JSON answer. Other tests cover the plug's
 * on/off switch and the token request made after login. The device SDK's own rules for token
 * requests and device-id lookups are checked directly. NativeHost is reset before and after each
 * test so one test's launch does not reach the next.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.netease.mobsec.device.DeviceIdHelper;
import com.netease.mobsec.device.DeviceIdHelper2;
import com.netease.mobsec.device.NEDeviceErrorException;
import com.netease.mobsec.device.NTESCSDevice;
import com.netease.mobsec.xs.network.Result;
import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.stub.NativeSupport;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeHost;
import org.cocos2dx.cpp.SdkAdpPritatix;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NeDeviceTest {

    @Before
    public void setUp() throws Exception {
        NativeHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        NativeHost.reset();
    }

    /**
     * Passes result::set as the callback, polls until a value arrives and parses it as JSON; the
     * activity argument is not used.
     */
    private static JSONObject start(AppActivity activity) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        PritatixSDK.getInstance().start("NeDevice", result::set, null);
        GameHost.await(() -> result.get() != null, 5000);
        return new JSONObject(String.valueOf(result.get()));
    }

    /**
     * start("NeDevice"): the plug inits the device SDK with the configured app id; the module's blanked
     * strings make that init fail, so the game gets code -1 and no token is requested.
     */
    @Test
    public void gameGetsNeDeviceAnswer() throws Exception {
        // Key and value pairs for the nedevice plug: the app id, and neSwitch 1, which keeps the
        // plug on.
        NativeSupport.setPlugConfig("nedevice", "appId", "ne-app-1", "neSwitch", "1");
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        JSONObject answer = start(activity);
        assertEquals("-1", answer.getString("code"));
        assertEquals("易盾指纹sdk初始化失败", answer.getString("msg"));
        // The device SDK's initialized flag stays false after the failed init.
        assertEquals(false, NTESCSDevice.get().initialized);
    }

    /** neSwitch "2" turns the plug off before the device SDK is touched; a call without callback is dropped. */
    @Test
    public void switchOffAndNoCallback() throws Exception {
        NativeSupport.setPlugConfig("nedevice", "appId", "ne-app-1", "neSwitch", "2");
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        // With the switch off, msg reports the closed switch instead of an init failure.
        assertEquals("易盾指纹插件配置开关已关闭", start(activity).getString("msg"));
        // A null callback is passed; the test only needs this call to return without throwing.
        PritatixSDK.getInstance().start("NeDevice", (String) null, null);
    }

    /** After login NeDeviceSdkHelper asks the plug for the token; without one nothing is reported. */
    @Test
    public void loginAsksForDeviceToken() throws Exception {
        // The plugs property is rewritten by reflection so NeDevice is loaded and login leads to
        // the token request.
        Field props = PropertiesUtil.class.getDeclaredField("sProperties");
        props.setAccessible(true);
        ((Properties) props.get(null)).setProperty("plugs", "LogMonitor,NeDevice");
        NativeSupport.setPlugConfig("nedevice", "appId", "ne-app-1", "neSwitch", "1");
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        NativeHost.rememberSeedAccount(activity);
        SdkAdpPritatix.login();
        // Waits for one native login result before looking at the log.
        NativeHost.awaitNative("nativeOnLoginResult", 1);
        // The token could not be had because the device SDK failed to init. The helper logs that
        // message under the SDK tag instead of reporting a token.
        GameHost.await(() -> ShadowLog.getLogsForTag(ConstantUtil.TAG).stream()
                .anyMatch(l -> l.msg.equals("未取得易盾设备token：易盾指纹sdk初始化失败")), 5000);
    }

    /** The device SDK's own rules: a callback is required, and without init every token request answers 1003. */
    @Test
    public void tokenRequestsBeforeInit() throws Exception {
        try {
            // A null callback must throw NEDeviceErrorException; reaching fail means the rule was
            // not enforced.
            NTESCSDevice.get().getToken(null);
            fail("callback required");
        } catch (NEDeviceErrorException expected) {
        }
        CompletableFuture<Result> async = new CompletableFuture<>();
        NTESCSDevice.get().getToken(async::complete);
        // The callback form completes the future with its Result. A get with a one-second limit
        // therefore checks both that the callback ran and the code it carried.
        assertEquals(1003, async.get(1, TimeUnit.SECONDS).getCode());
        assertEquals(1003, NTESCSDevice.get().getToken().getCode());
        // An empty app id makes init return false.
        assertEquals(false, NTESCSDevice.get().init(RuntimeEnvironment.getApplication(), ""));
    }

    /** Device-id lookups refuse the main thread; off it they find no vendor service here and answer null or fail. */
    @Test
    public void deviceIdLookupsOffMainThread() throws Exception {
        // Robolectric runs the test body on the main looper thread, which both lookups below
        // refuse.
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        try {
            // DeviceIdHelper2 signals the main thread with IllegalArgumentException, while
            // DeviceIdHelper below uses IllegalStateException.
            DeviceIdHelper2.getDeviceId(RuntimeEnvironment.getApplication());
            fail("main thread");
        } catch (IllegalArgumentException expected) {
        }
        try {
            DeviceIdHelper.fetchBindingResult(RuntimeEnvironment.getApplication(), 1000);
            fail("main thread");
        } catch (IllegalStateException expected) {
        }
        CompletableFuture<String> oaid = new CompletableFuture<>();
        CompletableFuture<Throwable> gaid = new CompletableFuture<>();
        // A plain background thread is off the main thread, and each outcome comes back through
        // its own future.
        new Thread(() -> {
            oaid.complete(DeviceIdHelper2.getDeviceId(RuntimeEnvironment.getApplication()));
            try {
                // A normal return is wrapped in an AssertionError so it lands in the same future
                // as a thrown error and fails the type check below.
                gaid.complete(new AssertionError(DeviceIdHelper.fetchBindingResult(RuntimeEnvironment.getApplication(), 1000)));
            } catch (Throwable t) {
                gaid.complete(t);
            }
        }).start();
        assertNull(oaid.get(10, TimeUnit.SECONDS));
        // The expected failure is NameNotFoundException; the message argument prints whatever
        // actually came back when it is not.
        assertTrue(String.valueOf(gaid.get(10, TimeUnit.SECONDS)), gaid.get() instanceof android.content.pm.PackageManager.NameNotFoundException);
    }
}
