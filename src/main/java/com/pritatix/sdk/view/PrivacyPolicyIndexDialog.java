/*
 * Shows a full-screen, non-cancelable privacy consent dialog whose HTML body is loaded on a
 * background thread, and reports the user's agreement. The constructor builds a SystemBaseDialog
 * whose view callback runs initView and then initEvent. initView starts a worker that downloads
 * the tip page, the privacy page, the license page and any annex page linked from the privacy
 * page. It stores an MD5 of each in a field and renders the tip on the UI thread. Agreeing runs
 * reportPolicyLog, which saves and posts those hashes, so the worker thread and the click handlers
 * share the hash fields and mIsShowing.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 隐私政策提示框
 */
public class PrivacyPolicyIndexDialog {

    private Button btn_negative;
    private Button btn_positive;
    private Context mCtx;
    private String mChannelNo;
    public OnClickBottomListener onClickBottomListener;
    /**
     * Picks the tip page (type 5 if true, 4 if false) and whether mUpdateTipsMd5 or mTipsMd5 is
     * reported and saved.
     */
    private boolean isUpdateTips;//是否是更新tips
    private String mTipsMd5;//隐私政策首页md5
    private String mPrivacyTipsMd5;//隐私协议md5
    private String mLicenseTipsMd5;//用户服务协议md5
    private String mUpdateTipsMd5;//更新提醒md5
    private String mAnnexTipsMd5;//附属协议md5
    private TextView mTvHtmlView;
    /**
     * Set to true in the worker's finally block, whether loading succeeded or failed, so show()
     * only puts up the loading indicator while loading is still pending.
     */
    private boolean mIsShowing;
    private String game;
    private SystemBaseDialog mDialog;

