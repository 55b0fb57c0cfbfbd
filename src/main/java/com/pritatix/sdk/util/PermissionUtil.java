/*
 * Requests Android runtime permissions in two stages: an in-app explanation dialog first, then a
 * system request only for the permissions the user agreed to. Tip results travel as maps of AGREE
 * and REFUSE arrays built by result, and toJson turns them into JSON text for the game-facing
 * callbacks. startRequest records each system request in sPending under its requestCode.
 * onRequestPermissionsResult removes that entry and decides the outcome, so the host must forward
 * its result callback before any pending request can complete. showTipsOneByOne and askNext chain
 * one dialog per ungranted permission, and each dialog starts only after the previous answer.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.view.PermissionConfirmDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限：先用隐私提示框说明用途，用户同意后再向系统申请。
 * <p>
 * 系统的申请结果要由宿主 Activity 的 onRequestPermissionsResult 经 SDK 转到
 * {@link #onRequestPermissionsResult}。
 */
public class PermissionUtil {

    /** 提示框结果中同意的权限 */
    public static final String AGREE = "AGREE";
    /** 提示框结果中拒绝的权限 */
    public static final String REFUSE = "REFUSE";

    /** {@link #requestPermission} 的权限码，可按位组合；同时作为向系统申请的 requestCode */
    public static final int CODE_STORAGE = 1;
    /**
     * Each code is a single bit, so codes combine with |: CODE_STORAGE | CODE_READ_PHONE_STATE = 5
     * requests both storage and phone state.
     */
    public static final int CODE_LOCATION = 2;
    public static final int CODE_READ_PHONE_STATE = 4;
    public static final int CODE_RECORD_AUDIO = 8;
    public static final int CODE_CAMERA = 16;

    /** {@link #requestPermission} 被拒后的提示方式：对话框（可去设置页）或 Toast */
    public static final int TIP_TYPE_DIALOG = 0;
    public static final int TIP_TYPE_TOAST = 1;

    /** 游戏经 RequestPermissionTip 发起的申请 */
    private static final int REQUEST_CODE_WITH_TIP = 1024;

