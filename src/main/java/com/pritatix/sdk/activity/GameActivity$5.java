package com.pritatix.sdk.activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.callback.Callable;

/**
 * Shows whatever string the SDK returns as a toast.
 */
class GameActivity$5 implements Callable<String> {
    final GameActivity gameActivity;

    GameActivity$5(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    public void call(String str) {
        ToastUtils.show(str);
    }
}
