package com.pritatix.sdk.activity;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.JsonUtil;

import java.util.Map;

/**
 * Routes account callbacks back into the activity. Every result string is shown in the _access$100
 * view; quitting closes only this activity.
 */
class GameActivity$10 implements IPritaTixCallback {
    final GameActivity gameActivity;

    @Override // com.pritatix.sdk.callback.IPritaTixCallback
    public void loginOutCallBack(String str) {
        GameActivity._access$100(this.gameActivity).setText(str);
    }

    GameActivity$10(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override // com.pritatix.sdk.callback.IPritaTixCallback
    public void loginCallBack(String str) {
        GameActivity._access$100(this.gameActivity).setText(str);
        Map map = (Map) JsonUtil.getInstance().fromJson(str, Map.class);
        if (map == null) {
            return;
        }
        // userId and token are stored through static setters that take no activity instance.
        GameActivity._access$002((String) map.get("userId"));
        GameActivity._access$502((String) map.get("token"));
        // Only the STATUS_NEED_ACTIVATE status starts activation; any other status ends after
        // storing the ids.
        if (BaseConstantUtil.STATUS_NEED_ACTIVATE.equals((String) map.get("status"))) {
            PritatixSDK.getInstance().activate(GameActivity._access$600(this.gameActivity));
        }
    }

    @Override // com.pritatix.sdk.callback.IPritaTixCallback
    public void payCallBack(String str) {
        GameActivity._access$100(this.gameActivity).setText(str);
    }

    @Override // com.pritatix.sdk.callback.IPritaTixCallback
    public void quitCallBack(String str) {
        this.gameActivity.finish();
    }
}
