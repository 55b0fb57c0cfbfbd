package com.pritatix.sdk.plug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Test helper for the plug-in jobs: the SDK started by GameActivity against the stand-in, and result recorders. */
final class PlugHost {

    /** The game screen of the last initSdk */
    static org.robolectric.android.controller.ActivityController<GameActivity> controller;

    private PlugHost() {
    }

    /**
     * Starts the stand-in and GameActivity as a fresh process would (the Application's plug and
     * config init first, with the given properties changed), and waits until the SDK reported init.
     */
    static GameActivity initSdk(String... properties) throws Exception {
        GameHost.startBackend();
        GameHost.grantPhoneState();
        // Each test has its own data dir: drop the file roots FileProvider cached for another test.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        com.pritatix.sdk.PritatixSDK.initPlugAndConfigOnApplication(RuntimeEnvironment.getApplication());
        // A new process: nobody is logged in yet.
        clear(com.pritatix.sdk.channel.pritatix.PritatixUserManager.getInstance(), "mUserBean");
        clear(SdkConfigManager.getInstanse(), "mLtSid");
        if (properties.length > 0) {
            setProperties(properties);
            PlugManager.getInstance().initOnApplication(RuntimeEnvironment.getApplication());
        }
        ShadowDialog.reset();
        controller = org.robolectric.Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        GameHost.await(() -> "init: true".equals(GameHost.result(activity)), 20000);
        return activity;
    }

    private static void clear(Object owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    /** Changes loaded properties: key, value, key, value... */
    static void setProperties(String... keyValues) throws Exception {
        java.lang.reflect.Field f = PropertiesUtil.class.getDeclaredField("sProperties");
        f.setAccessible(true);
        java.util.Properties p = (java.util.Properties) f.get(null);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
    }

    /** Puts back the shipped properties and config after a test changed them. */
    static void restore() {
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        SdkConfigManager.getInstanse().loadLocalSdkConfig(RuntimeEnvironment.getApplication());
    }

    /** Records what the SDK hands a callback. */
    static final class Results<T> implements Callable<T> {
        final List<T> values = new ArrayList<>();

        @Override
        public synchronized void call(T value) {
            values.add(value);
        }

        synchronized int size() {
            return values.size();
        }

        /** Waits for the n-th result (1-based) and returns it as text. */
        String await(int n) {
            GameHost.await(() -> size() >= n, 15000);
            synchronized (this) {
                return String.valueOf(values.get(n - 1));
            }
        }

        String first() {
            return await(1);
        }
    }

    /** Waits for a showing dialog other than the given one. */
    static Dialog awaitDialog(Dialog other) {
        GameHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != other && d.isShowing();
        }, 10000);
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, String id) {
        View v = dialog.findViewById(ResUtil.getId(dialog.getContext(), id));
        if (v == null) {
            throw new AssertionError("no view " + id);
        }
        v.performClick();
        idle();
    }

    /** The last activity GameActivity started, or null. */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
