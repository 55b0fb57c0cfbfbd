/*
 * Reads and writes whole UTF-8 text files, either in the SDK folder under the app files directory
 * or at a given path, and reads text from assets or from a stream. Methods given only a file name
 * resolve the folder through getSdkDir on each call, so they work only once the FilesDir
 * environment value is set. Writes go through writeFile, which creates missing parent folders, and
 * reads go through readStream. I/O errors are logged and turned into null or a skipped write,
 * never thrown. Each stream opened here is closed in a finally block through closeQuietly.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写（UTF-8 文本）。
 * <p>
 * 只给文件名的方法使用 SDK 目录：PritatixSDK.getEnv("FilesDir") + "/pritatixSdk/"，
 * 该目录在 SDK 初始化（initEnv）之后才可用，之前读得 null、写入被忽略。
 */
public class FileUtil {

    /** SDK 目录名（位于应用 files 目录下） */
    public static final String SDK_DIR = "pritatixSdk";

    private FileUtil() {
    }

    /**
     * @return SDK 目录，未初始化时为 null
     */
    private static String getSdkDir() {
        // The path is rebuilt on every call instead of cached, so a FilesDir set later by initEnv
        // is picked up.
        String filesDir = PritatixSDK.getEnv(SdkConstant.ENV_FILE_DIR);
        if (filesDir == null || filesDir.isEmpty()) {
            return null;
        }
        return filesDir + File.separator + SDK_DIR;
    }

    /**
     * 覆盖写入 SDK 目录下的文件
     */
    public static void saveData(String data, String fileName) {
        String dir = getSdkDir();
        if (dir == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "SDK 目录未初始化，未保存 " + fileName);
            return;
        }
        saveData(data, dir, fileName);
    }

    /**
     * 覆盖写入指定目录下的文件（目录不存在时创建）
     */
    public static void saveData(String data, String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        try {
            // append=false replaces the whole file; null data leaves it empty.
            writeFile(file, data, false);
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "写文件失败：" + file, e);
        }
    }

    /**
     * @return SDK 目录下文件的内容；不存在时返回 null
     */
    public static String loadData(String fileName) {
        String dir = getSdkDir();
        if (dir == null) {
            return null;
        }
        return loadData(dir, fileName);
    }

    /**
     * @return 指定目录下文件的内容；不存在或读取失败时返回 null
     */
    public static String loadData(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        // isFile is false both for a missing path and for a directory, so both return null without
        // opening a stream.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readStream(in);
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读文件失败：" + file, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 同 {@link #saveData(String, String)}（账号、协议记录等 SDK 数据文件）
     */
    public static void savePritatixData(String data, String fileName) {
        saveData(data, fileName);
    }

    /**
     * 同 {@link #loadData(String)}
     */
    public static String loadPritatixData(String fileName) {
        return loadData(fileName);
    }

    /**
     * 删除 SDK 目录下的文件
     */
    public static void deletePritatixFile(String fileName) {
        String dir = getSdkDir();
        if (dir == null) {
            return;
        }
        File file = new File(dir, fileName);
        // A missing file is not an error; only an existing file that could not be deleted is
        // logged.
        if (file.exists() && !file.delete()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "删除文件失败：" + file);
        }
    }

    /**
     * 追加写入（完整路径）
     */
    public static void addData(String filePath, String data) {
        try {
            // filePath is a full path, not a name inside the SDK folder; missing parent folders
            // are created and the data goes at the end of the file.
            writeFile(new File(filePath), data, true);
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "追加文件失败：" + filePath, e);
        }
    }

    /**
     * 读取 assets 下的文本文件
     *
     * @return 内容；不存在时返回 null
     */
    public static String readJsonFile(String fileName, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            return readStream(in);
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取 assets/" + fileName + " 失败", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 读出整个流的文本并关闭流
     *
     * @return 内容；读取失败时返回 null
     */
    public static String readAssetsTxt(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The caller's stream is closed here on both success and failure, so it cannot be read
            // again after this call.
            closeQuietly(in);
        }
    }

    /**
     * 读出整个流的文本（{@link AesUtil#encrypt} 加密的内容）并解密
     *
     * @return 明文；读取失败时返回 null，解密失败时返回 ""
     */
    public static String readAssetsAesTxt(InputStream in) {
        String text = readAssetsTxt(in);
        if (text == null) {
            return null;
        }
        // Trimming first means a trailing newline in the asset does not matter. A read failure
        // stays null while bad ciphertext gives "" from AesUtil, so callers can tell the two
        // apart.
        return AesUtil.decrypt(text.trim());
    }

    private static void writeFile(File file, String data, boolean append) throws IOException {
        File parent = file.getParentFile();
        // A failed mkdirs stops the write with an IOException, which the public callers log.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("无法创建目录：" + parent);
        }
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Reads in 8 KB chunks until end of stream and decodes only once at the end, so a
        // multi-byte UTF-8 character split across two chunks stays whole.
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Close errors are swallowed; by the time this runs, the read result is already built, and a
     * write has already been flushed in writeFile.
     */
    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
