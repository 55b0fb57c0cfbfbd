/*
 * Checks the urgentNotice plugin config and, when it is switched on and has content, shows a
 * blocking dialog whose one button finishes the activity and kills the process. The singleton
 * holds no state, so each call rereads the config and the result reflects whatever the config
 * manager holds at that moment. A true result tells the caller a notice is in force. False means
 * there is no notice, or reading it failed.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;

/**
 * 紧急公告（如停服维护）。
 * <p>
 * 读取插件配置 urgentNotice：{isOpen, title, content}。isOpen 为 "1" 且 content 非空时弹出
 * 不可取消的公告，确认后退出游戏；此时 SDK 初始化不再继续。
 */
public class UrgentNoticeHelper {

    private static final String CONFIG_KEY = "urgentNotice";

    private static class Holder {
        private static final UrgentNoticeHelper INSTANCE = new UrgentNoticeHelper();
    }

    public static UrgentNoticeHelper getInstance() {
        return Holder.INSTANCE;
    }

    private UrgentNoticeHelper() {
    }

    /**
     * 有紧急公告时弹出公告
     *
     * @return 是否弹出了紧急公告；未配置或关闭时为 false
     */
    public boolean urgentNotice(final Activity activity) {
        try {
            Map<String, Object> map = SdkConfigManager.getInstanse().getPlugConfig(CONFIG_KEY);
            if (map == null || map.isEmpty()) {
                return false;
            }
            // String.valueOf turns a missing isOpen into the text "null", which fails the "1"
            // check below, so an absent switch counts as closed.
            String isOpen = String.valueOf(map.get("isOpen"));
            String content = String.valueOf(map.get("content"));
            if (!"1".equals(isOpen) || PreCheck.isAnyBlankOrNull(content)) {
                return false;
            }
            String title = String.valueOf(map.get("title"));
            if (PreCheck.isAnyBlankOrNull(title)) {
                title = ResUtil.getString(activity, "lt_urgent_notice_title");
            }
            String button = ResUtil.getString(activity, "lt_urgent_notice_exit");
            // Uses a built-in label when the string resource lookup returns empty.
            if (TextUtils.isEmpty(button)) {
                button = "退出游戏";
            }
            // With no usable activity the notice still counts as active, so the caller stops as if
            // the dialog had been shown.
            if (activity == null || activity.isFinishing()) {
                return true;
            }
            // The dialog is not cancelable, so the back key and taps outside it cannot dismiss it;
            // the positive button is the only way out.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                            // Finishing the activity alone would leave the process running, so the
                            // process is also killed to end the game.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .show();
            ShushuLogHelper.getInstance().viewReport(activity, "紧急公告", "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "紧急公告处理异常");
            // Any error reads as "no notice", so a broken config cannot block startup.
            return false;
        }
    }
}
