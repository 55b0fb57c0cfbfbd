/*
 * Stand-in for NetEase's device SDK class IdServiceConnection (com.netease.mobsec.device), which
 * the first commit lacks: a service connection that hands the bound service's binder to one
 * waiting caller. The binder arrives on the main thread, so getBinder must be called off it.
 */
package com.netease.mobsec.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class IdServiceConnection implements ServiceConnection {

    /** How long getBinder waits for the connection by default, in ms */
    public static final long DEFAULT_TIMEOUT = 5000L;

    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
    private final long timeout;
    private boolean taken;

    public IdServiceConnection() {
        this(DEFAULT_TIMEOUT);
    }

    protected IdServiceConnection(long timeoutMs) {
        this.timeout = timeoutMs;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binders.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Waits for the service's binder (once per connection).
     *
     * @throws IllegalStateException on the main thread, or when the binder was taken before
     * @throws TimeoutException      when the service does not connect in time
     */
    public IBinder getBinder() throws InterruptedException, TimeoutException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getBinder called on the main thread");
        }
        synchronized (this) {
            if (taken) {
                throw new IllegalStateException("binder already taken");
            }
            taken = true;
        }
        IBinder binder = binders.poll(timeout, TimeUnit.MILLISECONDS);
        if (binder == null) {
            throw new TimeoutException("service not connected within " + timeout + " ms");
        }
        return binder;
    }
}
