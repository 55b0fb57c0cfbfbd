/*
 * Runs SDK initialisation through GameActivity under Robolectric, against a local backend that is
 * started once for the class. The first test walks the first-run path: the tip dialog, the
 * phone-state permission answered as granted, then the init flag, the game callback text, the
 * file-dir environment value and a login URL. The second test corrupts the game config by
 * reflection and expects init to fail. After each test the default properties and the local SDK
 * config are loaded again, so the corrupted value never reaches the next test.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Static, so the backend serves both tests from one start instead of being restarted per
        // test.
        GameHost.startBackend();
    }

    @After
    public void restoreConfig() {
        // Properties go back first and the local config is then reloaded, undoing the reflective
        // edits made in invalidConfigFailsInit.
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        SdkConfigManager.getInstanse().loadLocalSdkConfig(RuntimeEnvironment.getApplication());
    }

    /** First run: the phone-state tip, the permission request, the config from the stand-in, the service notified. */
    @Test
    public void initThroughGameActivity() {
        GameActivity activity = GameHost.launch();
        GameHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        Dialog tip = ShadowDialog.getLatestDialog();
        // Accepting the tip is what leads to the permission request that the next line waits for.
        tip.findViewById(ResUtil.getResId(activity, "id", "btn_positive")).performClick();
        GameHost.await(() -> shadowOf(activity).getLastRequestedPermission() != null, 5000);
        // Robolectric does not answer a permission request by itself, so the test delivers the
        // grant with the same request code the activity used.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        GameHost.await(PritatixSDK::getInitFlag, 20000);
        assertEquals("init: true", GameHost.result(activity));
        assertTrue(PritatixSDK.getInstance().isInit());
        assertEquals(activity.getFilesDir().getAbsolutePath(), PritatixSDK.getEnv(SdkConstant.ENV_FILE_DIR));
        assertNotNull(SdkConfigManager.getInstanse().getLoginUrl());
    }

    /** A local config that does not decrypt: init reports false and the package-abnormal dialog shows. */
    @Test
    public void invalidConfigFailsInit() throws Exception {
        // With phone state already granted, the tip and the permission flow do not appear, so the
        // only dialog expected here is the failure one.
        GameHost.grantPhoneState();
        // Init on the application runs before the edit, so the static sProperties exists to be
        // changed.
        PritatixSDK.initPlugAndConfigOnApplication(RuntimeEnvironment.getApplication());
        Field props = PropertiesUtil.class.getDeclaredField("sProperties");
        props.setAccessible(true);
        ((Properties) props.get(null)).setProperty(PropertiesUtil.getPropertiesValue("game"), "not-a-config");
        // Clearing the cached mLocalSdkConfig leaves init to read the corrupted property value.
        Field local = SdkConfigManager.class.getDeclaredField("mLocalSdkConfig");
        local.setAccessible(true);
        local.set(SdkConfigManager.getInstanse(), null);

        GameActivity activity = GameHost.launch();
        GameHost.await(() -> "init: false".equals(GameHost.result(activity)), 20000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PritatixSDK.getInstance().isInit());
    }
}
