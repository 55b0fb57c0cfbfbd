package com.pritatix.sdk.activity;

import com.pritatix.sdk.callback.Callable;

/**
 * Shows the filter result. A non-String result throws ClassCastException.
 */
class GameActivity$2$1 implements Callable<Object> {
    final GameActivity$2 parent;

    GameActivity$2$1(GameActivity$2 gameActivity$2) {
        this.parent = gameActivity$2;
    }

    public void call(Object obj) {
        GameActivity._access$100(this.parent.gameActivity).setText((String) obj);
    }
}
