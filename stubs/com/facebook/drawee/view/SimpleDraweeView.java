/*
 * Stand-in for Fresco's image view (com.facebook.drawee.view.SimpleDraweeView), with only what the
 * SDK calls: a plain ImageView that keeps the controller it is given. The image is not fetched.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;

public class SimpleDraweeView extends ImageView {

    private AbstractDraweeController mController;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(AbstractDraweeController controller) {
        mController = controller;
    }
}
