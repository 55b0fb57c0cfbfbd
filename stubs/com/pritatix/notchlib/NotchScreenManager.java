/*
 * Stand-in for the maker's notch-screen library (com.pritatix.notchlib), which no public Maven
 * repository serves. It offers only the members the SDK calls, answers "no notch" for every
 * device, and lets windows draw into the cutout area through the platform API.
 */
package com.pritatix.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.List;

public class NotchScreenManager {

    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Lets the window lay out into the cutout area on the short edges (API 28+).
     */
    public void setDisplayInNotch(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }

    /**
     * Reports the notch of the activity's screen: always none here.
     */
    public void getNotchInfo(Activity activity, NotchCallback callback) {
        if (callback != null) {
            callback.onResult(false, Collections.<Rect>emptyList());
        }
    }

    public interface NotchCallback {
        /**
         * @param hasNotch   whether the screen has a notch
         * @param notchRects the notch areas in window pixels (empty without a notch)
         */
        void onResult(boolean hasNotch, List<Rect> notchRects);
    }
}
