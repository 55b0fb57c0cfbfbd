/*
 * Stand-in for NetEase's device SDK interface IdProvider (com.netease.mobsec.device), which the first
 * commit lacks: a vendor id service that answers the device's id (started before binding). Stub is the service side, Stub.Proxy calls it through a binder.
 */
package com.netease.mobsec.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdProvider extends IInterface {

    String getId() throws RemoteException;

    abstract class Stub extends BinderCalls.StubBase implements IdProvider {
        static final String DESCRIPTOR = "com.netease.mobsec.device.IdProvider";
        public static final int TRANSACTION_CODE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            super(DESCRIPTOR);
        }

        @Override
        Object dispatch(int code, Parcel data) throws RemoteException {
            return getId();
        }

        public static class Proxy implements IdProvider {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getId() throws RemoteException {
                return BinderCalls.callString(remote, DESCRIPTOR, TRANSACTION_CODE);
            }
        }
    }
}
