/*
 * Shows a full-screen dialog with either the privacy policy or the user license, loaded as HTML on
 * a background thread, and reports each view and click to ShushuLogHelper. The constructor reads
 * the channel and game properties and the stored version codes, picks a layout and builds the
 * dialog; the dialog's view-creation callback wires the buttons and starts the loader. show() sets
 * the type and callback, which the listeners and the loader read later. The callback gets
 * "positive" on accept, or "cancel" once a refusal is confirmed. While loading, MD5 digests of the
 * fetched content are saved in shared preferences.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyPolicyDialog {
  private Activity mActivity;
  private SystemBaseDialog.Builder mBuilder;
  private SystemBaseDialog mDialog;
  private ImageView backBtn;
  private LinearLayout buttonPanel;
  private TextView mTvHtmlView;
  /**
   * Set to true after the first load attempt ends, whether or not it succeeded, so later show()
   * calls skip the loading tip.
   */
  private boolean mIsShowing;
  private boolean mShowBottomBtn = false;
  private boolean mShowRevokeBtn = false;
  private TextView revokePrivacy;
  /**
   * 1 selects the privacy policy and 3 the user license; show() treats any value other than 1 as
   * the license.
   */
  private int mType = 1;
  private Callable mCallback;
  private String channelNo;
  private String game;
  private String privacyVersion;
  private String licenseVersion;
  private String permissionVersion;
  private boolean isLicense;

  public PrivacyPolicyDialog(Activity activity, boolean isShowBottomBtn, boolean isShowRevokeBtn) {
    mActivity = activity;
    mShowBottomBtn = isShowBottomBtn;
    mShowRevokeBtn = isShowRevokeBtn;
    channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    // Version codes default to "0" when never saved; the revoke action puts them at the end of the
    // consent keys it clears.
    privacyVersion = (String) SharedPreferencesUtil.get(activity, "privacy_version_code", "0");
    licenseVersion = (String) SharedPreferencesUtil.get(activity, "license_version_code", "0");
    permissionVersion =
        (String) SharedPreferencesUtil.get(activity, "policy_permission_version_code", "0");
    // A numeric game value that does not start with "2" selects the jys layout: "1001" gives
    // jys_privacy_policy, while "2001" or "abc" gives lt_privacy_policy.
    String layoutName =
        PreCheck.isNum(game) && !game.startsWith("2") ? "jys_privacy_policy" : "lt_privacy_policy";
    mBuilder =
        new SystemBaseDialog.Builder(activity)
            .setContentView(layoutName, false)
            .setNeedPaddingTop(true)
            .setOnCreateViewListener(
                new SystemBaseDialog.IOnCreateViewListener() {
                  @Override
                  public void setViewAction(View mView, int layoutId) {
                    initViewAction(mView, layoutId);
                  }
                });
    // The dialog can be cancelled only when the accept/refuse buttons are hidden, so when those
    // buttons are shown a choice has to be made through them.
    mBuilder.setCanceled(!mShowBottomBtn);
    mDialog = mBuilder.build();
  }

  /**
   * Type and callback are stored before the dialog is shown, because the button listeners and the
   * background loader read these fields rather than arguments.
   */
  public void show(int type, Callable callback) {
    mCallback = callback;
    mType = type;
    mDialog.show();
    mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // The wait tip only appears until one load has finished; ProgressUtil.dismiss() in the
    // loader's finally block closes it.
    if (!mIsShowing) {
      ProgressUtil.showTipSupportCancelable(
          mActivity, ResUtil.getString(mActivity, "lt_wait_page_load_msg"), true);
    }
    if (mType == 1) {
      isLicense = false;
      ShushuLogHelper.getInstance().viewReport(mActivity, "隐私政策", "");
    } else {
      isLicense = true;
      ShushuLogHelper.getInstance().viewReport(mActivity, "用户协议", "");
    }
  }

  public void dismiss() {
    if (mDialog != null) mDialog.dismiss();
  }

  /**
   * Resource IDs are resolved by name through ResUtil at runtime, so the layout must define
   * back_image, button_panel, revoke_privacy, btn_negative, btn_positive and tv_html.
   */
  private void initViewAction(View mView, int layoutId) {
    final Activity activity = mActivity;
    int resId_back_image = ResUtil.getResId(activity, "id", "back_image");
    int resId_button_panel = ResUtil.getResId(activity, "id", "button_panel");
    int resId_revoke_privacy = ResUtil.getResId(activity, "id", "revoke_privacy");
    backBtn = mView.findViewById(resId_back_image);
    buttonPanel = mView.findViewById(resId_button_panel);
    revokePrivacy = mView.findViewById(resId_revoke_privacy);
    int resId_negative = ResUtil.getResId(activity, "id", "btn_negative");
    final Button mNoBtnView = mView.findViewById(resId_negative);
    // Refusing does not close the policy at once: a non-cancelable confirm dialog opens, and type
    // 3 only swaps the message text for the license-cancel one.
    mNoBtnView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ShushuLogHelper.getInstance().clickReport(activity, "拒绝");
            String tips = ResUtil.getString(activity, "lt_remind_text");
            String msg = ResUtil.getString(activity, "lt_cancel_privacy_policy_msg");
            String negativeText = ResUtil.getString(activity, "lt_privacy_policy_negative");
            String positiveText = ResUtil.getString(activity, "lt_privacy_policy_positive");
            if (mType == 3) {
              tips = ResUtil.getString(activity, "lt_remind_text");
              msg = ResUtil.getString(mActivity, "lt_cancel_user_license_msg");
              negativeText = ResUtil.getString(activity, "lt_privacy_policy_negative");
              positiveText = ResUtil.getString(activity, "lt_privacy_policy_positive");
            }
            final CustomAlertDialog builder = new CustomAlertDialog(activity);
            builder.setTitle(tips);
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setNegativeButton(
                negativeText,
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Confirming the refusal closes both dialogs before the callback receives
                    // "cancel".
                    builder.dismiss();
                    dismiss();
                    ShushuLogHelper.getInstance().clickReport(activity, "我要取消");
                    if (mCallback != null) {
                      mCallback.call("cancel");
                    }
                  }
                });

            builder.setPositiveButton(
                positiveText,
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Only the confirm dialog closes here, so the policy stays open for another
                    // decision.
                    builder.dismiss();
                    ShushuLogHelper.getInstance().clickReport(activity, "我再想想");
                  }
                });
            builder.create().show();
            ShushuLogHelper.getInstance().viewReport(activity, "拒绝用户协议二次弹窗", "");
          }
        });
    int resId_positive = ResUtil.getResId(activity, "id", "btn_positive");
    Button mYesBtnView = mView.findViewById(resId_positive);
    mYesBtnView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Accepting closes the dialog first and then tells the callback "positive"; the click
            // report comes last.
            dismiss();
            if (mCallback != null) {
              mCallback.call("positive");
            }
            ShushuLogHelper.getInstance().clickReport(activity, "同意");
          }
        });
    // The bottom buttons and the back arrow are mutually exclusive: accept/refuse mode hides the
    // back arrow, and view-only mode shows it.
    if (mShowBottomBtn) {
      backBtn.setVisibility(View.GONE);
      buttonPanel.setVisibility(View.VISIBLE);
    } else {
      backBtn.setVisibility(View.VISIBLE);
      buttonPanel.setVisibility(View.GONE);
    }
    backBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
            ShushuLogHelper.getInstance().clickReport(activity, "返回");
          }
        });

    if (mShowRevokeBtn) {
      revokePrivacy.setVisibility(View.VISIBLE);
    } else {
      revokePrivacy.setVisibility(View.GONE);
    }
    revokePrivacy.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            BaseUtil.logDebugMsg("com.pritatix.sdk", "=============onClick: 撤回");
            ShushuLogHelper.getInstance().clickReport(activity, "撤回");
            final CustomAlertDialog builder = new CustomAlertDialog(mActivity);
            builder.setTitle(ResUtil.getString(mActivity, "lt_remind_text"));
            builder.setCancelable(false);
            String msg = ResUtil.getString(mActivity, "lt_revoke_privacy_msg");
            builder.setMessage(msg);
            builder.setNegativeButton(
                ResUtil.getString(mActivity, "lt_cancel_text"),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    builder.dismiss();
                    ShushuLogHelper.getInstance().clickReport(mActivity, "取消");
                  }
                });

            builder.setPositiveButton(
                ResUtil.getString(mActivity, "lt_confirm_text"),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // With a non-blank login sid, a "0" entry keyed by that sid is written to the
                    // policy_logmonitor_times_file preferences before logout.
                    String logMonitorSid = SdkConfigManager.getInstanse().getLoginSid();
                    if (!PreCheck.isAnyBlank(logMonitorSid)) {
                      SharedPreferencesUtil.put(
                          activity, "policy_logmonitor_times_file", logMonitorSid, "0");
                    }
                    PritatixSDK.getInstance().logout(null);
                    SharedPreferencesUtil.put(activity, "policy_exist_type_23", false);
                    // Consent keys join a prefix, the sid and the version read in the constructor;
                    // for example sid "abc" and privacy version "3" give "privacyabc3", which is
                    // reset to false.
                    SharedPreferencesUtil.put(activity,
                        "privacy" + logMonitorSid + privacyVersion,
                        false);
                    SharedPreferencesUtil.put(activity,
                        "license" + logMonitorSid + licenseVersion,
                        false);
                    SharedPreferencesUtil.put(activity,
                        "annex" + logMonitorSid + permissionVersion,
                        false);
                    ShushuLogHelper.getInstance().clickReport(activity, "确定");
                    builder.dismiss();
                    dismiss();
                    // The activity is asked to finish, and the process is ended 500 ms later
                    // through a Handler created on this UI thread.
                    mActivity.finish();
                    new Handler().postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        System.exit(0);
                      }
                    }, 500);
                  }
                });
            builder.create().show();
          }
        });

    mTvHtmlView = (TextView) mView.findViewById(ResUtil.getResId(activity, "id", "tv_html"));
    // The second setMovementMethod call replaces the first; LinkMovementMethod extends
    // ScrollingMovementMethod, so the text still scrolls and its links become clickable.
    mTvHtmlView.setMovementMethod(ScrollingMovementMethod.getInstance());
    // 设置超链接可点击
    mTvHtmlView.setMovementMethod(LinkMovementMethod.getInstance());
    // 在后台线程加载协议内容
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                try {
                  // Fetching and hashing run on this worker thread; mType is read here, so it
                  // holds the value set by the show() call that was in effect when the thread ran.
                  final String html = new UrlChangeHtmlContentUtil(mActivity, game, channelNo, mType).getHtml();
                  String contentMd5 = MD5Util.getMd5(html);
                  // For the privacy policy, the linked annex document is also fetched and its
                  // digest saved, but only when PreCheck does not count the result as blank.
                  if (mType == 1) {
                    String annexContent = getAnnexContent(html);
                    if (!PreCheck.isAnyBlank(annexContent)) {
                      SharedPreferencesUtil.put(
                          mActivity, "policy_privacy_annex_md5", MD5Util.getMd5(annexContent));
                    }
                    // The digest covers the whole HTML string as returned, so any change in the
                    // fetched content gives a new stored value.
                    SharedPreferencesUtil.put(
                            mActivity, "policy_privacy_md5", contentMd5);
                    BaseUtil.logDebugMsg("com.pritatix.sdk", "加载协议 隐私政策 协议内容md5 : " + contentMd5);
                  } else if (mType == 3) {
                    SharedPreferencesUtil.put(
                            mActivity, "policy_license_md5", contentMd5);
                    BaseUtil.logDebugMsg("com.pritatix.sdk", "加载协议 用户协议 协议内容md5 : " + contentMd5);
                  }
                  // Rendering is posted to the UI thread because the TextView can only be touched
                  // there.
                  mActivity.runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          new TextViewShowHtmlUtil(mActivity, mTvHtmlView)
                              .showProtocolTip(html);
                        }
                      });
                } catch (Exception e) {
                  e.printStackTrace();
                } finally {
                  // Runs on success and on failure, so the wait tip never stays open after a
                  // failed fetch.
                  mActivity.runOnUiThread(
                          new Runnable() {
                            @Override
                            public void run() {
                              ProgressUtil.dismiss();
                            }
                          });
                  mIsShowing = true;
                }
              }
            })
        .start();
  }

  /**
   * Returns the body fetched from the first anchor whose href ends in annex.html; for example,
   * html containing <a href="p/annex.html"> fetches "p/annex.html". It returns a single space if
   * no such anchor is found or if matching or fetching throws.
   */
  private String getAnnexContent(String html) {
    String defaultValue = " ";
    try {
      // The group is the quoted value of the first `<a href="` whose URL ends in "annex.html"; it
      // cannot run past the closing quote into other tags.
      Pattern pattern = Pattern.compile("<a href=\"([^\"]*?annex\\.html)");
      Matcher matcher = pattern.matcher(html);
      if (matcher.find()) {
        String urlString = matcher.group(1);
        return HttpUtils.getForPolicy(urlString, "");
      }
    } catch (Exception e) {
      e.printStackTrace();
      return defaultValue;
    }
    return defaultValue;
  }
}
