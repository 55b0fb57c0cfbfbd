package com.pritatix.sdk.activity;

import com.pritatix.sdk.callback.Callable;

/**
 * Shows the filter result. A non-String result throws ClassCastException.
 */
class GameActivity$3$1 implements Callable<Object> {
    final GameActivity$3 parent;

    GameActivity$3$1(GameActivity$3 gameActivity$3) {
        this.parent = gameActivity$3;
    }

    public void call(Object obj) {
        GameActivity._access$100(this.parent.gameActivity).setText((String) obj);
    }
}
