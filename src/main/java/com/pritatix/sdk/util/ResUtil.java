/*
 * Resolves resources by name through getIdentifier against the app's own package, returning 0 for
 * an unknown name. getResId logs each miss. The dark-mode variants first try the name plus
 * DARK_SUFFIX through findQuietly, which does not log, and then fall back to the normal lookup.
 * Dark mode is read from the SDK config and treated as off if that read throws.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;

/**
 * 按名字查找应用自己包里的资源。
 * <p>
 * 深色模式打开时，带 Dark 的方法优先返回名为 {@code <name>_night} 的资源（存在时）。
 */
public class ResUtil {

    /** 深色资源名的后缀 */
    public static final String DARK_SUFFIX = "_night";

    /**
     * @param type 资源类型：layout、id、string、style、drawable、mipmap、color ...
     * @param name 资源名
     * @return 资源 id，找不到时为 0
     */
    public static int getResId(Context context, String type, String name) {
        if (context == null || name == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    /**
     * @return 字符串资源；找不到时为 ""
     */
    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        // A missing string yields "" instead of asking the context for id 0.
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * 图标先找 mipmap，没有时找同名 drawable。
     */
    public static int getMipmapId(Context context, String name) {
        if (context == null || name == null) {
            return 0;
        }
        String pkg = context.getPackageName();
        // This mipmap lookup does not log. A miss is logged only once, as a drawable, when neither
        // type has the name.
        int id = context.getResources().getIdentifier(name, "mipmap", pkg);
        if (id == 0) {
            id = getResId(context, "drawable", name);
        }
        return id;
    }

    /**
     * 深色模式下优先取 {@code <name>_night} 图标。
     */
    public static int getMipmapIdWithDark(Context context, String name) {
        if (isDarkMode() && name != null) {
            // For the name "icon", this tries mipmap/icon_night, then drawable/icon_night, then
            // the plain icon through getMipmapId.
            int id = findQuietly(context, "mipmap", name + DARK_SUFFIX);
            if (id == 0) {
                id = findQuietly(context, "drawable", name + DARK_SUFFIX);
            }
            if (id != 0) {
                return id;
            }
        }
        return getMipmapId(context, name);
    }

    /**
     * 深色模式下优先取 {@code <name>_night} 资源。
     *
     * @param type 资源类型
     * @param name 资源名
     */
    public static int getResIdSupportDark(Context context, String type, String name) {
        if (isDarkMode() && name != null) {
            int id = findQuietly(context, type, name + DARK_SUFFIX);
            if (id != 0) {
                return id;
            }
        }
        return getResId(context, type, name);
    }

    /**
     * A missing night variant is expected, so this lookup stays silent, unlike getResId.
     */
    private static int findQuietly(Context context, String type, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static boolean isDarkMode() {
        try {
            return SdkConfigManager.getInstanse().isDarkMode();
        } catch (Exception e) {
            return false;
        }
    }
}
