/*
 * Wraps a CustomScaleDialog with the parts that SDK dialogs share: a title, a back or close icon,
 * top-right help text, a submit button, bottom link text and an optional bind-account entry. The
 * setters only store values in fields. setSubContentView creates the dialog and registers
 * initCommonView, which applies those fields to the created view and then hands the view to the
 * subclass's IOnCreateSubViewListener, so subclass wiring runs last and can override the common
 * setup. Layout ratios are read only inside setSubContentView, so setLayoutRatio must come before
 * it. The IDialog methods forward to the wrapped dialog and do nothing before it exists.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomScaleDialog;

/**
 * 顶部有标题、返回按钮、帮助中心，有提交按钮、底部有协议的Dialog统一UI封装类
 *
 */
public class CommonScaleDialog implements IDialog {
    /**
     * Values for mBackIvType matched in initCommonView; any value other than NORMAL, NORMAL_BG or
     * CLOSE hides the icon.
     */
    public static final int BACK_NORMAL_TYPE = 1;
    public static final int BACK_CLOSE_TYPE = 2;
    public static final int BACK_HIDE_TYPE = 3;
    public static final int BACK_NORMAL_BG_TYPE = 4;

    /**
     * Values for mTopTvType; a value outside these four leaves the top tip untouched by the type
     * branch in initCommonView.
     */
    public static final int HELP_CONTACT_TYPE = 1;
    public static final int HELP_CENTER_TYPE = 2;
    public static final int HELP_VERSION_TYPE = 3;
    public static final int HELP_HIDE_TYPE = 4;

    private Activity mActivity;
    /**
     * Returned by getIDialogName even before the wrapped dialog exists.
     */
    private String mIDialogName = "CommonScaleDialog";

    /**
     * Passed unchanged to CustomScaleDialog.setLayoutRatio inside setSubContentView; later changes
     * are not applied to an existing dialog.
     */
    private float mPorttaitWidthRatio = -1F;
    private float mPorttaitHeightRatio = -1F;
    private float mLandscapeWidthRatio = -1F;
    private float mLandscapeHeightRatio = -1F;

    /**
     * Null until setSubContentView runs; every IDialog method checks it.
     */
    private CustomScaleDialog mDialog;
    private IOnCreateSubViewListener mOnCreateSubViewListener;
    /**
     * Defaults to the normal back arrow, and the top tip defaults to the contact link, so
     * subclasses that set nothing get both.
     */
    private int mBackIvType = BACK_NORMAL_TYPE;
    /**
     * Empty means the default report name chosen in initCommonView is used.
     */
    private String mBackEventReportMsg = "";
    /**
     * Defaults to popping the top dialog off DialogStack; setBackListener replaces it entirely,
     * and a null listener leaves only the click report.
     */
    private View.OnClickListener mBackListener;
    private int mTopTvType = HELP_CONTACT_TYPE;
    private String mTopTvEventReportMsg = "";
    private String mTitle;
    private String mSubmitText;
    private View.OnClickListener mSubmitListener;
    private String mBottomText;
    private View.OnClickListener mBottomTvListener;
    /**
     * Starts as GONE and is applied on every view build, so the entry shows only after
     * setBindAccountVisible passes a visible value.
     */
    private int mBindAccountVisibility = View.GONE;
    private View.OnClickListener mBindAccountListener;
    /**
     * When non-null, this text overrides whatever the mTopTvType branch did, including
     * HELP_HIDE_TYPE.
     */
    private String mTopTipText;
    private View.OnClickListener mTopTipListener;

