/*
 * Process-wide singleton that starts the security layer once and then hands out server-issued
 * tokens. init passes only in the app's main, non-isolated process with a URL that passes the HTTP
 * check; it then starts SecurityInitializer, on Android P and later two background threads, sets
 * initialized from a PolyCrypto check, builds the RequestClient and clamps the cache time. Both
 * getToken forms reuse a cached token while isTokenValid accepts it, otherwise requestToken
 * sanitizes the shared static deviceId and sessionKey, builds a payload and posts it. A successful
 * reply stores the token and its timestamp in static volatile fields, and every call before a
 * successful init yields code 1003.
 */
package com.netease.mobsec.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.mobsec.xs.network.Result;
import com.netease.mobsec.xs.poly.PolyCrypto;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NTESCSDevice {

    public RequestClient client;
    /**
     * Set only by init, from the PolyCrypto result; once true, later init calls return true
     * without redoing any setup.
     */
    public boolean initialized = false;
    public static final String TAG;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * requestToken waits on this for up to three seconds on Android P and later, the same case in
     * which init starts its two background tasks; it is created once and never reset, so after it
     * reaches zero the wait returns at once.
     */
    public static final CountDownLatch readyLatch = new CountDownLatch(2);
    /**
     * Read by requestToken, which replaces any value that is not a 36-character pattern match with
     * an empty string before building the payload.
     */
    public static volatile String deviceId = null;
    public static volatile String sessionKey = null;
    /**
     * Fixed at class load; it gates both the background tasks in init and the latch wait in
     * requestToken.
     */
    public static final boolean isAndroidPOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    static {
        decodeString(new char[]{}, "");
        TAG = decodeString(new char[]{}, "");
    }

    /**
     * Holder class, so the instance is created on the first get() call, with the JVM's class
     * initialization making that creation happen once across threads.
     */
    public static class InstanceHolder {
        public static final NTESCSDevice instance = new NTESCSDevice();
    }

    public static String decodeString(char[] chars, String key) {
        int keyLength = key.length();

        for (int i = 0; i < chars.length; ++i) {
            char value = chars[i];

            if (value > 0xff) {
                // decrypt by xor
                chars[i] = (char) ((value ^ key.charAt(i % keyLength) & 0xFF) & 0xFFFF);
            } else {
                int step = ((((value << 7 | value >> 1) & 0xFF) + i & 0xFF ^ i) & 0xFF) + 130 & 0xFF;
                step = ((step << 7 & 0xFF ^ step >> 1 & 0xFF) & 0xFF) - 126 & 0xFF;
                chars[i] = (char) (((step << 5 & 0xFF | step >> 3 & 0xFF) & 0xFF ^ key.charAt(i % keyLength)) & 0xFF);
            }
        }

        return new String(chars);
    }

    public static NTESCSDevice get() {
        return InstanceHolder.instance;
    }

    public boolean init(final Context context, final String appKey) {
        return init(context, appKey, "");
    }

    public boolean init(final Context context, final String appKey, final String salt) {
        return init(context, appKey, salt, null);
    }

    /**
     * The checks run in order: arguments, process name, isolated uid, existing init, URL; any
     * failure returns false before the security layer is touched.
     */
    public boolean init(final Context context, final String appKey, final String salt, final NTESCSConfig config) {
        if (context == null || TextUtils.isEmpty(appKey)) {
            Log.e(TAG, decodeString(new char[]{}, ""));
            return false;
        }

        // only initialize inside the app's main process
        String packageName = context.getPackageName();
        String processName = null;
        try {
            // the system service name is decoded inline with its own constants
            char[] serviceName = {};
            for (int index = 0; index < 8; index++) {
                char value = serviceName[index];
                if (value > 0xff) {
                    serviceName[index] = (char) ((value ^ "".charAt(index % 6) & 0xFF) & 0xFFFF);
                } else {
                    int step = ((((value << 7 | value >> 1) & 0xFF) + index & 0xFF ^ index) & 0xFF) + 73 & 0xFF;
                    step = ((step << 7 & 0xFF ^ step >> 1 & 0xFF) & 0xFF) - 183 & 0xFF;
                    serviceName[index] = (char) (((step << 5 & 0xFF | step >> 3 & 0xFF) & 0xFF
                            ^ "".charAt(index % 6)) & 0xFF);
                }
            }
            ActivityManager am = (ActivityManager) context.getSystemService(new String(serviceName));
            // The process name is the entry whose pid equals this process's; any exception while
            // looking it up leaves processName null.
            for (ActivityManager.RunningAppProcessInfo app : am.getRunningAppProcesses()) {
                if (app.pid == android.os.Process.myPid()) {
                    processName = app.processName;
                    break;
                }
            }

        } catch (Exception e) {
        }

        // A null name from a failed lookup also fails this test, so init returns false in
        // secondary processes and whenever the process list is unreadable.
        if (!packageName.equals(processName)) {
            return false;
        }

        if (DeviceIdHelper.isIsolatedUid()) {
            return false;
        }

        if (this.initialized) {
            return true;
        } else {
            NTESCSConfig cfg;
            if (config == null) {
                cfg = new NTESCSConfig();
            } else {
                cfg = config;
            }

            if (!DeviceIdHelper.isHttpUrl(cfg.getUrl())) {
                return false;
            }

            try {
                String startKey = decodeString(new char[]{}, "");
                SecurityInitializer iniger = new SecurityInitializer(new HttpTransport(), new NetLogger());
                iniger.start(context, startKey, null, null);

                if (isAndroidPOrLater) {
                    new Thread(new TokenRefreshTask(this, context)).start();
                    new Thread(new IdPrefetchTask(this, context)).start();
                }
                // initialized becomes true only when the key is non-empty and PolyCrypto accepts
                // the context, assets, key and salt.
                this.initialized = !appKey.isEmpty()
                        && PolyCrypto.e6615a3e4d79(context, context.getAssets(), appKey, salt);

                // The client is built even when initialized is false, so requestToken and post can
                // rely on it after any init that got this far.
                this.client = new RequestClient(context.getApplicationContext(), cfg.getUrl(), cfg.getTimeout());

                if (this.initialized) {
                    // Clamped into 1..59 minutes, with zero or negative becoming 0; for example a
                    // cache time of 120 becomes 59 and -5 becomes 0.
                    cacheMinutes = cfg.getCacheTime();
                    if (cacheMinutes > 0) {
                        cacheMinutes = cacheMinutes < 59 ? cacheMinutes : 59;
                    } else {
                        cacheMinutes = 0;
                    }
                }
            } catch (Exception e) {
                // Any exception ends init here with initialized left as it was, possibly still
                // false, and that value is returned.
                Log.e(TAG, decodeString(new char[]{}, "") + e.getMessage());
            }

            return this.initialized;
        }
    }

    /**
     * A null callback throws at once; otherwise the callback always runs on the main thread,
     * directly for a cached token or after a request on the single worker thread.
     */
    public void getToken(final NECallback callback) {
        if (callback == null) {
            throw new NEDeviceErrorException(decodeString(new char[]{}, ""));
        } else if (!this.initialized) {
            callback.onResult(Result.error(1003));
        } else {
            String tempToken = token;
            if (isTokenValid(tempToken)) {
                callback.onResult(new Result(200, tempToken));
            } else {

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Result result = NTESCSDevice.this.requestToken();
                        NTESCSDevice.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Token and timestamp are written on the main thread before the
                                // callback, so a getToken call made from inside the callback
                                // already sees the new token.
                                if (result.getCode() == 200) {
                                    token = result.getToken();
                                    tokenTimestamp = System.currentTimeMillis();
                                }

                                callback.onResult(result);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Blocking form: it refuses the main thread with 1006, since requestToken may wait on the
     * latch and do network I/O.
     */
    public final Result getToken() {
        if (!this.initialized) {
            return Result.error(1003);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            return Result.error(1006);
        } else {
            String tempToken = token;
            if (isTokenValid(tempToken)) {
                return new Result(200, tempToken);
            } else {
                Result result = this.requestToken();
                if (result.getCode() == 200) {
                    token = result.getToken();
                    tokenTimestamp = System.currentTimeMillis();
                }

                return result;
            }
        }
    }

    /**
     * Result codes from this path: 1000 when no payload could be built, otherwise whatever post
     * returns.
     */
    public final Result requestToken() {
        if (isAndroidPOrLater) {
            try {
                if (null != readyLatch) {
                    readyLatch.await(3, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignore) {
            }
        }

        String tempDeviceId = deviceId;
        if (!(!TextUtils.isEmpty(tempDeviceId) && tempDeviceId.length() == 36
                && tempDeviceId.matches(DeviceIdHelper.decodeString(new char[]{}, "")))) {
            tempDeviceId = "";
            deviceId = tempDeviceId;
        }

        String tempSessionKey = sessionKey;
        // A session key shorter than 16 characters, or one starting with the decoded prefix, is
        // replaced by an empty string and written back to the shared field.
        boolean sessionKeyInvalid = TextUtils.isEmpty(tempSessionKey) || tempSessionKey.length() < 16;
        if (!sessionKeyInvalid) {
            if (tempSessionKey.startsWith(DeviceIdHelper.decodeString(new char[]{}, ""))) {
                sessionKeyInvalid = true;
            }
        }

        if (sessionKeyInvalid) {
            tempSessionKey = "";
            sessionKey = tempSessionKey;
        }

        Context context = this.client.context;
        // The fields are read again here instead of the local copies, so a value another thread
        // sets in between goes into the payload.
        byte[] payload = context == null ? null : PolyCrypto.aec4f0df9b91(context, deviceId, sessionKey);
        return payload != null && payload.length > 0 ? this.post(payload) : Result.error(1000);
    }

    /**
     * Codes: 1003 for a URL that fails the HTTP check, the server's own code when it is not 200,
     * 1005 when no token can be taken from the data object, 1002 for a malformed reply, and 201
     * for any other exception.
     */
    private Result post(byte[] payload) {
        try {
            if (!DeviceIdHelper.isHttpUrl(this.client.url)) {
                return Result.error(1003);
            } else {
                String ret = this.client.post(payload, this.client.url);
                JSONObject jReturn = new JSONObject(ret);
                // JSONException is caught before the general handler, so a missing field or a
                // non-JSON body gives 1002, not 201.
                int nCode = jReturn.getInt(RequestClient.decodeString(new char[]{}, ""));
                if (nCode != 200) {
                    return new Result(nCode, "");
                } else {
                    String data = jReturn.getJSONObject(RequestClient.decodeString(new char[]{}, "")).toString();

                    Context context = this.client.context;
                    String token = null;
                    if (context != null && !data.isEmpty()) {
                        token = PolyCrypto.wwy66f7bc987(context, data);
                    }
                    if (TextUtils.isEmpty(token)) {
                        nCode = 1005;
                        token = "";
                    }

                    return new Result(nCode, token);
                }
            }
        } catch (JSONException e) {
            return Result.error(1002);
        } catch (Exception e) {
            // Flags 10 are URL_SAFE | NO_WRAP, so the request payload comes back as a single-line
            // URL-safe Base64 string in the token slot.
            String serverReturn = Base64.encodeToString(payload, 10);
            return new Result(201, serverReturn);
        }
    }

    /**
     * A token counts only with caching on and at least 20 characters; with cacheMinutes 5 the
     * window is 300000 ms, so a token stored at time t is accepted until just before t + 300000.
     */
    public final boolean isTokenValid(String fetchedToken) {
        //closed by cacheMinutes
        if (cacheMinutes > 0 && cacheMinutes <= 59 && !TextUtils.isEmpty(fetchedToken) && fetchedToken.length() >= 20) {
            long now = System.currentTimeMillis();
            long tokenExpiredTime = cacheMinutes * 60L * 1000;
            return now - tokenExpiredTime < tokenTimestamp;
        }
        return false;
    }

    public static volatile String token = null;
    public volatile static long tokenTimestamp = 0L;
    public volatile static int cacheMinutes = 0;
}
