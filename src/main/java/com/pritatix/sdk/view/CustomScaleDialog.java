/*
 * Hosts an SDK dialog inside a framework DialogFragment, sizing its window from per-orientation
 * screen ratios and inflating a layout looked up by name. Callers build it with newInstance, set
 * ratios, content view name, type and listeners, then call show(Activity). onCreateView computes
 * mWidth and mHeight and inflates the view, and onResume later applies those sizes to the dialog
 * window, so sizing depends on onCreateView having run first. Orientation comes from the
 * screenOrientation property, not from the device. A null or blank content view name makes the
 * dialog a teardown path: it reports a cancelled login when a login dialog is on DialogStack, then
 * clears that stack.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Iterator;

public class CustomScaleDialog extends DialogFragment {

    /**
     * Used as the fragment tag when show adds this dialog, so FragmentManager lookups by tag find
     * it under this name.
     */
    protected String mDialogName = "CustomScaleDialog";

    /**
     * Only read in onCreateView for auto-adapt layouts: in landscape, a DIALOG_TYPE_WITH_LOGO
     * dialog keeps its ratio-based width instead of the fixed 345dp.
     */
    public static final int DIALOG_TYPE_WITH_LOGO = 0;
    public static final int DIALOG_TYPE_NORMAL = 1;

    /**
     * 横屏/竖屏 的宽度/高度 ratio
     */
    private float mPorttaitWidthRatio = -1;
    /**
     * All four ratios start at -1, which onCreateView treats like any value not above 0, so an
     * unset side is WRAP_CONTENT.
     */
    private float mPorttaitHeightRatio = -1;
    private float mLandscapeWidthRatio = -1;
    private float mLandscapeHeightRatio = -1;
    /**
     * the ratio of width to height
     */
    private float mRatio = 0;

    /**
     * if true, a single layout is used for both orientations
     */
    private boolean isAutoAdaptLayout = false;
    /**
     * 界面布局类型， 默认为 DIALOG_TYPE_NORMAL
     */
    private int mDialogType = DIALOG_TYPE_NORMAL;

    private IOnCreateViewListener mOnCreateViewListener;
    private KeyListener mKeyListener;
    private String mContentViewName;
    private boolean mCanceledOnTouchOutside;
    private LifeCycleListener mLifeCycleListener;

    /**
     * 弹窗方向 0 For Landscape and 1 for Portrait
     */
    public int mScreenOrientation;
    /**
     * Window size in pixels, or the negative WRAP_CONTENT/MATCH_PARENT constants; computed in
     * onCreateView and applied to the window in onResume.
     */
    private int mWidth;
    private int mHeight;

    private CancelDismissListener mCancelDismissListener;

    /**
     * new instance by Context
     */
    public static CustomScaleDialog newInstance(Context context) {
        // setStyle only affects a dialog created after the call, which is why the dark or normal
        // theme is chosen here on the fresh instance, using the dark mode flag as it is now.
        CustomScaleDialog dialog = new CustomScaleDialog();
        if (SdkConfigManager.getInstanse().isDarkMode()) {
            dialog.setStyle(STYLE_NO_FRAME, ResUtil.getResId(context, "style", "LtDialogNight"));
        } else {
            dialog.setStyle(STYLE_NO_FRAME, ResUtil.getResId(context, "style", "LtDialogNormal"));
        }
        return dialog;
    }

    /**
     * new instance by Context
     *
     * @param dialogType 界面布局类型 DIALOG_TYPE_NORMAL , or DIALOG_TYPE_WITH_LOGO
     */
    public static CustomScaleDialog newInstance(Context context, int dialogType) {
        // Same as the other factory, but it records the layout type first; the type only matters
        // for auto-adapt layouts in landscape.
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.setDialogType(dialogType);
        if (SdkConfigManager.getInstanse().isDarkMode()) {
            dialog.setStyle(STYLE_NO_FRAME, ResUtil.getResId(context, "style", "LtDialogNight"));
        } else {
            dialog.setStyle(STYLE_NO_FRAME, ResUtil.getResId(context, "style", "LtDialogNormal"));
        }
        return dialog;

    }

    /**
     * set the content view
     *
     * @param contentViewName if it's null, remove the dialog
     * @param isAutoAdapt     if true, a single layout is used for both orientations
     */
    public void setContentView(String contentViewName, boolean isAutoAdapt) {
        // Only stored here; the layout is resolved in onCreateView, so this has to be called
        // before that runs to take effect.
        this.isAutoAdaptLayout = isAutoAdapt;
        mContentViewName = contentViewName;
    }

    public void setDialogName(String dialogName) {
        this.mDialogName = dialogName;
    }

    /**
     * 添加 横屏/竖屏 的 宽度 高度 比例
     * a value not above 0 means wrap content
     */
    public void setLayoutRatio(float porttaitWidthRatio, float porttaitHeightRatio, float landscapeWidthRatio,
            float landscapeHeightRatio) {
        // Example: a portrait width ratio of 0.8 on a screen 1080 pixels wide gives an 864-pixel
        // window width, and -1 keeps that side WRAP_CONTENT.
        this.mPorttaitWidthRatio = porttaitWidthRatio;
        this.mPorttaitHeightRatio = porttaitHeightRatio;

        this.mLandscapeWidthRatio = landscapeWidthRatio;
        this.mLandscapeHeightRatio = landscapeHeightRatio;

    }

    /**
     * 添加宽高比
     *
     * @param ratio the ratio of width to height
     */
    public void setLayoutRatio(float porttaitWidthRatio, float porttaitHeightRatio, float landscapeWidthRatio,
            float landscapeHeightRatio, float ratio) {
        this.mPorttaitWidthRatio = porttaitWidthRatio;
        this.mPorttaitHeightRatio = porttaitHeightRatio;

        this.mLandscapeWidthRatio = landscapeWidthRatio;
        this.mLandscapeHeightRatio = landscapeHeightRatio;

        // Applied after the ratios: when exactly one side is WRAP_CONTENT and the other is a
        // positive pixel size, the missing side is derived from this width-to-height ratio.
        this.mRatio = ratio;

    }

    /**
     * 为 true 时，返回键交由 KeyListener 处理
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        // The flag is only read by the back-key handler in onCreateView, and nothing here passes
        // it to the framework dialog.
        this.mCanceledOnTouchOutside = cancel;
    }

    public void setKeyListener(KeyListener keyListener) {
        this.mKeyListener = keyListener;
    }

    /**
     * 设置 onCancel / onDismiss 的回调
     */
    public void setCancelDismissListener(CancelDismissListener listener) {
        this.mCancelDismissListener = listener;
    }

    public void setLifeCycleListener(LifeCycleListener listener) {
        this.mLifeCycleListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (null != dialog) {
            // The size computed in onCreateView is set on the window only here, so it is reapplied
            // on every resume.
            dialog.getWindow().setLayout(mWidth, mHeight);
        }
        // Reports the host activity to DialogStack each time this dialog resumes.
        DialogStack.getInstance().onStart(getActivity());
        if (null != mLifeCycleListener) {
            mLifeCycleListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mLifeCycleListener) {
            mLifeCycleListener.onPause();
        }
    }

    /**
     * Re-shows a dialog hidden by hide without recreating the fragment or its view.
     */
    public void display() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.show();
        }
    }

    public void hide() {
        Dialog dialog = getDialog();
        if (null == dialog) {
            return;
        }
        // The keyboard is closed through the decor view's window token before hiding, so no soft
        // input stays open over an invisible dialog.
        if (null != dialog.getWindow()) {
            hideKeyboard(dialog.getWindow().getDecorView());
        }
        // Only the window is hidden and the fragment stays added, so isAdded stays true and a
        // later show(Activity) takes its show branch.
        dialog.hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // On ACTION_DOWN of the back key, when mCanceledOnTouchOutside is set and a
            // KeyListener exists, the press goes to the listener and is consumed. In every other
            // case false is returned, so the dialog's default back handling applies, which cancels
            // only if it is cancelable.
            getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (mCanceledOnTouchOutside) {
                                if (null != mKeyListener) {
                                    mKeyListener.pressBackKey();
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            // A blank property means landscape (0), "0" means landscape, and any other value means
            // portrait (1).
            String orientation = PropertiesUtil.getPropertiesValue("screenOrientation");
            // 获取当前屏幕宽高
            DisplayMetrics dm = new DisplayMetrics();
            // Sizes are computed from the activity's default display metrics, in pixels.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (PreCheck.isAnyBlank(orientation)) {
                mScreenOrientation = 0;
                // Landscape width: a ratio not above 0 wraps, a ratio above 1 fills the parent,
                // and anything else is a share of widthPixels. For example, 0.5 on 2340 pixels
                // gives 1170.
                if (mLandscapeWidthRatio <= 0) {
                    mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (mLandscapeWidthRatio > 1) {
                    mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    mWidth = (int) (dm.widthPixels * mLandscapeWidthRatio);
                }

                // Example: a landscape height ratio of 0.6 on 1080 pixels gives 648.
                if (mLandscapeHeightRatio <= 0) {
                    mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (mLandscapeHeightRatio >= 1) {
                    mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    mHeight = (int) (dm.heightPixels * mLandscapeHeightRatio);
                }
            } else if (orientation.equalsIgnoreCase("0")) {
                mScreenOrientation = 0;
                if (mLandscapeWidthRatio <= 0) {
                    mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (mLandscapeWidthRatio > 1) {
                    mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    mWidth = (int) (dm.widthPixels * mLandscapeWidthRatio);
                }

                if (mLandscapeHeightRatio <= 0) {
                    mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (mLandscapeHeightRatio >= 1) {
                    mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    mHeight = (int) (dm.heightPixels * mLandscapeHeightRatio);
                }
            } else {
                // Any other property value selects the portrait ratios with the same wrap, fill
                // and share rules. For example, a width of 0.9 on 1080 pixels gives 972.
                mScreenOrientation = 1;
                if (mPorttaitWidthRatio <= 0) {
                    mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (mPorttaitWidthRatio > 1) {
                    mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    mWidth = (int) (dm.widthPixels * mPorttaitWidthRatio);
                }

                // portrait
                if (mPorttaitHeightRatio <= 0) {
                    mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (mPorttaitHeightRatio >= 1) {
                    mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    mHeight = (int) (dm.heightPixels * mPorttaitHeightRatio);
                }
            }

            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so the > 0 checks only pass
            // for real pixel sizes. Example: width 800, a wrapped height and ratio 1.6 give a
            // height of 500.
            if (mRatio > 0) {
                if (mWidth > 0 && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    mHeight = (int) (mWidth / mRatio);
                } else if (mHeight > 0 && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // Reverse case: height 400, a wrapped width and ratio 1.5 give a width of 600.
                    mWidth = (int) (mHeight * mRatio);
                }
            }

            // With no content view name this dialog only closes the flow: no layout is inflated
            // and null is returned as the view.
            if (PreCheck.isAnyBlankOrNull(mContentViewName)) {
                // Dim is set to zero so the empty window does not darken the screen.
                getDialog().getWindow().setDimAmount(0);
                boolean flag = false;

                // Scans the dialog stack for any of three login dialog names; the loop breaks on
                // the first match, so the cancel callback is sent at most once per call.
                for (IDialog dialog : DialogStack.getInstance().getStack()) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "IDialogName: " + dialog.getIDialogName());
                    if (dialog.getIDialogName().equals(("LoginDialog")) || dialog.getIDialogName()
                            .equals("LoginIndexDialog") || dialog.getIDialogName().equals("JiyanLoginDialog")) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    IPritaTixCallback callback = PritatixSDK.getIPritaTixCallback();
                    if (null != callback) {
                        // The callback receives the serialized bean with status "-2" and a
                        // cancel-login memo.
                        LoginBackBean bean = new LoginBackBean();
                        bean.setStatus("-2");
                        bean.setMemo("取消登录");
                        String str = bean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, str);
                        callback.loginCallBack(str);
                    }
                }
                // no content view: clear the dialog stack
                DialogStack.getInstance().clear();
                return null;
            }
            View v = null;
            Activity activity = getActivity();
            int layoutId = 0;
            // One layout, named exactly mContentViewName, serves both orientations, and the width
            // is replaced by a fixed dp size: 325dp in portrait, and 345dp in landscape unless the
            // type is DIALOG_TYPE_WITH_LOGO. These overrides also replace any width derived from
            // mRatio above, while mHeight is kept.
            if (isAutoAdaptLayout) {
                if (mScreenOrientation == 1) {
                    mWidth = ApkUtil.dp2px(activity, 325);
                } else if (mDialogType != DIALOG_TYPE_WITH_LOGO) {
                    mWidth = ApkUtil.dp2px(activity, 345);
                }
                layoutId = ResUtil.getResId(activity, "layout", mContentViewName);
                v = inflater.inflate(layoutId, container, false);
                // The root is set to fill the window's width and wrap its height, whatever the
                // layout file declares.
                v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                if (null != mOnCreateViewListener) {
                    // The listener gets the inflated view and the orientation (0 landscape, 1
                    // portrait) to bind its widgets, and it runs on every view creation.
                    mOnCreateViewListener.setViewAction(v, mScreenOrientation);
                }
                return v;
            } else {
                // With separate layouts, the resource name gets a _portrait or _landscape suffix
                // chosen by mScreenOrientation.
                if (mScreenOrientation == 1) {
                    layoutId = ResUtil.getResId(activity, "layout", mContentViewName + "_portrait");
                } else {
                    layoutId = ResUtil.getResId(activity, "layout", mContentViewName + "_landscape");
                }
                v = inflater.inflate(layoutId, container, false);
                v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                if (null != mOnCreateViewListener) {
                    mOnCreateViewListener.setViewAction(v, mScreenOrientation);
                }
                return v;
            }

        } catch (Exception e) {
            // Any exception during setup or inflation is only printed, and the fragment then gets
            // a null view.
            e.printStackTrace();
        }

        return null;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        this.mOnCreateViewListener = listener;
    }

    /**
     * 设置dialog的布局类型 {@link
     * #DIALOG_TYPE_NORMAL}或{@link #DIALOG_TYPE_WITH_LOGO}
     */
    public void setDialogType(int type) {
        this.mDialogType = type;
    }

    /**
     * When the fragment is not yet added, a remove is committed before the add under tag
     * mDialogName. Both commits allow state loss, so showing after the activity saved its state
     * does not throw. Other exceptions are printed and swallowed.
     */
    public void show(Activity activity) {
        try {
            FragmentManager manager = activity.getFragmentManager();
            if (this.isAdded()) {
                manager.beginTransaction().show(this).commitAllowingStateLoss();
            } else {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
                manager.beginTransaction().add(this, mDialogName).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        try {
            // A failure inside PhoneUtil.setFullScreen is printed and does not stop the removal
            // below.
            PhoneUtil.setFullScreen(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only an added fragment is removed, so a second dismiss does nothing. From API 24 (N) the
        // removal is committed at once with commitNowAllowingStateLoss, which exists only from
        // that level; older systems use dismissAllowingStateLoss.
        if (this.isAdded()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commitNowAllowingStateLoss();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * 拷贝样本dialog的属性
     */
    public void cloneDialog(CustomScaleDialog dialog) {
        // Copies this dialog's four ratios and aspect ratio into the given dialog, not the
        // reverse. Content view, type and listeners are not copied, and a null argument is
        // ignored.
        if (null != dialog) {
            dialog.setLayoutRatio(mPorttaitWidthRatio, mPorttaitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio, mRatio);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != mCancelDismissListener) {
            mCancelDismissListener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != mCancelDismissListener) {
            mCancelDismissListener.onDismiss();
        }
    }

    /**
     * Static so other views can reuse it. It passes the view's window token to the input method
     * manager and prints any exception instead of throwing.
     */
    public static void hideKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the theme again from the current dark mode flag; like newInstance, it relies on
     * setStyle, which only affects a dialog created afterwards.
     */
    public void toggleDarkMode(Context context) {
        if (SdkConfigManager.getInstanse().isDarkMode()) {
            setStyle(STYLE_NO_FRAME, ResUtil.getResId(context, "style", "LtDialogNight"));
        } else {
            setStyle(STYLE_NO_FRAME, ResUtil.getResId(context, "style", "LtDialogNormal"));
        }
    }

    /**
     * Called from onCreateView after inflation so the owner can find and bind child views.
     */
    public interface IOnCreateViewListener {

        void setViewAction(View view, int screenOrientation);

    }

    public interface CancelDismissListener {
        /**
         * This method will be invoked when the dialog is canceled.
         */
        void onCancel();

        /**
         * This method will be invoked when the dialog is dismissed.
         */
        void onDismiss();

    }

    public interface LifeCycleListener {
        /**
         * Called when the fragment is visible to the user and actively running.
         */
        void onResume();

        /**
         * Called when the Fragment is no longer resumed.
         */
        void onPause();

    }

    public interface KeyListener {
        /**
         * Called when the Back Key is pressed.
         */
        void pressBackKey();

    }

}
