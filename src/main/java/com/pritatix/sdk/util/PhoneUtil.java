/*
 * Collects device identifiers, hardware facts and display settings for the SDK, and changes
 * window, language and soft-keyboard state for an Activity. Most identifier getters catch their
 * own exceptions and return "" instead of failing. getWdImei and getUniqueSerial try getImei first
 * and then getAndroidId. getUniqueSerial finally falls back to a random UUID kept in the
 * "pritatix_device" preferences file. Notch height reaches shared preferences through an
 * asynchronous callback, and the OAID reaches the caller's Callable either from a plugin or from
 * an immediate fallback map.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pritatix.notchlib.NotchScreenManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 设备信息、屏幕与输入法相关的工具。
 * <p>
 * 取不到的设备标识一律返回 ""。带 Wd 的方法是 wd 游戏使用的取值方式：取不到 IMEI 时用 Android ID 代替，
 * MAC 取自 WifiInfo。
 */
public class PhoneUtil {

    /** SharedPreferences 中刘海高度（像素）的键，0 表示没有刘海 */
    public static final String NOTCH_RECT_KEY = "notch_screen_rect";

    /** 没有 OAID 插件或获取失败时回调的 oaidCode */
    public static final int OAID_CODE_UNAVAILABLE = -1;

    private static final String PREFS_FILE = "pritatix_device";
    private static final String UNIQUE_SERIAL_KEY = "unique_serial";
    /**
     * Placeholder address that Android reports when the real Wi-Fi or Bluetooth MAC is hidden from
     * apps; getters treat it as unavailable.
     */
    private static final String NO_MAC = "02:00:00:00:00:00";

