package com.pritatix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * The game's launcher screen: the first-run privacy consent (later runs go straight on), then the
 * game's main activity named by the string lt_game_main_activity (GameActivity).
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The consent step and SdkConfigManager read the game and channel from sdk.properties.
        PropertiesUtil.defaultProperties(this);
        SdkConfigManager.getInstanse().dealPrivacy(this);
    }
}
