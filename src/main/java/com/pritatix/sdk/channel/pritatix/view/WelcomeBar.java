/*
 * Shows a short welcome banner at the top of the screen that slides down, slides back up and then
 * dismisses itself. The constructor sets up the window: it is non-focusable, uses top gravity, is
 * fullscreen on API 19 and later, is pushed below a stored notch height in portrait fullscreen,
 * and is sized to a share of the display width. show(UserBean) inflates the themed layout, picks
 * the logo and message by which account field is filled, and shows the dialog. onStart then
 * applies the size and attaches the animation, whose end calls close to dismiss and restore
 * fullscreen on the activity. Use show(UserBean) rather than the plain show, because onStart needs
 * the view it creates.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.notchlib.NotchScreenManager;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.StringUtil;

/**
 * 欢迎信息,兼容全面屏。
 */
public class WelcomeBar extends Dialog {

    private View mWelcomeView;
    /**
     * After the constructor, holds the orientation used to decide the notch offset, with 1 treated
     * as portrait.
     */
    private int mScreenOrientation;
    /**
     * 过渡时间.
     */
    private int durationTime = 2000;
    private Activity mActivity;
    /**
     * Banner width in pixels, applied together with mHeight each time onStart runs.
     */
    private int mWidth;
    private int mHeight;

    /**
     * 欢迎条.
     */
    public WelcomeBar(Activity activity) {
        // The theme is chosen from the dark-mode setting at construction; show later wraps the
        // layout in the same style choice.
        super(activity, (SdkConfigManager.getInstanse().isDarkMode()) ? ResUtil.getResId(activity, "style", "LtWelcomeBarNight") : ResUtil.getResId(activity, "style", "LtWelcomeBarNormal"));
        mActivity = activity;
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        ColorDrawable colorDrawable = new ColorDrawable();
        window.setBackgroundDrawable(colorDrawable);
        //Activity可激活
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //顶部显示
        window.setGravity(Gravity.TOP);

        // The configured value must parse as an integer, or the constructor throws. A value of 2
        // defers to the activity's current configuration orientation, whose portrait value is 1.
        mScreenOrientation = Integer.parseInt(PropertiesUtil.getPropertiesValue("screenOrientation"));
        if (mScreenOrientation == 2) {
            mScreenOrientation = mActivity.getResources().getConfiguration().orientation;
        }
        // Only portrait with a fullscreen activity window is shifted; a stored height of 0, the
        // default when none was saved, leaves the banner at the very top.
        if (mScreenOrientation == 1 && PhoneUtil.isFullscreen(activity.getWindow())) {
            int statusBarHeight = (Integer) SharedPreferencesUtil.get(activity, "notch_screen_rect", Integer.valueOf(0));
            if (statusBarHeight > 0) {
                NotchScreenManager.getInstance().setDisplayInNotch(window);
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.x = 0;
                // Moving the window down by the stored height places the banner below that band;
                // for example, a stored value of 80 puts its top 80 pixels down.
                attr.y = statusBarHeight;
                window.setAttributes(attr);
            }
        }

        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);

