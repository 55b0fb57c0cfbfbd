/*
 * Stand-in for NetEase's device SDK interface OaidInterface (com.netease.mobsec.device), which the
 * first commit lacks: a vendor service that answers the OAID, a token and whether ids are enabled.
 * Stub is the service side, Stub.Proxy calls it through a binder.
 */
package com.netease.mobsec.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidInterface extends IInterface {

    String getOaid() throws RemoteException;

    String getToken() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    abstract class Stub extends BinderCalls.StubBase implements OaidInterface {
        static final String DESCRIPTOR = "com.netease.mobsec.device.OaidInterface";
        /** code of getOaid; getToken and isEnabled follow it */
        public static final int TRANSACTION_CODE = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_GET_TOKEN = TRANSACTION_CODE + 1;
        static final int TRANSACTION_IS_ENABLED = TRANSACTION_CODE + 2;

        public Stub() {
            super(DESCRIPTOR);
        }

        @Override
        Object dispatch(int code, Parcel data) throws RemoteException {
            if (code == TRANSACTION_GET_TOKEN) {
                return getToken();
            }
            if (code == TRANSACTION_IS_ENABLED) {
                return isEnabled();
            }
            return getOaid();
        }

        public static class Proxy implements OaidInterface {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                return BinderCalls.callString(remote, DESCRIPTOR, TRANSACTION_CODE);
            }

            @Override
            public String getToken() throws RemoteException {
                return BinderCalls.callString(remote, DESCRIPTOR, TRANSACTION_GET_TOKEN);
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                return BinderCalls.callBoolean(remote, DESCRIPTOR, TRANSACTION_IS_ENABLED);
            }
        }
    }
}
