/*
 * Downloads, verifies, stores and loads dex patches, keeping shared progress in static fields that
 * background threads and callers both use. applyPatchOnLaunch must run first: it sets the patch
 * directory and the current patch version, checks the saved patch list against a stored token,
 * loads valid dex files above the SDK baseline and records broken ones. checkPatchInfo then
 * fetches the server's patch list and marks which patches to download. getPatch downloads and
 * checks those patches and moves them into the patch directory. applyPatch loads the newly saved
 * ones and appends them to the list file under a fresh token; both background steps report through
 * the caller's Handler.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.pritatix.hotfix.HotFix;
import com.pritatix.sdk.bean.PatchInfoBean;
import com.pritatix.sdk.bean.PatchInfoBean.DexInfoBean;
import com.pritatix.sdk.bean.PatchInfoBean.PatchBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 增量更新相关工具类 <br>
 */
public class HotFixUtil {
    /**
     * Key given to DesUtil in getFileToken; a file token is the DES encryption of the file's MD5
     * followed by MOBILE_KEY.
     */
    private static final String DES_KEY = "YOUR_DES_KEY";
    private static final String MOBILE_KEY = "YOUR_MOBILE_KEY";
    /**
     * List file in the patch directory; each line is one DexInfoBean JSON for a saved dex,
     * appended by applyPatch and read back by applyPatchOnLaunch.
     */
    private static final String DEX_INFO_FILE = "patchesList.txt";

    /**
     * checkPatchInfo sends the check message only when at least one patch needs downloading;
     * getPatch sends the download message once its loop ends, whether or not every patch
     * succeeded.
     */
    public static final int STATE_CHECK_COMPLETELY = 0;
    public static final int STATE_DOWNLOAD_COMPLETELY = 1;

    /**
     * 增量更新服务器
     */
    private static final String patchInfoUrl = "";

    /**
     * 标记是否可加载,本地patch校验失败或patch不可加载时,都会设置为false
     */
    private static boolean isSaveToLoad = true;

    /**
     * 服务器返回的patch信息
     */
    static PatchInfoBean mPatchInfo = null;
    /**
     * patch本地存放路径
     */
    static String mPatchPath = null;
    /**
     * 已经下载的patch的最高版本
     */
    static String mPatchVersion = null;
    /**
     * 记录下载好的dex信息,用来生成patchesList文件
     */
    private static List mDexList = new ArrayList();
    /**
     * 记录校验失败(损坏)的patch版本
     */
    static List mBrokenPatchList = new ArrayList();
    /**
     * Its last segment ("3") is the baseline patch version used when no valid saved version
     * exists; the part before the last dot ("1.0") picks the server's patch info file.
     */
    private static final String gSdkVersion = "1.0.3";

    /**
     * 获取增量更新版本
     */
    public static String getHotFixVersion() {
        // Keeps everything up to and including the last dot and appends the patch version, e.g.
        // "1.0." + "5" gives "1.0.5".
        String version = gSdkVersion.substring(0,
                gSdkVersion.lastIndexOf(".") + 1)
                + mPatchVersion;
        return version;
    }

    /**
     * 获取sdk版本
     */
    public static String getSdkVersion() {
        return gSdkVersion;
    }

