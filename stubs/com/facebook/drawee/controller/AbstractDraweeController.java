/*
 * Stand-in for Fresco (com.facebook.drawee), see SimpleDraweeView: a controller that loads one
 * image URI.
 */
package com.facebook.drawee.controller;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public abstract class AbstractDraweeController implements DraweeController {

    private final Uri mUri;

    protected AbstractDraweeController(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uri=" + mUri + "}";
    }
}
