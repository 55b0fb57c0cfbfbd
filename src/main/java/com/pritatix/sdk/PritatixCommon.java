/*
 * Runs the SDK's startup sequence for one Activity. initSDk stores the Activity and channel
 * values, then starts config loading, the OAID lookup and the notch query. When config reports
 * result 1, a one-time permission prompt (or nothing, on later runs) leads to
 * afterHandlePermission, which starts device IP, analytics, plugins, the sensitive-app list and IP
 * checking, and then notifies Observers unless an urgent notice was opened. Result 2 instead
 * reports false to the constructor callback and shows a blocking dialog that ends the process. The
 * CallBackService methods only forward their data string to PlugManager.
 */
package com.pritatix.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pritatix.sdk.business.helper.DeviceIpHelper;
import com.pritatix.sdk.business.helper.UrgentNoticeHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.helper.AliNetworkHelper;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.Map;
import java.util.Observable;

public class PritatixCommon extends Observable implements CallBackService {
    /**
     * Read in initSDk. Later steps call startsWith on it, so initSDk must run before them.
     */
    private String mChannelNo;
    private String mGame;

    private Activity mActivity;

    /**
     * Receives false only when the config result is 2. The success path never calls it here.
     */
    private Callable<Boolean> mCallback;

    public PritatixCommon(Callable<Boolean> callback) {
        this.mCallback = callback;
    }

    /**
     * The fields are set before handleConfig because its callbacks read mActivity and mChannelNo.
     */
    public void initSDk(final Activity activity) {
        this.mActivity = activity;
        mChannelNo=SdkConfigManager.getInstanse().getChannelNo();
        mGame=SdkConfigManager.getInstanse().getGame();
        handleConfig();
        setOiad(mActivity);

        PhoneUtil.getNotchInfo(activity);

    }


    /**
     * Both the grant and the deny handler continue to afterHandlePermission, so startup goes on
     * whatever the user answers. Declining the privacy tip skips the system request and also
     * continues.
     */
    private void dealPermission(){
        //申请手机状态权限
        String[] mPermissions = {
                Manifest.permission.READ_PHONE_STATE
        };
        PermissionUtil.showPrivacyPermissionTip(  mActivity, ResUtil.getString(mActivity, "lt_phone_state_permission_msg"), mPermissions, new Callable<Map<String, String[]>>() {
            @Override
            public void call(Map<String, String[]> res) {
                // The system request is only made when the tip's result map has a non-empty
                // "AGREE" entry.
                if (res != null && res.size() > 0 && res.get("AGREE").length > 0) {
                    PermissionUtil.requestPermission(mActivity, 4,
                            ResUtil.getString(mActivity, "lt_request_permission_msg"), 0,
                            new PermissionUtil.PermissionGrant() {
                                @Override
                                public void onPermissionGranted(int requestCode) {
                                    //权限申请完成
                                    afterHandlePermission();
                                }
                            }, new PermissionUtil.PermissionDenied() {
                                @Override
                                public boolean onPermissionDenied(int requestCode) {
                                    //权限申请失败
                                    afterHandlePermission();
                                    return true;//屏蔽系统默认弹框
                                }
                            });
                }else{
                    afterHandlePermission();
                }
            }
        });

    }

