/*
 * Bridge object for a protocol page that adds no members of its own; it only passes the activity,
 * WebView, user bean and callback to BaseObject.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.app.Activity;
import android.webkit.WebView;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;

public class ProtocolObject extends BaseObject {
    public ProtocolObject(Activity activity, WebView view, UserBean userBean, IPritaTixCallback callback) {
        super(activity, view, userBean, callback);
    }
}
