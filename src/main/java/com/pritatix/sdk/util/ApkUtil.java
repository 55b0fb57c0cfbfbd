/*
 * Reads facts about this app and other installed packages from PackageManager, and also converts
 * dp to pixels. Every package lookup goes through getPackageInfo, which turns any failure,
 * including a package that is not installed, into null. Each public method maps that null to a
 * fixed default (0 or "") instead of throwing. getInstallApp builds on hasInstallApp to turn a
 * configured id-to-package map into a comma list of the ids whose packages are present.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 安装包信息：版本、签名、大小、已安装应用。
 */
public class ApkUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 2.75, 10dp is 27.5 +
        // 0.5 = 28 instead of truncating to 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return versionCode；取不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        if (info == null) {
            return 0;
        }
        // From Android P the long version code is read and cast to int; older systems read the int
        // field directly.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) info.getLongVersionCode() : info.versionCode;
    }

    /**
     * @return versionName；取不到时为 ""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return 签名证书的 MD5（小写十六进制）；取不到时为 ""
     */
    @SuppressWarnings("deprecation")
    public static String getApkFileSign(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        // Only the first signing certificate is hashed; each byte is masked with 0xff and written
        // as two lowercase hex digits, which gives a 32-character string.
        Signature signature = info.signatures[0];
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 安装包文件大小（字节）；取不到时为 0
     */
    public static int getApkSize(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null || appInfo.sourceDir == null) {
            return 0;
        }
        // File.length() is 0 for a missing file, and the long size is narrowed to int.
        return (int) new File(appInfo.sourceDir).length();
    }

    public static boolean hasInstallApp(Context context, String packageName) {
        return packageName != null && getPackageInfo(context, packageName, 0) != null;
    }

    /**
     * @param appList 应用编号 -> 包名
     * @return 已安装的应用编号，以逗号分隔；没有时为 ""
     */
    public static String getInstallApp(Context context, Map<String, String> appList) {
        StringBuilder sb = new StringBuilder();
        if (appList == null) {
            return "";
        }
        // 配置来自 JSON，值不一定是 String
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) appList).entrySet()) {
            // Values are trimmed and entries follow the map's iteration order; e.g.
            // {"1":"a.b","2":"c.d"} with only c.d installed gives "2", and with both installed
            // gives "1,2" in that order.
            if (entry.getValue() != null && hasInstallApp(context, String.valueOf(entry.getValue()).trim())) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(entry.getKey());
            }
        }
        return sb.toString();
    }

    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }
}
