/*
 * Sends HTTP requests through one shared OkHttp client and reduces every outcome to a single
 * string: the response body on a 2xx status, or NET_ERROR_MSG on any failure. Synchronous calls go
 * through execute and asynchronous ones through enqueue. Both read the body with readBody and turn
 * exceptions into the error text with failText. Asynchronous results go to deliver, which posts
 * the callback to the main looper, so callers receive them on the UI thread. Variants with custom
 * timeouts derive a client from the shared one through client(int, int), and httpGetFile streams a
 * download into a temporary file before moving it into place.
 */
package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP 请求（okhttp）。
 * <p>
 * 同步方法返回响应文本；异步方法在主线程把响应文本交给回调。
 * 网络异常、地址无效或 HTTP 状态不是 2xx 时，结果为 {@link #NET_ERROR_MSG}，调用方据此切换备用地址或提示。
 * 表单请求体为 application/x-www-form-urlencoded（UTF-8）。
 */
public class HttpUtils {

    /** 网络失败时交给调用方的文本 */
    public static final String NET_ERROR_MSG = "您当前网络不佳，请稍后再试";

    /**
     * FORM is used for every form post here; JSON and TEXT are package-visible so HttpUtilsNew can
     * build its JSON and plain-text bodies with the same charset.
     */
    static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private static final String TAG = ConstantUtil.TAG;
    /**
     * Defaults for the shared client, in milliseconds: 10 s to connect and 15 s for both reads and
     * writes.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * Both are created lazily with double-checked locking; volatile makes a fully built instance
     * visible to other threads once it is assigned.
     */
    private static volatile OkHttpClient sClient;
    private static volatile Handler sMainHandler;

    private HttpUtils() {
    }

    // ------------------------------------------------------------------ 异步

    /**
     * 异步 GET
     *
     * @param query 查询串（a=1&b=2），可为空
     */
    public static void asyncGet(String url, String query, Callable<String> callback) {
        // Building the request throws when, for example, the URL cannot be parsed; the catch turns
        // that into the same failure text, delivered on the main thread, that a network error
        // would produce.
        try {
            enqueue(client(), new Request.Builder().url(withQuery(url, query)).get().build(), callback);
        } catch (Exception e) {
            fail(url, e, callback);
        }
    }

    /**
     * 异步表单 POST
     *
     * @param body 已拼好的表单串（a=1&b=2）
     */
    public static void asyncPost(String url, String body, Callable<String> callback) {
        // Passing null headers means no extra headers are added.
        asyncPost(url, body, null, callback);
    }

    /**
     * 异步表单 POST，可附加请求头
     *
     * @param body    已拼好的表单串（a=1&b=2）
     * @param headers 请求头，可为 null
     */
    public static void asyncPost(String url, String body, Map<String, String> headers, Callable<String> callback) {
        try {
            Request.Builder builder = new Request.Builder().url(url)
                    .post(RequestBody.create(FORM, body == null ? "" : body));
            addHeaders(builder, headers);
            enqueue(client(), builder.build(), callback);
        } catch (Exception e) {
            fail(url, e, callback);
        }
    }

    /**
     * 异步表单 POST，参数逐项编码
     */
    public static void asyncPost(String url, Map<?, ?> params, Callable<String> callback) {
        try {
            // formBody encodes each key and value itself, unlike the String overloads, which send
            // the caller's text unchanged.
            Request request = new Request.Builder().url(url).post(formBody(params)).build();
            enqueue(client(), request, callback);
        } catch (Exception e) {
            fail(url, e, callback);
        }
    }

    // ------------------------------------------------------------------ 同步

    /**
     * 同步 GET
     *
     * @param query 查询串，可为空
     */
    public static String get(String url, String query) {
        // Never throws: URL errors are caught here and network and status errors inside execute,
        // so callers only need to compare the result with NET_ERROR_MSG.
        try {
            return execute(client(), new Request.Builder().url(withQuery(url, query)).get().build());
        } catch (Exception e) {
            return failText(url, e);
        }
    }

    /**
     * 同步 GET 协议文本（不使用缓存）
     */
    public static String getForPolicy(String url, String query) {
        try {
            // The no-cache header asks the server and any cache in between for a fresh copy
            // instead of a stored one.
            Request request = new Request.Builder().url(withQuery(url, query))
                    .header("Cache-Control", "no-cache").get().build();
            return execute(client(), request);
        } catch (Exception e) {
            return failText(url, e);
        }
    }

    /**
     * 同步 GET，指定超时
     *
     * @param connectTimeout 连接超时（毫秒）
     * @param readTimeout    读取超时（毫秒）
     */
    public static String getNew(String url, int connectTimeout, int readTimeout) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            // Unlike get, no query is appended, so the URL must already contain it. Each call
            // builds a new client that shares the pool of the default one.
            return execute(client(connectTimeout, readTimeout), request);
        } catch (Exception e) {
            return failText(url, e);
        }
    }

    /**
     * 同步表单 POST，参数逐项编码
     */
    public static String post(String url, Map<?, ?> params) {
        try {
            return execute(client(), new Request.Builder().url(url).post(formBody(params)).build());
        } catch (Exception e) {
            return failText(url, e);
        }
    }

    /**
     * 同步表单 POST
     *
     * @param body 已拼好的表单串（a=1&b=2）
     */
    public static String post(String url, String body) {
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(FORM, body == null ? "" : body)).build();
            return execute(client(), request);
        } catch (Exception e) {
            return failText(url, e);
        }
    }

    /**
     * 同步下载文件（先写临时文件，成功后替换目标文件）
     *
     * @param localPath 保存路径
     * @param timeout   连接与读取超时（毫秒）
     * @return 保存的文件；失败时返回 null
     */
    public static File httpGetFile(String localPath, String url, int timeout) {
        // Example: localPath "/data/p.zip" is downloaded into "/data/p.zip.tmp", and only a
        // complete write is renamed to "/data/p.zip", so an interrupted transfer never leaves a
        // partial file under the target name.
        File target = new File(localPath);
        File temp = new File(localPath + ".tmp");
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).get().build();
            response = client(timeout, timeout).newCall(request).execute();
            ResponseBody body = response.body();
            // A non-2xx status or a missing body returns null before the temp file is created, so
            // there is nothing to clean up on this path.
            if (!response.isSuccessful() || body == null) {
                BaseUtil.logErrorMsg(TAG, "下载失败 " + response.code() + "：" + url);
                return null;
            }
            File parent = target.getParentFile();
            // Missing parent directories are created. The mkdirs result is not checked, so a
            // failure shows up as an exception from FileOutputStream below and is handled by the
            // catch.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(temp);
            // The output stream is closed in finally even if reading fails part way. The input
            // stream belongs to the response body and is released when the response is closed.
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
            // The old target is deleted first because renameTo is not guaranteed to overwrite an
            // existing file. If the deletion fails, the catch removes the temp copy and the old
            // file stays in place.
            if (target.exists() && !target.delete()) {
                throw new IOException("无法替换 " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("无法保存 " + target);
            }
            return target;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(TAG, "下载失败：" + url, e);
            // Removes the partial or unrenamed temp file; delete on a file that was never created
            // just returns false.
            temp.delete();
            return null;
        } finally {
            // Closing the response returns the connection to the pool on every path, including the
            // early return for a bad status.
            if (response != null) {
                response.close();
            }
        }
    }

    // ------------------------------------------------------------------ 包内共用

    static OkHttpClient client() {
        // Copying the field into a local means the volatile field is read only once on the fast
        // path. The second check inside the lock stops two threads that both saw null from
        // building two clients.
        OkHttpClient client = sClient;
        if (client == null) {
            synchronized (HttpUtils.class) {
                client = sClient;
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                            .build();
                    sClient = client;
                }
            }
        }
        return client;
    }

    /**
     * 共用连接池、超时不同的客户端
     */
    static OkHttpClient client(int connectTimeout, int readTimeout) {
        // newBuilder copies the shared client's settings, so the write timeout stays at 15 s while
        // connect and read take the arguments. The connection pool and dispatcher are shared with
        // the default client. Example: client(5000, 15000) gives a 5 s connect timeout.
        return client().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 同步执行
     *
     * @return 响应文本；失败时为 {@link #NET_ERROR_MSG}
     */
    static String execute(OkHttpClient client, Request request) {
        Response response = null;
        try {
            // Any IOException from the call or from reading the body is caught below and reported
            // as NET_ERROR_MSG, with the request URL in the log.
            response = client.newCall(request).execute();
            return readBody(request, response);
        } catch (Exception e) {
            return failText(request.url().toString(), e);
        } finally {
            // response is still null when execute threw before any response existed.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * 异步执行，结果在主线程交给回调
     */
    static void enqueue(OkHttpClient client, final Request request, final Callable<String> callback) {
        // OkHttp runs these callbacks on its own worker threads, so both paths pass the result to
        // deliver instead of calling the callback directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, failText(request.url().toString(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result;
                try {
                    // Reading the body can also fail, so that failure is caught here and the
                    // response is closed in finally before the result is posted. Each request
                    // therefore delivers a single result.
                    result = readBody(request, response);
                } catch (Exception e) {
                    result = failText(request.url().toString(), e);
                } finally {
                    response.close();
                }
                deliver(callback, result);
            }
        });
    }

    /**
     * 请求无法发出（如地址无效）时，在主线程交给回调失败文本
     */
    static void fail(String url, Exception e, Callable<String> callback) {
        deliver(callback, failText(url, e));
    }

    /**
     * A null callback makes the request fire-and-forget: the response is still read and closed,
     * but nothing is posted.
     */
    static void deliver(final Callable<String> callback, final String result) {
        if (callback == null) {
            return;
        }
        // Posting to the main looper means callback.call runs later on the UI thread, even when
        // deliver is already called from that thread.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.call(result);
            }
        });
    }

    static RequestBody formBody(Map<?, ?> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map produces an empty form body. Entries with a null key are dropped and null
        // values are sent as empty strings, so {a=1, b=null} becomes "a=1&b=".
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                Object value = entry.getValue();
                builder.add(String.valueOf(entry.getKey()), value == null ? "" : String.valueOf(value));
            }
        }
        return builder.build();
    }

    private static String readBody(Request request, Response response) throws IOException {
        ResponseBody body = response.body();
        // The body is read, or treated as empty when absent, before the status is checked. On a
        // non-2xx status that text is discarded and only the code and URL are logged.
        String text = body == null ? "" : body.string();
        if (!response.isSuccessful()) {
            BaseUtil.logErrorMsg(TAG, "HTTP " + response.code() + "：" + request.url());
            return NET_ERROR_MSG;
        }
        return text;
    }

    private static String failText(String url, Exception e) {
        // Logs the exception's toString rather than a stack trace and always returns the shared
        // failure text.
        BaseUtil.logErrorMsg(TAG, "请求失败：" + url + "，" + e);
        return NET_ERROR_MSG;
    }

    private static String withQuery(String url, String query) {
        if (query == null || query.isEmpty()) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Entries with a null name or value are skipped, and header() replaces any earlier
            // value with the same name.
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    private static Handler mainHandler() {
        Handler handler = sMainHandler;
        if (handler == null) {
            synchronized (HttpUtils.class) {
                handler = sMainHandler;
                if (handler == null) {
                    // The handler is bound to the main looper explicitly, so it can be created
                    // from any thread.
                    handler = new Handler(Looper.getMainLooper());
                    sMainHandler = handler;
                }
            }
        }
        return handler;
    }
}
