package org.cocos2dx.cpp;

import android.app.Activity;

import com.google.gson.Gson;
import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.stub.NativeSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Test helper: the Cocos2d-x game (AppActivity stand-in) as its native code drives the SDK. */
public final class NativeHost {

    private NativeHost() {
    }

    /** The game's activity, started by the engine; the player granted phone state before */
    public static AppActivity launch() throws Exception {
        GameHost.startBackend();
        GameHost.grantPhoneState();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Native code starts the SDK; returns once init has finished */
    public static void init(Activity activity) {
        SdkAdpPritatix.initSDK(activity);
        GameHost.await(PritatixSDK::getInitFlag, 20000);
        GameHost.await(() -> SdkAdpPritatix.isInitOk, 5000);
    }

    /** The player logged in with the stand-in's seed account in an earlier session: the SDK keeps it */
    public static void rememberSeedAccount(Activity activity) {
        UserBean user = new UserBean();
        user.setUsername("test001");
        user.setUserpwd(DesUtil.encrypt("test123456"));
        AtomicBoolean done = new AtomicBoolean();
        CommonHttpService.userNamePwdLogin(activity, user, false, bean -> {
            UserBean logged = new Gson().fromJson(bean.getData(), UserBean.class);
            logged.setUsername(user.getUsername());
            logged.setUserpwd(user.getUserpwd());
            PritatixUserManager.getInstance().updateUserAccount(activity, logged);
            done.set(true);
        });
        GameHost.await(done::get, 10000);
    }

    /** Time passes on the device clock (the SDK ignores calls that follow each other within 500 ms) */
    public static void later() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Waits for the named native receiver to have been called n times in all; returns the last call */
    public static MySdkAdp.NativeCall awaitNative(String method, int n) {
        GameHost.await(() -> MySdkAdp.calls().stream().filter(c -> c.method.equals(method)).count() >= n, 15000);
        return MySdkAdp.last(method);
    }

    /** Puts back what earlier runs left in static state */
    public static void reset() throws Exception {
        SdkAdpPritatix.isInitOk = false;
        SdkAdpPritatix.isCallLogin = false;
        MySdkAdp.clearCalls();
        DialogStack.getInstance().getStack().clear();
        setStatic(BaseUtil.class, "sClicked", false);
        setStatic(ShareTools.class, "instance", null);
        NativeSupport.reset();
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        Field plugs = SdkConfigManager.class.getDeclaredField("mPlugConfigMap");
        plugs.setAccessible(true);
        ((Map<?, ?>) plugs.get(SdkConfigManager.getInstanse())).clear();
        SdkConfigManager.getInstanse().loadLocalSdkConfig(RuntimeEnvironment.getApplication());
        PlugManager.getInstance().initOnApplication(RuntimeEnvironment.getApplication());
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
