/*
 * Shows a full-screen dialog whose layout is found by name when the dialog is created and then
 * handed to a listener for wiring. The Builder gathers the layout name, whether to add an
 * orientation suffix, the notch padding, cancelability and the listener. build() picks the SDK
 * theme, and the dialog keeps the Builder and reads it in onCreate. Orientation comes from a
 * configuration property, not from the device, and the notch size comes from a stored preference.
 */
package com.pritatix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

/**
 * 普通 Dialog（非 DialogFragment）版的全屏弹窗，用 {@link Builder} 创建。
 * 布局按名称查找：未设自适应时按 screenOrientation 配置取 name_portrait / name_landscape。
 * 视图在第一次 show() 时创建，之后回调 {@link IOnCreateViewListener}。
 */
public class SystemBaseDialog extends Dialog {

    private final Builder mBuilder;
    private View mContentView;

    private SystemBaseDialog(Builder builder, int themeResId) {
        super(builder.mContext, themeResId);
        mBuilder = builder;
        // One flag drives both the back key and outside touches, so the Builder cannot set them
        // separately.
        setCancelable(builder.mCanceled);
        setCanceledOnTouchOutside(builder.mCanceled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        boolean portrait = isPortrait();
        String layoutName = mBuilder.mContentViewName;
        // For example, layout name "lt_box" with mAutoAdapt false looks up lt_box_portrait in
        // portrait; with mAutoAdapt true it looks up lt_box itself.
        if (!mBuilder.mAutoAdapt) {
            layoutName = layoutName + (portrait ? "_portrait" : "_landscape");
        }
        // The id is resolved by name at run time. Because the view is inflated with a null parent,
        // the root's layout_ attributes are not applied.
        int layoutId = ResUtil.getResId(context, "layout", layoutName);
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        // Padding is added before setContentView and before the listener runs, so the listener
        // sees the final padding.
        if (mBuilder.mNeedPaddingTop) {
            applyNotchPadding(context, mContentView, portrait);
        }
        setContentView(mContentView);
        // The listener also gets the layout id, so a single listener can tell the portrait and
        // landscape layouts apart.
        if (mBuilder.mOnCreateViewListener != null) {
            mBuilder.mOnCreateViewListener.setViewAction(mContentView, layoutId);
        }
    }

    /**
     * 刘海屏：竖屏时顶部、横屏时左侧让出记录下来的刘海高度（SharedPreferences 里的 notch_screen_rect，像素）
     */
    private static void applyNotchPadding(Context context, View view, boolean portrait) {
        try {
            // The value is read with a default of 0. Anything that is not an Integer counts as 0,
            // and 0 or less adds no padding. Padding is added on top of the layout's own: top
            // padding 10 with a notch of 80 becomes 90 in portrait.
            Object value = SharedPreferencesUtil.get(context, SdkConstant.NOTCH_SCREEN_RECT, Integer.valueOf(0));
            int notch = value instanceof Integer ? (Integer) value : 0;
            if (notch <= 0) {
                return;
            }
            if (portrait) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + notch,
                        view.getPaddingRight(), view.getPaddingBottom());
            } else {
                view.setPadding(view.getPaddingLeft() + notch, view.getPaddingTop(),
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        } catch (Exception e) {
            // A failure while reading the preference or setting the padding is printed and does
            // not stop the dialog from being created.
            e.printStackTrace();
        }
    }

    /**
     * 与 CustomScaleDialog 一致：screenOrientation 为空或 "0" 为横屏，其余为竖屏
     */
    private static boolean isPortrait() {
        String orientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        // The value is trimmed before comparing, so " 1 " means portrait and " 0 " means
        // landscape.
        return !PreCheck.isAnyBlank(orientation) && !"0".equals(orientation.trim());
    }

    /**
     * onCreate 之前为 null
     */
    public View getContentView() {
        return mContentView;
    }

    public interface IOnCreateViewListener {
        /**
         * @param view        inflate 出来的根视图
         * @param layoutResId 所用布局的资源 id
         */
        void setViewAction(View view, int layoutResId);
    }

    public static class Builder {
        private final Context mContext;
        private String mContentViewName;
        private boolean mAutoAdapt;
        private boolean mNeedPaddingTop;
        private boolean mCanceled = true;
        private IOnCreateViewListener mOnCreateViewListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * @param contentViewName 布局名称
         * @param isAutoAdapt     true 时横竖屏共用这一个布局，false 时加 _portrait/_landscape 后缀
         */
        public Builder setContentView(String contentViewName, boolean isAutoAdapt) {
            // build() does not check that this was called; the name is used only when the dialog
            // is created.
            mContentViewName = contentViewName;
            mAutoAdapt = isAutoAdapt;
            return this;
        }

        /**
         * 是否为刘海让出空间
         */
        public Builder setNeedPaddingTop(boolean needPaddingTop) {
            mNeedPaddingTop = needPaddingTop;
            return this;
        }

        /**
         * 是否可以用返回键或点击外部关闭，默认 true
         */
        public Builder setCanceled(boolean canceled) {
            mCanceled = canceled;
            return this;
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener listener) {
            mOnCreateViewListener = listener;
            return this;
        }

        public SystemBaseDialog build() {
            // Every dialog keeps this same Builder and reads it in onCreate, so changes made to
            // the Builder before a dialog is first shown still take effect.
            return new SystemBaseDialog(this, resolveTheme(mContext));
        }

        /**
         * SDK 弹窗主题（随深色模式），没有时用无标题的透明全屏主题
         */
        private static int resolveTheme(Context context) {
            int theme = 0;
            try {
                String name = SdkConfigManager.getInstanse().isDarkMode() ? "LtDialogNight" : "LtDialogNormal";
                theme = ResUtil.getResId(context, "style", name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A lookup result of 0 or less, or an exception, falls back to the platform's
            // translucent no-title theme. In dark mode the style LtDialogNight is used when it
            // exists.
            return theme > 0 ? theme : android.R.style.Theme_Translucent_NoTitleBar;
        }
    }
}
