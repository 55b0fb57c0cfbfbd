package com.pritatix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.stub.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
