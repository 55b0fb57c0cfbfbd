package com.netease.mobsec.device;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;

/**
 * Helpers for reading device identifiers.
 */
public class DeviceIdHelper {

    /**
     * Read stream fully.
     *
     * @param is the stream
     * @return the bytes, or {@code null} on a read error
     */
    public static byte[] readFully(InputStream is) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, count);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly();
        }
    }

    /**
     * Reads an ID from a content provider if a value read by reflection matches the expected one.
     *
     * @param context the context
     * @return the ID, may be {@code null}
     */
    public static String getProviderId(Context context) {
        String key = decodeText5(new char[]{}, "");
        String defValue = decodeText5(new char[]{}, "");
        try {
            Class<?> propClz = Class.forName(decodeText5(new char[]{}, ""));
            Method getStringMethod = propClz.getMethod(decodeText5(new char[]{}, ""), String.class, String.class);
            defValue = (String) getStringMethod.invoke(propClz, key, defValue);
        } catch (Exception ignored) {
        }
        if (!decodeText5(new char[]{}, "").equals(defValue)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(decodeText5(new char[]{}, ""));
            Cursor cursor = context.getContentResolver().query(
                    uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            String value = cursor.getString(cursor.getColumnIndex(decodeText5(new char[]{}, "")));
            cursor.close();
            if (value != null && value.length() > 0) {
                return value;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Queries an ID from a remote service bound by class name, after starting it.
     *
     * @param context the context
     * @return the ID, may be {@code null}
     */
    public static String queryServiceIdA(Context context) {
        try {
            context.getPackageManager().getPackageInfo(
                    decodeText14(new char[]{}, ""), 0);

            if (!startIdService(context)) {
                return null;
            }
            Intent service = new Intent();
            String serviceName = decodeText14(new char[]{}, "");
            String className = decodeText14(new char[]{}, "");
            service.setClassName(serviceName, className);
            String action = decodeText14(new char[]{}, "");
            service.setAction(action);
            String packageName = decodeText14(new char[]{}, "");
            service.putExtra(packageName, context.getPackageName());
            IdServiceConnection serviceConnection = new IdServiceConnection();
            if (context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder binder = serviceConnection.getBinder();
                    // value unused
                    int transactionCode = IdProvider.Stub.TRANSACTION_CODE;
                    IdProvider provider;
                    if (binder == null) {
                        provider = null;
                    } else {
                        IInterface localInterface = binder.queryLocalInterface("");
                        provider = localInterface != null && localInterface instanceof IdProvider
                                ? (IdProvider) localInterface : new IdProvider.Stub.Proxy(binder);
                    }
                    return provider.getId();
                } catch (Exception e) {
                    return null;
                } finally {
                    try {
                        context.unbindService(serviceConnection);
                    } catch (Exception e) {
                        // Nothing to do here
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Queries an ID for this package from a remote service bound by component.
     *
     * @param context the context
     * @return the ID, may be {@code null}
     */
    public static String queryServiceIdB(Context context) {
        try {
            context.getPackageManager().getPackageInfo(decodeText9(new char[]{}, ""), 0);

            Intent service = new Intent();
            ComponentName componentName = new ComponentName(decodeText9(new char[]{}, ""),
                    decodeText9(new char[]{}, ""));
            service.setComponent(componentName);
            IdServiceConnection serviceConnection = new IdServiceConnection();
            if (context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder binder = serviceConnection.getBinder();
                    // value unused
                    int transactionCode = PackageIdProvider.Stub.TRANSACTION_CODE;
                    PackageIdProvider provider;
                    if (binder == null) {
                        provider = null;
                    } else {
                        IInterface localInterface = binder.queryLocalInterface("");
                        provider = localInterface != null && localInterface instanceof PackageIdProvider
                                ? (PackageIdProvider) localInterface : new PackageIdProvider.Stub.Proxy(binder);
                    }
                    return provider.getId(context.getPackageName());
                } catch (Exception e) {
                    return null;
                } finally {
                    try {
                        context.unbindService(serviceConnection);
                    } catch (Exception e) {
                        // Nothing to do here
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Queries an ID from a remote service bound by action and package.
     *
     * @param context the context
     * @return the ID, may be {@code null}
     */
    public static String queryServiceIdC(Context context) {
        String result = null;
        try {
            context.getPackageManager().getPackageInfo(
                    decodeText7(new char[]{}, ""), 0);

            Intent service = new Intent(decodeText7(new char[]{}, ""));
            String packageName = decodeText7(new char[]{}, "");
            service.setPackage(packageName);
            IdServiceConnection conn = new IdServiceConnection();
            if (context.bindService(service, conn, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder binder = conn.getBinder();
                    // value unused
                    int transactionCode = OaidProvider.Stub.TRANSACTION_CODE;
                    OaidProvider provider;
                    if (binder == null) {
                        provider = null;
                    } else {
                        IInterface localInterface = binder.queryLocalInterface("");
                        provider = localInterface != null && localInterface instanceof OaidProvider
                                ? (OaidProvider) localInterface : new OaidProvider.Stub.Proxy(binder);
                    }
                    result = provider.getId();
                } catch (Exception e) {
                } finally {
                    try {
                        context.unbindService(conn);
                    } catch (Exception e) {
                        // Nothing to do here
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Queries an ID from a remote service bound by class name.
     *
     * @param context the context
     * @return the ID, may be {@code null}
     */
    public static String queryServiceIdD(Context context) {
        try {
            context.getPackageManager().getPackageInfo(
                    decodeText11(new char[]{}, ""), 0);
            Intent service = new Intent();
            String serviceName = decodeText11(new char[]{}, "");
            String className = decodeText11(new char[]{}, "");
            service.setClassName(serviceName, className);
            IdServiceConnection serviceConnection = new IdServiceConnection();
            if (context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder binder = serviceConnection.getBinder();
                    // value unused
                    int transactionCode = AnonIdProvider.Stub.TRANSACTION_CODE;
                    AnonIdProvider provider;
                    if (binder == null) {
                        provider = null;
                    } else {
                        IInterface localInterface = binder.queryLocalInterface("");
                        provider = localInterface != null && localInterface instanceof AnonIdProvider
                                ? (AnonIdProvider) localInterface : new AnonIdProvider.Stub.Proxy(binder);
                    }
                    return provider.getId();
                } catch (Exception e) {
                    return null;
                } finally {
                    try {
                        context.unbindService(serviceConnection);
                    } catch (Exception e) {
                        // Nothing to do here
                    }
                } 
            }
        } catch (Exception e) {
            // Nothing to do here
        }
        return null;
    }

    /**
     * Queries an ID from a remote service bound by class name.
     *
     * @param context the context
     * @return the ID, may be {@code null}
     */
    public static String queryServiceIdE(Context context) {
        try {
            context.getPackageManager().getPackageInfo(decodeText2(new char[]{}, ""), 0);

            Intent service = new Intent();
            String serviceName = decodeText2(new char[]{}, "");
            String className = decodeText2(new char[]{}, "");
            service.setClassName(serviceName, className);
            IdServiceConnection conn = new IdServiceConnection();
            if (context.bindService(service, conn, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder binder = conn.getBinder();
                    // value unused
                    int transactionCode = UdidProvider.Stub.TRANSACTION_CODE;
                    UdidProvider provider;
                    if (binder == null) {
                        provider = null;
                    } else {
                        IInterface localInterface = binder.queryLocalInterface("");
                        provider = localInterface != null && localInterface instanceof UdidProvider
                                ? (UdidProvider) localInterface : new UdidProvider.Stub.Proxy(binder);
                    }
                    return provider.getId();
                } catch (Exception e) {
                    return null;
                } finally {
                    try {
                        context.unbindService(conn);
                    } catch (Exception e) {
                        // ignore remote exception
                    }
                }
            }
        } catch (Exception e) {
            // ignore remote exception
        }
        return null;
    }

    /**
     * Check if the application is isolated.
     *
     * @return true if isolated
     */
    public static boolean isIsolatedUid() {
        int uid = android.os.Process.myUid() % 100000;
        return (uid >= 99000 && uid <= 99999) || (uid >= 90000 && uid <= 98999);
    }

    /**
     * Check if package is installed.
     *
     * @param context the context
     * @param pkg     package name
     * @return true if installed
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg) || context == null) {
            return false;
        }
        PackageInfo info = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                info = packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
            }
        } catch (Exception ignore) {
        }
        return info != null;
    }

    /**
     * Binds to a system app's service and reads an ID and a flag from it.
     *
     * @param context the context
     * @param timeout timeout passed to the service connection
     * @return binding result
     */
    public static IdResult fetchBindingResult(Context context, final long timeout) {
        try {
            // Must not be called on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException(decodeText12(new char[]{}, ""));
            }
            // The target package must be a system app.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        decodeText12(new char[]{}, ""), 0);
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    throw new IllegalStateException(decodeText12(new char[]{}, ""));
                }
            } catch (Exception e) {
                throw e;
            }
            TimedServiceConnection service = new TimedServiceConnection(timeout);
            Intent intent = new Intent(decodeText12(new char[]{}, ""));
            String packageName = decodeText12(new char[]{}, "");
            intent.setPackage(packageName);

            if (!context.bindService(intent, service, Context.BIND_AUTO_CREATE)) {
                throw new IOException(decodeText12(new char[]{}, ""));
            }
            try {
                DeviceServiceProxy proxy = new DeviceServiceProxy(service.getBinder());
                String deviceId = proxy.getDeviceId();
                boolean limit = proxy.setEnabled(true);
                return new IdResult(deviceId, limit);
            } finally {
                context.unbindService(service);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns one of four values depending on which of three packages is installed.
     *
     * @param context the context
     * @return the selected value
     */
    public static String selectVendorId(Context context) {
        if (isPackageInstalled(context, ServiceConnector.decodeString(new char[]{}, ""))) {
            return ServiceConnector.decodeString(new char[]{}, "");
        } else if (isPackageInstalled(context, ServiceConnector.decodeString(new char[]{}, ""))) {
            return ServiceConnector.decodeString(new char[]{}, "");
        } else if (isPackageInstalled(context, ServiceConnector.decodeString(new char[]{}, ""))) {
            return ServiceConnector.decodeString(new char[]{}, "");
        }
        return ServiceConnector.decodeString(new char[]{}, "");
    }

    // Decodes an obfuscated string in place; each decodeText variant uses its own constants.
    public static String decodeText1(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 250 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 6 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    /**
     * Close the Closeable quiet.
     *
     * @param closeables the closeables to close
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {

            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Checks if the given text is empty.
     *
     * @param text the text
     * @return true if null or empty
     */
    public static boolean isEmptyText(CharSequence text) {
        return (text == null) || (text.length() == 0);
    }

    /**
     * Checks if the given url has a host and one of two accepted schemes.
     *
     * @param url the url
     * @return true if accepted
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url);
            if (uri.getHost() == null) {
                return false;
            }
            return uri.getScheme().equalsIgnoreCase(decodeText1(new char[]{}, ""))
                    || uri.getScheme().equalsIgnoreCase(decodeText1(new char[]{}, ""));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Obtain device ID from {@link Settings.Global} or, failing that, from a system service.
     *
     * @param context Android context
     * @return device ID of 32 characters, may be {@code null}
     */
    public static String getGlobalDeviceId(Context context) {
        try {
            String deviceId = Settings.Global.getString(context.getContentResolver(),
                    decodeText8(new char[]{}, ""));
            if (!TextUtils.isEmpty(deviceId) && deviceId.length() == 32) {
                return deviceId;
            }
            Object manager = context.getSystemService(
                    decodeText8(new char[]{}, ""));
            if (manager == null) {
                return null;
            }
            Method getter = manager.getClass().getDeclaredMethod(
                    decodeText8(new char[]{}, ""));
            deviceId = (String) getter.invoke(manager);
            if (!TextUtils.isEmpty(deviceId) && deviceId.length() == 32) {
                return deviceId;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String decodeText2(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 55 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 201 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    public static String decodeText3(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 27 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 229 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    /**
     * Obtain an ID by instantiating a class found by name and calling one of its methods.
     *
     * @param context Android context
     * @return the ID, may be {@code null}
     */
    public static String getIdViaReflection(Context context) {
        try {
            Class<?> clazz = Class.forName(decodeText6(new char[]{}, ""));
            Object instance = clazz.newInstance();
            return (String) clazz.getMethod(decodeText6(new char[]{}, ""), Context.class)
                    .invoke(instance, context);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeText4(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 166 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 90 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    /**
     * Obtain an ID through a non-public constructor and method of a class found by name.
     *
     * @param context Android context
     * @return the ID, may be {@code null}
     */
    public static String getIdViaPrivateConstructor(Context context) {
        try {
            Class<?> clazz = Class.forName(decodeText4(new char[]{}, ""));
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            Method method = clazz.getDeclaredMethod(decodeText4(new char[]{}, ""), Context.class);
            method.setAccessible(true);
            return (String) method.invoke(constructor.newInstance(context), context);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeText5(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 105 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 151 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    public static String decodeText6(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 18 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 238 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    /**
     * Obtain an ID by calling a non-public method of the keyguard service.
     *
     * @param context Android context
     * @return the ID, may be {@code null}
     */
    public static String getKeyguardId(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(
                    decodeText13(new char[]{}, ""));
            if (keyguardManager == null) {
                return null;
            }
            Method method = keyguardManager.getClass().getDeclaredMethod(
                    decodeText13(new char[]{}, ""));
            method.setAccessible(true);
            return (String) method.invoke(keyguardManager);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeText7(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 1 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 255 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    public static String decodeText8(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 26 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 230 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    public static String decodeText9(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 135 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 121 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    public static String decodeText10(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 115 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 141 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    /**
     * Obtain device ID from cursor.
     *
     * @param context Android context
     * @return device ID, may be {@code null}
     */
    public static String getCursorId(Context context) {
        try {
            context.getPackageManager().getPackageInfo(
                    decodeText3(new char[]{}, ""), 0);
        } catch (Exception e) {
            return null;
        }
        try {
            Uri uri = Uri.parse(decodeText3(new char[]{}, ""));
            String[] selectionArgs = new String[]{
                    decodeText3(new char[]{}, "")
            };
            Cursor cursor = context.getContentResolver().query(
                    uri, null, null, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            String name = decodeText3(new char[]{}, "");
            int index = cursor.getColumnIndex(name);
            String id = index >= 0 ? cursor.getString(index) : null;
            cursor.close();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    public static String decodeText11(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 112 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 144 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    /**
     * Obtain device ID from bundle.
     *
     * @param context Android context
     * @return device ID, may be {@code null}
     */
    public static String getBundleId(Context context) {
        Uri uri = Uri.parse(decodeText15(new char[]{}, ""));
        try {
            Bundle bundle = null;
            if (Build.VERSION.SDK_INT > 17) {
                ContentProviderClient provider = context.getContentResolver().
                        acquireContentProviderClient(uri);
                bundle = provider.call(decodeText15(new char[]{}, ""), null, null);
                if (Build.VERSION.SDK_INT >= 24) {
                    provider.close();
                } else {
                    provider.release();
                }
            } else {
                bundle = context.getContentResolver().call(uri,
                        decodeText15(new char[]{}, ""), null, null);
            }
            if (bundle == null) {
                throw new IOException(decodeText15(new char[]{}, ""));
            }
            if (bundle.getInt(decodeText15(new char[]{}, ""), -1) == 0) {
                return bundle.getString(decodeText15(new char[]{}, ""));
            }
        } catch (Exception ignore) {
            // nothing to do here
        }
        return null;
    }

    public static String decodeText12(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 125 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 131 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    public static String decodeText13(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 95 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 161 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    /**
     * Obtain device ID from {@link Settings.Secure}.
     *
     * @param context Android context
     * @return device ID of 36 characters, may be {@code null}
     */
    public static String getSecureAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(),
                    decodeText16(new char[]{}, ""));
            if (!TextUtils.isEmpty(id) && id.length() == 36 && !
                    decodeText16(new char[]{}, "").equals(id)) {
                return id;
            }
        } catch (Exception ignore) {
            // Nothing to do here
        }
        return null;
    }

    public static String decodeText14(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 185 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 71 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    public static String decodeText15(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 130 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 126 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    /**
     * Start the ID service.
     *
     * @param context Android context
     * @return true if the start request was sent without error
     */
    public static boolean startIdService(Context context) {
        try {
            Intent service = new Intent();
            String className = decodeText14(new char[]{}, "");
            String packageName = decodeText14(new char[]{}, "");
            service.setClassName(packageName,  className);
            String intentAction = decodeText14(new char[]{}, "");
            service.setAction(intentAction);
            String intentPackage = decodeText14(new char[]{}, "");
            service.putExtra(intentPackage, context.getPackageName());
            String startFromInside = decodeText14(new char[]{}, "");
            service.putExtra(startFromInside, true);
            context.startService(service);
            return true;
        } catch (Exception ignore) {
            // Nothing to do here
        }
        return false;
    }

    public static String decodeText16(char[] chars, String key) {
        int length = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > '\u00ff') {
                chars[i] = (char) ((c ^ 0xff & key.charAt(i % length)) & 0xffff);
            } else {
                int mixed = ((((c << 7 | c >> 1) & 0xff) + i & 0xff ^ i) & 0xff) + 111 & 0xff;
                int rotated = ((mixed << 7 & 0xff ^ mixed >> 1 & 0xff) & 0xff) - 145 & 0xff;
                chars[i] = (char) (((rotated << 5 & 0xff | rotated >> 3 & 0xff) & 0xff ^ key.charAt(i % length)) & 0xff & 0xff);
            }
        }
        return new String(chars);
    }

    /**
     * Hidden strings of this module go through here. Nothing is decoded: the characters come back
     * as they are (an empty array gives "").
     */
    public static String decodeString(char[] chars, String key) {
        return new String(chars);
    }

    /**
     * Hidden binder interface names go through here. Nothing is decoded: the characters come back
     * as they are (an empty array gives "").
     */
    public static String decodeBinderString(char[] chars, String key) {
        return new String(chars);
    }

    /** How long the system-service id lookup waits for its service, in ms */
    private static final long BINDING_TIMEOUT = 3000L;

    /*
     * The OAID per device family (DeviceIdHelper2.getDeviceId picks the family); each asks one of
     * the sources above and answers null when it has no id.
     */

    /** OAID from the id service of a vendor group (the package selectVendorId picks) */
    public static String getGroupedVendorOaid(Context context) {
        ServiceConnector.ServiceInfo info = ServiceConnector.bindDeviceService(context);
        return info == null ? null : info.token;
    }

    /** OAID from the manufacturer's id service, started before binding */
    public static String getManufacturerOaid(Context context) {
        return queryServiceIdA(context);
    }

    /** OAID read from the system's device-id service (must be called off the main thread) */
    public static String getDeviceOaid(Context context) {
        try {
            IdResult result = fetchBindingResult(context, BINDING_TIMEOUT);
            return result == null ? null : result.id;
        } catch (Throwable e) {
            return null;
        }
    }

    /** OAID the platform's service keeps for this package */
    public static String getPlatformOaid(Context context) {
        return queryServiceIdB(context);
    }

    /** OAID from the keyguard service (Android P and later) */
    public static String getPieOaid(Context context) {
        return getKeyguardId(context);
    }

    /** OAID from the vendor's OAID service */
    public static String getVendorMatchOaid(Context context) {
        return queryServiceIdC(context);
    }

    /** OAID from the global settings or the system service that keeps it (32 characters) */
    public static String getPrimaryOaid(Context context) {
        return getGlobalDeviceId(context);
    }

    /** OAID from the secure settings, when the primary source has none */
    public static String getFallbackOaid(Context context) {
        return getSecureAndroidId(context);
    }

    /** OAID from the content provider that the system property enables */
    public static String getPropertyOaid(Context context) {
        return getProviderId(context);
    }

    /** OAID from the brand's anonymous-id service */
    public static String getBrandMatchOaid(Context context) {
        return queryServiceIdD(context);
    }

    /** OAID from the unique-id service of the manufacturer or brand */
    public static String getManufacturerOrBrandOaid(Context context) {
        return queryServiceIdE(context);
    }

    /** OAID from the ROM's provider: its query cursor, else its call bundle */
    public static String getRomOaid(Context context) {
        String id = getCursorId(context);
        return id != null ? id : getBundleId(context);
    }

    /** OAID from the system's id class, made by its public or its hidden constructor */
    public static String getSystemOaid(Context context) {
        String id = getIdViaReflection(context);
        return id != null ? id : getIdViaPrivateConstructor(context);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
