/*
 * Stand-in for Fresco's SimpleDraweeView (com.facebook.fresco AARs on Maven Central). The AARs do
 * not run under Robolectric here (see README.md): this stand-in is a plain ImageView that loads the
 * controller's image itself. setController fetches the URI (http, https or file) on a background
 * thread, decodes it with BitmapFactory and shows it on the main thread, unless another controller
 * was set meanwhile; a failed load leaves the view empty. Unlike the library it needs no
 * Fresco.initialize call.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    private static final String TAG = "SimpleDraweeView";
    private static final int TIMEOUT_MS = 10 * 1000;

    private volatile DraweeController mController;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DraweeController getController() {
        return mController;
    }

    public void setController(final DraweeController controller) {
        mController = controller;
        setImageDrawable(null);
        if (!(controller instanceof AbstractDraweeController)) {
            return;
        }
        final Uri uri = ((AbstractDraweeController) controller).getUri();
        if (uri == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mController == controller && bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private static Bitmap load(Uri uri) {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "image " + uri + ": HTTP " + connection.getResponseCode());
                    return null;
                }
                in = connection.getInputStream();
            } else if ("file".equals(scheme)) {
                in = new FileInputStream(uri.getPath());
            } else {
                Log.w(TAG, "unsupported image uri " + uri);
                return null;
            }
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "image " + uri + ": " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
