/*
 * Stand-in for NetEase's device SDK interface IdInterface (com.netease.mobsec.device), which the
 * first commit lacks: a vendor service that answers an id for a caller named by package and
 * signature digest. Stub is the service side, Stub.Proxy calls it through a binder.
 */
package com.netease.mobsec.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdInterface extends IInterface {

    String queryId(String packageName, String signatureHash, String key) throws RemoteException;

    abstract class Stub extends BinderCalls.StubBase implements IdInterface {
        static final String DESCRIPTOR = "com.netease.mobsec.device.IdInterface";
        public static final int TRANSACTION_CODE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            super(DESCRIPTOR);
        }

        @Override
        Object dispatch(int code, Parcel data) throws RemoteException {
            return queryId(data.readString(), data.readString(), data.readString());
        }

        public static class Proxy implements IdInterface {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String queryId(String packageName, String signatureHash, String key) throws RemoteException {
                return BinderCalls.callString(remote, DESCRIPTOR, TRANSACTION_CODE, packageName, signatureHash, key);
            }
        }
    }
}
