package com.pritatix.sdk;

import com.pritatix.sdk.activity.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README: mvn -B test -Dtest=Start): the backend stand-in, then GameActivity
 * under Robolectric; prints what the screen shows once init has finished. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        GameHost.startBackend();
        GameHost.grantPhoneState();
        GameActivity activity = GameHost.launch();
        GameHost.await(() -> PritatixSDK.getInitFlag(), 20000);
        System.out.println("screen: " + GameHost.result(activity));
    }
}
