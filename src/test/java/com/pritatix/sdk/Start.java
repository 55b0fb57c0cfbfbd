package com.pritatix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.pritatix.sdk.activity.GameActivity;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README: mvn -B test -Dtest=Start): the backend stand-in, then the manifest's
 * launcher under Robolectric as on a fresh install: the player reads the privacy tip and agrees, the
 * launcher starts GameActivity; prints what the screen shows once init has finished. Left out of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        GameHost.startBackend();
        GameHost.grantPhoneState();
        Activity launcher = GameHost.launchLauncher();
        Dialog tip = GameHost.awaitDialogWith("lt_btn_positive");
        TextView text = tip.findViewById(ResUtil.getId(launcher, "tv_html"));
        GameHost.await(() -> text.length() > 0, 10000);
        System.out.println("privacy tip: " + text.getText());
        tip.findViewById(ResUtil.getId(launcher, "lt_btn_positive")).performClick();
        GameActivity activity = GameHost.startedGame(launcher);
        GameHost.await(() -> PritatixSDK.getInitFlag(), 20000);
        System.out.println("screen: " + GameHost.result(activity));
    }
}
