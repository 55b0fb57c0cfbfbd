package com.pritatix.sdk.activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles a recording result given as a JSON object with "status" and "message".
 */
class GameActivity$11 implements Callable {
    final GameActivity gameActivity;

    GameActivity$11(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override // com.pritatix.sdk.callback.Callable
    public void call(Object obj) {
        try {
            // A null map, or a non-string value, throws here and is only printed by the catch
            // below.
            Map map = (Map) JsonUtil.getInstance().fromJson(String.valueOf(obj), Map.class);
            String str = (String) map.get("status");
            String str2 = (String) map.get("message");
            ToastUtils.show("录屏结果：" + str2);
            // Status "1" ends after the toast. Status "2" carries the video URI in "message",
            // which is then shared. Other statuses only toast.
            if ("1".equals(str)) {
                return;
            }
            if ("2".equals(str)) {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("videoUri", str2);
                PritatixSDK.getInstance().share("bilicut", jSONObject.toString(), new GameActivity$11$1(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
