package com.netease.mobsec.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceServiceProxy implements IInterface {
    public final IBinder binder;

    public DeviceServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public String getDeviceId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        String result;
        try {
            data.writeInterfaceToken(DeviceIdHelper.decodeBinderString(new char[]{}, ""));
            this.binder.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    public boolean setEnabled(boolean value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean result;
        try {
            data.writeInterfaceToken(DeviceIdHelper.decodeBinderString(new char[]{
                    '\u00f9', '\u0092', '\u0094', ';', '\u00b1', '\u00a9', 'h', '\u008b',
                    '\u009c', 'j', '\u00c8', 'X', '(', '\u00d3', 'K', '\u0013',
                    '0', '\u00d8', ' ', '\u008b', '\u008c', 'p', '\u00b8', '(',
                    '\u00f8', '\u00f8', '\u008c', '\u00a3', '\u00f1', '\u0088', '(', '\u0089',
                    '\u001c', '\u00cb', '\u00f1', 'x', 'W', '\u00aa', '\u0004', '\u00b2',
                    '\u000e', 'X', '/', '\u008a', '\u00ec', '{', '8', '\u00cc',
                    'u', '3', ';', '\u00a3', '\u00be', 'R', 'h', '\t',
                    '\u00fd', '\u00ca', 'Q', '\u008c', '\u00e8', '\u00f4', 'e', '0',
                    '\u00ce', 'y', '\u00f8', '\u00ca'
            }, ""));
            data.writeInt(value ? 1 : 0);
            this.binder.transact(2, data, reply, 0);
            reply.readException();
            result = 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }
}
