/*
 * Binds to a vendor device-ID service to read a token: the vendor package must be installed, the
 * bind must succeed, and the binder is used directly when local or wrapped in a proxy otherwise.
 * The connection is always unbound after the read, and any failure gives a null ServiceInfo;
 * decodeString rebuilds constant strings.
 */
package com.netease.mobsec.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServiceConnector {
    public static final String TAG = decodeString(new char[]{}, "");

    public static final String serviceAction = decodeString(new char[]{}, "");

    public static final ThreadPoolExecutor executor;

    static {
        // With zero core threads, tasks first fill the 2048-slot queue and only then do extra
        // threads start, up to three; tasks past that are dropped silently by DiscardPolicy.
        executor = new ThreadPoolExecutor(0, 3, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(2048), new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Rewrites the array in place: chars above 0xff are XORed with the low key byte at the same
     * index modulo key length, the others pass through rotate, add and XOR byte steps.
     */
    public static String decodeString(char[] chars, String key) {
        int keyLength = key.length();

        for (int i = 0; i < chars.length; ++i) {
            char value = chars[i];

            if (value > 0xff) {
                // decrypt by xor
                chars[i] = (char) ((value ^ key.charAt(i % keyLength) & 0xFF) & 0xFFFF);
            } else {
                int step = ((((value << 7 | value >> 1) & 0xFF) + i & 0xFF ^ i) & 0xFF) + 148 & 0xFF;
                step = ((step << 7 & 0xFF ^ step >> 1 & 0xFF) & 0xFF) - 108 & 0xFF;
                chars[i] = (char) (((step << 5 & 0xFF | step >> 3 & 0xFF) & 0xFF ^ key.charAt(i % keyLength)) & 0xFF);
            }
        }

        return new String(chars);
    }

    public static ServiceInfo bindDeviceService(final Context context) {
        ServiceInfo serviceInfo = null;

        try {
            // Throws NameNotFoundException when the selected vendor package is absent, which skips
            // the bind and returns null.
            context.getPackageManager().getPackageInfo(DeviceIdHelper.selectVendorId(context), PackageManager.GET_META_DATA);
            IdServiceConnection connection = new IdServiceConnection();

            Intent intent = new Intent(decodeString(new char[]{}, ""));
            intent.setPackage(DeviceIdHelper.selectVendorId(context));

            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    IBinder binder = connection.getBinder();
                    OaidInterface service;
                    // A null binder leaves service null, so the getToken call below throws and the
                    // catch leaves serviceInfo null.
                    if (binder == null) {
                        service = null;
                    } else {
                        IInterface local = binder.queryLocalInterface("");
                        if (local instanceof OaidInterface) {
                            service = (OaidInterface) local;
                        } else {
                            service = new OaidInterface.Stub.Proxy(binder);
                        }
                    }
                    serviceInfo = new ServiceInfo(service.getToken(), service.isEnabled());
                } catch (Exception ignore) {
                } finally {
                    try {
                        // Unbinding runs even when the read fails; its own errors are ignored so
                        // that they cannot replace the result.
                        context.unbindService(connection);
                    } catch (Exception ignore) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return serviceInfo;
    }

    public static final class ServiceInfo {
        public final String token;

        public ServiceInfo(String token, boolean enabled) {
            this.token = token;
        }
    }
}
