package com.pritatix.lthook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.IpRecordDbUtil;
import com.pritatix.stub.NativeSupport;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.NativeHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IpCheckTest {

    @Before
    public void setUp() throws Exception {
        NativeHost.reset();
        NativeHost.setStatic(SocketHooker.class, "mActivity", null);
    }

    @After
    public void tearDown() throws Exception {
        NativeHost.reset();
        NativeHost.setStatic(SocketHooker.class, "mActivity", null);
    }

    /** The native hook calls onConnect on its own thread */
    private static boolean connect(String addr) throws Exception {
        CompletableFuture<Boolean> allowed = new CompletableFuture<>();
        new Thread(() -> allowed.complete(SocketHooker.onConnect(addr, "443"))).start();
        return allowed.get(10, TimeUnit.SECONDS);
    }

    private static Object hookerContext() throws Exception {
        Field f = SocketHooker.class.getDeclaredField("mActivity");
        f.setAccessible(true);
        return f.get(null);
    }

    private static String ipCheckFile() throws Exception {
        File f = new File(PritatixSDK.getEnv("FilesDir"), "ipCheck.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * ipCheck.isNeedCheck "1": init hands the game activity to the hook and tries to start it (the native
     * library is absent); onConnect then denies foreign addresses, allows home and unknown ones, keeps
     * every answer locally and lists the foreign ones in ipCheck.txt.
     */
    @Test
    public void ipCheckAnswersConnections() throws Exception {
        NativeSupport.setPlugConfig("ipCheck", "isNeedCheck", "1");
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        assertSame(activity, hookerContext());
        assertTrue(ShadowLog.getLogsForTag(ConstantUtil.TAG).stream().anyMatch(l -> l.msg.startsWith("ip检测启动失败")));

        assertFalse(connect("::ffff:198.51.100.7"));
        assertTrue(connect("192.0.2.10"));
        assertTrue(connect("10.1.2.3"));
        assertTrue(connect("203.107.41.46"));
        assertEquals("198.51.100.7=US\n", ipCheckFile());
        assertEquals("US", IpRecordDbUtil.defaultDB().queryIp(activity, "198.51.100.7"));
        assertEquals("CN", IpRecordDbUtil.defaultDB().queryIp(activity, "192.0.2.10"));
        assertEquals("unKnow", IpRecordDbUtil.defaultDB().queryIp(activity, "10.1.2.3"));
        assertNull(IpRecordDbUtil.defaultDB().queryIp(activity, "203.107.41.46"));

        // the local record answers from now on, whatever the server would say
        NativeSupport.setIpCountry("198.51.100.0/24", "CN");
        assertFalse(connect("198.51.100.7"));
        assertEquals("198.51.100.7=US\n", ipCheckFile());
    }

    /** Without the check switched on the hook gets no activity: nothing is kept and every connect asks the server. */
    @Test
    public void withoutCheckNothingIsKept() throws Exception {
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        assertNull(hookerContext());
        assertFalse(connect("198.51.100.8"));
        NativeSupport.setIpCountry("198.51.100.0/24", "CN");
        assertTrue(connect("198.51.100.8"));
        assertNull(IpRecordDbUtil.defaultDB().queryIp(activity, "198.51.100.8"));
    }

    /** A lookup the server does not answer with success allows the connection and keeps nothing. */
    @Test
    public void failedLookupAllows() throws Exception {
        NativeSupport.setPlugConfig("ipCheck", "isNeedCheck", "1");
        AppActivity activity = NativeHost.launch();
        NativeHost.init(activity);
        assertTrue(connect("fe80::1"));
        assertNull(IpRecordDbUtil.defaultDB().queryIp(activity, "fe80::1"));
        assertEquals("", ipCheckFile());
    }
}
