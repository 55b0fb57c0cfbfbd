/*
 * Stand-in for NetEase's device SDK interface UdidProvider (com.netease.mobsec.device), which the first
 * commit lacks: a vendor service that answers a unique device id. Stub is the service side, Stub.Proxy calls it through a binder.
 */
package com.netease.mobsec.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UdidProvider extends IInterface {

    String getId() throws RemoteException;

    abstract class Stub extends BinderCalls.StubBase implements UdidProvider {
        static final String DESCRIPTOR = "com.netease.mobsec.device.UdidProvider";
        public static final int TRANSACTION_CODE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            super(DESCRIPTOR);
        }

        @Override
        Object dispatch(int code, Parcel data) throws RemoteException {
            return getId();
        }

        public static class Proxy implements UdidProvider {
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
