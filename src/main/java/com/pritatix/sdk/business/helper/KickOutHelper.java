/*
 * Schedules and carries out a forced exit of the game for a flagged account, configured from the
 * "kickout" plug config. kickOut registers a package-scoped broadcast receiver and sets an exact
 * wake-up alarm that fires mMinusTime seconds before the given deadline; when the alarm fires, the
 * receiver tears everything down and calls the stored callback with true. The caller then
 * typically calls showKickDialog, whose completion finishes the activity and ends the process.
 * cancelTimer is the single teardown path and runs before every new schedule, on failure and on
 * alarm delivery.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.KickOutDialog;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;

import java.util.Map;

public class KickOutHelper {
    private static final String KICK_OUT_ALARM_ACTION = "kick_out_action";
    private static final int KICK_OUT_ALARM_request_CODE = 1;
    /**
     * Seconds taken off the deadline so the alarm fires early, e.g. a 3600 s deadline alarms at
     * 3420 s.
     */
    private static final long DEFAULT_MINUS_TIME = 180L;//默认提前三分钟提醒
    private static final long DEFAULT_CD_TIME = 10L;//默认倒计时10s
    private static final String DEFAULT_CD_TIP = "自动退出游戏倒计时";
    private static final String DEFAULT_KICK_TIP = "您的账号已被识别为未成年人，根据法规要求，未成年人仅可在周五、周六、周日和法定节假日的20时至21时体验游戏。请您合理安排时间，享受健康生活。";
    private Callable mCallable;
    private String mTip = "";
    private String mCdTip = "";
    private String mSwitch = "1";
    /**
     * Stays null unless configured; showKickDialog treats null like any value other than "0".
     */
    private String mcdSwitch;
    private Activity mActivity;
    private boolean hasRegister = false;
    private long mMinusTime = DEFAULT_MINUS_TIME;
    private long mcdTime = DEFAULT_CD_TIME;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private KickOutBroadcastReceiver mReceiver;

    public KickOutHelper() {
        mTip = DEFAULT_KICK_TIP;
        mCdTip = DEFAULT_CD_TIP;
        try {
            Map<String, Object> map = SdkConfigManager.getInstanse().getPlugConfig("kickout");
            String tip = String.valueOf(map.get("tip"));
            String kickSwitch = String.valueOf(map.get("switch"));
            String cdTip = String.valueOf(map.get("cdtip"));
            String minusTime = String.valueOf(map.get("minustime"));
            String cdTime = String.valueOf(map.get("cdtime"));
            String cdSwitch = String.valueOf(map.get("cdswitch"));
            if(!PreCheck.isAnyBlankOrNull(tip)){
                mTip = tip;
            }
            if(!PreCheck.isAnyBlankOrNull(cdTip)){
                mCdTip = cdTip;
            }
            if(!PreCheck.isAnyBlankOrNull(kickSwitch)){
                mSwitch = kickSwitch;
            }
            if(!PreCheck.isAnyBlankOrNull(cdSwitch)){
                mcdSwitch = cdSwitch;
            }
            try{
                // A non-numeric value makes parseLong throw before assignment, so the default
                // stays; a negative number is parsed and then reset to the default.
                if(!PreCheck.isAnyBlankOrNull(minusTime)){
                    mMinusTime = Long.parseLong(minusTime);
                    if(mMinusTime < 0){
                        mMinusTime = DEFAULT_MINUS_TIME;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                if(!PreCheck.isAnyBlankOrNull(cdTime)){
                    mcdTime = Long.parseLong(cdTime);
                    if(mcdTime < 0){
                        mcdTime = DEFAULT_CD_TIME;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static KickOutHelper getInstance() {
        return KickOutHolder.INSTANCE;
    }

    /*
     * 单例持有者
     * @Describe： 单例阶层
     **/
    private static class KickOutHolder {
        private static final KickOutHelper INSTANCE = new KickOutHelper();
    }
    
    /**
     * With the switch "0" this returns before cancelTimer, so an already scheduled alarm stays
     * active.
     */
    public void kickOut(Activity activity,long seconds,Callable callable){
        if(!PreCheck.isAnyBlankOrNull(mSwitch) && "0".equals(mSwitch)){
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"已关闭客户端踢人功能");
            return;
        }
        // Clears any earlier alarm and receiver first, so at most one schedule is active at a
        // time.
        cancelTimer();
        mActivity = activity;
        mCallable = callable;
        try {
            IntentFilter filter = new IntentFilter();
            // The action is prefixed with the package name and matches the intent built in
            // initPendingIntent exactly, so only this app's alarm reaches the receiver.
            filter.addAction(activity.getPackageName() + "_" + KICK_OUT_ALARM_ACTION);
            mReceiver = new KickOutBroadcastReceiver();
            // API 33 and up requires an explicit export flag for runtime receivers; not exported
            // keeps other apps from sending this action.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mReceiver, filter);
            }
            hasRegister = true;
            // Deadlines at or below mMinusTime are used unchanged, e.g. 120 s stays 120 s rather
            // than going negative.
            if(seconds > mMinusTime){
                seconds = seconds - mMinusTime;
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"----------设置踢人倒计时:" + seconds);
            initPendingIntent(activity);
            initAlarmTime(activity,seconds,mPendingIntent);
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"----------踢人倒计时开始");
        }catch (Exception e){
            e.printStackTrace();
            // Undoes a partial setup, such as a registered receiver whose alarm failed.
            cancelTimer();
        }
    }

    private void initAlarmTime(Activity activity,long second,PendingIntent pendingIntent){
        try {
            // Elapsed-realtime milliseconds, so clock changes do not move the alarm; e.g. 3420 s
            // gives now + 3,420,000 ms.
            long triggerAtTime = SystemClock.elapsedRealtime() + 1000 * second;
            mAlarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // API 23 and up can fire exactly even in doze, 19 to 22 fire exactly, and older
            // versions use set.
            if (Build.VERSION.SDK_INT >= 23) {
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
            } else {//4.4以下
                mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Rethrown so kickOut's catch runs cancelTimer.
            throw e;
        }
    }

    private void initPendingIntent(Activity activity){
        Intent intent = new Intent();
        intent.setAction(activity.getPackageName() + "_" + KICK_OUT_ALARM_ACTION);
        // The fixed request code plus FLAG_CANCEL_CURRENT replaces any earlier pending broadcast
        // with the same action instead of stacking a second one.
        mPendingIntent = PendingIntent.getBroadcast(activity, KICK_OUT_ALARM_request_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Nulling the alarm manager and receiver makes a repeated call skip both blocks; the receiver
     * is unregistered from the activity it was registered on.
     */
    public void cancelTimer(){
        try {
            if (mAlarmManager != null && mPendingIntent != null) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"----------取消踢人定时器");
                mAlarmManager.cancel(mPendingIntent);
                mPendingIntent.cancel();
                mAlarmManager = null;
            }
            if (hasRegister && mActivity != null && mReceiver != null) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"----------反注册广播");
                mActivity.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showKickDialog(Activity activity){
        try {
            // True unless cdswitch is configured as exactly "0"; passed as the dialog's fourth
            // argument.
            boolean canCancel = PreCheck.isAnyBlankOrNull(mcdSwitch) || !"0".equals(mcdSwitch);
            new KickOutDialog(activity, mTip, mCdTip, mcdTime, canCancel, new Callable() {
                @Override
                public void call(Object data) {
                    finishActivity(activity);
                }
            }).show();
            ShushuLogHelper.getInstance().viewReport(activity,"未成年踢下线弹窗","");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread with one,
     * such as the UI thread; the 500 ms delay lets finish start before System.exit ends the
     * process.
     */
    private void finishActivity(Activity activity){
        if(activity != null){
            activity.finish();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }


    /**
     * An inner class, so it reaches the helper's callback and cancelTimer; it tears down first, so
     * one alarm triggers one callback.
     */
    public class KickOutBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"----------踢人倒计时结束");
            cancelTimer();
            if(mCallable != null){
                mCallable.call(true);
            }
        }
    }
}
