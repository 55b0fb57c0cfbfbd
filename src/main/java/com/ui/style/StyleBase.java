/*
 * Base Style with centred gravity, zero offsets, max length 30 and spacing 5. Arrow size is tied
 * to the subclass's icon and padding sizes. The dp and sp conversions use the stored context's
 * display metrics.
 */
package com.ui.style;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.ui.widget.Style;

public abstract class StyleBase implements Style {
    private Context context;

    public StyleBase(Context context) {
        this.context = context;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    @Override
    public int getMaxLength() {
        return 30;
    }

    @Override
    public int getSpacing() {
        return 5;
    }
    
    /**
     * Arrow width and height follow the subclass, so changing the icon or padding size also
     * resizes the arrow.
     */
    @Override
    public int getArrowWidth() {
        return getIconSize();
    }
    
    @Override
    public int getArrowHeight() {
        return getPaddingSize();
    }

    /**
     * The int cast truncates toward zero. For example, 8 dp at density 1.5 gives 12 px, while 5 dp
     * at density 2.625 gives 13.125 and then 13 px.
     */
    protected int dpToPx(float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * sp uses the scaled density, so the user's font-size setting changes the result. For example,
     * 14 sp at scaled density 2.75 gives 38.5, truncated to 38 px.
     */
    protected int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

}
