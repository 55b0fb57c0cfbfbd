package com.pritatix.sdk.activity;

import android.util.Log;

import com.pritatix.sdk.callback.Callable;

import java.util.Map;

/**
 * Dispatches plugin results on "method". The raw string is always shown first; only some methods
 * add more.
 */
class GameActivity$16 implements Callable<String> {
    final GameActivity gameActivity;

    GameActivity$16(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    public void call(String str) {
        Map map = GameActivity._access$700(this.gameActivity, str);
        String str2 = (String) map.get("method");
        String str3 = (String) map.get("status");
        Log.d("com.pritatix.sdk", "call: " + str);
        GameActivity._access$100(this.gameActivity).setText("易盾反外挂返回数据：" + str);
        // "setType", "login", "heart", "getCheatToken" and "localSaveData" change nothing beyond
        // the display set above.
        if ("setType".equals(str2) || "login".equals(str2)) {
            return;
        }
        if ("heart".equals(str2)) {
            "1".equals(str3);
        } else if ("query".equals(str2)) {
            // Query and simulateClick results accumulate one per line in the _access$800 buffer,
            // and the whole buffer is shown. When the buffer is null, only the single result shown
            // above remains.
            if (GameActivity._access$800(this.gameActivity) != null) {
                GameActivity._access$800(this.gameActivity).append(str).append("\n");
                GameActivity._access$100(this.gameActivity).setText("易盾反外挂返回数据：" + GameActivity._access$800(this.gameActivity).toString());
            }
        } else if (!"getCheatToken".equals(str2)) {
            if ("simulateClick".equals(str2)) {
                if (GameActivity._access$800(this.gameActivity) != null) {
                    GameActivity._access$800(this.gameActivity).append(str).append("\n");
                    GameActivity._access$100(this.gameActivity).setText("易盾反外挂返回数据：" + GameActivity._access$800(this.gameActivity).toString());
                }
            } else if ("safeComm".equals(str2)) {
                // For "safeComm", "result" holds a nested map whose "data" entry is stored through
                // _access$902.
                Map resultMap = GameActivity._access$700(this.gameActivity, map.get("result"));
                GameActivity._access$902(this.gameActivity, (String) resultMap.get("data"));
            } else if ("localSaveData".equals(str2)) {
            }
        }
    }
}
