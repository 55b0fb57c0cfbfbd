package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.pritatix.sdk.GameHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SysUtilTest {

    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        NativeHost.reset();
        NativeHost.setStatic(SysUtil.class, "SignInfoStr_", null);
        activity = NativeHost.launch();
    }

    @After
    public void tearDown() throws Exception {
        NativeHost.reset();
    }

    /** What native code asks SysUtil for: clipboard, device, package and account facts, links and ad state. */
    @Test
    public void nativeQueries() throws Exception {
        SysUtil.transContentToClipboard("邀请码 A7");
        ShadowLooper.idleMainLooper();
        assertEquals("邀请码 A7", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        SysUtil.getContentFromClipboard();
        MySdkAdp.NativeCall clip = NativeHost.awaitNative("nativeOnGetContentFromClipboardResult", 1);
        assertEquals("邀请码 A7", clip.data);
        assertEquals("GLThread", clip.thread);

        JSONObject dev = new JSONObject(SysUtil.getDevInfo());
        assertEquals(Build.MODEL, dev.getString("model"));
        assertEquals(Build.MANUFACTURER, dev.getString("manufacturer"));
        shadowOf(((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo())
                .setMacAddress("0a:1b:2c:3d:4e:5f");
        assertEquals("0a:1b:2c:3d:4e:5f", SysUtil.getDevicesId());
        assertEquals(Locale.getDefault().getCountry(), SysUtil.getCountry());
        assertEquals(activity.getPackageResourcePath(), SysUtil.getPackageResourcePath());

        PackageInfo own = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        own.applicationInfo.metaData = new Bundle();
        own.applicationInfo.metaData.putString("GAME_CHANNEL", "cn-official");
        assertEquals("cn-official", SysUtil.getMetaData("GAME_CHANNEL"));
        assertEquals("", SysUtil.getMetaData("ABSENT"));

        assertNull(SysUtil.getGoogleAccount());
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        assertEquals("player@example.com", SysUtil.getGoogleAccount());

        ShareToolsTest.install(activity, "com.sina.weibo");
        assertEquals(1, SysUtil.hasInstalledApp("com.sina.weibo"));
        assertEquals(0, SysUtil.hasInstalledApp("com.absent.app"));

        SysUtil.hyperLink("https://127.0.0.1/event");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://127.0.0.1/event", link.getDataString());

        assertEquals(0, SysUtil.isVideoAdInit(1));
        assertEquals(0, SysUtil.isVideoAdLoaded(1));
        assertEquals("", SysUtil.getUniqueDeviceID());
    }

    /** The signature string comes whole (index 0) or in 500-character slices; its hash prints as hex. */
    @Test
    public void signatureStrings() {
        byte[] cert = new byte[400];
        for (int i = 0; i < cert.length; i++) {
            cert[i] = (byte) i;
        }
        Signature signature = new Signature(cert);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{signature};

        String whole = SysUtil.getSignInfoStrSplit(0);
        assertEquals(new String(signature.toChars()), whole);
        assertEquals(800, whole.length());
        assertEquals(whole.substring(0, 500), SysUtil.getSignInfoStrSplit(1));
        assertEquals(whole.substring(500), SysUtil.getSignInfoStrSplit(2));
        assertEquals("", SysUtil.getSignInfoStrSplit(3));
        assertEquals(Integer.toHexString(signature.hashCode()), SysUtil.getsnx());
        assertEquals(SysUtil.getsnx(), SysUtil.py());
    }

    /** GL work runs on the engine's GL thread (inline without a GL view); main-thread work waits for the main looper. */
    @Test
    public void threadHops() throws Exception {
        AtomicReference<String> gl = new AtomicReference<>();
        SysUtil.runOnGLThread(() -> gl.set(Thread.currentThread().getName()));
        GameHost.await(() -> gl.get() != null, 5000);
        assertEquals("GLThread", gl.get());

        AtomicReference<String> main = new AtomicReference<>();
        new Thread(() -> SysUtil.runOnMainThread(() -> main.set(Thread.currentThread().getName()))).start();
        GameHost.await(() -> main.get() != null, 5000);
        assertEquals(activity.getMainLooper().getThread().getName(), main.get());

        NativeHost.setStatic(SysUtil.class, "sGLSurfaceView_", null);
        String[] inline = new String[1];
        SysUtil.runOnGLThread(() -> inline[0] = Thread.currentThread().getName());
        assertEquals(Thread.currentThread().getName(), inline[0]);
    }
}
