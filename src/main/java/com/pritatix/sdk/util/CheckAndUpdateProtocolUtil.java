/*
 * Keeps locally cached policy HTML pages and a remote switch configuration in step with the
 * server, and records version codes and display flags in SharedPreferences. It is a lazily created
 * singleton that reads the game and channel once from properties. initLocalSwitchConfig loads
 * switch data through UrlChangeHtmlContentUtil, stores versions and flags, and then notifies the
 * caller on the UI thread. checkVersion fetches the switch JSON, compares each online version with
 * the stored one, and downloads newer pages plus the switch file. Only after that download
 * succeeds does it store the new versions and then call checkPolicyIsUpdate, which hashes the
 * updated content. All network work runs on new background threads, and most failures are only
 * printed.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckAndUpdateProtocolUtil {
    public static String TAG = "CheckAndUpdateProtocolUtil";
    /**
     * Read once, when the singleton is built; used as the key into the switch JSON and to
     * construct every UrlChangeHtmlContentUtil here.
     */
    private String mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    private String mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

    /**
     * These keys hold version codes as decimal strings; a missing key is read back as "0" and
     * parsed with Integer.valueOf in checkVersion.
     */
    public static final String UPDATE_TIPS_VERSION_CODE_KEY = "update_tips_version_code"; // 玩家手机上政策更新弹窗版本
    public static final String PRIVACY_VERSION_CODE_KEY = "privacy_version_code";
    public static final String LICENSE_VERSION_CODE_KEY = "license_version_code";
    public static final String PERMISSION_VERSION_CODE_KEY = "policy_permission_version_code";
    public static final String AREA_CODE_KEY = "area_code_key";

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen once even across threads.
     */
    private static class CheckAndUpdateProtocolUtilHolder {
        private static final CheckAndUpdateProtocolUtil INSTANCE = new CheckAndUpdateProtocolUtil();
    }

    private CheckAndUpdateProtocolUtil() {

    }

    public static CheckAndUpdateProtocolUtil getInstance() {
        return CheckAndUpdateProtocolUtil.CheckAndUpdateProtocolUtilHolder.INSTANCE;
    }

    /**
     * 本地包检测协议html文件是否缓存到了私有文件夹
     *
     * @param context
     * @param path    xieyi文件的相对路径，里面是html文本
     */
    public void checkLocalFiles(final Context context, final String path) {
        // path is appended verbatim both to the app files directory and to OSS_XIEYI_NET, so it
        // must supply its own leading separator. For example, "/a/b.html" gives
        // "<filesDir>/a/b.html" and "<OSS_XIEYI_NET>/a/b.html".
        Map<String, String> downloadTasks;
        try {
            final WeakReference<Context> weekReference = new WeakReference<Context>(context);
            Context activity = weekReference.get();
            // A null context ends the method through the catch block below, so nothing is
            // downloaded and nothing is reported to the caller.
            if (activity == null) {
                throw new NullPointerException("Activity is shutdown!");
            }
            final File file = new File(activity.getFilesDir().getAbsolutePath() + path);
            // Only a missing file is fetched; an existing file is never compared or refreshed
            // here, because checkVersion does that.
            if (!file.exists()) {
                downloadTasks = new HashMap<>();
                downloadTasks.put(file.getAbsolutePath(), UrlChangeHtmlContentUtil.OSS_XIEYI_NET + path);
                if (downloadTasks.size() > 0) {
                    // The callback runs on downloadHtml's worker thread and only logs, so the
                    // caller learns nothing about success or failure.
                    downloadHtml(activity, downloadTasks, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean returnParam) {
                            if (returnParam) {
                                BaseUtil.logDebugMsg(TAG, "本地协议文件完成缓存操作");
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 乐游开关配置本地化业务
     *
     * @param activity
     * @param code
     * @param callable
     */
    public void initLocalSwitchConfig(final Context activity, final String code, final Callable<String> callable) {
        // Each of the four outcomes (blank data, no entry for this game, stored values, exception)
        // ends in exactly one notifyGame call, so the caller's callback always receives code
        // unless notifyGame itself falls back.
        BaseUtil.logDebugMsg(TAG, "=======initLocalSwitchConfig ========");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String switchData;
                try {
                    final WeakReference<Context> weekReference = new WeakReference<Context>(activity);
                    UrlChangeHtmlContentUtil contentUtil = new UrlChangeHtmlContentUtil(mGame, mChannelNo);
                    // getSwitchData may receive null if the context has already been collected;
                    // the null check comes only after this call.
                    switchData = contentUtil.getSwitchData(weekReference.get());
                    if (!PreCheck.isAnyBlank(switchData)) {
                        final Context activity = weekReference.get();
                        if (activity == null) {
                            throw new NullPointerException("Activity is shutdown!");
                        }
                        Map<String, Map<String, String>> returnMap;
                        Gson gson = new Gson();
                        // Gson parses into a generic Map; the top level is keyed by game id, and
                        // each value is that game's map of switch fields.
                        returnMap = gson.fromJson(switchData, Map.class);
                        Map<String, String> games = returnMap.get(mGame);
                        if (games != null && games.size() > 0) {
                            String isHasTipsSoloTag;
                            isHasTipsSoloTag = games.get("hasTips");
                            // Each field is stored only when present and non-blank, so an absent
                            // field leaves the previously stored preference unchanged rather than
                            // clearing it.
                            if (!PreCheck.isAnyBlank(isHasTipsSoloTag)) {
                                SharedPreferencesUtil.put(activity, "tips_solo_tag", isHasTipsSoloTag);
                            }

                            String updateVersionCodeGet;
                            String xieyiVersionCodeGet;
                            String licenseVersionCodeGet;
                            String permissionVersionCodeGet;
                            updateVersionCodeGet = games.get("updateTipsVersion");
                            xieyiVersionCodeGet = games.get("privacyVersion");
                            licenseVersionCodeGet = games.get("licenseVersion");
                            permissionVersionCodeGet = games.get("permissionVersion");

                            // Unlike checkVersion, these version codes are copied straight into
                            // preferences with no comparison and no download.
                            if (!PreCheck.isAnyBlank(updateVersionCodeGet)) {
                                SharedPreferencesUtil.put(activity, CheckAndUpdateProtocolUtil.UPDATE_TIPS_VERSION_CODE_KEY, updateVersionCodeGet);
                            }
                            if (!PreCheck.isAnyBlank(xieyiVersionCodeGet)) {
                                SharedPreferencesUtil.put(activity, CheckAndUpdateProtocolUtil.PRIVACY_VERSION_CODE_KEY, xieyiVersionCodeGet);
                            }
                            if (!PreCheck.isAnyBlank(licenseVersionCodeGet)) {
                                SharedPreferencesUtil.put(activity, CheckAndUpdateProtocolUtil.LICENSE_VERSION_CODE_KEY, licenseVersionCodeGet);
                            }
                            if (!PreCheck.isAnyBlank(permissionVersionCodeGet)) {
                                SharedPreferencesUtil.put(activity, CheckAndUpdateProtocolUtil.PERMISSION_VERSION_CODE_KEY, permissionVersionCodeGet);
                            }

                            String isHasLicenseSoloTag = games.get("hasLicense");
                            String isHasUpdateTipsSoloTag = games.get("hasUpdateTips");

                            if (!PreCheck.isAnyBlank(isHasLicenseSoloTag)) {
                                SharedPreferencesUtil.put(activity, "license_protocol_solo_tag", isHasLicenseSoloTag);
                            }
                            if (!PreCheck.isAnyBlank(isHasUpdateTipsSoloTag)) {
                                SharedPreferencesUtil.put(activity, "update_tips_solo_tag", isHasUpdateTipsSoloTag);
                            }
                            notifyGame(activity, code, callable);

                        } else {
                            notifyGame(activity, code, callable);
                        }
                    } else {
                        notifyGame(activity, code, callable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The callback still fires after a parse or storage failure, with the same
                    // code as on success.
                    notifyGame(activity, code, callable);
                }
            }
        }).start();
    }

    /**
     * The cast requires an Activity. A plain Context throws ClassCastException, and the catch then
     * calls the callback directly on the current (background) thread with an error text instead of
     * code.
     */
    public void notifyGame(Context context, final String code, final Callable<String> callable) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callable != null) {
                        callable.call(code);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (callable != null) {
                callable.call("回调异常，请检查是否传入的context是否事Activity或者重试");
            }
        }
    }

    /**
     * 政策调整检测协议版本是否更新业务
     *
     * @param context
     */
    public void checkVersion(Context context) {
        // The context is held only weakly by the worker thread for the JSON-handling part, though
        // the download callback below still refers to context directly.
        final WeakReference<Context> weekReference = new WeakReference<Context>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                //************************【开关配置JSON部分开始】*******************************************
                UrlChangeHtmlContentUtil contentUtil = new UrlChangeHtmlContentUtil(mGame, mChannelNo);
                String switchPath = contentUtil.getSwitchPath();
                String supposeSwitchPath = UrlChangeHtmlContentUtil.OSS_XIEYI_NET + switchPath;
                // A blank result, or one containing the network notice text, skips all processing,
                // and nothing is stored or reported.
                result = HttpUtils.get(supposeSwitchPath, "");

                if (!PreCheck.isAnyBlank(result) && !result.contains("您当前网络不佳，请稍后再试")) {
                    try {
                        Map<String, Map<String, String>> returnMap;
                        Gson gson = new Gson();
                        returnMap = gson.fromJson(result, Map.class);

                        // Checked after parsing, so a collected context makes the catch below
                        // swallow the run silently.
                        final Context activity = weekReference.get();
                        if (activity == null) {
                            throw new NullPointerException("Activity is shutdown!");
                        }

                        Map<String, String> games = returnMap.get(mGame);

                        if (games != null && games.size() > 0) {
                            String updateVersionCodeGet;
                            String xieyiVersionCodeGet;
                            String licenseVersionCodeGet;
                            String permissionVersionCodeGet;
                            //获取玩家本地政策调整页面弹窗选择结果
                            final String picker = SdkConfigManager.getInstanse().getPolicyUpdateTipsSoloTag(((Activity) activity));

                            //修改开关是否使用政策调整页面弹窗
                            String isHasPolicy = games.get("hasUpdateTips");
                            // Only a "1" forces the flag on here; any other value leaves the
                            // stored flag unchanged at this point.
                            if (!PreCheck.isAnyBlank(isHasPolicy) && "1".equals(isHasPolicy)) {
                                SharedPreferencesUtil.put(activity, "update_tips_solo_tag", "1");
                            }

                            updateVersionCodeGet = games.get("updateTipsVersion");
                            xieyiVersionCodeGet = games.get("privacyVersion");
                            licenseVersionCodeGet = games.get("licenseVersion");
                            permissionVersionCodeGet = games.get("permissionVersion");

                            //收集需要更新的文件信息
                            String oldVersionCode;
                            int oldVersionNum;
                            int onlineVersionNum;
                            String supposePath;
                            String fromPath;
                            UrlChangeHtmlContentUtil util;
                            // needRefKeys remembers which versions to commit once the download
                            // succeeds, and downloadMap maps each absolute local target path to
                            // its remote URL.
                            final Set<String> needRefKeys = new HashSet<>();
                            final Map<String, String> downloadMap = new HashMap<>();
                            if (!PreCheck.isAnyBlank(updateVersionCodeGet)) {
                                // Example: stored "3", online "4" gives 4 > 3, so the page is
                                // queued and "updateTips" is recorded. Online "3" is not greater,
                                // so the exist-type flag is set to "0". Non-numeric text makes
                                // Integer.valueOf throw, and the whole run ends in the catch.
                                oldVersionCode = (String) SharedPreferencesUtil.get(activity, CheckAndUpdateProtocolUtil.UPDATE_TIPS_VERSION_CODE_KEY, "0");
                                BaseUtil.logDebugMsg(TAG, "updateTips oldVersion=" + oldVersionCode + " , onlineVersion=" + updateVersionCodeGet);
                                oldVersionNum = Integer.valueOf(oldVersionCode);
                                onlineVersionNum = Integer.valueOf(updateVersionCodeGet);
                                if (onlineVersionNum > oldVersionNum) {
                                    if (!PreCheck.isAnyBlank(isHasPolicy) && "1".equals(isHasPolicy)) {
                                        SharedPreferencesUtil.put(activity, "update_tips_solo_tag", "1");
                                    } else {
                                        SharedPreferencesUtil.put(activity, "update_tips_solo_tag", "0");
                                    }
                                    // Type code 5 selects the update-tips page; its relative path
                                    // gives both the local file location and the remote URL.
                                    util = new UrlChangeHtmlContentUtil(activity, mGame, mChannelNo, 5);
                                    fromPath = util.getHtmlPath(null);
                                    supposePath = UrlChangeHtmlContentUtil.OSS_XIEYI_NET + fromPath;
                                    downloadMap.put(new File(activity.getFilesDir().getAbsolutePath() + fromPath).getAbsolutePath(), supposePath);
                                    needRefKeys.add("updateTips");

                                    // After the flag is set from hasUpdateTips just above, it is
                                    // overwritten with the choice captured in picker. The download
                                    // callback later sets it again from hasUpdateTips.
                                    SharedPreferencesUtil.put(activity, "update_tips_solo_tag", picker);
                                } else {
                                    SharedPreferencesUtil.put(activity, "policy_update_tips_exist_type", "0");
                                }
                            } else {
                                SharedPreferencesUtil.put(activity, "policy_update_tips_exist_type", "0");
                            }

                            if (!PreCheck.isAnyBlank(xieyiVersionCodeGet)) {
                                // The stored privacy version is not updated here; it is committed
                                // only in the download callback, so a failed download is retried
                                // on the next check.
                                oldVersionCode = (String) SharedPreferencesUtil.get(activity, CheckAndUpdateProtocolUtil.PRIVACY_VERSION_CODE_KEY, "0");
                                oldVersionNum = Integer.valueOf(oldVersionCode);
                                onlineVersionNum = Integer.valueOf(xieyiVersionCodeGet);
                                if (onlineVersionNum > oldVersionNum) {
                                    util = new UrlChangeHtmlContentUtil(activity, mGame, mChannelNo, 1);
                                    fromPath = util.getHtmlPath(null);
                                    supposePath = UrlChangeHtmlContentUtil.OSS_XIEYI_NET + fromPath;
                                    downloadMap.put(new File(activity.getFilesDir().getAbsolutePath() + fromPath).getAbsolutePath(), supposePath);
                                    needRefKeys.add("privacy");
                                }
                            }

                            // The permission version is committed immediately, because no file is
                            // downloaded for it. The annex flag it sets is read by
                            // checkPolicyIsUpdate even when no page needs downloading.
                            if (!PreCheck.isAnyBlank(permissionVersionCodeGet)) {
                                oldVersionCode = (String) SharedPreferencesUtil.get(activity, CheckAndUpdateProtocolUtil.PERMISSION_VERSION_CODE_KEY, "0");
                                oldVersionNum = Integer.valueOf(oldVersionCode);
                                onlineVersionNum = Integer.valueOf(permissionVersionCodeGet);
                                if (onlineVersionNum > oldVersionNum) {
                                    SharedPreferencesUtil.put(activity, CheckAndUpdateProtocolUtil.PERMISSION_VERSION_CODE_KEY, permissionVersionCodeGet);
                                    SharedPreferencesUtil.put(activity, "policy_privacy_annex_update", true);
                                } else {
                                    SharedPreferencesUtil.put(activity, "policy_privacy_annex_update", false);
                                }
                            } else {
                                SharedPreferencesUtil.put(activity, "policy_privacy_annex_update", false);
                            }

                            //获取玩家本地 证照下架按钮弹窗选择的结果
                            String policyLicenseSoloTag = SdkConfigManager.getInstanse().getPolicyLicenseSoloTag((Activity) activity);

                            //修改开关证照下架信息弹窗
                            String isHasLicense = games.get("hasLicense");

                            if (!PreCheck.isAnyBlank(licenseVersionCodeGet)) {
                                oldVersionCode = (String) SharedPreferencesUtil.get(activity, CheckAndUpdateProtocolUtil.LICENSE_VERSION_CODE_KEY, "0");
                                oldVersionNum = Integer.valueOf(oldVersionCode);
                                onlineVersionNum = Integer.valueOf(licenseVersionCodeGet);
                                if (onlineVersionNum > oldVersionNum) {
                                    // Same pattern as update tips: first set from hasLicense, then
                                    // replaced at the end of this branch by the captured player
                                    // choice, and finally set again from hasLicense if the
                                    // download succeeds.
                                    if (!PreCheck.isAnyBlank(isHasLicense) && isHasLicense.equals("1")) {
                                        SharedPreferencesUtil.put(activity, "license_protocol_solo_tag", "1");
                                    } else {
                                        SharedPreferencesUtil.put(activity, "license_protocol_solo_tag", "0");
                                    }
                                    util = new UrlChangeHtmlContentUtil(activity, mGame, mChannelNo, 3);
                                    fromPath = util.getHtmlPath(null);
                                    supposePath = UrlChangeHtmlContentUtil.OSS_XIEYI_NET + fromPath;
                                    downloadMap.put(new File(activity.getFilesDir().getAbsolutePath() + fromPath).getAbsolutePath(), supposePath);
                                    needRefKeys.add("license");
                                    SharedPreferencesUtil.put(activity, "license_protocol_solo_tag", policyLicenseSoloTag);
                                }
                            }
                            // The switch file is added to the download set only when at least one
                            // page is stale. It is then cached together with those pages, and a
                            // failure of any one entry blocks every commit below.
                            if (downloadMap.size() > 0) {
                                //开始异步任务，更新文件，更新完成后回调对应的信息更新本地版本信息
                                downloadMap.put(new File(activity.getFilesDir().getAbsolutePath() + switchPath).getAbsolutePath(), supposeSwitchPath);
                                needRefKeys.add("switch");
                                downloadHtml(activity, downloadMap, new Callable<Boolean>() {
                                    @Override
                                    public void call(Boolean returnParam) {
                                        // On false, no version is committed, and
                                        // checkPolicyIsUpdate is not called on this path.
                                        if (returnParam) {
                                            BaseUtil.logDebugMsg(TAG, "本地协议文件升级完成~");
                                            if (needRefKeys.contains("privacy")) {
                                                BaseUtil.logDebugMsg(TAG, "本地协议文件升级完成: privacy");
                                                // The online version captured earlier is stored only
                                                // now, so the local version number never runs ahead
                                                // of the files actually on disk.
                                                SharedPreferencesUtil.put(activity, CheckAndUpdateProtocolUtil.PRIVACY_VERSION_CODE_KEY, xieyiVersionCodeGet);
                                                SharedPreferencesUtil.put(activity, "policy_privacy_update", true);
                                            }

                                            if (needRefKeys.contains("license")) {
                                                BaseUtil.logDebugMsg(TAG, "本地协议文件升级完成: license");
                                                SharedPreferencesUtil.put(activity, CheckAndUpdateProtocolUtil.LICENSE_VERSION_CODE_KEY, licenseVersionCodeGet);
                                                SharedPreferencesUtil.put(activity, "policy_license_update", true);
                                                // After a successful download, the license flag ends
                                                // up following hasLicense rather than the player's
                                                // earlier choice.
                                                if (!PreCheck.isAnyBlank(isHasLicense) && isHasLicense.equals("1")) {
                                                    SharedPreferencesUtil.put(activity, "license_protocol_solo_tag", "1");
                                                } else {
                                                    SharedPreferencesUtil.put(activity, "license_protocol_solo_tag", "0");
                                                }
                                            }

                                            if (needRefKeys.contains("updateTips")) {
                                                BaseUtil.logDebugMsg(TAG, "本地协议文件升级完成: updateTips");
                                                // "1" for policy_update_tips_exist_type is written
                                                // only here; every other path in this method writes
                                                // "0" or leaves it alone.
                                                SharedPreferencesUtil.put(activity, CheckAndUpdateProtocolUtil.UPDATE_TIPS_VERSION_CODE_KEY, updateVersionCodeGet);
                                                SharedPreferencesUtil.put(activity, "policy_update_tips_exist_type", "1");
                                                if (!PreCheck.isAnyBlank(isHasPolicy) && "1".equals(isHasPolicy)) {
                                                    SharedPreferencesUtil.put(activity, "update_tips_solo_tag", "1");
                                                } else {
                                                    SharedPreferencesUtil.put(activity, "update_tips_solo_tag", "0");
                                                }
                                            }

                                            if (needRefKeys.contains("switch")) {
                                                BaseUtil.logDebugMsg(TAG, "switch文件更新完成");
                                            }
                                            //清空玩家协议相关状态
                                            SharedPreferencesUtil.clear(activity, "policy_logmonitor_times_file");

                                            //政策更新结束检测政策是否已经更新完成
                                            checkPolicyIsUpdate(context);
                                        }
                                    }
                                });
                            } else {
                                BaseUtil.logDebugMsg(TAG, "协议版本无需更新");
                                // Privacy and license flags are cleared, but the annex flag set
                                // above is kept, so checkPolicyIsUpdate may still hash the annex.
                                SharedPreferencesUtil.put(activity, "policy_license_update", false);
                                SharedPreferencesUtil.put(activity, "policy_privacy_update", false);
                                checkPolicyIsUpdate(context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //************************【开关配置JSON部分结束】*******************************************
            }
        }).start();
    }

    /**
     * Reports only whether the overseas switch is open: true as soon as "open" is "1", otherwise
     * false. The area file download that may follow is not reported to returnCallable.
     */
    public void checkCountryVersion(Context context, final Callable<Boolean> returnCallable) {
        final WeakReference<Context> weekReference = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fixed endpoint under STATIC_DOMAIN_NET; a failed or notice-text response reports
                // false without touching preferences.
                String result = HttpUtils.get(UrlChangeHtmlContentUtil.STATIC_DOMAIN_NET + "/area/config.json", "");
                if (!PreCheck.isAnyBlank(result) && !result.contains("您当前网络不佳，请稍后再试")) {
                    try {
                        Map<String, String> returnMap;
                        Gson gson = new Gson();
                        returnMap = gson.fromJson(result, Map.class);
                        final Context activity = weekReference.get();
                        if (activity == null) {
                            throw new NullPointerException("Activity is shutdown!");
                        }
                        // An empty or null map reports nothing to returnCallable, unlike the other
                        // failure paths.
                        if (returnMap != null && returnMap.size() > 0) {
                            String open = returnMap.get("open");
                            final String ver = returnMap.get("ver");
                            final String url = returnMap.get("url");
                            if (!PreCheck.isAnyBlank(open) && "1".equals(open)) {
                                if (returnCallable != null) {
                                    // The callback fires on this worker thread before the version
                                    // check, so the caller can go on while the area file
                                    // downloads.
                                    returnCallable.call(true);
                                }
                                // The stored area version defaults to "1". Example: server ver "2"
                                // > 1 downloads area.json, while ver "1" is not newer and nothing
                                // is fetched.
                                String oldAreaCode = (String) SharedPreferencesUtil.get(activity, AREA_CODE_KEY, "1");
                                if (Integer.valueOf(ver) > Integer.valueOf(oldAreaCode)) {
                                    //下载文件成功之后更新本地版本号
                                    downloadJson(activity, url, new Callable<Boolean>() {
                                        @Override
                                        public void call(Boolean returnParam) {
                                            if (returnParam) {
                                                // The area version is stored only after area.json is
                                                // written, so a failed download is retried on the
                                                // next call.
                                                SharedPreferencesUtil.put(activity, AREA_CODE_KEY, ver);
                                            }
                                        }
                                    });
                                } else {
                                    BaseUtil.logDebugMsg(TAG, "本地城市列表选择文件无需更新");
                                }
                            } else {
                                BaseUtil.logDebugMsg(TAG, "海外功能全局开关已关闭");
                                if (returnCallable != null) {
                                    returnCallable.call(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (returnCallable != null) {
                            returnCallable.call(false);
                        }
                    }
                } else {
                    BaseUtil.logDebugMsg(TAG, "网络异常，获取海外开关失败");
                    if (returnCallable != null) {
                        returnCallable.call(false);
                    }
                }
            }
        }).start();
    }

    /**
     * 依次下载文件，任一失败即停止并回调 false
     */
    private void downloadHtml(final Context activity, final Map<String, String> urlMaps, final Callable<Boolean> callable) {
        // A null or empty map starts no thread and never invokes the callback, so callers waiting
        // on it get no answer.
        if (urlMaps != null && urlMaps.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean returnBoolean = false;
                    // HashMap iteration order is unspecified, so the order in which files are
                    // fetched is not defined.
                    Iterator iter = urlMaps.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        try {
                            // Parent directories are created first because the relative paths may
                            // point into subfolders that do not yet exist under the files
                            // directory.
                            if (!new File((String) entry.getKey()).getParentFile().exists()) {
                                new File((String) entry.getKey()).getParentFile().mkdirs();
                            }
                            // A null result from httpGetFile counts as failure; the entry is
                            // logged and the loop stops, leaving any later entries unfetched.
                            if (HttpUtils.httpGetFile((String) entry.getKey(), (String) entry.getValue(), 5000) == null) {
                                throw new Exception("下载失败");
                            }
                            BaseUtil.logDebugMsg(TAG, ((String) entry.getValue()) + "：下载成功");
                            returnBoolean = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseUtil.logDebugMsg(TAG, ((String) entry.getValue()) + "：下载失败");
                            returnBoolean = false;
                            break;
                        }
                    }
                    // The result is true only if every entry was fetched. The callback runs on
                    // this worker thread, not the UI thread.
                    if (callable != null) {
                        callable.call(returnBoolean);
                    }
                }
            }).start();
        }
    }

    /**
     * @param context
     * @param url
     * @param callable
     */
    private void downloadJson(final Context context, final String url, final Callable<Boolean> callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always written to "area.json" in the files directory, so each newer version
                    // replaces the previous file.
                    String localPath = context.getFilesDir().getAbsolutePath() + "/area.json";
                    if (HttpUtils.httpGetFile(localPath, url, 5000) == null) {
                        throw new Exception("国家列表文件下载失败");
                    }
                    BaseUtil.logDebugMsg(TAG, "国家列表文件下载成功");
                    // Only success is reported; on failure the callback is never called, so the
                    // stored area version stays unchanged.
                    if (callable != null) {
                        callable.call(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "国家列表文件下载失败");
                }
            }
        }).start();
    }

    /**
     * Recursively mirrors sourceDir into targetDir, creating targetDir and any subdirectories, and
     * copying each regular file with fileCopy.
     */
    public static void dirCopy(String sourceDir, String targetDir) throws IOException {

        File sourceFile = new File(sourceDir);
        if (!new File(targetDir).exists()) {
            new File(targetDir).mkdirs();
        }

        File[] files = sourceFile.listFiles();
        // Files are copied and directories recursed into under the same name. For example,
        // src/a/b.txt becomes tgt/a/b.txt after the recursive call for "a".
        for (File file : files) {
            if (file.isFile()) {
                fileCopy(file.getPath(), targetDir + File.separator
                        + file.getName());
            } else {
                dirCopy(file.getPath(), targetDir + File.separator
                        + file.getName());
            }
        }
    }

    /**
     * Copies bytes in 1024-byte chunks. FileOutputStream truncates an existing target, so the
     * target is replaced rather than appended to.
     */
    public static void fileCopy(String sourceFile, String targetFile)
            throws IOException {
        // 新建文件输入流并对它进行缓冲
        File source = new File(sourceFile);
        File target = new File(targetFile);
        FileInputStream input = null;
        BufferedInputStream inBuff = null;

        // 新建文件输出流并对它进行缓冲
        FileOutputStream output = null;
        BufferedOutputStream outBuff = null;

        try {
            input = new FileInputStream(source);
            inBuff = new BufferedInputStream(input);

            output = new FileOutputStream(target);
            outBuff = new BufferedOutputStream(output);

            // 缓冲数组
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            // 刷新此缓冲的输出流
            outBuff.flush();
        } finally {
            // The nested finally closes output even if closing input throws; an exception from
            // either close still propagates to the caller.
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                if (output != null) {
                    output.close();
                }
            }
        }
    }

    /**
     * Reads the three update flags written by checkVersion and, for each one set, stores an MD5 of
     * the current content on a new thread. The flags themselves are left set.
     */
    private void checkPolicyIsUpdate(final Context context) {
        try {
            boolean privacyIsUpdate = (boolean) SharedPreferencesUtil.get(context, "policy_privacy_update", false);
            boolean licenseIsUpdate = (boolean) SharedPreferencesUtil.get(context, "policy_license_update", false);
            boolean annexIsUpdate = (boolean) SharedPreferencesUtil.get(context, "policy_privacy_annex_update", false);

            if (privacyIsUpdate || licenseIsUpdate || annexIsUpdate) {
                final boolean isPrivacyUpdate = privacyIsUpdate;
                final boolean isLicenceUpdate = licenseIsUpdate;
                final boolean isAnnexUpdate = annexIsUpdate;
                final String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
                final String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isPrivacyUpdate) {
                                // Type code 1 is the same page type that checkVersion downloads
                                // for privacy, and type 3 below matches license.
                                String privacy = new UrlChangeHtmlContentUtil(context, game, channelNo, 1).getHtml();
                                String privacyMd5 = MD5Util.getMd5(privacy);
                                SharedPreferencesUtil.put(context, "policy_privacy_md5", privacyMd5);
                            }

                            if (isLicenceUpdate) {
                                String license = new UrlChangeHtmlContentUtil(context, game, channelNo, 3).getHtml();
                                String licenceMd5 = MD5Util.getMd5(license);
                                SharedPreferencesUtil.put(context, "policy_license_md5", licenceMd5);
                            }

                            if (isAnnexUpdate) {
                                // The annex is reached through the privacy page, type 1: the
                                // linked page is fetched over the network and hashed, not read
                                // from a local file.
                                String content = new UrlChangeHtmlContentUtil(context, game, channelNo, 1).getHtml();
                                String annexContent = getAnnexContent(content);
                                // When no annex link is found or the fetch fails, getAnnexContent
                                // returns " ", so the stored hash is that of a single space.
                                String annexMd5 = MD5Util.getMd5(annexContent);

                                SharedPreferencesUtil.put(context, "policy_privacy_annex_md5", annexMd5);
                            }
                            //清空玩家协议相关状态
                            SharedPreferencesUtil.clear(context, "policy_logmonitor_times_file");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getAnnexContent(String privacyContent) {
        // The single-space default is returned both when no annex link exists and when the lookup
        // throws.
        String str = " ";
        try {
            // group(1) is the href of the first link whose URL ends in "annex.html", exactly as it
            // appears in the page; it cannot run past the closing quote into other tags.
            Pattern pattern = Pattern.compile("<a href=\"([^\"]*?annex\\.html)");
            Matcher matcher = pattern.matcher(privacyContent);
            // find stops at the first matching link; only that URL is fetched through
            // getForPolicy.
            if (matcher.find()) {
                str = HttpUtils.getForPolicy(matcher.group(1), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return " ";
        }
        return str;
    }
}
