/*
 * Static facade that initializes the SDK from a game activity and hands out the active channel
 * service. Every initSDK overload ends in one of two paths. The direct path loads config if the
 * application step has not run, records the init time, builds the environment map, then creates
 * both services by reflection and initializes them at once. The network-aware path creates the
 * services first, waits for a network check, then initializes them and reports a JSON status
 * string. All state is static and shared, so initialization should run before getInstance, getEnv
 * or setGlobalNotificationListener, which read the fields it fills.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.NetWorkCheckUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Static entry point. It holds the pritatix service and the channel service and exposes one of them
 * as the default instance.
 */
public class PritatixSDK {

    /**
     * Default service handed out by getInstance(); set by getService, initServiceNew and
     * getInstance(String), and cleared by destroy.
     */
    private static IChannelService _instance;

    /**
     * Once true, both init paths skip reloading properties, local config and plugins.
     */
    private static boolean initFromApplication = false;
    /**
     * Kept as a string and copied into the JSON init result; stays "1" until a network check
     * result parses.
     */
    private static String mNetworkStatus = "1";
    /**
     * Set after the services are initialized; getInitFlag also needs the default instance to
     * report itself initialized.
     */
    private static boolean initFlag = false;

    /**
     * Null until initEnv runs, so getEnv returns null before initialization.
     */
    private static Map<String, String> mSdkEnv;

    /**
     * @param activity
     * @discuss deprecated
     */
    @Deprecated
    public synchronized static void initSDK(final Activity activity) {
        // Passes a null game callback to the two-argument overload.
        initSDK(activity, null);
    }

    /**
     * 初始化插件和配置
     *
     * @param context
     */
    public static synchronized void initPlugAndConfigOnApplication(Context context) {
        // Order is properties, local SDK config, then plugins; the flag is set last, so a throw
        // leaves it false and the next initSDK repeats this step.
        PropertiesUtil.defaultProperties(context);
        SdkConfigManager.getInstanse().loadLocalSdkConfig(context);
        PlugManager.getInstance().initOnApplication(context);
        initFromApplication = true;
    }

