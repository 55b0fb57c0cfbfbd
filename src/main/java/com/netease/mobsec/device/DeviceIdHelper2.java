/*
 * Picks a vendor-specific way to read the device identifier from Build.MANUFACTURER, Build.BRAND
 * and the SDK level, then returns that identifier or null. getDeviceId tests its conditions in a
 * fixed order and the first match wins, so moving a branch changes which route a device takes. One
 * branch binds a service directly. One reads Settings.Global and falls back to SettingsOaidHelper.
 * The rest hand off to DeviceIdHelper or OaidProvider2. The comparison strings come from
 * decodeString, and the predicate methods below feed several of the conditions.
 */
package com.netease.mobsec.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceIdHelper2 {
    /**
     * Both flags are computed once, when the class initializes, and gate most branches of
     * getDeviceId.
     */
    public static final boolean isAndroidQOrLater;
    public static final boolean isAndroidPOrLater;

    static {
        int version = Build.VERSION.SDK_INT;
        isAndroidQOrLater = version >= Build.VERSION_CODES.Q;
        isAndroidPOrLater = version >= Build.VERSION_CODES.P;
    }

    public static String getDeviceId(Context context) {
        // Callers must run this off the main looper because the binding branches block for a
        // reply. On the main thread it throws IllegalArgumentException, whereas
        // OaidProvider2.getOaid returns null in the same case.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException(decodeString(new char[]{}, ""));
        }
        final String manufacturer = Build.MANUFACTURER;
        // Reused by every manufacturer-only check below. toUpperCase uses the default locale.
        final String upperCase = manufacturer.toUpperCase();
        if (decodeString(new char[]{}, "").equals(upperCase) && isAndroidQOrLater) {
            IdServiceConnection connection;
            String oaid;
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent. The
                // outer catch turns that into null, so binding is attempted only when the package
                // is installed.
                context.getPackageManager().getPackageInfo(DeviceIdHelper.decodeText10(new char[]{}, ""), 0);
                Intent intent = new Intent();
                intent.setAction(DeviceIdHelper.decodeText10(new char[]{}, ""));
                intent.setComponent(new ComponentName(DeviceIdHelper.decodeText10(new char[]{}, ""), DeviceIdHelper.decodeText10(new char[]{}, "")));
                connection = new IdServiceConnection();
                // If bindService returns false, the method returns null without calling
                // unbindService.
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    return null;
                }
                try {
                    IBinder binder = connection.getBinder();
                    int transactionCode = OaidInterface.Stub.TRANSACTION_CODE;
                    OaidInterface oaidInterface;
                    // A null binder leaves oaidInterface null, so getOaid throws
                    // NullPointerException. The catch below turns that into an unbind and a null
                    // result.
                    if (binder == null) {
                        oaidInterface = null;
                    } else {
                        // Use the local implementation when available, otherwise go through a proxy
                        IInterface localInterface = binder.queryLocalInterface("");
                        oaidInterface = localInterface != null && localInterface instanceof OaidInterface
                                ? (OaidInterface) localInterface : new OaidInterface.Stub.Proxy(binder);
                    }
                    oaid = oaidInterface.getOaid();
                } catch (Exception e) {
                    context.unbindService(connection);
                    return null;
                } catch (Throwable e) {
                    try {
                        context.unbindService(connection);
                    } catch (Exception ignored) {
                        // Ignored
                    }
                    throw e;
                }
            } catch (Exception e) {
                return null;
            }
            // On success the connection is released after the id is read. A failing unbind still
            // returns the id.
            try {
                context.unbindService(connection);
                return oaid;
            } catch (Exception e) {
                return oaid;
            }
        }
        final String manufacturerUpper = manufacturer.toUpperCase();
        final String brand = Build.BRAND;
        final String brandUpper = brand.toUpperCase();
        if (decodeString(new char[]{}, "").equals(manufacturerUpper)
                || decodeString(new char[]{}, "").equals(manufacturerUpper)
                || decodeString(new char[]{}, "").equals(brandUpper)) {
            String oaidKey = SettingsOaidHelper.KEY_OAID;
            SettingsOaidHelper.Result result = null;
            // Settings.Global is consulted only on API 24 and later. Any Throwable there is
            // swallowed, which leaves result null.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    String oaid = Settings.Global.getString(context.getContentResolver(), SettingsOaidHelper.KEY_OAID);
                    String flag = Settings.Global.getString(context.getContentResolver(), SettingsOaidHelper.KEY_FLAG);
                    // Both stored values must be non-empty. When they are, a SettingsRefreshTask
                    // is queued on SettingsOaidHelper.EXECUTOR and the stored id is returned
                    // without waiting for that task.
                    if (!TextUtils.isEmpty(oaid) && !TextUtils.isEmpty(flag)) {
                        SettingsOaidHelper.EXECUTOR.execute(new SettingsRefreshTask(context));
                        // Boolean.parseBoolean yields true only for "true", ignoring case; any
                        // other flag text gives false. Only result.id is used by this method.
                        result = new SettingsOaidHelper.Result(oaid, Boolean.parseBoolean(flag));
                    }
                } catch (Throwable e) {
                    // Ignored
                }
            }
            // Fall back when the global settings do not hold a usable value
            if (result == null) {
                result = SettingsOaidHelper.query(context);
            }
            // The fallback query may also yield null, and that null is returned as is.
            return result == null ? null : result.id;
        }
        final String groupManufacturer = manufacturer.toUpperCase();
        final String groupBrand = brand.toUpperCase();
        if ((decodeString(new char[]{}, "").equals(groupManufacturer)
                || decodeString(new char[]{}, "").equals(groupManufacturer)
                || decodeString(new char[]{}, "").equals(groupBrand)) && isAndroidQOrLater) {
            return DeviceIdHelper.getGroupedVendorOaid(context);
        }
        if (decodeString(new char[]{}, "").equals(upperCase) && isAndroidQOrLater) {
            return DeviceIdHelper.getManufacturerOaid(context);
        }
        if (decodeString(new char[]{}, "").equals(upperCase) && isAndroidQOrLater) {
            return DeviceIdHelper.getDeviceOaid(context);
        }
        if (isLegacyVendor() && isAndroidQOrLater) {
            return OaidProvider2.getOaid(context);
        }
        if (decodeString(new char[]{}, "").equals(upperCase) && isAndroidQOrLater) {
            return DeviceIdHelper.getPlatformOaid(context);
        }
        if (decodeString(new char[]{}, "").equals(upperCase) && isAndroidPOrLater) {
            return DeviceIdHelper.getPieOaid(context);
        }
        if (isVendorMatch() && isAndroidPOrLater) {
            return DeviceIdHelper.getVendorMatchOaid(context);
        }
        // A primary id is accepted only if it has at least 32 characters. For example, a
        // 31-character or null primary falls through to getFallbackOaid.
        if (decodeString(new char[]{}, "").equals(upperCase) && isAndroidQOrLater) {
            String primary = DeviceIdHelper.getPrimaryOaid(context);
            if (primary != null && primary.length() >= 32) {
                return primary;
            }
            return DeviceIdHelper.getFallbackOaid(context);
        }
        // A true system property can stand in for the manufacturer match, but only on Q or later.
        if ((decodeString(new char[]{}, "").equals(upperCase) || isSystemPropertyTrue()) && isAndroidQOrLater) {
            return DeviceIdHelper.getPropertyOaid(context);
        }
        if (isBrandMatch() && isAndroidQOrLater) {
            return DeviceIdHelper.getBrandMatchOaid(context);
        }
        final String otherManufacturer = manufacturer.toUpperCase();
        final String otherBrand = brand.toUpperCase();
        if ((decodeString(new char[]{}, "").equals(otherManufacturer)
                || decodeString(new char[]{}, "").equals(otherBrand)) && isAndroidQOrLater) {
            return DeviceIdHelper.getManufacturerOrBrandOaid(context);
        }
        if (decodeString(new char[]{}, "").equals(upperCase) && isAndroidQOrLater) {
            return DeviceIdHelper.getRomOaid(context);
        }
        if (decodeString(new char[]{}, "").equals(upperCase) && isAndroidQOrLater) {
            return DeviceIdHelper.getSystemOaid(context);
        }
        // Reached when no manufacturer, brand or SDK combination matched.
        return null;
    }

    /**
     * Calls, by reflection, a two-String method on a class found by name, passing the property
     * name and a default value. Any reflection failure is swallowed, which leaves invoke null and
     * the result false. The method returns true only when the returned text is non-empty and
     * equals the expected value, ignoring case.
     */
    public static boolean isSystemPropertyTrue() {
        String propName = decodeString(new char[]{}, "");
        boolean isEmpty = TextUtils.isEmpty(propName);
        String invoke = null;
        if (!isEmpty) {
            try {
                Class<?> sysCls = Class.forName(decodeString(new char[]{}, ""));
                Method getMethod = sysCls.getMethod(decodeString(new char[]{}, ""), String.class, String.class);
                invoke = (String) getMethod.invoke(sysCls, propName, decodeString(new char[]{}, ""));
            } catch (Exception e) {
                // Ignored
            }
        }
        return !TextUtils.isEmpty(invoke) && decodeString(new char[]{}, "").equalsIgnoreCase(invoke);
    }

    /**
     * MANUFACTURER==android.os.Build.MANUFACTURER  product==android.os.Build.PRODUCT
     */
    public static boolean isLegacyVendor() {
        // Matches on any of three manufacturer values, or on a product name with a given prefix.
        // Unlike the other predicates, it looks at Build.PRODUCT.
        final String manufacturer = Build.MANUFACTURER.toUpperCase();
        final String product = Build.PRODUCT.toUpperCase();
        return decodeString(new char[]{}, "").equals(manufacturer)
                || decodeString(new char[]{}, "").equals(manufacturer)
                || decodeString(new char[]{}, "").equals(manufacturer)
                || product.startsWith(decodeString(new char[]{}, ""));
    }

    /**
     * MANUFACTURER==android.os.Build.MANUFACTURER  BRAND==android.os.Build.BRAND
     *
     * @return 是否符合Brand的手机
     */
    public static boolean isBrandMatch() {
        final String manufacturer = Build.MANUFACTURER.toUpperCase();
        final String brand = Build.BRAND.toUpperCase();
        // True when either the brand or the manufacturer equals its expected value.
        return decodeString(new char[]{}, "").equals(brand)
                || decodeString(new char[]{}, "").equals(manufacturer);
    }

    /**
     * MANUFACTURER==android.os.Build.MANUFACTURER  BRAND==android.os.Build.BRAND
     *
     * @return 是否符合符合Vendor的手机
     */
    public static boolean isVendorMatch() {
        final String manufacturer = Build.MANUFACTURER.toUpperCase();
        final String brand = Build.BRAND.toUpperCase();
        // Three manufacturer values are tested first, then one brand value. Any single match is
        // enough.
        return decodeString(new char[]{}, "").equals(manufacturer)
                || decodeString(new char[]{}, "").equals(manufacturer)
                || decodeString(new char[]{}, "").equals(manufacturer)
                || decodeString(new char[]{}, "").equals(brand);
    }

    // Decodes an obfuscated string in place using the given key
    public static String decodeString(char[] chars, String key) {
        // The transform writes back into the caller's array, so that array holds the result
        // afterwards. The key repeats by index modulo its length.
        int keyLength = key.length();
        for (int index = 0; index < chars.length; index++) {
            char current = chars[index];
            // Chars above 255 keep their high byte and have only the low byte XORed with the key
            // char's low byte.
            if (current > 255) {
                chars[index] = (char) ((current ^ (key.charAt(index % keyLength) & 255)) & 65535);
            } else {
                // Other chars are rotated, shifted by their index, offset and rotated again. For
                // example, char 2 at index 0 gives 1, then 255, 255, 253, and finally 191 before
                // the XOR with the key char.
                int value = (current << 7 | current >> 1) & 255;
                value = (((value + index) & 255) ^ index) & 255;
                value = (value + 254) & 255;
                value = (((value << 7) & 255) ^ ((value >> 1) & 255)) & 255;
                value = (value - 2) & 255;
                value = (((value << 5) & 255) | ((value >> 3) & 255)) & 255;
                chars[index] = (char) ((value ^ key.charAt(index % keyLength)) & 255);
            }
        }
        // The string is built from the already modified array.
        return new String(chars);
    }
}
