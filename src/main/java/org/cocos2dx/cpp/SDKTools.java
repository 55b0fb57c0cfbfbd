/*
 * Provides file copying, HTTP downloading and image re-encoding helpers, plus small string, IP and
 * logging utilities. copyFile works synchronously and signals failure with an empty string.
 * downloadFile, downloadResources and okHttpGet first validate their inputs, reporting bad ones
 * through DownloadCallback.onFailure. Each then enqueues a GET on a new OkHttpClient and reports
 * through onSuccess or onFailure from OkHttp's callback thread, not the caller's. A null callback
 * makes all three return without doing anything. sdkLog prints only when debug is true, while log
 * always prints.
 */
package org.cocos2dx.cpp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 工具类
 */
public class SDKTools {

    /**
     * Buffer size in bytes used by copyFile; each read fills at most this many bytes.
     */
    public final static int BUF_SIZE = 8192;

    /**
     * Turns on sdkLog output; log ignores this flag.
     */
    public static boolean debug = false;

    public static void log(final String message){
        Log.i("SDKTools","[SDKTools Android Force]" + "-" + message);
    }

    /**
     * copyFile
     *
     * @param oldPath 原文件路径
     * @param newPath 新文件路径
     * @return 存储路径
     */
    public static String copyFile(String oldPath, String newPath) {
        // A null or empty path returns "" without touching the file system.
        if (SDKTools.isEmpty(oldPath) || SDKTools.isEmpty(newPath)) return "";
        try {
            // try-with-resources closes all three streams, which flushes the buffered output,
            // before newPath is returned, and it also closes them when the loop throws.
            try (InputStream is = new FileInputStream(oldPath);
                 BufferedInputStream bis = new BufferedInputStream(is);
                 OutputStream os = new BufferedOutputStream(new FileOutputStream(newPath))) {
                int len;
                byte[] buf = new byte[BUF_SIZE];
                while ((len = bis.read(buf, 0, BUF_SIZE)) > 0) {
                    os.write(buf, 0, len);
                }
            }
            // Reached only when opening, copying and closing all succeeded; any exception falls
            // through to return "".
            return newPath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 下载文件到指定路径
     *
     * @param url 下载地址
     * @param savePath 保存路径
     * @param callback 结果回调
     */
    public static void downloadFile(String url, final String savePath, final DownloadCallback callback) {
        // With no callback there is no way to report a result, so no request is made.
        if (callback == null) return;
        // An empty url or savePath fails at once with a message naming which one, before any
        // request is made.
        if (url == null || "".equalsIgnoreCase(url)) {
            callback.onFailure("url is null");
            return;
        }
        if (savePath == null || "".equalsIgnoreCase(savePath)) {
            callback.onFailure("savePath is null");
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        // enqueue returns immediately; the methods below run later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // IOException covers connection, timeout and cancellation failures; only a fixed
                // message is passed on.
                callback.onFailure("okhttp onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful means a status from 200 to 299; other codes go to the else branch.
                if (response.isSuccessful()) {
                    try {
                        byte[] buffer = new byte[2048];
                        int len = 0;
                        // The body is streamed to savePath in 2048-byte chunks rather than loaded
                        // into memory, and an existing file at that path is overwritten.
                        InputStream inputStream = response.body().byteStream();
                        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savePath))) {
                            while ((len = inputStream.read(buffer)) != -1) {
                                bos.write(buffer, 0, len);
                            }
                            bos.flush();
                        } finally {
                            // Closing in finally releases the response body whether or not writing
                            // succeeded.
                            inputStream.close();
                        }
                        // Success carries a fixed message, not the saved path.
                        callback.onSuccess("download success.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure("okhttp onResponse success,but save file fail.");
                    }
                } else {
                    // The body is closed on this path too, because nothing reads it and an open
                    // body holds the connection.
                    response.body().close();
                    callback.onFailure("okhttp onResponse fail");
                }
            }
        });
    }

    /**
     * 下载图片，压缩后保存到指定目录
     *
     * @param config 图片配置（image、quality、compressFormat）
     * @param dir 保存目录
     * @param callback 结果回调，成功时返回保存路径
     */
    public static void downloadResources(JSONObject config, final String dir, final DownloadCallback callback) {
        if (callback == null) return;
        // optString returns "" when "image" is missing, so a missing key fails the next check.
        final String imageUrl = config.optString("image");
        if (imageUrl == null || "".equalsIgnoreCase(imageUrl)) {
            callback.onFailure("image url is null");
            return;
        }
        if (dir == null) {
            callback.onFailure("dir is null");
            return;
        }
        // The defaults are quality 100 and JPEG; a non-numeric "quality" makes optInt return 0.
        int quality = 100;
        final Bitmap.CompressFormat pCompressFormat;
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if (config.has("quality")) {
            quality = config.optInt("quality");
        }
        // Matched case-insensitively; any other value keeps JPEG.
        if (config.has("compressFormat")) {
            String fileFormat = config.optString("compressFormat");
            if ("JPEG".equalsIgnoreCase(fileFormat)) {
                compressFormat = Bitmap.CompressFormat.JPEG;
            }
            if ("PNG".equalsIgnoreCase(fileFormat)) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }
        }
        // Copied into final locals because compressFormat is reassigned and so cannot be captured
        // by the anonymous Callback.
        pCompressFormat = compressFormat;
        final int pQuality = quality;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(imageUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onFailure("okhttp onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()) {

                    try {
                        // The whole body is read into memory so that BitmapFactory can decode it
                        // from a byte array.
                        byte[] bytes = response.body().bytes();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        String url = imageUrl;
                        // The extension comes from the last dot in the URL, so a URL ending in
                        // logo.png gives ".png" whatever pCompressFormat is; a URL with no dot
                        // makes substring(-1) throw into the outer catch.
                        String type = url.substring(url.lastIndexOf("."));
                        String fileToPath;
                        // The millisecond timestamp gives distinct names in the same dir unless
                        // two saves land in the same millisecond.
                        fileToPath = dir + "/" + System.currentTimeMillis() + type;
                        try (OutputStream out = new FileOutputStream(fileToPath)) {
                            bitmap.compress(pCompressFormat, pQuality, out);
                        } catch (Exception e) {
                            // Deletes a partly written file before rethrowing to the outer catch,
                            // so a failed write leaves no output file.
                            new File(fileToPath).delete();
                            throw e;
                        }
                        // Unlike downloadFile, success here passes the full saved path.
                        callback.onSuccess(fileToPath);

                    } catch (Exception e) {
                        // Any decode, naming or write error is reported with this one fixed
                        // message.
                        callback.onFailure("okhttp onResponse success,but process resource exception");
                        e.printStackTrace();
                    }
                } else {
                    response.body().close();
                    callback.onFailure("okhttp onResponse fail");
                }
            }
        });
    }

    /**
     * GET 请求，成功时回调响应内容
     *
     * @param url 请求地址
     * @param callback 结果回调
     */
    public static void okHttpGet(String url, final DownloadCallback callback) {
        if (callback == null) return;
        if (url == null || "".equalsIgnoreCase(url)) {
            callback.onFailure("url is null");
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onFailure("okhttp onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it; that text becomes
                    // the success result.
                    callback.onSuccess(response.body().string());
                } else {
                    response.body().close();
                    callback.onFailure("okhttp onResponse fail");
                }
            }
        });
    }

    /**
     * 判断字符串非法，null 或者等于"",返回true
     *
     * @param str - 要判断的字符串
     * @return boolean 非法为true
     */
    public static boolean isEmpty(String str) {

        // A string of only whitespace is not treated as empty.
        return (null == str || "".equals(str));
    }

    /**
     * 整数形式的 IP（低字节在前）转为点分格式
     *
     * @param ip 整数形式的 IP
     * @return 点分格式的 IP
     */
    public static String intToIp(int ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xFF).append(".");
        sb.append((ip >> 8) & 0xFF).append(".");
        sb.append((ip >> 16) & 0xFF).append(".");
        sb.append((ip >> 24) & 0xFF);
        return sb.toString();
    }

    public static void sdkLog(final String message) {
        // Messages are dropped unless debug is true, unlike log, which always prints.
        if (SDKTools.debug)
            Log.i("SDKTools","[SDKTools Android]" + "-" + message);
    }

}