    /**
     * @param activity,          Activity应为游戏主界面
     * @param mIPritaTixCallback, 回调Activity必须在主界面实现该接口
     */
    public synchronized static void initSDK(final Activity activity,
                                            final IPritaTixCallback mIPritaTixCallback) {
        // Stored before delegating, so getIPritaTixCallback returns it while initialization is
        // still running.
        PritatixSDK.mIPritaTixCallback = mIPritaTixCallback;
        // A no-op completion callback, so the init result is dropped.
        initSDK(activity, mIPritaTixCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean success) {
            }
        });
    }

    /**
     * @param activity,          Activity应为游戏主界面
     * @param mIPritaTixCallback, 回调Activity必须在主界面实现该接口
     * @param initCallback,      SDK初始化回调
     */
    public synchronized static void initSDK(final Activity activity,
                                            final IPritaTixCallback mIPritaTixCallback,
                                            final IPritaTixInitCallback initCallback) {
        PritatixSDK.mIPritaTixCallback = mIPritaTixCallback;
        initSDK(activity, mIPritaTixCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean success) {
                // Forwards the boolean result unchanged.
                initCallback.initCommplete(success);
            }
        });
    }

    /**
     * @param activity,          Activity应为游戏主界面
     * @param appid
     * @param mIPritaTixCallback, 回调Activity必须在主界面实现该接口
     * @param initCallback,      SDK初始化回调
     */
    public synchronized static void initSDK(final Activity activity,
                                            final String appid,
                                            final IPritaTixCallback mIPritaTixCallback,
                                            final Callable<String> initCallback) {
        PritatixSDK.mIPritaTixCallback = mIPritaTixCallback;
        Log.d("com.pritatix.sdk", "游戏调用初始化sdk");
        // A null callback stops before any setup, though the game callback has already been
        // stored.
        if (null == initCallback) {
            Log.e("com.pritatix.sdk", "初始化回调不能传空");
            return;
        }
        // Turns the boolean result into a string such as {"initStatus":"1","networkStatus":"1"}
        // for the caller.
        final Callable<Boolean> sdkCallable = new Callable<Boolean>() {
            @Override
            public void call(Boolean success) {
                String resultStr;
                try {
                    // A null success fails to unbox here; the catch below then reports initStatus
                    // "0".
                    String initOk = success ? "1" : "0";
                    JSONObject result = new JSONObject();
                    result.put("initStatus", initOk);
                    result.put("networkStatus", mNetworkStatus);

                    resultStr = result.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Hand-built JSON with the same two fields, used when JSONObject throws.
                    resultStr = "{\"initStatus\":\"" + (Boolean.TRUE.equals(success) ? "1" : "0")
                            + "\",\"networkStatus\":\"" + mNetworkStatus + "\"}";
                }
                initCallback.call(resultStr);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏初始化 完成");
            }
        };
        if (!initFromApplication) {
            initPlugAndConfigOnApplication(activity);
        }
        SdkConfigManager.getInstanse().setInitTime(System.currentTimeMillis());
        initEnv(activity);
        // Services are created before the network check, so getInstance returns a service while
        // the check is pending.
        final PritatixCommon ltCommon = getService(sdkCallable);

        // Service initialization waits for this callback; mNetworkStatus is updated first so the
        // result JSON carries the checked status.
        NetWorkCheckUtil.getInstance().checkNetWorkStatus(activity, new Callable<String>() {
            @Override
            public void call(String networkStatus) {
                try {
                    // Input that is not JSON or lacks networkStatus keeps the previous status and
                    // still continues to initialization.
                    JSONObject j = new JSONObject(networkStatus);
                    mNetworkStatus = j.getString("networkStatus");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("com.pritatix.sdk", "执行sdk初始化逻辑");
                initServiceNew(activity, mIPritaTixCallback, sdkCallable, ltCommon);
            }
        });

    }

    /**
     * @param activity,          Activity应为游戏主界面
     * @param mIPritaTixCallback, 回调Activity必须在主界面实现该接口
     * @param initCallback,      SDK初始化回调
     */
    public synchronized static void initSDK(final Activity activity,
                                            final IPritaTixCallback mIPritaTixCallback,
                                            final Callable<Boolean> initCallback) {
        PritatixSDK.mIPritaTixCallback = mIPritaTixCallback;
        // Any exception during setup is reported as false to the caller instead of propagating.
        try {
            // 如果没有提前初始化，这里初始化
            if (!initFromApplication) {
                initPlugAndConfigOnApplication(activity);
            }
            SdkConfigManager.getInstanse().setInitTime(System.currentTimeMillis());
            initEnv(activity);
            initService(activity, mIPritaTixCallback, initCallback);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "sdk初始化异常");
            initCallback.call(false);
        }
    }

    /**
     * 获取其他事件回调处理方法
     */
    public static void setGlobalNotificationListener(final Callable<Object> receiver) {
        // A null receiver is ignored, so it cannot clear an earlier listener.
        if (receiver == null) {
            return;
        }
        // Services not yet created are skipped, so only plugins get the listener before
        // initialization.
        if (mPritatixService != null) {
            mPritatixService.setGlobalNotificationListener(receiver);
        }
        if (mChannelService != null) {
            mChannelService.setGlobalNotificationListener(receiver);
        }
        PlugManager.getInstance().setGlobalNotificationListener(receiver);
    }

    private static BaseService mChannelService;
    private static BaseService mPritatixService;
    private static IPritaTixCallback mIPritaTixCallback;

    /**
     * Creates both services sharing one PritatixCommon as observable and callback target; either
     * may end up null.
     */
    private static PritatixCommon getService(Callable<Boolean> initCallback) {
        // One PritatixCommon acts as both the Observable and the CallBackService for each service
        // and carries the init callback.
        PritatixCommon ltCommon = new PritatixCommon(initCallback);

        String channelsValue = PropertiesUtil.getPropertiesValue("channels").trim();
        try {
            // Any failure to find or construct the class is swallowed, leaving the field unchanged
            // (null on the first call).
            mPritatixService = (BaseService) Class.forName(ResId.clazz.pritatix_service)
                    .getConstructor(Observable.class, CallBackService.class).newInstance(ltCommon, ltCommon);

        } catch (Exception e) {
        }

        // Removing "pritatix" leaves only the other channels, e.g. "pritatix,uc" becomes ",uc",
        // which splits into ["", "uc"] with an empty first entry. "pritatix," leaves ",", which
        // splits into an empty array. An empty remainder passes a null array to the channel
        // service.
        String tempStr = channelsValue.replace("pritatix", "");
        String[] channelsArray = null;
        if (!TextUtils.isEmpty(tempStr)) {
            channelsArray = tempStr.split(",");
        }
        try {
            // Same reflective pattern; the channel array may be null or start with an empty entry.
            mChannelService = (BaseService) Class.forName(ResId.clazz.channel_service)
                    .getConstructor(String[].class, Observable.class, CallBackService.class)
                    .newInstance(channelsArray, ltCommon, ltCommon);
        } catch (Exception e) {
        }

        //初始化完成前默认使用leitingService
        _instance = (null == mPritatixService) ? mChannelService : mPritatixService;
        return ltCommon;
    }

    private static void initServiceNew(Activity activity,
                                       IPritaTixCallback mIPritaTixCallback,
                                       Callable<Boolean> initCallback,
                                       PritatixCommon ltCommon) {
        // Common setup runs before either service's initSDK.
        ltCommon.initSDk(activity);

        if (mPritatixService != null) {
            mPritatixService.initSDK(activity, mIPritaTixCallback, initCallback);
        }

        if (mChannelService != null) {
            mChannelService.initSDK(activity, mIPritaTixCallback, initCallback);
        }
        // This resets the default to the pritatix service, or to the channel service if that is
        // missing. It overrides any choice made through getInstance(String) while the network
        // check was pending.
        _instance = (null == mPritatixService) ? mChannelService : mPritatixService;
        // Marked done only after both services have had initSDK called.
        initFlag = true;
    }

    private static void initService(Activity activity,
                                    IPritaTixCallback mIPritaTixCallback,
                                    Callable<Boolean> initCallback) {
        // Creates and initializes the services in one pass with no network check, so _instance
        // stays as getService set it.
        PritatixCommon ltCommon = getService(initCallback);
        ltCommon.initSDk(activity);

        if (mPritatixService != null) {
            mPritatixService.initSDK(activity, mIPritaTixCallback, initCallback);
        }

        if (mChannelService != null) {
            mChannelService.initSDK(activity, mIPritaTixCallback, initCallback);
        }
        initFlag = true;
    }

    private static void initEnv(Context context) {
        // A new map on each init, so entries from an earlier init do not survive.
        mSdkEnv = new HashMap<>();
        mSdkEnv.put(SdkConstant.ENV_FILE_DIR, context.getFilesDir().getAbsolutePath());
        // 热更新的版本号
        mSdkEnv.put(SdkConstant.ENV_HOTFIX_VERSION, PropertiesUtil.getPropertiesValue("hotfixVersion"));
    }

    /**
     * sdk内部需要的一些环境变量
     *
     * @param key
     * @return
     */
    public static String getEnv(String key) {
        if (null != mSdkEnv) {
            return mSdkEnv.get(key);
        }
        return null;
    }

    /**
     * 获取访问实例的状态
     *
     * @return true：使用前sdk已经初始化过了；否则sdk还没初始化完成。
     */
    public static Boolean getInitFlag() {
        // False before initialization, after destroy clears the instance, or while the default
        // service reports not initialized.
        return initFlag && null != _instance && _instance.isInit();
    }

    /**
     * @return 单例实例
     * @discuss 使用前sdk必须初始化完毕，否则返回实例无功能可用。应使用判断getInitFlag()
     */
    public static IChannelService getInstance() {
        // Only logs; still returns null before initialization or after destroy.
        if (null == _instance) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请检查当前页面是否有调用初始化方法");
        }
        return _instance;
    }

    /**
     * @param channel
     * @return 单例实例
     * @discuss 使用前sdk必须初始化完毕，否则返回实例无功能可用。应使用判断getInitFlag()
     */
    public static IChannelService getInstance(String channel) {
        // "pritatix" makes the pritatix service the default. "channel" returns the channel service
        // and leaves the default alone. Any other name is set on the channel service and makes it
        // the default; if the channel service does not exist, null is returned.
        if ("pritatix".equals(channel)) {
            // Becomes null if the pritatix service was never created.
            _instance = mPritatixService;
        } else if ("channel".equals(channel)) {
            return mChannelService;
        } else if (null == mChannelService) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请检查当前页面是否有调用初始化方法");
            return null;
        } else {
            mChannelService.setChannel(channel);
            _instance = mChannelService;
        }
        return _instance;
    }

    /**
     * @discuss 单例SDK对象不再使用或者销毁时调用
     */
    public synchronized static void destroy() {
        // Only the default instance is destroyed; the other service and initFlag are kept, and
        // getInstance(String) can still return them.
        if (null != _instance) {
            _instance.destroy();
            _instance = null;
        }
    }

    /**
     * 获取leitingCallback
     *
     * @return
     */
    public synchronized static IPritaTixCallback getIPritaTixCallback() {
        return mIPritaTixCallback;
    }
}
