/*
 * Requests a cellular network with internet capability through ConnectivityManager and reports the
 * outcome once through the Available callback. transport resets the shared static flags, arms a
 * 5-second Timer, then calls requestNetwork. The NetworkCallback's onAvailable and the TimerTask
 * then race under lockTag, and whichever runs first while timer is still non-null wins. The winner
 * sets timer to null, so the other path sees that and stops. isAvailable lets a late onAvailable
 * skip the user callback, and isUnregister keeps the network callback from being unregistered
 * twice.
 */
package com.ixrenix.jiyansdk.unicom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.ixrenix.jiyansdk.utils.ApplicationContext;
import com.ixrenix.jiyansdk.utils.JiYanException;

import java.util.Timer;
import java.util.TimerTask;

public class CellularTransport {

    // 为 false 表示已超时，onAvailable 不再回调
    private static volatile Boolean isAvailable = true;

    /**
     * Set to true once the network callback has been unregistered, and checked before each
     * unregisterNetworkCallback call so that it happens at most once per request.
     */
    private static volatile Boolean isUnregister = false;

    /**
     * Called with (network, null) on success, (null, error) on timeout, and (null, null) below API
     * 21.
     */
    public interface Available {
        void go(Network network, JiYanException error);
    }

    /**
     * Non-null only while a request is waiting; setting it to null is how each path tells the
     * other that it has already finished.
     */
    private static Timer timer;

    /**
     * Serializes onAvailable and the timeout task so that only one of them reports a result.
     */
    private static final Object lockTag = new Object();

    /**
     * 切换蜂窝网络
     *
     * @param available 切换结果回调
     */
    public static void transport(final Available available) {
        if (Build.VERSION.SDK_INT < 21) {
            // 低于 API 21 不支持指定网络切换，直接回调
            available.go(null, null);
            return;
        }
        // Both flags are static and shared by all calls, so they are reset here; otherwise an
        // earlier timeout would leave isAvailable false and silence this request.
        isAvailable = true;
        isUnregister = false;
        // ApplicationContext.context must already be set before the first call.
        final ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // 请求网络能力，这里需要能访问互联网
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // 传输类型，这里需是蜂窝网络
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        final NetworkRequest request = builder.build();
        final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {

            /**
             * 网络切换成功，走指定的网络，会回调onAvailable方法
             */
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                synchronized (lockTag) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (!isAvailable) {
                        // 已经time out了，就不要再回调正常onAvailable了
                        if (!isUnregister) {
                            connectivityManager.unregisterNetworkCallback(this);
                            isUnregister = true;
                        }
                        return;
                    }
                    // Runs while lockTag is held, so a timeout task firing now waits until this
                    // returns and then finds timer null.
                    available.go(network, null);

                    // 防止重复 unregister
                    if (!isUnregister) {
                        connectivityManager.unregisterNetworkCallback(this);
                        isUnregister = true;
                    }
                }

            }


        };
        // 开启定时器，5s 内未切换成功则回调超时错误
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lockTag) {
                    if (timer == null) {
                        // 已经走onAvailable方法，就不再处理超时
                        return;
                    }
                    // Makes a late onAvailable unregister itself without calling available.
                    isAvailable = false;
                    timer.cancel();
                    timer = null;
                    if (!isUnregister) {
                        connectivityManager.unregisterNetworkCallback(callback);
                        isUnregister = true;
                    }
                }
                // Called outside the lock, with error code 90010 and the timeout message.
                available.go(null, new JiYanException("90010", "指定网络切换超时", "指定网络切换超时"));
            }
        }, 5000);
        // 请求网络开始
        connectivityManager.requestNetwork(request, callback);
    }


}
