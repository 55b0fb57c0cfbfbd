package com.pritatix.sdk.activity;

import android.content.DialogInterface;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.view.CustomAlertDialog;

import org.json.JSONObject;

/**
 * Handler for the dialog's negative slot, which carries the confirm label. It dismisses first,
 * then asks the plugin to open notification settings.
 */
class GameActivity$6$1 implements DialogInterface.OnClickListener {
    final CustomAlertDialog dialog;
    final GameActivity$6 parent;

    GameActivity$6$1(GameActivity$6 gameActivity$6, CustomAlertDialog customAlertDialog) {
        this.parent = gameActivity$6;
        this.dialog = customAlertDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.dialog.dismiss();
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("method", "openNotification");
            // The openNotification result is delivered to the callback returned by _access$400.
            PritatixSDK.getInstance().start("Getui", jSONObject.toString(), GameActivity._access$400(this.parent.gameActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