    /**
     * Runs on a new thread and reads mPatchPath, mPatchVersion and mPatchInfo, so
     * applyPatchOnLaunch and then a checkPatchInfo that received data must come first.
     */
    public static void getPatch(final Handler mHandler) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                /**
                 * 建立patch目录文件
                 */
                File patchDir = new File(mPatchPath);
                if (!patchDir.exists()) {
                    patchDir.mkdirs();
                } else {
                    // If the directory exists but the version is still the baseline "3" (no valid
                    // patch saved), leftover files are deleted and the directory kept, so stale
                    // dex files don't mix with new downloads.
                    String sdkVersion = gSdkVersion.substring(gSdkVersion
                            .lastIndexOf(".") + 1);
                    if (mPatchVersion.equals(sdkVersion)) {
                        cleanDirectory(patchDir, false);
                    }
                }
                /**
                 * 建立临时目录，start...
                 */
                File tempDir = new File(patchDir.getParent() + File.separator
                        + "tempPatch");
                // tempPatch sits beside the patch directory in the hotfix folder; mkdir is enough
                // because patchDir was created above.
                if (!tempDir.exists()) {
                    tempDir.mkdir();
                }
                // Patches are handled in server order; any failure (download, MD5, path or token
                // check) ends the loop, so later patches wait for the next check.
                for (PatchBean patch : mPatchInfo.getPatches()) {
                    // 只下载标记为新增(1)或重新下载(2)的patch
                    if (patch.getDownloadOption() != 1
                            && patch.getDownloadOption() != 2) {
                        continue;
                    }
                    StringBuffer urlFile = new StringBuffer();
                    // Download address is baseUrl + "/" + fileName, e.g. base ".../p" and "p4.zip"
                    // give ".../p/p4.zip".
                    urlFile.append(mPatchInfo.getBaseUrl()).append("/")
                            .append(patch.getFileName());
                    // Rejects file names that resolve outside tempDir, such as ones with ".."
                    // segments, before anything is written.
                    if (!isInsideDir(tempDir, new File(tempDir.getPath()
                            + File.separator + patch.getFileName()))) {
                        break;
                    }
                    // 5000 is the timeout passed to HttpUtil; a null result counts as a failed
                    // download.
                    File saveFile = HttpUtil.httpGetFile(tempDir.getPath()
                            + File.separator + patch.getFileName(),
                            urlFile.toString(), 5000);
                    if (saveFile != null
                            && validateFile(saveFile, patch.getMd5())) {
                        // Unzip target is the file path minus its extension, e.g. tempPatch/p4.zip
                        // unpacks into tempPatch/p4.
                        String zipDir = saveFile.getPath().substring(0,
                                saveFile.getPath().lastIndexOf("."));
                        if (!isInsideDir(tempDir, new File(zipDir))) {
                            break;
                        }
                        // An unzip error is only logged; verifyAndSavePatch then finds no
                        // patchinfo.txt, returns false and the loop stops.
                        try {
                            ZipUtil.unzip(saveFile.getPath(), zipDir);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (verifyAndSavePatch(zipDir,
                                patch.getDownloadOption())) {
                            // mPatchVersion tracks the highest version saved so far, compared as
                            // integers so "10" beats "9".
                            if (mPatchVersion == null
                                    || Integer.parseInt(patch.getVersion()) > Integer
                                            .parseInt(mPatchVersion))
                                mPatchVersion = patch.getVersion();
                            continue;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Sent after the loop whatever its outcome; the temp folder is removed afterwards,
                // while verified dex files already sit in the patch directory.
                mHandler.sendEmptyMessage(STATE_DOWNLOAD_COMPLETELY);
                /**
                 * 建立临时目录，end...
                 */
                HotFixUtil.cleanDirectory(tempDir, true);
            }
        }).start();
    }

    /**
     * @param cleanFile
     *            文件路径
     * @param flag
     *            是否都删除
     */
    static void cleanDirectory(File cleanFile, boolean flag) {
        // Deletes every regular file inside and recurses into subdirectories, removing them too;
        // flag decides whether cleanFile itself is deleted, which for a directory works only once
        // it is empty.
        if (cleanFile.isDirectory()) {
            for (File file : cleanFile.listFiles()) {
                if (file.isDirectory()) {
                    // 子文件夹删除所有文件
                    cleanDirectory(file, true);
                } else {
                    file.delete();
                }
            }
        }
        if (flag) {
            cleanFile.delete();
        }
    }

