/*
 * Stand-in for the game's Cocos2d-x main activity (org.cocos2dx.cpp.AppActivity, a subclass of the
 * engine's Cocos2dxActivity). It holds the current activity as the engine's context, shows the
 * engine's GL view (stand-in, no rendering), hands both to SysUtil as the game's activity does, and
 * passes lifecycle and permission results on to the SDK. The game's native code, which calls
 * SdkAdpPritatix.initSDK/login/pay..., is absent: a run calls those methods itself.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.base.IChannelService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Activity {

    private static Activity sContext;

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    /** The engine's context: the running game activity */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
        SysUtil.init_with_view(this, mGLSurfaceView);
    }

    private static IChannelService sdk() {
        return PritatixSDK.getInitFlag() ? PritatixSDK.getInstance() : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdk() != null) sdk().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sdk() != null) sdk().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdk() != null) sdk().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdk() != null) sdk().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PritatixSDK.getInstance() != null) {
            SdkAdpPritatix.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