    public CommonScaleDialog(Activity activity) {
        mActivity = activity;
        mBackListener = new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity passed to the constructor, captured by the anonymous class.
                DialogStack.getInstance().pop(activity);
            }
        });
    }

    /**
     * 设置左上角返回按钮样式以及事件上报名
     *
     * @param type
     */
    public void setBackType(int type) {
        mBackIvType = type;
    }

    /**
     * A non-blank eventReportMsg replaces the default "返回" or "关闭" report name.
     */
    public void setBackType(int type, String eventReportMsg) {
        mBackIvType = type;
        mBackEventReportMsg = eventReportMsg;
    }

    /**
     * 设置左上角返回按钮监听
     *
     * @param listener
     */
    public void setBackListener(View.OnClickListener listener) {
        mBackListener = listener;
    }

    /**
     * 设置右上角提示文案样式以及事件上报名
     *
     * @param type
     */
    public void setTopTvType(int type) {
        mTopTvType = type;
    }

    /**
     * A non-blank eventReportMsg replaces the default report names "遇到问题" or "帮助中心"; it is not
     * used for HELP_VERSION_TYPE or HELP_HIDE_TYPE.
     */
    public void setTopTvType(int type, String eventReportMsg) {
        mTopTvType = type;
        mTopTvEventReportMsg = eventReportMsg;
    }

    /**
     * 设置标题，默认不设置为不显示
     *
     * @param title
     */
    public void setLtTitle(String title) {
        mTitle = title;
    }

    /**
     * 设置底部按钮
     *
     * @param text
     * @param listener
     */
    public void setSubmitText(String text, View.OnClickListener listener) {
        // An empty text hides the button in initCommonView, and this listener is then not
        // attached.
        mSubmitText = text;
        mSubmitListener = listener;
    }

    /**
     * 设置底部协议
     *
     * @param text
     * @param listener
     */
    public void setBottomText(String text, View.OnClickListener listener) {
        // An empty text hides the view, but the listener and underline are still applied to it.
        mBottomText = text;
        mBottomTvListener = listener;
    }

    /**
     * 设置中间内容
     *
     * @param layoutFile
     * @param withBgLayout
     * @param orientationParam
     */
    public void setSubContentView(String layoutFile, boolean withBgLayout, int orientationParam) {
        // Creates a new dialog on each call, so calling this twice discards the first one along
        // with its registered listener.
        mDialog = CustomScaleDialog.newInstance(mActivity, orientationParam);
        mDialog.setLayoutRatio(mPorttaitWidthRatio, mPorttaitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio);
        mDialog.setContentView(layoutFile, withBgLayout);
        mDialog.setCancelable(false);
        // initCommonView runs whenever the wrapped dialog reports its view as created, and it
        // passes the landscape value on to the subclass listener.
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int landscape) {
                initCommonView(view, mActivity, landscape);
            }
        });
    }

    /**
     * 设置中间内容（普通布局类型）
     */
    public void setSubContentView(String layoutFile, boolean withBgLayout) {
        // Uses the normal dialog type as orientationParam.
        setSubContentView(layoutFile, withBgLayout, CustomScaleDialog.DIALOG_TYPE_NORMAL);
    }

    /**
     * 设置“关联已有账号”入口（布局中的 lt_bind_account）的可见性与点击处理
     */
    public void setBindAccountVisible(int visibility, View.OnClickListener listener) {
        // The visibility goes straight to setVisibility, so it should be a View constant such as
        // View.VISIBLE or View.GONE.
        mBindAccountVisibility = visibility;
        mBindAccountListener = listener;
    }

    /**
     * 右上角提示文案显示为 text，点击交给 listener（代替 setTopTvType 的默认处理）
     */
    public void setTopTipVisible(String text, View.OnClickListener listener) {
        // A null text keeps the mTopTvType behaviour; any non-null text, even an empty one, makes
        // the tip visible with this listener.
        mTopTipText = text;
        mTopTipListener = listener;
    }

    /**
     * 设置不同横竖屏情况下的布局宽高比例
     *
     * @param portraitWidthRatio
     * @param portraitHeightRatio
     * @param landscapeWidthRatio
     * @param landscapeHeightRatio
     */
    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        mPorttaitWidthRatio = portraitWidthRatio;
        mPorttaitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
    }

    /**
     * 设置监听，在这里初始化具体dialog布局内的控件
     *
     * @param onCreateSubViewListener
     */
    public void setOnCreateSubViewListener(IOnCreateSubViewListener onCreateSubViewListener) {
        // Only one listener is kept; it runs after all common setup in initCommonView.
        this.mOnCreateSubViewListener = onCreateSubViewListener;
    }

    /**
     * 通用布局的公共控件初始化
     */
    public void initCommonView(View view, Activity activity, int landscape) {
        // 标题
        int lt_common_title = ResUtil.getResId(activity, "id", "lt_common_title");
        // Each section applies only when the resource id is positive and the view exists in the
        // layout, so a layout can leave out any part.
        if (lt_common_title > 0) {
            TextView tvTitle = (TextView) view.findViewById(lt_common_title);
            if (tvTitle != null) {
                // An unset or empty title hides the view rather than showing blank text.
                if (TextUtils.isEmpty(mTitle)) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(mTitle);
                }
            }
        }

        // 返回
        int lt_iv_dialog_back = ResUtil.getResId(activity, "id", "lt_iv_dialog_back");
        if (lt_iv_dialog_back > 0) {
            ImageView ivBack = (ImageView) view.findViewById(lt_iv_dialog_back);
            if (ivBack != null) {
                String action = "返回";
                // The default report name follows the icon: "关闭" for the close icon and "返回"
                // otherwise, including when the icon is hidden.
                if (mBackIvType == BACK_NORMAL_TYPE) {
                    ivBack.setVisibility(View.VISIBLE);
                    ivBack.setBackgroundResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_diy_back"));
                } else if (mBackIvType == BACK_NORMAL_BG_TYPE) {
                    ivBack.setVisibility(View.VISIBLE);
                    ivBack.setBackgroundResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_diy_bg_back"));
                } else if (mBackIvType == BACK_CLOSE_TYPE) {
                    ivBack.setVisibility(View.VISIBLE);
                    ivBack.setBackgroundResource(ResUtil.getMipmapIdWithDark(activity, "lt_ic_close"));
                    action = "关闭";
                } else {
                    ivBack.setVisibility(View.GONE);
                }

                // Computed once here, so a setBackType call after the view is built does not
                // change the report name.
                final String finalAction = PreCheck.isAnyBlankOrNull(mBackEventReportMsg) ? action : mBackEventReportMsg;
                // Not wrapped in ClickProxy; the default mBackListener is wrapped, but a listener
                // passed to setBackListener is called as given.
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShushuLogHelper.getInstance().clickReport(activity, finalAction);
                        // The click is reported before the listener runs; with a null listener
                        // only the report happens.
                        if (mBackListener != null) {
                            mBackListener.onClick(view);
                        }
                    }
                });
            }
        }

        // 帮助中心
        int lt_tv_top_tip = ResUtil.getResId(activity, "id", "lt_tv_top_tip");
        if (lt_tv_top_tip > 0) {
            TextView tvTop = (TextView) view.findViewById(lt_tv_top_tip);
            if (tvTop != null) {
                // The contact and help-center types both show "遇到问题" with an underline; they
                // differ only in the click target and the default report name.
                if (mTopTvType == HELP_CONTACT_TYPE) {
                    tvTop.setText("遇到问题");
                    tvTop.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShushuLogHelper.getInstance().clickReport(mActivity, PreCheck.isAnyBlankOrNull(mTopTvEventReportMsg) ? "遇到问题" : mTopTvEventReportMsg);
                            PritatixSDK.getInstance().helper("", "", "", null);
                        }
                    }));
                    // 下划线
                    tvTop.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvTop.getPaint().setAntiAlias(true);
                } else if (mTopTvType == HELP_CENTER_TYPE) {
                    tvTop.setText("遇到问题");
                    tvTop.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShushuLogHelper.getInstance().clickReport(mActivity, PreCheck.isAnyBlankOrNull(mTopTvEventReportMsg) ? "帮助中心" : mTopTvEventReportMsg);
                            // 显示帮助中心页面
                            CommonDialogFactory commonDialogFactory = CommonDialogFactory.getInstance();
                            DialogStack.getInstance().push(commonDialogFactory.createHelpCenterDialog(mActivity, true), mActivity);
                        }
                    }));
                    // 下划线
                    tvTop.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvTop.getPaint().setAntiAlias(true);
                } else if (mTopTvType == HELP_VERSION_TYPE) {
                    // The version text gets no click listener and no underline.
                    tvTop.setText(PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME));
                } else if (mTopTvType == HELP_HIDE_TYPE) {
                    // Only hides the view; initTopTipAndBindAccount makes it visible again when a
                    // top tip text is set.
                    tvTop.setVisibility(View.GONE);
                }
            }
        }

        // 底部按钮
        int lt_common_submit = ResUtil.getResId(activity, "id", "lt_common_submit");
        if (lt_common_submit > 0) {
            Button bottomBtn = (Button) view.findViewById(lt_common_submit);
            if (bottomBtn != null) {
                // With no text the button is hidden and keeps whatever listener it already had,
                // which a subclass may set itself.
                if (TextUtils.isEmpty(mSubmitText)) {
                    bottomBtn.setVisibility(View.GONE);
                } else {
                    bottomBtn.setVisibility(View.VISIBLE);
                    bottomBtn.setText(mSubmitText);
                    bottomBtn.setOnClickListener(mSubmitListener);
                }
            }
        }

        // 底部文案
        int lt_common_bottom_tv = ResUtil.getResId(activity, "id", "lt_common_bottom_tv");
        if (lt_common_bottom_tv > 0) {
            TextView bottomTv = (TextView) view.findViewById(lt_common_bottom_tv);
            if (bottomTv != null) {
                if (TextUtils.isEmpty(mBottomText)) {
                    bottomTv.setVisibility(View.GONE);
                } else {
                    bottomTv.setText(mBottomText);
                }
                // The underline and listener are applied whether or not the text is shown; a null
                // mBottomTvListener clears any listener.
                bottomTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                bottomTv.getPaint().setAntiAlias(true);
                bottomTv.setOnClickListener(mBottomTvListener);
            }
        }

        // Runs after the type branch above so a custom top tip wins, and before the subclass
        // listener so the subclass has the last say on every view.
        initTopTipAndBindAccount(view, activity);
        if (mOnCreateSubViewListener != null) {
            mOnCreateSubViewListener.setSubViewAction(view, landscape);
        }
    }

    private void initTopTipAndBindAccount(View view, Activity activity) {
        TextView tvTop = (TextView) view.findViewById(ResUtil.getResId(activity, "id", "lt_tv_top_tip"));
        // Acts only when both the view and a top tip text exist; the listener replaces the one set
        // by the mTopTvType branch.
        if (tvTop != null && mTopTipText != null) {
            tvTop.setVisibility(View.VISIBLE);
            tvTop.setText(mTopTipText);
            tvTop.setOnClickListener(mTopTipListener);
        }
        View bindAccount = view.findViewById(ResUtil.getResId(activity, "id", "lt_bind_account"));
        if (bindAccount != null) {
            // Applied on every build, so the entry stays GONE unless setBindAccountVisible changed
            // the value.
            bindAccount.setVisibility(mBindAccountVisibility);
            bindAccount.setOnClickListener(mBindAccountListener);
        }
    }

    @Override
    public void show() {
        // Does nothing if setSubContentView was never called.
        if (mDialog != null) {
            mDialog.show(mActivity);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void hide() {
        // Skips the call when the dialog is already hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }

    @Override
    public void setIDialogName(String name) {
        mIDialogName = name;
        // The name reaches the wrapped dialog only if it already exists; setSubContentView does
        // not apply it later, so call this afterwards.
        if (mDialog != null) {
            mDialog.setDialogName(name);
        }
    }

    @Override
    public String getIDialogName() {
        return mIDialogName;
    }

    /**
     * 中间内容布局初始化监听
     */
    public interface IOnCreateSubViewListener {
        /**
         * landscape is the value CustomScaleDialog passed to setViewAction, forwarded unchanged.
         */
        void setSubViewAction(View contentView, int landscape);
    }
}