    /**
     * Reads only the first line of the unpacked patchinfo.txt as a DexInfoBean, checks that the
     * dex named there stays inside both the unpacked folder and the patch directory and that its
     * token matches, then moves it into the patch directory. Only new patches (option 1) are
     * queued in mDexList for applyPatch; a re-downloaded broken patch (option 2) just replaces its
     * file, since its line is already in patchesList.txt.
     */
    static boolean verifyAndSavePatch(String patchDirPath, int downloadOption) {
        Gson gson = new Gson();
        File patchDir = new File(mPatchPath);
        if (!patchDir.exists()) {
            patchDir.mkdir();
        }
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(patchDirPath
                    + File.separator + "patchinfo.txt");
            InputStreamReader reader = new InputStreamReader(fin);
            BufferedReader buffReader = new BufferedReader(reader);
            String infoStr = buffReader.readLine();
            if (infoStr != null && !"".equals(infoStr)) {
                DexInfoBean dex = gson.fromJson(infoStr, DexInfoBean.class);
                File dexFile = new File(patchDirPath + File.separator
                        + dex.getFileName());
                File targetFile = new File(mPatchPath + File.separator
                        + dex.getFileName());
                // 从补丁文件读出的的token与值,与实际文件的token比较
                if (isInsideDir(new File(patchDirPath), dexFile)
                        && isInsideDir(patchDir, targetFile)
                        && verifyFile(dexFile, dex.getToken())) {
                    dexFile.renameTo(targetFile);
                    if (downloadOption == 1) {
                        mDexList.add(infoStr);
                    }
                    buffReader.close();
                    return true;
                }
            }
            buffReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(fin);
        }
        return false;
    }

    /**
     * Compares the server's MD5 with MD5Util's digest by exact string equality, so both must use
     * the same letter case; a missing MD5 always fails.
     */
    static boolean validateFile(File file, String md5) {
        if (md5 == null) {
            return false;
        }
        String realMd5 = MD5Util.getMD5(file);
        if (md5.equals(realMd5)) {
            return true;
        }
        return false;
    }

    /**
     * Sets mPatchPath to <files>/hotfix/patch and sets mPatchVersion. The saved version is kept
     * only if patchesList.txt exists and its token matches the one saved by applyPatch; otherwise
     * the version falls back to the baseline "3" and nothing is loaded.
     */
    public static void applyPatchOnLaunch(Context context) {
        // 加载patch路径
        File tempFile = new File(context.getFilesDir(), "hotfix");
        mPatchPath = tempFile.getPath() + File.separator + "patch";
        SharedPreferences settings = context.getSharedPreferences("PatchInfo",
                0);
        // 读取已保存的patch版本,无效时使用sdk版本号的最后一位
        mPatchVersion = settings.getString("version", null);
        if (mPatchVersion == null) {
            mPatchVersion = gSdkVersion.substring(gSdkVersion
                    .lastIndexOf(".") + 1);
        } else {
            File infoFile = new File(mPatchPath + File.separator
                    + DEX_INFO_FILE);
            if (!infoFile.exists()) {
                mPatchVersion = gSdkVersion.substring(gSdkVersion
                        .lastIndexOf(".") + 1);
            } else {
                String savedToken = settings.getString("token", null);
                if (!verifyFile(infoFile, savedToken)) {
                    mPatchVersion = gSdkVersion.substring(gSdkVersion
                            .lastIndexOf(".") + 1);
                } else {
                    Gson gson = new Gson();
                    String currentVersion = gSdkVersion
                            .substring(gSdkVersion.lastIndexOf(".") + 1);
                    FileInputStream fin = null;
                    try {
                        fin = new FileInputStream(mPatchPath
                                + File.separator + DEX_INFO_FILE);
                        InputStreamReader reader = new InputStreamReader(fin);
                        BufferedReader buffReader = new BufferedReader(reader);
                        String infoStr = null;
                        // Reading stops at the first empty line or end of file; each line names
                        // one dex file in the patch directory.
                        while ((infoStr = buffReader.readLine()) != null
                                && !"".equals(infoStr)) {
                            DexInfoBean dex = gson.fromJson(infoStr,
                                    DexInfoBean.class);
                            File dexFile = new File(mPatchPath + File.separator
                                    + dex.getFileName());
                            // Entries whose path leaves the patch directory or whose token no
                            // longer matches go into mBrokenPatchList, so checkPatchInfo marks
                            // them for re-download; a failed token check also deletes the file.
                            if (!isInsideDir(new File(mPatchPath), dexFile)) {
                                isSaveToLoad = false;
                                mBrokenPatchList.add(dex.getVersion());
                                continue;
                            }
                            if (!verifyFile(dexFile, dex.getToken())) {
                                isSaveToLoad = false;
                                if (dexFile.exists())
                                    dexFile.delete();
                                mBrokenPatchList.add(dex.getVersion());
                                continue;
                            }
                            // After the first broken entry isSaveToLoad stays false, so later
                            // entries are only checked, not loaded. Only versions above the
                            // baseline load, e.g. with baseline 3 a version-4 dex is applied and a
                            // version-3 one is not.
                            if (isSaveToLoad
                                    && Integer.parseInt(dex.getVersion()) > Integer
                                            .parseInt(currentVersion)) {
                                HotFix.applyPatch(context, dexFile.getPath());
                            }
                        }
                        buffReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        FileUtil.closeQuietly(fin);
                    }
                }
            }
        }
    }

    /**
     * 合并补丁文件,生成补丁信息
     * 
     * @param context
     */
    public static void applyPatch(Context context) {
        // Works on the info lines queued by verifyAndSavePatch; with none queued nothing changes,
        // not even the saved version.
        if (mDexList == null || mDexList.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        File dexInfoFile = new File(mPatchPath + File.separator + DEX_INFO_FILE);
        try {
            if (!dexInfoFile.exists()) {
                dexInfoFile.createNewFile();
            }
            for (int i = 0; i < mDexList.size(); i++) {
                // A queued dex loads only while every earlier one passed the path check and
                // HotFix.isSavetoLoad; after one fails the rest are not loaded, but every line is
                // still appended to the list file.
                if (HotFixUtil.isSaveToLoad) {
                    DexInfoBean dex = gson.fromJson((String) mDexList.get(i),
                            DexInfoBean.class);
                    File dexFile = new File(mPatchPath + File.separator
                            + dex.getFileName());
                    if (isInsideDir(new File(mPatchPath), dexFile)
                            && HotFix.isSavetoLoad(context, dexFile.getPath())) {
                        HotFix.applyPatch(context, dexFile.getPath());
                    } else {
                        HotFixUtil.isSaveToLoad = false;
                    }
                }
                HotFixUtil.savePatchInfo(dexInfoFile, (String) mDexList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The token covers the whole list file after all appends, so applyPatchOnLaunch detects
        // any later change; if token creation fails a null token is stored and the next launch
        // falls back to the baseline.
        String infoFileToken = getFileToken(dexInfoFile);
        // 存储版本号，使用preference
        SharedPreferences settings = context.getSharedPreferences("PatchInfo",
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("version", mPatchVersion);
        editor.putString("token", infoFileToken);
        editor.commit();
    }

    /**
     * Token = DES encryption of the file's MD5 string followed by MOBILE_KEY; returns null if
     * DesUtil throws.
     */
    private static String getFileToken(File file) {
        String fileToken = MD5Util.getMD5(file);
        try {
            // des key
            DesUtil des = new DesUtil(DES_KEY);
            fileToken = des.encrypt(fileToken + MOBILE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fileToken;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires a separator
     * after the base so a sibling such as patch2 doesn't match patch; the directory itself and any
     * I/O error count as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null expected token always fails; otherwise the result is equality with the freshly
     * computed token, so a null computed token fails too.
     */
    private static boolean verifyFile(File file, String fileToken) {
        if (fileToken == null)
            return false;
        String realToken = getFileToken(file);
        if (fileToken.equals(realToken)) {
            return true;
        }
        return false;
    }

    /**
     * Opens the file in append mode, so each call adds one line after the existing ones; write
     * errors are only logged.
     */
    private static void savePatchInfo(File file, String str) {
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(fout);
            BufferedWriter bufferWriter = new BufferedWriter(writer);
            bufferWriter.write(str);
            bufferWriter.newLine();
            bufferWriter.flush();
            bufferWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a new thread, fetches patchinfo_v<major.minor>.json, e.g. patchinfo_v1.0.json for SDK
     * 1.0.3, into mPatchInfo for getPatch. Patches above mPatchVersion get option 1; others whose
     * version is in mBrokenPatchList get option 2; the rest are left as the server sent them. The
     * Handler hears only when something needs downloading; a failed fetch sends nothing.
     */
    public static void checkPatchInfo(final Context activity,
            final Handler mHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer urlFile = new StringBuffer();
                String lastVersion = gSdkVersion.substring(0,
                        gSdkVersion.lastIndexOf("."));
                // The base address from properties, with patchInfoUrl as default, is joined to the
                // file name with no separator added.
                urlFile.append(PropertiesUtil.getPropertiesValue("patchInfoUrl", patchInfoUrl)).append("patchinfo_v")
                        .append(lastVersion).append(".json");
                mPatchInfo = HttpUtil.httpGetJson(PatchInfoBean.class,
                        urlFile.toString(), 5000);
                // 检查增量更新版本号
                if (mPatchInfo != null) {
                    boolean flag = false;
                    for (PatchBean patch : mPatchInfo.getPatches()) {
                        if (mPatchVersion == null
                                || Integer.parseInt(patch.getVersion()) > Integer
                                        .parseInt(mPatchVersion)) {
                            flag = true;
                            // 新增并加载
                            patch.setDownloadOption(1);
                            continue;
                        }

                        if (mBrokenPatchList.contains(patch.getVersion())) {
                            // 已损坏,重新下载
                            patch.setDownloadOption(2);
                            flag = true;
                        }
                    }
                    if (flag) {
                        mHandler.sendEmptyMessage(STATE_CHECK_COMPLETELY);
                    }
                }
            }
        }).start();
    }
}
