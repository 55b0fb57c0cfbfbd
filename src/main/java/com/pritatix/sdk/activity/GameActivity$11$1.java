package com.pritatix.sdk.activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;

/**
 * Receives the share result started from the recording callback and shows it as a toast and a
 * debug log.
 */
class GameActivity$11$1 implements Callable<String> {
    final GameActivity$11 parent;

    GameActivity$11$1(GameActivity$11 gameActivity$11) {
        this.parent = gameActivity$11;
    }

    public void call(String str) {
        ToastUtils.show("分享 返回：" + str);
        BaseUtil.logDebugMsg("com.pritatix.sdk", "bilicut 返回：" + str);
    }
}