    /**
     * The context must be an Activity, because later code casts it to start UI-thread work, finish
     * it, and build the confirmation dialog. The hash fields start as empty strings and keep those
     * values until the worker assigns them.
     */
    public PrivacyPolicyIndexDialog(Context context, String packageName, boolean isUpdateTips) {
        mCtx = context;
        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        this.isUpdateTips = isUpdateTips;
        mTipsMd5 = "";
        mUpdateTipsMd5 = "";
        mPrivacyTipsMd5 = "";
        mLicenseTipsMd5 = "";
        mAnnexTipsMd5 = "";
        mDialog = new SystemBaseDialog.Builder(mCtx)
                .setContentView(packageName + "_privacy_policy_tip_dialog", false)
                .setCanceled(false)
                .setNeedPaddingTop(true)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View view, int layoutResId) {
                        // initView must run first, since initEvent attaches listeners to the
                        // buttons that initView looks up.
                        initView(view, layoutResId);
                        initEvent();
                    }
                }).build();
    }

    private void initView(View rootView, int layoutResId) {
        // 当前渠道
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

        mTvHtmlView = (TextView) rootView.findViewById(ResUtil.getResId(mCtx, "id", "tv_html"));
        mTvHtmlView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // This replaces the method set on the line above. LinkMovementMethod extends
        // ScrollingMovementMethod, so the text still scrolls and its links also become clickable.
        mTvHtmlView.setMovementMethod(LinkMovementMethod.getInstance());
        btn_positive = (Button) rootView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_positive));
        btn_negative = (Button) rootView.findViewById(ResUtil.getResId(mCtx, "id", ResId.id.lt_btn_negative));
        // Copied into a final local so the anonymous Runnable can capture it.
        final String channelNo = mChannelNo;
        //初始化html解析内容
        new Thread(new Runnable() {
            public void run() {
                try {
                    //隐私政策首页
                    int policyType = isUpdateTips ? 5 : 4;
                    final String privacyPolicyTip = new UrlChangeHtmlContentUtil(mCtx, game, channelNo, policyType).getHtml();
                    if (policyType == 4) {
                        mTipsMd5 = MD5Util.getMd5(privacyPolicyTip);
                    }
                    if (policyType == 5) {
                        mUpdateTipsMd5 = MD5Util.getMd5(privacyPolicyTip);
                    }
                    //隐私协议
                    String privacyContent = new UrlChangeHtmlContentUtil(mCtx, game, channelNo, 1).getHtml();
                    //用户服务协议
                    String licenseContent = new UrlChangeHtmlContentUtil(mCtx, game, channelNo, 3).getHtml();
                    //附属协议获取
                    String annexContent = getAnnexContent(privacyContent);

                    mPrivacyTipsMd5 = MD5Util.getMd5(privacyContent);
                    mLicenseTipsMd5 = MD5Util.getMd5(licenseContent);
                    mAnnexTipsMd5 = MD5Util.getMd5(annexContent);

                    ((Activity) mCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //解析html标签
                            new TextViewShowHtmlUtil(mCtx, mTvHtmlView).showProtocolTip(privacyPolicyTip);
                        }
                    });
                } catch (Exception e) {
                    // A failed fetch skips rendering and the hashing steps after it, so those
                    // hashes keep their earlier values.
                    e.printStackTrace();
                } finally {
                    ((Activity) mCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                    mIsShowing = true;
                }
            }
        }).start();
    }

    /**
     * 获取附属协议
     */
    private String getAnnexContent(String privacyHtmlContent) {
        // A single space is returned when the privacy HTML has no annex link or the fetch throws.
        String annexContent = " ";
        try {
            //附属协议
            String annexProtocol = "<a href=\"(.*?annex.html)";
            Matcher mergMatcher = Pattern.compile(annexProtocol).matcher(privacyHtmlContent);
            if (mergMatcher.find()) {
                // Only the first matching link is fetched.
                annexContent = HttpUtils.getForPolicy(mergMatcher.group(1), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            annexContent = " ";
        }
        return annexContent;
    }

    private void initEvent() {
        //同意
        btn_positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reports type 0 (agreement) before closing the dialog. The upload itself finishes
                // asynchronously through its callback.
                reportPolicyLog(0);
                mDialog.dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });

        //不同意
        btn_negative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declining first asks for confirmation. This dialog cannot be cancelled, so one
                // of its two buttons must be pressed.
                final CustomAlertDialog builder = new CustomAlertDialog((Activity) mCtx);
                builder.setTitle(ResUtil.getString(mCtx, "lt_remind_text"));
                builder.setCancelable(false);
                builder.setMessage(ResUtil.getString(mCtx, "lt_cancel_privacy_policy_msg"));
                builder.setNegativeButton(ResUtil.getString(mCtx, "lt_privacy_policy_negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the refusal closes both dialogs, finishes the activity and
                        // then ends the whole process.
                        mDialog.dismiss();
                        builder.dismiss();
                        ((Activity) mCtx).finish();
                        System.exit(0);
                    }
                });
                builder.setPositiveButton(ResUtil.getString(mCtx, "lt_privacy_policy_positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the refusal only closes the confirmation, leaving the policy
                        // dialog visible.
                        builder.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
            // The window is resized after show() to fill the screen.
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            if (!mIsShowing) {
                // This is skipped when the worker has already finished. Otherwise the worker's
                // finally block dismisses it.
                ProgressUtil.showTipSupportCancelable((Activity) mCtx, ResUtil.getString(mCtx, "lt_wait_page_load_msg"), true);
            }
        }
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public PrivacyPolicyIndexDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.onClickBottomListener = listener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();
    }

    /**
     * 隐私协议政策上报
     */
    private void reportPolicyLog(int reportType) {
        // Four items are built: privacy as type 0, license as type 2, the tip as type 4 (update)
        // or type 3 (first time), and the annex as type 5. The same hashes are saved to shared
        // preferences under matching keys.
        List<PolicyReportTypeItemBean> reportTypeItems = new ArrayList<>();
        try {
            if (isUpdateTips) {
                reportTypeItems.add(new PolicyReportTypeItemBean(0, mPrivacyTipsMd5));
                reportTypeItems.add(new PolicyReportTypeItemBean(2, mLicenseTipsMd5));
                reportTypeItems.add(new PolicyReportTypeItemBean(4, mUpdateTipsMd5));
                reportTypeItems.add(new PolicyReportTypeItemBean(5, mAnnexTipsMd5));
                SharedPreferencesUtil.put(mCtx, "policy_privacy_md5", mPrivacyTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_license_md5", mLicenseTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_update_tips_md5", mUpdateTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_privacy_annex_md5", mAnnexTipsMd5);
            } else {
                reportTypeItems.add(new PolicyReportTypeItemBean(0, mPrivacyTipsMd5));
                reportTypeItems.add(new PolicyReportTypeItemBean(2, mLicenseTipsMd5));
                reportTypeItems.add(new PolicyReportTypeItemBean(3, mTipsMd5));
                reportTypeItems.add(new PolicyReportTypeItemBean(5, mAnnexTipsMd5));
                SharedPreferencesUtil.put(mCtx, "policy_privacy_md5", mPrivacyTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_license_md5", mLicenseTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_tips_md5", mTipsMd5);
                SharedPreferencesUtil.put(mCtx, "policy_privacy_annex_md5", mAnnexTipsMd5);
            }
            // The report path is appended to the base address held by PolicyReportUtil.
            String url = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
            Map params = PolicyReportUtil.getPolicyReportParams(mCtx, game, mChannelNo, reportType, null, reportTypeItems);
            // With null or empty params, nothing is sent, although the hashes above have already
            // been saved.
            if (params != null && params.size() > 0) {
                final String bodyData = new Gson().toJson(params);
                PolicyReportUtil.getInstance().report(mCtx, url, bodyData, new Callable<String>() {
                    @Override
                    public void call(String data) {
                        // A blank reply, or one without "success", counts as a failure, and the
                        // JSON body is handed to setFailDatas so the report is kept.
                        if (PreCheck.isAnyBlank(data) || !data.contains("success")) {
                            BaseUtil.logErrorMsg("com.pritatix.sdk", "tips call: ==============推送失败，保存数据============== ");
                            PolicyReportUtil.getInstance().setFailDatas(mCtx, bodyData);
                        } else {
                            BaseUtil.logDebugMsg("com.pritatix.sdk", "tips call: " + data);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while building or sending the report is only printed, and the dialog
            // has already been dismissed by the caller.
            e.printStackTrace();
        }
    }
}
