/*
 * Checks a local image on the calling thread, then uploads it with signed form fields on a single
 * background thread and hands the server reply back on the main thread. Any failure before the
 * upload is reported at once through result. The background task passes upload's return value to
 * handleResponse, which also ends in result. The negative codes show where it failed: -1
 * parameters, -2 file, -3 missing address, -4 no reply, -5 unreadable reply. The singleton keeps
 * only a weak reference to the latest activity, used to reach the UI thread.
 */
package com.pritatix.sdk.business.picaudit;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片审核：把游戏给出的本地图片（如自定义头像）以 multipart 上传到审核接口，结果回调给游戏。
 * <p>
 * 游戏参数 JSON：path（本地图片路径，必填）、scene（业务场景，可选）、url（上传地址，可选，
 * 默认 accountUrl + urlApis 中的 picAudit）。
 * 回调在主线程，内容为 JSON {status, message, data}：服务端的应答原样透传；
 * 参数、文件或网络错误时 status 为负数。
 */
public class PicAuditHelper {

    private static final String URL_API_KEY = "picAudit";
    /**
     * 上传图片大小上限
     */
    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024;
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    private static volatile PicAuditHelper sInstance;

    /**
     * A single worker thread, so uploads from several calls run one after another in the order
     * they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every getInstance call with a non-null activity; the reference is weak so the
     * singleton never keeps a closed activity alive.
     */
    private WeakReference<Activity> mActivity;

    private PicAuditHelper() {
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, even when it is
     * first requested from several threads.
     */
    public static PicAuditHelper getInstance(Activity activity) {
        if (sInstance == null) {
            synchronized (PicAuditHelper.class) {
                if (sInstance == null) {
                    sInstance = new PicAuditHelper();
                }
            }
        }
        if (activity != null) {
            sInstance.mActivity = new WeakReference<>(activity);
        }
        return sInstance;
    }

    public void uploadPic(String data, final Callable callback) {
        final String path;
        final String scene;
        String url;
        try {
            // Null or empty data parses as "{}", which leaves path empty so the next check reports
            // it.
            JSONObject param = new JSONObject(TextUtils.isEmpty(data) ? "{}" : data);
            path = param.optString("path");
            scene = param.optString("scene");
            url = param.optString("url");
        } catch (Exception e) {
            result(callback, "-1", "参数解析异常", "");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            result(callback, "-1", "未传入图片路径path", "");
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            result(callback, "-2", "图片不存在", "");
            return;
        }
        // Rejects empty files and anything over 5 * 1024 * 1024 = 5,242,880 bytes; a file of
        // exactly that size passes, and one byte more fails.
        if (file.length() <= 0 || file.length() > MAX_FILE_SIZE) {
            result(callback, "-2", "图片大小不符合要求", "");
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header to get the size and type; a file that cannot be decoded leaves
        // width and height non-positive, which the check below rejects.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            result(callback, "-2", "文件不是有效的图片", "");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            String api = SdkConfigManager.getInstanse().getUrlApi(URL_API_KEY);
            String base = SdkConfigManager.getInstanse().getAccountUrl();
            if (TextUtils.isEmpty(api) || TextUtils.isEmpty(base)) {
                result(callback, "-3", "图片审核地址未配置", "");
                return;
            }
            // An api value that already starts with "http" is used as it is; otherwise it is
            // treated as a path and appended to accountUrl.
            url = api.startsWith("http") ? api : base + api;
        }

        final Map<String, String> fields = buildFields(scene);
        // outMimeType is null when the decoder cannot name the type, so a generic image type is
        // sent instead.
        final String mimeType = options.outMimeType == null ? "image/*" : options.outMimeType;
        // Copied into final locals so the anonymous Runnable can use them.
        final String uploadUrl = url;
        final File uploadFile = file;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String response = upload(uploadUrl, fields, uploadFile, mimeType);
                handleResponse(response, callback);
            }
        });
    }

    /**
     * sid stays "" when no user is logged in, and the signature is then computed over an empty
     * sid.
     */
    private Map<String, String> buildFields(String scene) {
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String sid = "";
        UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        if (PritatixUserManager.getInstance().isUserLogin() && userBean != null && userBean.getSid() != null) {
            sid = userBean.getSid();
        }
        // Seconds since the epoch: a getTime() of 12345678 ms gives "12345".
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        // The signature input is the plain concatenation of sid, game, channelNo, timestamp and
        // SocketHelper.G2(), in that order; the hex digest is sent in lowercase.
        String sign = MD5Util.getMD5(sid + game + channelNo + timestamp + SocketHelper.G2());
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("game", game == null ? "" : game);
        fields.put("channelNo", channelNo == null ? "" : channelNo);
        fields.put("sid", sid);
        fields.put("scene", scene == null ? "" : scene);
        fields.put("timestamp", timestamp);
        fields.put("sign", sign == null ? "" : sign.toLowerCase());
        return fields;
    }

    /**
     * multipart/form-data 上传，返回应答正文；失败返回 null
     */
    private String upload(String url, Map<String, String> fields, File file, String mimeType) {
        // A random boundary makes it very unlikely that the file's bytes contain the boundary
        // text.
        String boundary = "----sdk" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Writes one part per field, in the map's insertion order, with each value as UTF-8
            // text.
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write(entry.getValue().getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The file part comes last; it is named "file" and carries the file's own name and the
            // detected MIME type.
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
            out.write(("Content-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The leading CRLF ends the file bytes, and the trailing "--" closes the multipart
            // body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // Any status other than 200 is handled like a network failure and returns null.
            if (code != HttpURLConnection.HTTP_OK) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片审核上传失败，http状态：" + code);
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片审核上传异常：" + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on every path, including after an exception.
                conn.disconnect();
            }
        }
    }

    private void handleResponse(String response, Callable callback) {
        // A null return from upload, or an empty body, becomes -4 with the common network message.
        if (TextUtils.isEmpty(response)) {
            result(callback, "-4", SdkConstant.LT_NETWORK_ABNORMAL_MSG, "");
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A reply without a status is passed on as "-5", and a missing message becomes "".
            String status = json.optString("status", "-5");
            String message = json.optString("message");
            Object data = json.opt("data");
            // A data object or array is passed on as its JSON text; JSON null or an absent data
            // field becomes "".
            result(callback, status, message, data == null || data == JSONObject.NULL ? "" : String.valueOf(data));
        } catch (Exception e) {
            result(callback, "-5", "审核结果解析异常", "");
        }
    }

    /**
     * 在主线程回调 {status, message, data}
     */
    private void result(final Callable callback, String status, String message, String data) {
        // With no callback, nothing is built or posted.
        if (callback == null) {
            return;
        }
        final String text;
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("message", message == null ? "" : message);
            json.put("data", data == null ? "" : data);
            text = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Runnable notify = new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    callback.call(text);
                } catch (Exception e) {
                    // An exception thrown by the game's callback is only printed, so it cannot
                    // break the posting thread or the upload worker.
                    e.printStackTrace();
                }
            }
        };
        // On the main thread the callback runs at once. Otherwise it goes to the stored activity's
        // UI thread while that activity still exists, and falls back to the main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else if (mActivity != null && mActivity.get() != null) {
            mActivity.get().runOnUiThread(notify);
        } else {
            mMainHandler.post(notify);
        }
    }
}