        // A display wider than it is tall gets 55% of its width, otherwise 85%: 2400x1080 gives
        // 1320 pixels, and 1080x2400 gives 918.
        if (metric.widthPixels > metric.heightPixels) {
            mWidth = (int) (metric.widthPixels * 0.55);
        } else {
            mWidth = (int) (metric.widthPixels * 0.85);
        }
        mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        applyCompat();
    }

    /**
     * 显示欢迎条.
     */
    public void show(UserBean userBean) {
        try {
            int layoutId = ResUtil.getLayoutId(mActivity, "lt_welcome_bar");
            Context wrapper;

            if (SdkConfigManager.getInstanse().isDarkMode()) {
                wrapper = new ContextThemeWrapper(mActivity,
                        ResUtil.getResId(mActivity, "style", "LtWelcomeBarNight"));
            } else {
                wrapper = new ContextThemeWrapper(mActivity,
                        ResUtil.getResId(mActivity, "style", "LtWelcomeBarNormal"));
            }

            mWelcomeView = View.inflate(wrapper, layoutId, null);
            int id = ResUtil.getResId(mActivity, "id", "welcome_text");
            TextView welcomeText = (TextView) mWelcomeView.findViewById(id);
            welcomeText.setSingleLine(true);
            String account;
            String welcomeContent;
            // The account fields are tried in the order Ddid, Mmid, then username, so a user with
            // both Ddid and Mmid gets the first logo and message. Each message resource has "XXX"
            // replaced with the account text.
            if (!PreCheck.isAnyBlankOrNull(userBean.getDdid())) {
                //傲毕
                int logoId = ResUtil.getResId(mActivity, "id", "welcome_logo");
                ImageView welcomeLogo = (ImageView) mWelcomeView.findViewById(logoId);
                int resId = ResUtil.getMipmapId(mActivity, "lt_aobi_welcome_icon");
                welcomeLogo.setImageResource(resId);
                account = StringUtil.getAccountName(userBean.getDdid());
                welcomeContent = ResUtil.getString(mActivity, "lt_aobi_welcome_msg").replace("XXX", account);
            } else if (!PreCheck.isAnyBlankOrNull(userBean.getMmid())) {
                //mole
                int logoId = ResUtil.getResId(mActivity, "id", "welcome_logo");
                ImageView welcomeLogo = (ImageView) mWelcomeView.findViewById(logoId);
                int resId = ResUtil.getMipmapId(mActivity, "lt_mole_welcome_icon");
                welcomeLogo.setImageResource(resId);
                account = userBean.getMmid();
                // Removes the "test_" marker, so "test_abc" is shown as "abc" before formatting.
                account = account.startsWith("test_") ? account.replace("test_", "") : account;
                account = StringUtil.getAccountName(account);
                welcomeContent = ResUtil.getString(mActivity, "lt_mole_welcome_msg").replace("XXX", account);
            } else {
                //普通用户
                String areaCode = "";
                account = userBean.getUsername();
                // A username such as "(852)12345678" splits into the area code "852" and the
                // account "12345678". A closing bracket must follow the opening one, or substring
                // throws and the banner is not shown.
                if (account.contains("(")) {
                    areaCode = account.substring(account.indexOf("(") + 1, account.indexOf(")"));
                    account = account.substring(account.indexOf(")") + 1);
                }
                account = StringUtil.getAccountName(account);
                // The area code is shown as "+852 " before the account only when it is present and
                // is not 86; code 86, or no code, shows the account alone.
                if (!TextUtils.isEmpty(areaCode) && !"86".equals(areaCode)) {
                    welcomeContent = ResUtil.getString(mActivity, "lt_welcome_msg").replace("XXX", "+" + areaCode + " " + account);
                } else {
                    welcomeContent = ResUtil.getString(mActivity, "lt_welcome_msg").replace("XXX", account);
                }
            }
            welcomeText.setText(welcomeContent);
            this.setContentView(mWelcomeView);
            // A repeat call while the banner is visible only swaps the content view instead of
            // showing the dialog again.
            if (!this.isShowing()) {
                this.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from the animation end listener; it uses super.dismiss directly and then puts
     * the activity back into fullscreen.
     */
    private void close() {
        super.dismiss();
        PhoneUtil.setFullScreen(mActivity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The width computed in the constructor is applied once the dialog starts. mWelcomeView
        // must already be set by show(UserBean), or the animation line fails.
        getWindow().setLayout(mWidth, mHeight);
        mWelcomeView.setAnimation(getAnimation());
    }

    private Animation getAnimation() {
        View decorView = getWindow().getDecorView();
        // Measuring with UNSPECIFIED specs gives the banner's natural height before layout, and
        // that height is the distance it slides.
        decorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int barHeight = decorView.getMeasuredHeight(); // 获取到bar高度
        // The banner starts one full bar height above its place and moves down to it; one reverse
        // repeat slides it back up, so the whole run takes 2 × 2000 = 4000 ms before
        // onAnimationEnd.
        TranslateAnimation anim = new TranslateAnimation(0, 0, -barHeight, 0);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setDuration(durationTime); // 渐入持续时间
        // A factor of 3 makes each pass start fast and slow sharply toward its end.
        anim.setInterpolator(new DecelerateInterpolator(3));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                close(); // 动画结束自动关闭
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anim;
    }

    private void applyCompat() {
        // Below API 19 the dialog window keeps its default flags.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
