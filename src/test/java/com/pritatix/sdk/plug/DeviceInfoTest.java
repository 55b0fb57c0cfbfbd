package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: getDeviceInfo() and getDeviceInfo(encode[, cb]). */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @After
    public void restore() {
        PlugHost.restore();
    }

    /** GameActivity's control shows the plain device info: the stand-in's OAID and the IP the stand-in saw. */
    @Test
    public void plainDeviceInfoFromGameActivity() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        SdkConfigManager.getInstanse().setDeviceInfoBean(null);
        activity.findViewById(ResUtil.getId(activity, "game_device_info")).performClick();
        JSONObject info = new JSONObject(GameHost.result(activity));
        assertEquals(SdkConfigManager.getInstanse().getOaid(), info.getString("oaid"));
        assertEquals(36, info.getString("oaid").length());
        assertEquals("127.0.0.1", info.getString("ip"));
        assertEquals("0", info.getString("is_xposed"));
        assertEquals("15", info.getString("osVer"));
    }

    /** 1 and 2 encrypt each field the old and the new way, 5 is the extended form, 6 holds all of them. */
    @Test
    public void encodings() throws Exception {
        PlugHost.initSdk();
        IChannelService sdk = PritatixSDK.getInstance();
        JSONObject plain = new JSONObject(sdk.getDeviceInfo("0"));
        JSONObject old = new JSONObject(sdk.getDeviceInfo("1"));
        assertEquals(plain.getString("oaid"), AesUtil.aesDecrypt(old.getString("oaid")));
        assertEquals(plain.getString("terminInfo"), AesUtil.aesDecrypt(old.getString("terminInfo")));
        PlugHost.Results<String> async = new PlugHost.Results<>();
        sdk.getDeviceInfo("2", async);
        JSONObject v2 = new JSONObject(async.first());
        assertEquals(AesUtil.aesEncrypt(plain.getString("ip"), false), v2.getString("ip"));
        assertEquals(plain.getString("is_xposed"), v2.getString("is_xposed"));

        JSONObject ext = new JSONObject(sdk.getDeviceInfo("5"));
        assertEquals("1", ext.getString("encode"));
        assertEquals(plain.getString("oaid"), AesUtil.aesDecrypt(ext.getString("oaid")));
        assertEquals("com.lorvario.dungeon.mm.pritatix", ext.getString("package_name"));
        assertFalse(ext.has("types"));

        JSONObject all = new JSONObject(sdk.getDeviceInfo("6"));
        assertEquals(plain.toString(), new JSONObject(all.getString("deviceInfo")).toString());
        assertEquals(old.toString(), new JSONObject(all.getString("deviceInfo1")).toString());
        assertEquals(ext.getString("oaid"), new JSONObject(all.getString("deviceInfo5")).getString("oaid"));
    }

    /** After login the extended form carries the policy digests, for the first ten calls of that account only. */
    @Test
    public void extendedInfoCarriesPolicyTypesTenTimesPerAccount() throws Exception {
        GameActivity activity = PlugHost.initSdk();
        // the protocol check at init clears the per-account counters once it has the new texts
        GameHost.await(() -> !"".equals(SharedPreferencesUtil.get(activity, "policy_privacy_annex_md5", "")), 10000);
        Thread.sleep(300);
        // the annex digest is of the page that the privacy text's annex link names, not of a link before it
        String annex = HttpUtils.getForPolicy("http://127.0.0.1:" + GameHost.PORT + "/protocols/annex.html", "");
        assertEquals(MD5Util.getMd5(annex), SharedPreferencesUtil.get(activity, "policy_privacy_annex_md5", ""));
        PritatixUserManager.getInstance().login("test001", "test123456");
        GameHost.await(() -> GameHost.result(activity).contains("\"status\":\"1\""), 15000);
        String sid = SdkConfigManager.getInstanse().getLoginSid();
        activity.getSharedPreferences("policy_logmonitor_times_file", 0).edit().remove(sid).commit();
        IChannelService sdk = PritatixSDK.getInstance();
        for (int i = 0; i < 10; i++) {
            JSONObject ext = new JSONObject(sdk.getDeviceInfo("5"));
            assertEquals(3, ext.getJSONArray("types").length());
        }
        assertFalse(new JSONObject(sdk.getDeviceInfo("5")).has("types"));
        assertTrue(new JSONObject(sdk.getDeviceInfo("5")).has("oaid"));
    }
}