    /**
     * Both branches call onConfigSDK and run the version check unless the channel starts with
     * "31". Only official channels also run the country check, which stores the oversea flag on
     * its own.
     */
    private void handleConfig(){
        SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {
            @Override
            public void call(final Integer result) {
                if(BaseUtil.isOfficial(mChannelNo)){
                    CheckAndUpdateProtocolUtil.getInstance().checkCountryVersion( mActivity, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean isOverSea) {
                            SdkConfigManager.getInstanse().setSupportOversea(isOverSea);
                        }
                    });

                    onConfigSDK(result);

                    if(!mChannelNo.startsWith("31")){
                        //31开头的渠道不检测版本
                        CheckAndUpdateProtocolUtil.getInstance().checkVersion(mActivity);
                    }
                }else{
                    onConfigSDK(result);

                    if(!mChannelNo.startsWith("31")){
                        //31开头的渠道不检测版本
                        CheckAndUpdateProtocolUtil.getInstance().checkVersion(mActivity);
                    }
                }
            }
        });

        // Runs as soon as initConfig returns and does not wait for its callback.
        savePreConfig();
    }

    /**
     * Moves the work to the UI thread, since dialogs and permission prompts need it. Results other
     * than 1 and 2 do nothing.
     */
    public void onConfigSDK(final int result){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 1) {
                    SdkConfigManager.getInstanse().setDarkMode(PhoneUtil.isSupportDarkMode(mActivity));
                    BaseUtil.logDebugMsg(ConstantUtil.TAG,"深色模式开关："+PhoneUtil.isSupportDarkMode(mActivity));

                    // The flag is saved as soon as the prompt starts, before the user answers. So
                    // dealPermission runs at most once per install, and later starts go straight
                    // to afterHandlePermission.
                    boolean dealPermission = (Boolean)SharedPreferencesUtil.get(mActivity,"deal_permission_key",false);
                    if(!dealPermission) {
                        dealPermission();
                        SharedPreferencesUtil.put(mActivity,"deal_permission_key",true);
                    }else{
                        //不处理权限
                        afterHandlePermission();
                    }
                } else if (result == 2) {
                    if(mCallback!=null){
                        mCallback.call(false);
                    }

                    BaseUtil.logDebugMsg(ConstantUtil.TAG,"");

                    new AlertDialog.Builder(mActivity).setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text"))
                            .setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg"))
                            .setCancelable(false)
                            .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirm ends the app's own process. The dialog
                                            // cannot be cancelled, so this is the only way out of
                                            // it.
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }).show();
                }
            }
        });
    }

    /**
     * Steps run in a fixed order. The sensitive-app list and IP check start before the
     * urgent-notice decision, so they run even when a notice is shown.
     */
    private void afterHandlePermission(){
        DeviceIpHelper.getInstance().initDeviceIp(mActivity);

        initUrl();

        //初始化数数
        ShushuLogHelper.getInstance().initShushu(mActivity);

        PlugManager.getInstance().initOnActivity(mActivity);

        //获取配置的敏感应用信息
        getAppInfoConfig();

        //检测用户敏感ip
        checkIp();

        // A true result means a notice was opened. Observers are then not notified and the Aliyun
        // check is skipped.
        boolean isOpen = UrgentNoticeHelper.getInstance().urgentNotice(mActivity);
        if (!isOpen) {
            // Observable delivers notifyObservers only after setChanged, so removing this line
            // would silence every Observer.
            setChanged();
            notifyObservers();

            //联动阿里云监控
            AliNetworkHelper.getInstance();
            // getInstance is called first, before the static baseCheck is used.
            AliNetworkHelper.baseCheck(mActivity);
        }else{
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"开启了紧急公告");
        }
    }

    /**
     * Each URL is filled only when config left it null, so values from config are never
     * overwritten.
     */
    private void initUrl() {
        if(SdkConfigManager.getInstanse().getLogmonitorUrl()==null) {
            SdkConfigManager.getInstanse().setLogmonitorUrl(AesUtil.decrypt(""));
        }
        if(SdkConfigManager.getInstanse().getSurveyUrl()==null) {
            SdkConfigManager.getInstanse().setSurveyUrl(AesUtil.aesDecrypt(""));
        }
    }

    private void checkIp(){
        Map<String,Object> ipCheckMap=SdkConfigManager.getInstanse().getPlugConfig("ipCheck");
        // String.valueOf turns a missing key into the text "null". That fails the "1" test, so the
        // socket check stays off.
        String isNeedCheck=String.valueOf(ipCheckMap.get("isNeedCheck"));
        //参数不为空，且参数为1，且渠道不以31开头时才开启ip检测
        if(!PreCheck.isAnyBlankOrNull(isNeedCheck)&&"1".equals(isNeedCheck)&&!mChannelNo.startsWith("31")) {
            // The context must be set before Run so that connection checks have an Activity for
            // their database calls.
            SocketHelper.getInstance().setContext(mActivity);
            SocketHelper.Run();
        }
    }

    //获取配置的敏感应用信息
    private void getAppInfoConfig(){
        // The list is cached for one day. If the stored date equals today's compact date, the
        // stored JSON is parsed and used without a request. Otherwise it is fetched in the
        // background.
        try {
            String defDate="";
            String nowDate = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_date", defDate));

            if(!PreCheck.isAnyBlank(nowDate)){
                if(DateUtil.getDateStrCompact(new Date()).equals(nowDate)){
                    nowDate = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_list", defDate));

                    Map<String, String> app_info = JsonUtil.getInstance().fromJson(nowDate, Map.class);
                    SdkConfigManager.getInstanse().setAppInfo(app_info);

                    return;
                }
            }

            // The URL comes from the properties key appInfoUrl, with a decrypted default as the
            // fallback.
            HttpUtils.asyncGet(PropertiesUtil.getPropertiesValue("appInfoUrl", AesUtil.decrypt("")),"", new Callable<String>() {
                @Override
                public void call(String response) {
                    // A blank reply or the server's poor-network message is dropped, so the
                    // earlier app info stays in place.
                    boolean flag=(PreCheck.isAnyBlank(response))||(response.contains("您当前网络不佳，请稍后再试"));
                    if(flag){
                        BaseUtil.logDebugMsg(ConstantUtil.TAG,"");
                        return;
                    }

                    Map<String,String> app_info=null;
                    try{
                        app_info = JsonUtil.getInstance().fromJson(response, Map.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // A reply that does not parse to a map is not cached, so the next start tries
                    // again.
                    if(app_info==null){
                        return;
                    }

                    String nowDate = DateUtil.getDateStrCompact(new Date());

                    // The raw reply and today's date are saved together. A same-day start then
                    // reparses this text.
                    SharedPreferencesUtil.put( mActivity,"violation_app_info_file", "violation_app_info_list",response);
                    SharedPreferencesUtil.put( mActivity,"violation_app_info_file", "violation_app_info_date",nowDate);

                    SdkConfigManager.getInstanse().setAppInfo(app_info);
                }
            });

        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"");
            e.printStackTrace();
        }
    }

    /**
     * Stores the device language under preConfig/language.
     */
    public  void savePreConfig(){
        //保留语言信息
        String language= PhoneUtil.getLanguage(mActivity);
        PreferencesUtil.savePreferences(mActivity, "preConfig","language",language);
    }


    /**
     * 注册
     * @param data
     * @param callBack
     */
    @Override
    public void registerCallBack(String data, IPritaTixCallback callBack) {
        // This and the login, pay and logout methods only pass data to PlugManager. Their callBack
        // argument is not used.
        PlugManager.getInstance().register(data);
    }

    /**
     * 登录
     * @param data
     * @param callBack
     */
    @Override
    public void loginCallBack(String data, IPritaTixCallback callBack) {
        PlugManager.getInstance().login(data);
    }


    /**
     * 支付
     * @param data
     * @param callBack
     */
    @Override
    public void payCallBack(String data, IPritaTixCallback callBack) {
        PlugManager.getInstance().pay(data);
    }

    /**
     * 注销
     * @param data
     * @param callBack
     */
    @Override
    public void logoutCallBack(String data, IPritaTixCallback callBack) {
        PlugManager.getInstance().logout(data);
    }



    /**
     * 退出SDK窗口
     * @param data
     * @param callBack
     */
    @Override
    public void quitCallBack(String data, IPritaTixCallback callBack) {
    }

    /**
     * 登录取消回调
     * @param data
     * @param callBack
     */
    @Override
    public void cancelCallBack(String data, IPritaTixCallback callBack) {
    }


    /**
     * The channel type is read from properties, not from mChannelNo. The OAID is only requested
     * for official channels and the three listed codes. Non-Map callback values are ignored. A
     * missing "oaid" is stored as the text "null".
     */
    private static void setOiad(Context context) {
        String ctLd = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        boolean channelFlag = BaseUtil.isOfficial(ctLd)||"130061".equals(ctLd)|| "130065".equals(ctLd)||"130005".equals(ctLd);
       if(channelFlag) {
            PhoneUtil.getOAID(context, new Callable<Object>() {
                @Override
                public void call(Object object) {
                    if (object instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) object;
                        String oaidValue = String.valueOf(map.get("oaid"));
                        int code = (Integer) map.get("oaidCode");
                        SdkConfigManager.getInstanse().setMoaid(oaidValue);
                        SdkConfigManager.getInstanse().setOaidCode(code);
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + oaidValue);
                    }
                }
            });
       }
    }







}
