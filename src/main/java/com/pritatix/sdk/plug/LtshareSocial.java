/*
 * Shares text, a local photo, a local video or a downloaded web image through the system chooser,
 * using the Activity captured at init. share parses the JSON request into a ShareBean and branches
 * on its type. It reports back through handleCallback as a JSON object with a status and a
 * message: "1" chooser shown, "2" parse failure, "3" no type, "4" no path or link, "5" no usable
 * file, "6" exception. Local paths become FileProvider content URIs on Android N and above, and
 * file URIs below that. A "netPhoto" share downloads the image on a new thread into an app-private
 * cache and then shares it.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LtshareSocial extends SocialPlug implements PlugManager.IActivityActionListener {
    private static final String TAG = "LtshareSocial";
    /**
     * Set only in init. Every share branch starts activities from it, so init must run first, with
     * an Activity as the context.
     */
    private Activity mActivity;
    @Override
    public void init(Context context) {
        // Registers for activity lifecycle calls. Every hook below is empty, and onNewIntent
        // returns true without looking at the intent.
        PlugManager.getInstance().registerActivityActionListener(this);
        mActivity = (Activity) context;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
       
    }

    @Override
    public void share(String data, Callable<String> callback) {
        try {

            // Null when the JSON cannot be parsed. Gson also returns null for null or empty input,
            // so those cases get status "2" as well.
            ShareBean shareBean = parseShareBean(data);
            if (shareBean == null) {
                handleCallback("2", "参数解析异常", callback);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            String type = shareBean.getType();
            // The type is checked only after the ACTION_SEND intent is built; a missing type
            // returns status "3" before anything is started.
            if (TextUtils.isEmpty(type)) {
                handleCallback("3", "未传入分享的类型type", callback);
                return;
            }
            if ("text".equals(type)) {
                intent.setType("text/plain");
                String acTitle = shareBean.getTitle();
                if (!TextUtils.isEmpty(acTitle)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, acTitle);
                }
                intent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());

                // A null title is passed on when none was given, so the chooser falls back to its
                // default heading.
                Intent it = Intent.createChooser(intent, acTitle);
                mActivity.startActivity(it);
                // Status "1" means only that the chooser was launched; the code has no way to know
                // whether the user finished a share.
                handleCallback("1", "分享成功", callback);
            } else if ("photo".equals(type)) {
                intent.setType("image/*");
                Uri uri = null;
                // photoUri holds a local file path: it goes to the File-based converter and not to
                // Uri.parse.
                if (TextUtils.isEmpty(shareBean.getPhotoUri())) {
                    handleCallback("4", "未传入分享图片的链接", callback);
                    return;
                } else {
                    BaseUtil.logDebugMsg("com.pritatix.sdk.ltshare", "需要分享的图片地址为：" + shareBean.getPhotoUri());
                    uri = getImageContentUri(mActivity, shareBean.getPhotoUri());
                }
                // The converter returns null when the path is not an existing regular file, or
                // when the FileProvider lookup throws.
                if (uri == null) {
                    handleCallback("5", "图片解析失败", callback);
                    return;
                }
                if (!TextUtils.isEmpty(shareBean.getDescription())) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                    // The description goes into three extras, so a target that reads any one of
                    // them gets the text.
                    intent.putExtra("sms_body", shareBean.getDescription());
                    intent.putExtra("Kdescription", shareBean.getDescription());

                }
                String acTitle = shareBean.getTitle();
                if (!TextUtils.isEmpty(acTitle)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, acTitle);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                Intent it = Intent.createChooser(intent, acTitle);
                // A content URI needs a read grant on the chooser intent for the receiving app to
                // open it; file URIs used below Android N get no grant.
                if (uri.toString().startsWith("content")) {
                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                mActivity.startActivity(it);
                handleCallback("1", "分享成功", callback);

            } else if ("video".equals(type)) {
                intent.setType("video/*");
                Uri uri = null;
                if (TextUtils.isEmpty(shareBean.getVideoUri())) {
                    handleCallback("4", "未传入分享视频的链接", callback);
                    return;
                } else {
                    BaseUtil.logDebugMsg("com.pritatix.sdk.ltshare", "需要分享的视频地址为：" + shareBean.getVideoUri());
                    // Videos go through the same path-to-URI converter as photos.
                    uri = getImageContentUri(mActivity, shareBean.getVideoUri());
                }
                if (uri == null) {
                    handleCallback("5", "视频文件解析失败", callback);
                    return;
                }
                if (!TextUtils.isEmpty(shareBean.getDescription())) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                    intent.putExtra("sms_body", shareBean.getDescription());
                    intent.putExtra("Kdescription", shareBean.getDescription());
                }
                String acTitle = shareBean.getTitle();
                if (!TextUtils.isEmpty(acTitle)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, acTitle);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                Intent it = Intent.createChooser(intent, acTitle);
                if (uri.toString().startsWith("content")) {
                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                mActivity.startActivity(it);
                handleCallback("1", "分享成功", callback);

            } else if ("netPhoto".equals(type)) {
                if (TextUtils.isEmpty(shareBean.getPhotoUri())) {
                    handleCallback("4", "未传入分享图片的链接", callback);
                    return;
                } else {
                    // Returns at once; the callback fires later from the download thread.
                    shareNetImage(mActivity, shareBean.getPhotoUri(), callback);
                }
            }
        } catch (Exception e) {
            // Exceptions from the branches above, such as startActivity failing, are reported as
            // status "6".
            handleCallback("6", "分享异常", callback);
            e.printStackTrace();
        }
    }

    /**
     * 处理回调
     */
    private void handleCallback(String status, String message, Callable<String> callback) {
        // A null callback is allowed; the result is then simply dropped.
        if (callback == null) {
            return;
        }
        Map result = new HashMap();
        result.put("status", status);
        result.put("message", message);
        // The payload looks like {"status":"4","message":"..."}, with the status as a string.
        callback.call(JsonUtil.getInstance().toJson(result));
    }

    /**
     * Gson exceptions are caught and logged, so malformed data yields null rather than an error.
     */
    @Override
    public ShareBean parseShareBean(String data) {
        ShareBean shareBean = null;
        try {
            Gson gson = new Gson();
            shareBean = gson.fromJson(data, ShareBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareBean;
    }

    /**
     * 安卓文件路径转换为uri
     */
    public Uri getImageContentUri(Context context, String path) {
        Uri contentUri = null;
        try {
            // A null path makes the File constructor throw, which also ends in the catch and
            // returns null. share rules that case out first by checking for an empty path.
            File imageFile = new File(path);
            if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".ltshare.fileprovider", imageFile);
                } else {

                    contentUri = Uri.fromFile(imageFile);
                }
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg("com.pritatix.sdk.ltshare", "获取图片uri失败：" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return contentUri;
    }

    /**
     * 安卓file转换为uri
     */
    public Uri getImageContentUri(Context context, File imageFile) {
        Uri contentUri = null;
        try {
            if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".ltshare.fileprovider", imageFile);
                } else {
                    contentUri = Uri.fromFile(imageFile);
                }
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg("com.pritatix.sdk.ltshare", "获取图片uri失败：" + e.getMessage());
            e.printStackTrace();
        }
        return contentUri;
    }

    /**
     * Does network I/O on the calling thread, so it must run off the main thread. The cache name
     * is the MD5 of the URL, so the same URL reuses the saved file without downloading again. It
     * returns null when the stream does not decode to a bitmap. After an exception it returns a
     * File that does not exist, as a partial download is deleted, which is why the caller checks
     * exists().
     */
    private File downloadSaveBitmap(Activity activity, String path) {
        File file = null;
        // The cache sits in the app's private files directory, under pritatixSdk/image.
        String prefix = activity.getFileStreamPath("pritatixSdk").getPath() + File.separator
                + "image";
        String suffix = MD5Util.getMD5(path) + ".png";
        try {
            file = new File(prefix + File.separator + suffix);
            if (file.exists()) {
                BaseUtil.logDebugMsg(TAG, "图片已存在于本地，无需下载：" + suffix);
                return file;
            }
            // A string that is not a valid URL throws here, and the catch below handles it.
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            if (connection != null) {
                Bitmap bitmap;
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream is = connection.getInputStream();
                    try {
                        // The stream is decoded in full before the finally blocks close it and
                        // disconnect.
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                } finally {
                    connection.disconnect();
                }
                if (bitmap == null) {
                    return null;
                }

                File dir = new File(prefix);
                if (!dir.exists()) {
                    // mkdirs also creates the parent pritatixSdk directory on first use.
                    dir.mkdirs();
                }
                file = new File(prefix + File.separator + suffix);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    // The bitmap is re-encoded as JPEG at quality 80, whatever format was
                    // downloaded.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                BaseUtil.logDebugMsg(TAG, "图片下载完成" + suffix);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
        }
        return file;
    }

    /**
     * 分享网络图片
     */
    private void shareNetImage(final Activity activity, final String url, final Callable callable) {
        // A new thread is started for each net-image share, so the download keeps the blocking
        // network call off the caller's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    File file = downloadSaveBitmap(activity, url);
                    // The exists() check also covers a null result from a bitmap that did not
                    // decode; both report status "5".
                    if (file != null && file.exists()) {
                        Uri uri = getImageContentUri(activity, file);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        Intent it = Intent.createChooser(shareIntent, "图片分享");
                        if (uri.toString().startsWith("content")) {
                            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        activity.startActivity(it);
                        // The callback runs on this worker thread, not the main thread.
                        handleCallback("1", "图片分享成功", callable);
                    } else {
                        BaseUtil.logDebugMsg(TAG, "下载图片失败");
                        handleCallback("5", "下载图片失败", callable);
                    }
                } catch (Exception e) {
                    BaseUtil.logDebugMsg(TAG, "图片分享异常");
                    e.printStackTrace();
                    handleCallback("6", "图片分享异常", callable);
                }
            }

        }).start();
    }

}