    /**
     * CODES, CODE_PERMISSIONS and CODE_ICONS are parallel arrays, so the entries at index i in
     * each belong together.
     */
    private static final int[] CODES = {CODE_STORAGE, CODE_LOCATION, CODE_READ_PHONE_STATE, CODE_RECORD_AUDIO, CODE_CAMERA};
    private static final String[] CODE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };
    /** 提示框图标，与 CODE_PERMISSIONS 对应；没有的用 PermissionConfirmDialog 的默认图标 */
    private static final String[] CODE_ICONS = {null, null, "lt_ic_permission_phone", null, "lt_ic_permission_camera"};

    /**
     * Pending system requests keyed by requestCode. A new request with the same code replaces an
     * unanswered one, whose callbacks then never run. Every access synchronizes on the array
     * itself.
     */
    private static final SparseArray<PendingRequest> sPending = new SparseArray<>();

    /** 权限全部授权时的回调 */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /** 系统申请被拒绝时的回调 */
    public interface PermissionDenied {
        /**
         * @return true 表示调用方自行处理，不再显示默认的拒绝提示
         */
        boolean onPermissionDenied(int requestCode);
    }

    /**
     * 用 content 说明 permissions 的用途，结果回调 {AGREE: [...], REFUSE: [...]}。
     * 全部已授权时不弹框，直接回调同意。
     */
    public static void showPrivacyPermissionTip(final Activity activity, final String content,
                                                final String[] permissions,
                                                final Callable<Map<String, String[]>> callable) {
        // A null permission array is treated as empty. Unless the activity check below fires
        // first, that counts as all granted and is answered at once with empty lists.
        final String[] all = permissions == null ? new String[0] : permissions;
        // When ProgressUtil.isDestroyed reports the activity, no dialog is shown and every
        // permission is reported refused.
        if (ProgressUtil.isDestroyed(activity)) {
            callable.call(result(new ArrayList<String>(), asList(all)));
            return;
        }
        // Both early answers run synchronously on the caller's thread; only the dialog path goes
        // through runOnMain. callable must not be null, since it is called without a check.
        if (getDenied(activity, all).isEmpty()) {
            callable.call(result(asList(all), new ArrayList<String>()));
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                PermissionConfirmDialog dialog = new PermissionConfirmDialog(activity);
                dialog.setIcon(iconOf(all));
                dialog.setTitle(ResUtil.getString(activity, "lt_permission_tip_title"));
                dialog.setMsg(content);
                dialog.setListener(new PermissionConfirmDialog.PermissionTipListener() {
                    @Override
                    public void confirm() {
                        // The dialog answers for the whole set: confirm agrees to every listed
                        // permission, including any already granted, and cancle refuses them all.
                        callable.call(result(asList(all), new ArrayList<String>()));
                    }

                    @Override
                    public void cancle() {
                        callable.call(result(new ArrayList<String>(), asList(all)));
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 游戏插件 ShowPermissionTip：逐个说明未授权的权限（说明取自 permissions.json），
     * 结果以 JSON 文本 {"AGREE":[...],"REFUSE":[...]} 回调。
     */
    public static void showPrivacyPermissionTip(Activity activity, String[] permissions, final Callable callback) {
        // trim drops blank entries and strips spaces before any dialog is shown.
        showTipsOneByOne(activity, trim(permissions), new Callable<Map<String, String[]>>() {
            @Override
            public void call(Map<String, String[]> map) {
                if (callback != null) {
                    callback.call(toJson(map));
                }
            }
        });
    }

    /**
     * 游戏插件 RequestPermissionTip：data 为逗号分隔的权限名。先逐个说明，再申请用户同意的权限，
     * 系统结果以 JSON 文本 {"AGREE":[已授权],"REFUSE":[未授权]} 回调。
     */
    public static void requestPermissionWithTip(final Activity activity, String data, final Callable callback) {
        // Example: data "android.permission.CAMERA, android.permission.RECORD_AUDIO" is split on
        // commas, and trim removes the leading space of the second name.
        final String[] permissions = trim(data == null ? new String[0] : data.split(","));
        showTipsOneByOne(activity, permissions, new Callable<Map<String, String[]>>() {
            @Override
            public void call(Map<String, String[]> map) {
                // Only permissions agreed in the tip and still not granted go to the system. If
                // none remain, the tip result itself is returned as JSON without a system request.
                List<String> toRequest = getDenied(activity, map.get(AGREE));
                if (toRequest.isEmpty()) {
                    if (callback != null) {
                        callback.call(toJson(map));
                    }
                    return;
                }
                PendingRequest request = new PendingRequest();
                // The full trimmed list is kept, not just toRequest, so the final JSON also lists
                // permissions that were already granted or were refused in the tip.
                request.permissions = permissions;
                request.resultCallback = callback;
                // 1024 is above 31, the largest combination of the five CODE_* bits, so this slot
                // never collides with a requestPermission code.
                startRequest(activity, REQUEST_CODE_WITH_TIP, toRequest, request);
            }
        });
    }

    /**
     * 申请 requestCode（CODE_* 按位组合）对应的权限。已全部授权时直接回调 grant。
     *
     * @param deniedTip 被拒后的提示文字（denied 返回 true 时不提示）
     * @param tipType   {@link #TIP_TYPE_DIALOG} 或 {@link #TIP_TYPE_TOAST}
     */
    public static void requestPermission(Activity activity, int requestCode, String deniedTip, int tipType,
                                         PermissionGrant grant, PermissionDenied denied) {
        List<String> permissions = new ArrayList<>();
        // Example: requestCode 6 has bits 2 and 4 set, which selects ACCESS_FINE_LOCATION and
        // READ_PHONE_STATE.
        for (int i = 0; i < CODES.length; i++) {
            if ((requestCode & CODES[i]) != 0) {
                permissions.add(CODE_PERMISSIONS[i]);
            }
        }
        List<String> toRequest = getDenied(activity, permissions.toArray(new String[0]));
        // This is also true when requestCode selects no permission at all, so grant is called
        // immediately.
        if (toRequest.isEmpty()) {
            if (grant != null) {
                grant.onPermissionGranted(requestCode);
            }
            return;
        }
        PendingRequest request = new PendingRequest();
        // Stores every selected permission, not only the missing ones, so the result check can
        // confirm the already granted ones through isGranted.
        request.permissions = permissions.toArray(new String[0]);
        request.grant = grant;
        request.denied = denied;
        request.deniedTip = deniedTip;
        request.tipType = tipType;
        startRequest(activity, requestCode, toRequest, request);
    }

    /**
     * 系统申请结果；requestCode 不是本类发起的申请时忽略。
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        PendingRequest request;
        synchronized (sPending) {
            // The entry is removed before use, so a repeated or late result for the same code
            // finds nothing and is ignored.
            request = sPending.get(requestCode);
            sPending.remove(requestCode);
        }
        if (request == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> refused = new ArrayList<>();
        for (String permission : request.permissions) {
            // A permission counts as granted if the system reports it granted now or grantResults
            // says so. Permissions granted before the request are absent from the system arrays
            // and are caught by isGranted.
            if (isGranted(activity, permission) || isGrantedIn(permission, permissions, grantResults)) {
                granted.add(permission);
            } else {
                refused.add(permission);
            }
        }
        // Tip-based requests end here with the JSON result and never reach grant, denied or the
        // denied tip.
        if (request.resultCallback != null) {
            request.resultCallback.call(toJson(result(granted, refused)));
            return;
        }
        if (refused.isEmpty()) {
            if (request.grant != null) {
                request.grant.onPermissionGranted(requestCode);
            }
        } else if (request.denied == null || !request.denied.onPermissionDenied(requestCode)) {
            // The default tip is shown only when denied is null or returns false.
            showDeniedTip(activity, request.deniedTip, request.tipType);
        }
    }

    private static void startRequest(Activity activity, int requestCode, List<String> toRequest,
                                     PendingRequest request) {
        synchronized (sPending) {
            // The request is registered before requestPermissions, so a result that arrives
            // quickly still finds its entry.
            sPending.put(requestCode, request);
        }
        // This is reached only when getDenied found something missing, which isGranted never
        // reports below API 23, where Activity.requestPermissions is unavailable.
        activity.requestPermissions(toRequest.toArray(new String[0]), requestCode);
    }

    /**
     * 对未授权的权限依次弹出说明框，全部答完后回调 {AGREE, REFUSE}。
     */
    private static void showTipsOneByOne(final Activity activity, final String[] permissions,
                                         final Callable<Map<String, String[]>> callable) {
        final List<String> agreed = new ArrayList<>();
        final List<String> refused = new ArrayList<>();
        final List<String> toAsk = new ArrayList<>();
        // Already granted permissions are agreed without a dialog; the rest are queued in the
        // order given.
        for (String permission : permissions) {
            if (isGranted(activity, permission)) {
                agreed.add(permission);
            } else {
                toAsk.add(permission);
            }
        }
        askNext(activity, toAsk, 0, agreed, refused, callable);
    }

    private static void askNext(final Activity activity, final List<String> toAsk, final int index,
                                final List<String> agreed, final List<String> refused,
                                final Callable<Map<String, String[]>> callable) {
        // Example: with toAsk [A, B], A's dialog is shown, its answer triggers B's dialog, and B's
        // answer reaches index 2 and calls callable once with both lists. An empty queue calls it
        // at once.
        if (index >= toAsk.size()) {
            callable.call(result(agreed, refused));
            return;
        }
        final String permission = toAsk.get(index);
        // Each tip covers a single permission, so a non-empty AGREE array in the answer means that
        // permission was agreed. If it became granted in the meantime, the tip answers
        // synchronously and the chain moves on without a dialog.
        showPrivacyPermissionTip(activity, describe(activity, permission), new String[]{permission},
                new Callable<Map<String, String[]>>() {
                    @Override
                    public void call(Map<String, String[]> map) {
                        (map.get(AGREE).length > 0 ? agreed : refused).add(permission);
                        askNext(activity, toAsk, index + 1, agreed, refused, callable);
                    }
                });
    }

    /**
     * 权限说明：permissions.json 里的 title 与 desc，没有配置时用通用说明加权限名。
     */
    private static String describe(Activity activity, String permission) {
        try {
            Map<String, PrivacyPermissionBean> map = SdkConfigManager.getInstanse().getPrivacyPermissionMap(activity);
            PrivacyPermissionBean bean = map == null ? null : map.get(permission);
            if (bean != null && !PreCheck.isAnyBlank(bean.getDesc())) {
                // With both fields set, the dialog shows the title and the description on separate
                // lines. A blank description falls back to the default text below.
                return PreCheck.isAnyBlank(bean.getTitle()) ? bean.getDesc() : bean.getTitle() + "\n" + bean.getDesc();
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "permissions.json: " + e);
        }
        // Example: "android.permission.CAMERA" yields "CAMERA", which is appended to the localized
        // default description.
        String name = permission.substring(permission.lastIndexOf('.') + 1);
        return ResUtil.getString(activity, "lt_permission_default_desc") + name;
    }

    private static void showDeniedTip(final Activity activity, final String tip, final int tipType) {
        // Nothing is shown for a blank tip or when ProgressUtil.isDestroyed reports the activity.
        if (ProgressUtil.isDestroyed(activity) || PreCheck.isAnyBlank(tip)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (tipType == TIP_TYPE_TOAST) {
                    Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog cannot be cancelled, so the user must choose either the settings
                // button or the cancel button.
                new AlertDialog.Builder(activity)
                        .setTitle(ResUtil.getString(activity, "lt_permission_tip_title"))
                        .setMessage(tip)
                        .setCancelable(false)
                        .setPositiveButton(ResUtil.getString(activity, "lt_permission_go_setting"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAppSettings(activity);
                                    }
                                })
                        .setNegativeButton(ResUtil.getString(activity, "lt_permission_cancel"), null)
                        .show();
            }
        });
    }

    private static void openAppSettings(Activity activity) {
        try {
            // Opens this app's details page in system settings, where permissions can be granted
            // by hand; failures are only logged.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot open app settings", e);
        }
    }

    private static String iconOf(String[] permissions) {
        // Returns the icon of the first permission that has one, in the caller's order. null lets
        // the dialog keep its default icon.
        for (String permission : permissions) {
            for (int i = 0; i < CODE_PERMISSIONS.length; i++) {
                if (CODE_PERMISSIONS[i].equals(permission) && CODE_ICONS[i] != null) {
                    return CODE_ICONS[i];
                }
            }
        }
        return null;
    }

    private static List<String> getDenied(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!isGranted(activity, permission)) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    private static boolean isGranted(Activity activity, String permission) {
        // Below API 23 permissions are granted at install time, so every permission counts as
        // granted there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isGrantedIn(String permission, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return false;
        }
        // The loop stops at the end of the shorter array and uses the first matching name.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Copies the lists into arrays, so later changes to the lists do not affect the returned map.
     */
    private static Map<String, String[]> result(List<String> agreed, List<String> refused) {
        Map<String, String[]> map = new HashMap<>();
        map.put(AGREE, agreed.toArray(new String[0]));
        map.put(REFUSE, refused.toArray(new String[0]));
        return map;
    }

    private static String toJson(Map<String, String[]> map) {
        // Key order in the JSON follows the HashMap, not AGREE then REFUSE. If a put fails, the
        // error is logged and whatever was added so far is returned.
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String[]> entry : map.entrySet()) {
                JSONArray array = new JSONArray();
                for (String permission : entry.getValue()) {
                    array.put(permission);
                }
                json.put(entry.getKey(), array);
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "permission result: " + e);
        }
        return json.toString();
    }

    private static String[] trim(String[] permissions) {
        List<String> list = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // Entries that PreCheck.isAnyBlank rejects are dropped, and the rest are trimmed.
                if (!PreCheck.isAnyBlank(permission)) {
                    list.add(permission.trim());
                }
            }
        }
        return list.toArray(new String[0]);
    }

    private static List<String> asList(String[] values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            list.add(value);
        }
        return list;
    }

    private static void runOnMain(Runnable task) {
        // The task runs inline when already on the main thread, so the dialog appears without an
        // extra post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * State carried from startRequest to onRequestPermissionsResult. resultCallback is set for
     * tip-based requests, while grant, denied, deniedTip and tipType serve requestPermission.
     */
    private static class PendingRequest {
        String[] permissions;
        PermissionGrant grant;
        PermissionDenied denied;
        String deniedTip;
        int tipType;
        Callable resultCallback;
    }
}
