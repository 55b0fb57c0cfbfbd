package com.pritatix.sdk.activity;

import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;

import java.util.HashMap;

/**
 * Sends the trimmed input to WordFilterPlug with type "2". It differs from GameActivity$2 only in
 * that type.
 */
class GameActivity$3 implements View.OnClickListener {
    final EditText edText;
    final GameActivity gameActivity;

    GameActivity$3(GameActivity gameActivity, EditText editText) {
        this.gameActivity = gameActivity;
        this.edText = editText;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Trimming means a whitespace-only entry is sent as an empty source.
        String trim = this.edText.getText().toString().trim();
        HashMap hashMap = new HashMap();
        hashMap.put("source", trim);
        hashMap.put("type", "2");
        hashMap.put("userid", GameActivity._access$000());
        PritatixSDK.getInstance().start("WordFilterPlug", new Gson().toJson((Object) hashMap), new GameActivity$3$1(this));
    }
}
