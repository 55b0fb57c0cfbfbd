/*
 * Gives concrete sizes and colours to StyleBase: 8 dp corners, 24 dp icons, 16 dp padding and 14
 * sp text. Through StyleBase this also makes the arrow 24 dp wide and 16 dp high.
 */
package com.ui.style;

import android.content.Context;

public class DefaultStyle extends StyleBase {

    public DefaultStyle(Context context) {
        super(context);
    }

    @Override
    public int getCornerRadius() {
        return dpToPx(8);
    }

    @Override
    public int getBackgroundColor() {
        // ARGB value: alpha 0x88, about 53% opaque, over black.
        return 0x88000000;
    }

    @Override
    public int getBorderColor() {
        // Alpha 0xee over white, so the border is nearly opaque.
        return 0xeeffffff;
    }

    @Override
    public float getTextSize() {
        return spToPx(14);
    }

    @Override
    public int getIconSize() {
        return dpToPx(24);
    }

    @Override
    public int getPaddingSize() {
        return dpToPx(16);
    }
}
