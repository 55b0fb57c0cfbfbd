/*
 * Stand-in for the style interface of the third-party toast widget library (com.ui.widget), which no
 * public Maven repository serves. com.ui.style.StyleBase / DefaultStyle implement it; the toast
 * stand-in (com.custom.toast.ToastUtils) draws its toast with it.
 */
package com.ui.widget;

public interface Style {
    int getGravity();

    int getOffsetX();

    int getOffsetY();

    int getMaxLength();

    int getSpacing();

    int getArrowWidth();

    int getArrowHeight();

    int getCornerRadius();

    int getBackgroundColor();

    int getBorderColor();

    float getTextSize();

    int getIconSize();

    int getPaddingSize();
}
