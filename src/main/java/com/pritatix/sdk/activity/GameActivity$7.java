package com.pritatix.sdk.activity;

import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

/**
 * A positive click in the privacy dialog triggers no action here.
 */
class GameActivity$7 implements PrivacyPolicyIndexDialog.OnClickBottomListener {
    final GameActivity gameActivity;

    public void onPositiveClick() {
    }

    GameActivity$7(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }
}
