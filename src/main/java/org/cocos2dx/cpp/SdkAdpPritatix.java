/*
 * Bridges the native game layer to the Pritatix SDK. Static entry points hop to the UI thread to
 * call the SDK, and one shared listener receives SDK results and passes them to native result
 * functions on the GL thread. A login requested before initialization succeeds is recorded in
 * isCallLogin and replayed by the init callback, so initSDK has to run before a login can reach
 * the SDK. callCommon routes JSON requests by action code to sharing, full-screen, privacy and
 * account-center features. Share results go back to native through commonCallback.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

import org.json.JSONObject;

public class SdkAdpPritatix extends MySdkAdp {
    private static final String TAG = "SDKADPLEITING";
    /**
     * Created lazily by getInstance; in this file it is used only to produce the class name passed
     * to native calls.
     */
    private static SdkAdpPritatix singletone_ = null;

    /**
     * Set when login is requested before init has succeeded; the init callback reads it to run the
     * deferred login.
     */
    public static boolean isCallLogin = false;
    /**
     * Becomes true only after the SDK reports a successful init; login reads it on the main
     * thread.
     */
    public static boolean isInitOk = false;

    /**
     * Action codes read from the "action" field of callCommon's JSON; codes not listed here fall
     * to the default branch and do nothing.
     */
    public static final int COMMON_ACTION_SHARE_SDK_INIT = 51;
    public static final int COMMON_ACTION_SOCIAL = 41; //social functions.
    public static final int COMMON_ACTION_FULL_SCREEN = 1001;
    public static final int COMMON_ACTION_PRIVACY = 1003;
    public static final int COMMON_ACTION_DELETE_ACCOUNT = 1004;


    /**
     * Listener passed to every SDK call in this class; each result string is forwarded unchanged,
     * except login results, which gain channelType.
     */
    public static  IPritaTixCallback callback_for_sdk = new IPritaTixCallback() {
        @Override
        public void loginCallBack(String s) {
            // Channel number from the SDK properties, copied into the login JSON that is forwarded
            // to native.
            String jsChannelType = PritatixSDK.getInstance().getPropertiesValue("channelType");// 渠道号
            try {
                JSONObject loginJsonobject = new JSONObject(s);
                // A status of 9 is not forwarded to native; instead the SDK's activate is called
                // with this same listener.
                if (loginJsonobject.optInt("status") == 9) {
                    PritatixSDK.getInstance().activate(this);
                } else {
                    loginJsonobject.put("channelType", jsChannelType);
                    final String resultJson = loginJsonobject.toString();
                    // The JSON is serialized before the hop, so the Runnable captures a final
                    // string and the native call runs on the GL thread.
                    SysUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Try to call nativeOnLoginResult.");
                            MySdkAdp.nativeOnLoginResult(SdkAdpPritatix.getMyClassName(), 0,  resultJson);
                        }
                    });
                }
            } catch (Exception e) {
                // If the login string is not valid JSON, it is only logged and native receives no
                // login result.
                e.printStackTrace();
            }
        }

        @Override
        public void quitCallBack(String s) {
            //无需处理
        }

        @Override
        public void payCallBack(String s) {
            Log.e(TAG, "充值回调函数调用");
            SysUtil.runOnGLThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          Log.d(TAG, "Try to call nativeOnPayResult.");
                                          // The SDK's pay string is forwarded as received, without
                                          // parsing.
                                          MySdkAdp.nativeOnPayResult(SdkAdpPritatix.getMyClassName(), 0,  s);
                                      }
                                  });
        }

        @Override
        public void loginOutCallBack(String s) {
            Log.e(TAG, "登出回调函数调用");
            SysUtil.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Try to call nativeOnLogoutResult.");
                    MySdkAdp.nativeOnLogoutResult(SdkAdpPritatix.getMyClassName(), 0,  s);
                }
            });
        }
    };

    public static void callCommon(final String _jsonStr) {
        // The payload may carry platform app secrets, so it is not logged
        Log.i(TAG, "android callCommon");
        // All actions are dispatched on the main thread, which the full-screen UI change and the
        // SDK screens run from.
        SysUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObj = new JSONObject( _jsonStr );
                    // getInt throws when "action" is missing or not a number; the catch below
                    // swallows it, so nothing is reported back.
                    final int action = jsonObj.getInt("action");
                    switch (action) {
                        case COMMON_ACTION_SOCIAL:{
                            ShareTools.getInstance().share( jsonObj, new ShareToolsCallback(){
                                @Override
                                public void shareCallback(JSONObject _jsonObj) {
                                    try{
                                        // The result is stamped with the same action code as the
                                        // request before it goes to native.
                                        _jsonObj.put("action", COMMON_ACTION_SOCIAL);
                                        commonCallback( _jsonObj.toString() );
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }

                            });
                        }break;
                        case COMMON_ACTION_SHARE_SDK_INIT: {
                            // Hands the current activity to ShareTools.
                            ShareTools.getInstance().initSDK(SysUtil.getActivity(), jsonObj);
                        }break;
                        case COMMON_ACTION_FULL_SCREEN:{
                            SysUtil.hideTitleBarAndNavigationUi();
                        }break;
                        case COMMON_ACTION_PRIVACY:{

                            // Opens the SDK's "Privacy" screen with no callback; the cast fixes
                            // which overload the null argument binds to.
                            PritatixSDK.getInstance().start("Privacy", (Callable) null, null);
                        }break;
                        case COMMON_ACTION_DELETE_ACCOUNT:
                        {
                            // Account deletion is left to the SDK's account center; its results
                            // come back through the shared listener.
                            PritatixSDK.getInstance().accountCenter(callback_for_sdk);
                        }break;

                        default:
                            break;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


    }
    /**
     * Sends a common-action result to native on the GL thread; the share branch of callCommon
     * calls it.
     */
    public static void commonCallback(final String data) {
        SDKTools.sdkLog("commonCallback回调:" + data);
        SysUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                MySdkAdp.nativeOnCommonResult(SdkAdpPritatix.getMyClassName(), 0, data);
            }
        });
    }


    /**
     * Creates the instance on first call, with no locking.
     */
    public static SdkAdpPritatix getInstance(){
        if( singletone_ == null ) {
            singletone_ = new SdkAdpPritatix();
        }
        return singletone_;
    }



    public static String getMyClassName()
    {
        // Native lookups need the slash form, e.g. "org/cocos2dx/cpp/SdkAdpPritatix".
        return getInstance().getClass().getName().replace('.','/');
    }
    /**
     * 初始化
     */
    public static void initSDK(Activity activity)
    {
        // On success, the init callback sets isInitOk and replays a login that was requested
        // earlier; on failure nothing is reported, and later logins stay deferred.
        PritatixSDK.initSDK(activity,callback_for_sdk, new Callable<Boolean>() {
            public void call(Boolean success) {
                if(success)
                {
                    isInitOk = true;
                    if(isCallLogin)
                    {
                        login();
                    }
                }
            }
        });
    }

    /**
     * 登录
     */
    public static void login()
    {
        Log.d(TAG, "pritatix try to login: GLthread");
        SysUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Before init succeeds, the request is only recorded; the init callback later
                // calls login again, which then takes the else branch.
                if(!isInitOk)
                {
                    isCallLogin = true;
                }
                else {
                    PritatixSDK.getInstance().login(callback_for_sdk);
                }
            }
        });
    }

    /**
     * 登出
     */
    public static void logout()
    {
        Log.d(TAG, "pritatix try to logout: GLthread");

        SysUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().logout(callback_for_sdk);
            }
        });
    }

    /**
     * 充值
     * @param payInfo 充值参数
     */
    public static void pay(final String payInfo)
    {
        SysUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().pay(payInfo,callback_for_sdk);
            }
        });

    }
    /**
     * Forwards Android permission results so the SDK can finish its own permission requests; the
     * activity has to route them here.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults)
    {
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
