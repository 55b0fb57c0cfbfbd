/*
 * Holds one shared instance that binds an identifier service, waits up to three seconds for its
 * binder, and asks it for an id. The request carries the caller's package name and a hex digest of
 * the first signing certificate. getOaid holds the instance monitor for its whole run, so only one
 * thread binds or queries at a time. The connection callback passes the binder through the service
 * field and wakes the waiter through lock. The service, package name and hash stay cached across
 * calls, and a disconnect clears service so the next call binds again.
 */
package com.netease.mobsec.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.MessageDigest;

public class OaidProvider2 {

    /**
     * Names the MessageDigest algorithm. If the name is not supported, the exception is caught and
     * the hash stays null.
     */
    public static final String digestAlgorithm = decodeString(new char[]{}, "");

    public IdInterface service = null;

    public String packageName = null;

    public String signatureHash = null;

    public ServiceConnection connection = new OaidServiceConnection();

    /**
     * Used only for the wait/notify handshake with the connection callback. It is separate from
     * the instance monitor that getOaid holds.
     */
    public final Object lock = new Object();

    /**
     * A non-static inner class, so its callbacks write the fields of the enclosing instance.
     */
    public class OaidServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            int transactionCode = IdInterface.Stub.TRANSACTION_CODE;
            IdInterface connected;
            if (iBinder == null) {
                connected = null;
            } else {
                // Use the local implementation when available, otherwise go through a proxy
                IInterface localInterface = iBinder.queryLocalInterface("");
                connected = localInterface != null && localInterface instanceof IdInterface
                        ? (IdInterface) localInterface : new IdInterface.Stub.Proxy(iBinder);
            }
            // service is assigned before notify, so a waiter that wakes up finds the binder
            // already stored.
            service = connected;
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    }

    public static String getOaid(Context context) {
        OaidProvider2 instance = OaidProvider2.Holder.instance;
        String queryKey = decodeString(new char[]{}, "");
        synchronized (instance) {
            // Returns null on the main thread because the bind below can block for up to three
            // seconds.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return null;
            }

            boolean serviceExists = false;
            try {
                // The package counts as present only if it exists and its version code is at least
                // 1. For example, version code 0 returns null just as a missing package does.
                PackageInfo pi = context.getPackageManager().getPackageInfo(decodeString(new char[]{}, ""), 0);
                long vc = 0;
                // getLongVersionCode exists from P onward. Older releases fall back to the int
                // versionCode field.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (pi != null) {
                        vc = pi.getLongVersionCode();
                    }
                } else {
                    if (pi != null) {
                        vc = pi.versionCode;
                    }
                }
                if (vc >= 1) {
                    serviceExists = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                serviceExists = false;
            }
            if (!serviceExists) {
                return null;
            }

            // Binds only when no cached service is held.
            if (instance.service == null) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(decodeString(new char[]{}, ""), decodeString(new char[]{}, "")));
                intent.setAction(decodeString(new char[]{}, ""));
                try {
                    if (context.bindService(intent, instance.connection, Context.BIND_AUTO_CREATE)) {
                        // Wait for the service connection to deliver the binder
                        synchronized (instance.lock) {
                            try {
                                instance.lock.wait(3 * 1000L);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Reached when the bind is refused, throws, or the three-second wait ends without
                // a binder.
                if (instance.service == null) {
                    return null;
                }
            }

            if (TextUtils.isEmpty(instance.packageName)) {
                instance.packageName = context.getPackageName();
            }
            // A null hash is stored when the digest fails, and the empty check here then
            // recomputes it on the next call.
            if (TextUtils.isEmpty(instance.signatureHash)) {
                String signatureHash = null;
                Signature[] signatures = null;
                try {
                    signatures = context.getPackageManager().getPackageInfo(instance.packageName, PackageManager.GET_SIGNATURES).signatures;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (signatures != null && signatures.length > 0) {
                    byte[] signDigest = signatures[0].toByteArray();
                    try {
                        MessageDigest md = MessageDigest.getInstance(OaidProvider2.digestAlgorithm);
                        byte[] result = md.digest(signDigest);
                        StringBuilder sb = new StringBuilder();
                        for (byte b: result) {
                            // Setting bit 8 guarantees three hex digits, so the substring always
                            // keeps two. For example, byte -1 gives "1ff", kept as "ff", and byte
                            // 5 gives "105", kept as "05".
                            int temp = 0x100 | b & 0xFF;
                            sb.append(Integer.toHexString(temp).substring(1, 3));
                        }
                        signatureHash = sb.toString();
                    } catch (Exception e) {
                    }
                }
                instance.signatureHash = signatureHash;
            }

            String id = null;
            IdInterface service = instance.service;
            if (service != null) {
                try {
                    // A RemoteException leaves id null. An empty id falls through to the final
                    // null.
                    id = service.queryId(instance.packageName, instance.signatureHash, queryKey);
                } catch (RemoteException e) {
                }
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
        }

        return null;
    }

    // Decodes an obfuscated string in place using the given key
    public static String decodeString(char[] chars, String key) {
        // Same transform as DeviceIdHelper2.decodeString except for the offsets 35 and 221. For
        // example, char 2 at index 0 gives 1, then 36, 18, 53, and finally 166 before the XOR with
        // the key char.
        int keyLength = key.length();
        for (int index = 0; index < chars.length; index++) {
            char current = chars[index];
            if (current > 255) {
                chars[index] = (char) ((current ^ (key.charAt(index % keyLength) & 255)) & 65535);
            } else {
                int value = (current << 7 | current >> 1) & 255;
                value = (((value + index) & 255) ^ index) & 255;
                value = (value + 35) & 255;
                value = (((value << 7) & 255) ^ ((value >> 1) & 255)) & 255;
                value = (value - 221) & 255;
                value = (((value << 5) & 255) | ((value >> 3) & 255)) & 255;
                chars[index] = (char) ((value ^ key.charAt(index % keyLength)) & 255);
            }
        }
        return new String(chars);
    }

    public static class Holder {
        /**
         * Created on first access to Holder, which happens when getOaid first runs.
         */
        public static final OaidProvider2 instance = new OaidProvider2();
    }
}
