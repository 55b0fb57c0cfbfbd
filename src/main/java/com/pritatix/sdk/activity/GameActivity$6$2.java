package com.pritatix.sdk.activity;

import android.content.DialogInterface;

import com.pritatix.sdk.view.CustomAlertDialog;

/**
 * Handler for the slot labelled cancel. It only dismisses the dialog.
 */
class GameActivity$6$2 implements DialogInterface.OnClickListener {
    final CustomAlertDialog dialog;
    final GameActivity$6 parent;

    GameActivity$6$2(GameActivity$6 gameActivity$6, CustomAlertDialog customAlertDialog) {
        this.parent = gameActivity$6;
        this.dialog = customAlertDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.dialog.dismiss();
    }
}
