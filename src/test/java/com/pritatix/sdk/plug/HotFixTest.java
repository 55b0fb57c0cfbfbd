/*
 * Runs the hot-fix calls in the order a game makes them, against the local patch host, and checks
 * the files and saved values left behind. The handler chains the steps: a check-complete message
 * starts the download, and a download-complete message applies the patches. Every message code is
 * recorded in states so tests can assert the sequence. freshProcess clears HotFixUtil's static
 * fields by reflection before each test and again partway through, so a second launch inside one
 * test behaves like a new process.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritatix.hotfix.HotFix;
import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.util.HotFixUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 8: HotFixUtil's calls as a game makes them, against the patch host on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotFixTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new ArrayList<>();

    /** The game's handler: a finished check starts the download, a finished download applies the patches. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each code is recorded before it is acted on, so states keeps the exact arrival
            // order.
            states.add(msg.what);
            if (msg.what == HotFixUtil.STATE_CHECK_COMPLETELY) {
                HotFixUtil.getPatch(this);
            } else if (msg.what == HotFixUtil.STATE_DOWNLOAD_COMPLETELY) {
                HotFixUtil.applyPatch(context);
            }
        }
    };

    /** A new process: HotFixUtil's state starts empty. */
    @Before
    public void freshProcess() throws Exception {
        GameHost.startBackend();
        PropertiesUtil.defaultProperties(context);
        set("mPatchInfo", null);
        set("mPatchVersion", null);
        set("mDexList", new ArrayList<>());
        set("mBrokenPatchList", new ArrayList<>());
        set("isSaveToLoad", true);
    }

    /**
     * Writes a static field of HotFixUtil by name; the target is null because the fields are
     * static.
     */
    private static void set(String name, Object value) throws Exception {
        Field f = HotFixUtil.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private File patchFile() {
        return new File(context.getFilesDir(), "hotfix/patch/patch_4.dex");
    }

    private void checkAndUpdate() {
        // A saved patch is loaded first and only then is a newer one checked for. The await blocks
        // until the handler has driven both the check and the download.
        HotFixUtil.applyPatchOnLaunch(context);
        HotFixUtil.checkPatchInfo(context, handler);
        GameHost.await(() -> states.contains(HotFixUtil.STATE_DOWNLOAD_COMPLETELY), 15000);
    }

    /** First launch: the newer patch is listed, downloaded, verified, saved and applied; the version moves to 1.0.4. */
    @Test
    public void downloadVerifyAndApply() throws Exception {
        checkAndUpdate();
        assertEquals("[0, 1]", states.toString());
        assertTrue(HotFix.getAppliedPatches().contains(patchFile().getPath()));
        SharedPreferences saved = context.getSharedPreferences("PatchInfo", 0);
        assertEquals("4", saved.getString("version", null));
        assertEquals("1.0.4", HotFixUtil.getHotFixVersion());
        assertTrue(new String(Files.readAllBytes(new File(context.getFilesDir(), "hotfix/patch/patchesList.txt").toPath()),
                StandardCharsets.UTF_8).contains("\"fileName\":\"patch_4.dex\""));
        // The temporary download folder must be gone once the patch is saved in place.
        assertFalse(new File(context.getFilesDir(), "hotfix/tempPatch").exists());

        // Next launch: the saved patch passes its check and nothing newer is listed.
        freshProcess();
        states.clear();
        HotFixUtil.applyPatchOnLaunch(context);
        assertEquals("1.0.4", HotFixUtil.getHotFixVersion());
        HotFixUtil.checkPatchInfo(context, handler);
        // No message is expected here, so there is nothing to await. A real sleep and a looper
        // idle give any late message time to arrive before the list is checked.
        Thread.sleep(500);
        PlugHost.idle();
        assertEquals("[]", states.toString());
    }

    /** A patch damaged on disk is dropped at launch, not loaded, and fetched again. */
    @Test
    public void damagedPatchIsFetchedAgain() throws Exception {
        checkAndUpdate();
        try (FileOutputStream out = new FileOutputStream(patchFile(), true)) {
            // Appending one byte changes the file so it fails its check at the next launch.
            out.write(1);
        }
        freshProcess();
        states.clear();
        HotFixUtil.applyPatchOnLaunch(context);
        // applyPatchOnLaunch deletes the damaged file instead of loading it, so the check below
        // finds no valid patch and downloads version 4 again.
        assertFalse(patchFile().exists());
        HotFixUtil.checkPatchInfo(context, handler);
        GameHost.await(() -> states.contains(HotFixUtil.STATE_DOWNLOAD_COMPLETELY), 15000);
        assertTrue(patchFile().exists());
        assertEquals("4", context.getSharedPreferences("PatchInfo", 0).getString("version", null));
    }
}
