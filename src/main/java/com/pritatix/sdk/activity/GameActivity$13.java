package com.pritatix.sdk.activity;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;

/**
 * Logs the WakeTool result. obj must be non-null, since toString is called on it.
 */
class GameActivity$13 implements Callable {
    final GameActivity gameActivity;

    GameActivity$13(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override // com.pritatix.sdk.callback.Callable
    public void call(Object obj) {
        BaseUtil.logDebugMsg("ZJM", "WakeTool返回：" + obj.toString());
    }
}