    public static int dp2px(Context context, float dp) {
        return ApkUtil.dp2px(context, dp);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCPUABI() {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI; an empty array
        // yields "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getAndroidId(Context context) {
        try {
            // ANDROID_ID can come back null; null and any exception both become "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return IMEI；没有电话权限或系统不允许读取时为 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        // The permission is checked before TelephonyManager is touched; below API 23 hasPermission
        // always reports granted.
        if (context == null || !hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // API 26+ uses getImei and older releases use getDeviceId; either may return null or
            // throw on newer releases, and both outcomes become "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wd 游戏的 IMEI：取不到时用 Android ID。
     */
    public static String getWdImei(Context context) {
        String imei = getImei(context);
        // A blank IMEI falls back to Android ID, which can itself be "".
        return PreCheck.isAnyBlank(imei) ? getAndroidId(context) : imei;
    }

    /**
     * Same as getWdImei; the Activity is only used as a Context.
     */
    public static String getImeiForWd(Activity activity) {
        return getWdImei(activity);
    }

    /**
     * 设备唯一串号：IMEI，其次 Android ID，都取不到时用首次生成并保存的随机 UUID。
     */
    public static String getUniqueSerial(Context context) {
        // Lookup order is IMEI, then Android ID, then a stored UUID; only the UUID branch persists
        // anything, so the first two are re-read on every call.
        String serial = getImei(context);
        if (PreCheck.isAnyBlank(serial)) {
            serial = getAndroidId(context);
        }
        if (PreCheck.isAnyBlank(serial)) {
            serial = String.valueOf(SharedPreferencesUtil.get(context, PREFS_FILE, UNIQUE_SERIAL_KEY, ""));
            if (PreCheck.isAnyBlankOrNull(serial)) {
                // Example: no phone permission, blank Android ID and nothing stored gives a
                // 36-char UUID minus its 4 dashes, i.e. 32 hex chars. It is saved so later calls
                // return the same value until IMEI or Android ID becomes readable.
                serial = UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtil.put(context, PREFS_FILE, UNIQUE_SERIAL_KEY, serial);
            }
        }
        return serial;
    }

    /**
     * @return 设备序列号；系统不允许读取时为 Build.SERIAL（通常是 "unknown"）
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getSerialno() {
        String serial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // On API 26+ getSerial throws without the privileged phone-state permission; the
                // exception is swallowed and the deprecated Build.SERIAL is used instead.
                serial = Build.getSerial();
            } catch (Exception e) {
                // 没有 READ_PRIVILEGED_PHONE_STATE
            }
        }
        if (PreCheck.isAnyBlank(serial)) {
            serial = Build.SERIAL;
        }
        return serial == null ? "" : serial;
    }

    public static String getSerialNumber() {
        return getSerialno();
    }

    /**
     * @return wlan0 网卡的 MAC；取不到时为 ""
     */
    public static String getMac() {
        try {
            // Scans every network interface but only wlan0 counts; the first wlan0 found decides
            // the result, even when its address is empty. A null interface enumeration throws and
            // is caught.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte is masked with 0xff so negative bytes don't sign-extend, then
                    // printed as two uppercase hex digits; e.g. bytes 0x0A and (byte)0xBC give
                    // "0A:BC".
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // 无网卡信息
        }
        return "";
    }

    /**
     * The context is ignored; the result comes from the wlan0 interface scan.
     */
    public static String getMac(Context context) {
        return getMac();
    }

    /**
     * @return WifiInfo 中的 MAC；系统返回占位值 02:00:00:00:00:00 或取不到时为 ""
     */
    @SuppressLint("HardwareIds")
    @SuppressWarnings("deprecation")
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // A missing manager, missing connection info or the placeholder address all map to "".
            return mac == null || NO_MAC.equals(mac) ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike getMac, the wd variant reads the MAC from WifiInfo rather than from the wlan0
     * interface.
     */
    public static String getWdMac(Activity activity) {
        return getLocalMacAddressFromWifiInfo(activity);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getBlueToothAddress(Activity activity) {
        try {
            // getDefaultAdapter returns null on devices without Bluetooth, which is mapped to "".
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String address = adapter == null ? null : adapter.getAddress();
            return address == null || NO_MAC.equals(address) ? "" : address;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 电量比例 0~1；取不到时为 0
     */
    public static float getBattery(Activity activity) {
        try {
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just
            // returns the last battery intent, so there is nothing to unregister.
            Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // Example: level 45 with scale 100 gives 0.45. A missing extra (-1) or a zero
                    // scale skips this path, which also avoids dividing by zero.
                    return level / (float) scale;
                }
            }
            BatteryManager manager = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
            if (manager != null) {
                // Fallback reads capacity as a percentage, e.g. 80 gives 0.8; zero or an error
                // value falls through to 0.
                int capacity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (capacity > 0) {
                    return capacity / 100f;
                }
            }
        } catch (Exception e) {
            // 无电量信息
        }
        return 0f;
    }

    /**
     * @return 屏幕分辨率，如 1080x2340
     */
    public static String getResolution(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system bar areas, so this is the full display size in the
        // current orientation; width and height swap when the device rotates.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * @return 当前界面语言代码，如 zh、en
     */
    public static String getLanguage(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // API 24+ takes the first entry of the locale list; older releases use the single
        // deprecated locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        return locale == null ? "" : locale.getLanguage();
    }

    /**
     * 把 activity 的资源语言切换为 locale。
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Activity activity, Locale locale) {
        Resources resources = activity.getResources();
        // A copy is edited so the live configuration is not changed before updateConfiguration
        // applies it to this Activity's Resources.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * @return 系统当前是否为深色模式
     */
    public static boolean isSupportDarkMode(Activity activity) {
        // uiMode packs several settings; masking with UI_MODE_NIGHT_MASK isolates the night bits
        // before comparing.
        int nightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Without an explicit view the focused view supplies the window token; with no focus
        // either, nothing is hidden.
        View target = view != null ? view : activity.getCurrentFocus();
        if (target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static boolean isFullscreen(Window window) {
        // Only the FLAG_FULLSCREEN window flag is checked; the system UI visibility flags set by
        // setFullScreen don't affect this result.
        return window != null
                && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * 沉浸式全屏：隐藏状态栏和导航栏，滑动边缘时临时显示。
     */
    @SuppressWarnings("deprecation")
    public static void setFullScreen(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // The LAYOUT flags let content draw under the bars so the layout doesn't shift when they
        // hide, and IMMERSIVE_STICKY lets swiped-in bars hide again by themselves.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 查询刘海信息，把刘海高度（像素，没有刘海为 0）存入 {@link #NOTCH_RECT_KEY}。
     */
    public static void getNotchInfo(final Activity activity) {
        // The result arrives through the callback, so NOTCH_RECT_KEY may still hold an older or
        // default value right after this returns.
        NotchScreenManager.getInstance().getNotchInfo(activity, new NotchScreenManager.NotchCallback() {
            @Override
            public void onResult(boolean hasNotch, List<Rect> notchRects) {
                int height = 0;
                if (hasNotch && notchRects != null) {
                    for (Rect rect : notchRects) {
                        // The tallest cutout wins; e.g. rects 80 and 120 pixels high store 120. No
                        // notch or a null list stores 0.
                        height = Math.max(height, rect.height());
                    }
                }
                SharedPreferencesUtil.put(activity, NOTCH_RECT_KEY, height);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "notch height: " + height);
            }
        });
    }

    /**
     * 通过 MdidSdk 插件获取 OAID，回调 Map {oaid: String, oaidCode: Integer}。
     * 插件不可用时回调 oaid ""、oaidCode {@link #OAID_CODE_UNAVAILABLE}。
     */
    public static void getOAID(Context context, Callable<Object> callable) {
        try {
            // The plugin is looked up by the name "MdidSdk". When found, the plugin must invoke
            // the callable itself and no fallback map is sent.
            ToolPlug plug = PlugManager.getInstance().getToolPlug("MdidSdk", context);
            if (plug != null) {
                plug.start(context, callable, "");
                return;
            }
        } catch (Throwable e) {
            // Throwable is caught so linkage errors from an absent plugin library also reach the
            // fallback.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "getOAID: " + e);
        }
        // Fallback map is built when the plugin is missing or its lookup or start threw; a null
        // callable just receives nothing.
        Map<String, Object> result = new HashMap<>();
        result.put("oaid", "");
        result.put("oaidCode", OAID_CODE_UNAVAILABLE);
        if (callable != null) {
            callable.call(result);
        }
    }

    private static boolean hasPermission(Context context, String permission) {
        // Runtime permissions exist only from API 23, so earlier releases count as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
