package com.pritatix.sdk.activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.callback.Callable;

/**
 * Shows the community result as a toast. A null result is shown as "null".
 */
class GameActivity$9 implements Callable {
    final GameActivity gameActivity;

    GameActivity$9(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override // com.pritatix.sdk.callback.Callable
    public void call(Object obj) {
        ToastUtils.show("微社区返回：" + obj);
    }
}
