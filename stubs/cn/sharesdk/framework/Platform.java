/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), which no public Maven
 * repository serves. A share is handed to the platform's client app as an Android share intent
 * (ACTION_SEND to the client's package) started from MobSDK's context; the result goes to the
 * PlatformActionListener on the main thread: onComplete once the intent is started, onError when
 * MobSDK has no context, the developer info lacks the platform's key, the client is not installed,
 * the local image is missing or no activity takes the intent.
 */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Subclasses supply the platform name, client package and required developer-info key, and share
 * runs its checks in a fixed order: context, key, installed client, local image file, then
 * starting the intent, stopping at the first failure. The intent's text joins the title, text, URL
 * and, when there is no local image file, the image URL with newlines, skipping empty parts. Each
 * listener call is posted to the main thread and is dropped when no listener is set.
 */
public abstract class Platform {

    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private PlatformActionListener listener;

    /** The content of one share */
    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imagePath;
        private String imageUrl;
        private int shareType = SHARE_WEBPAGE;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url != null ? url : titleUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getShareType() {
            return shareType;
        }
    }

    /** The platform's name, as ShareSDK.getPlatform takes it */
    public abstract String getName();

    /** Package of the platform's client app */
    protected abstract String getClientPackage();

    /** The developer-info key the platform cannot share without */
    protected abstract String getRequiredDevInfoKey();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public HashMap<String, Object> getDevInfo() {
        return ShareSDK.getDevInfo(getName());
    }

    /** Whether the platform's client app is installed */
    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        Context context = MobSDK.getContext();
        if (context == null) {
            error(new IllegalStateException("MobSDK.init has not been called"));
            return;
        }
        Object key = getDevInfo().get(getRequiredDevInfoKey());
        if (key == null || TextUtils.isEmpty(String.valueOf(key))) {
            error(new IllegalArgumentException(getName() + ": " + getRequiredDevInfoKey() + " is not set"));
            return;
        }
        if (!isClientValid()) {
            error(new IllegalStateException(getName() + ": client " + getClientPackage() + " is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(getClientPackage());
        StringBuilder text = new StringBuilder();
        append(text, params.getTitle());
        append(text, params.getText());
        append(text, params.getUrl());
        if (!TextUtils.isEmpty(params.getTitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        }
        String imagePath = params.getImagePath();
        if (!TextUtils.isEmpty(imagePath)) {
            File image = new File(imagePath);
            if (!image.isFile()) {
                error(new FileNotFoundException(imagePath));
                return;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            append(text, params.getImageUrl());
            intent.setType(params.getShareType() == SHARE_IMAGE ? "image/*" : "text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            error(e);
            return;
        }
        final HashMap<String, Object> result = new HashMap<>();
        result.put("package", getClientPackage());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, result);
                }
            }
        });
    }

    private static void append(StringBuilder sb, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(part);
        }
    }

    private void error(final Throwable t) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, ACTION_SHARE, t);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
