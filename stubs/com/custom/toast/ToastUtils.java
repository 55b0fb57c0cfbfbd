/*
 * Stand-in for the third-party toast library (com.custom.toast), which no public Maven repository
 * serves. show(String) puts up an Android Toast drawn with the widget style com.ui.style.DefaultStyle.
 * The SDK never hands the library a context (no init call), so the toast uses the running application's context.
 */
package com.custom.toast;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.style.DefaultStyle;
import com.ui.widget.Style;

/**
 * show ignores null or empty text and does nothing when no application can be found. The toast is
 * built and shown on the main thread: at once when already there, otherwise posted to it.
 */
public class ToastUtils {

    public static void show(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context context = getContext();
        if (context == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Style style = new DefaultStyle(context);
                GradientDrawable background = new GradientDrawable();
                background.setColor(style.getBackgroundColor());
                background.setCornerRadius(style.getCornerRadius());
                background.setStroke(1, style.getBorderColor());
                TextView view = new TextView(context);
                view.setText(text);
                view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
                view.setTextColor(0xffffffff);
                view.setPadding(style.getPaddingSize(), style.getSpacing(), style.getPaddingSize(), style.getSpacing());
                view.setBackground(background);
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.setGravity(style.getGravity(), style.getOffsetX(), style.getOffsetY());
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    private static Context getContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
