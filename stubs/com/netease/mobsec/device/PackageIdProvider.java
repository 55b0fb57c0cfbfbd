/*
 * Stand-in for NetEase's device SDK interface PackageIdProvider (com.netease.mobsec.device), which
 * the first commit lacks: a vendor service that answers the id it keeps for a package. Stub is the
 * service side, Stub.Proxy calls it through a binder.
 */
package com.netease.mobsec.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageIdProvider extends IInterface {

    String getId(String packageName) throws RemoteException;

    abstract class Stub extends BinderCalls.StubBase implements PackageIdProvider {
        static final String DESCRIPTOR = "com.netease.mobsec.device.PackageIdProvider";
        public static final int TRANSACTION_CODE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            super(DESCRIPTOR);
        }

        @Override
        Object dispatch(int code, Parcel data) throws RemoteException {
            return getId(data.readString());
        }

        public static class Proxy implements PackageIdProvider {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getId(String packageName) throws RemoteException {
                return BinderCalls.callString(remote, DESCRIPTOR, TRANSACTION_CODE, packageName);
            }
        }
    }
}
