/*
 * Robolectric tests of AliNetworkHelper's probe of the SDK servers, run on the cocos2d-x
 * AppActivity that NativeHost launches. Probe results are written to .netspeed/base_check.json in
 * the files directory, one JSON entry per probe, and readResults polls that file. The helper's
 * private static sChecked flag is cleared by reflection before each test so the probe can run
 * again. NativeHost.reset runs both before and after each test.
 */
package com.pritatix.sdk.plug.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.netspeed.network.Utils;
import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.stub.NativeSupport;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeHost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AliNetworkHelperTest {

    @Before
    public void setUp() throws Exception {
        NativeHost.reset();
        checked().set(false);
    }

    @After
    public void tearDown() throws Exception {
        NativeHost.reset();
    }

    /**
     * Reads the private static AtomicBoolean sChecked by reflection. While it is true, a further
     * baseCheck adds no results, as the first test shows.
     */
    private static AtomicBoolean checked() throws Exception {
        Field f = AliNetworkHelper.class.getDeclaredField("sChecked");
        f.setAccessible(true);
        return (AtomicBoolean) f.get(null);
    }

    /**
     * Probes write the file asynchronously, so this polls for up to ten seconds until it holds at
     * least n entries, then parses it once more to return it.
     */
    private static JSONObject readResults(AppActivity activity, int n) {
        File file = new File(activity.getFilesDir(), ".netspeed/base_check.json");
        GameHost.await(() -> {
            JSONObject o = Utils.readJsonObject(file.getPath());
            return o != null && o.length() >= n;
        }, 10000);
        return Utils.readJsonObject(file.getPath());
    }

    /** At init the login, pay and account servers are probed once; each result is kept with the app key and device id. */
    @Test
    public void initProbesSdkServers() throws Exception {
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        JSONObject results = readResults(activity, 3);
        // The device id is the 32-character value stored under ALI_NETWORK_UID_KEY, and every
        // result must carry it as deviceId.
        String uid = String.valueOf(SharedPreferencesUtil.get(activity, SdkConstant.ALI_NETWORK_UID_KEY, ""));
        assertEquals(32, uid.length());
        Set<String> urls = new HashSet<>();
        for (Iterator<String> it = results.keys(); it.hasNext(); ) {
            JSONObject r = results.getJSONObject(it.next());
            urls.add(r.getString("url"));
            assertTrue(r.getBoolean("success"));
            assertTrue(r.has("code") && r.has("cost") && r.has("network"));
            assertEquals("sdk_init", r.getString("src"));
            assertEquals("ptxdemo", r.getString("appKey"));
            assertEquals(uid, r.getString("deviceId"));
        }
        SdkConfigManager config = SdkConfigManager.getInstanse();
        // The probed URLs must be exactly the login, pay and account URLs from SdkConfigManager,
        // matching the three results read above.
        assertEquals(new HashSet<>(java.util.Arrays.asList(config.getLoginUrl(), config.getPayUrl(), config.getAccountUrl())), urls);

        // sChecked is already set by init, so this call adds nothing and the file still holds
        // three entries.
        AliNetworkHelper.baseCheck(activity);
        assertEquals(3, readResults(activity, 3).length());
    }

    /** The plug config's appKey is used when given; switch "0" turns the probe off. */
    @Test
    public void configSwitchAndAppKey() throws Exception {
        // switch 0 in the aliNetwork plug config stops the probe at init, so sChecked stays false.
        NativeSupport.setPlugConfig("aliNetwork", "switch", "0");
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        assertFalse(checked().get());

        NativeSupport.setPlugConfig("aliNetwork", "switch", "1", "appKey", "ali-key-9");
        // The reloaded config exposes the new appKey asynchronously, hence the wait. sChecked is
        // still false from the switched-off run, so baseCheck probes, and entry sdk_init_0 carries
        // the configured appKey instead of the game code.
        SdkConfigManager.getInstanse().initConfig(activity, null);
        GameHost.await(() -> "ali-key-9".equals(SdkConfigManager.getInstanse().getPlugConfig("aliNetwork").get("appKey")), 5000);
        AliNetworkHelper.baseCheck(activity);
        assertEquals("ali-key-9", readResults(activity, 1).getJSONObject("sdk_init_0").getString("appKey"));
    }
}
