/*
 * Part of the stand-in for NetEase's device SDK (com.netease.mobsec.device), whose id-service
 * interfaces the first commit lacks: the binder plumbing they share. A stub answers calls on its
 * descriptor with codes from FIRST_CALL_TRANSACTION; a proxy writes the descriptor and the string
 * arguments and reads one string or boolean back.
 */
package com.netease.mobsec.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

final class BinderCalls {

    private BinderCalls() {
    }

    /** Base of the local service objects (the service side of an id interface) */
    abstract static class StubBase extends Binder implements IInterface {
        private final String descriptor;

        StubBase(String descriptor) {
            this.descriptor = descriptor;
            attachInterface(this, descriptor);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Answers one call: reads its arguments from data, returns the result (String or Boolean) */
        abstract Object dispatch(int code, Parcel data) throws RemoteException;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < IBinder.FIRST_CALL_TRANSACTION || code > IBinder.LAST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(descriptor);
            Object result = dispatch(code, data);
            reply.writeNoException();
            if (result instanceof Boolean) {
                reply.writeInt((Boolean) result ? 1 : 0);
            } else {
                reply.writeString((String) result);
            }
            return true;
        }
    }

    static String callString(IBinder remote, String descriptor, int code, String... args) throws RemoteException {
        Parcel reply = call(remote, descriptor, code, args);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    static boolean callBoolean(IBinder remote, String descriptor, int code) throws RemoteException {
        Parcel reply = call(remote, descriptor, code);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    private static Parcel call(IBinder remote, String descriptor, int code, String... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
