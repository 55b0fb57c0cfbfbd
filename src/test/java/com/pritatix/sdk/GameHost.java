package com.pritatix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.stub.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in on the shipped config's port, and GameActivity as the game starts it. */
public final class GameHost {

    public static final int PORT = 18080;

    private GameHost() {
    }

    public static void startBackend() throws Exception {
        BackendStub.start(PORT);
    }

    /** The player granted the phone-state permission before: no first-run tip is shown. */
    public static void grantPhoneState() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    public static GameActivity launch() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        return controller.get();
    }

    /** The activity the manifest names MAIN/LAUNCHER, started as Android starts the app */
    public static Activity launchLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main).setup().get();
    }

    /** Creates and resumes the GameActivity the given activity started (Robolectric starts none itself) */
    public static GameActivity startedGame(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        return Robolectric.buildActivity(GameActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Waits for a showing dialog that holds the view with this id (progress tips are skipped) */
    public static Dialog awaitDialogWith(String id) {
        Dialog[] found = new Dialog[1];
        await(() -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && d.findViewById(ResUtil.getId(d.getContext(), id)) != null) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    /** Runs the main looper until the condition holds (background threads post back to it). */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String result(GameActivity activity) {
        return ((TextView) activity.findViewById(ResUtil.getResId(activity, "id", "game_result"))).getText().toString();
    }
}
