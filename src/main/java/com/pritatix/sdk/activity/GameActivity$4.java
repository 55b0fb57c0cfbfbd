package com.pritatix.sdk.activity;

import android.view.View;
import android.widget.EditText;

/**
 * Clears the input field. No request is sent and the displayed result is kept.
 */
class GameActivity$4 implements View.OnClickListener {
    final EditText edText;
    final GameActivity gameActivity;

    GameActivity$4(GameActivity gameActivity, EditText editText) {
        this.gameActivity = gameActivity;
        this.edText = editText;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.edText.setText("");
    }
}
