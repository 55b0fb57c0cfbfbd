package com.pritatix.sdk.activity;

import com.pritatix.sdk.callback.Callable;

/**
 * A "cancel" result ends the whole process with System.exit(0), skipping the activity's normal
 * finish.
 */
class GameActivity$8 implements Callable {
    final GameActivity gameActivity;

    GameActivity$8(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override // com.pritatix.sdk.callback.Callable
    public void call(Object obj) {
        // String.valueOf turns a null result into "null", so null never exits.
        if ("cancel".equals(String.valueOf(obj))) {
            System.exit(0);
        }
    }
}
