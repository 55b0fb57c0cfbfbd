/*
 * Extracts a zip file entry by entry into a directory, creating parent folders as needed and
 * overwriting existing files. Any entry whose resolved path lies outside the target directory
 * stops the extraction with an IOException. Files already written before that point stay.
 */
package com.pritatix.sdk.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 解压
 */
public class ZipUtil {

    private ZipUtil() {
    }

    /**
     * 把 zipPath 解压到 destDir（不存在时创建）。条目路径落在 destDir 之外时抛出 IOException。
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            throw new IOException("无法创建目录 " + destDir);
        }
        // The trailing separator stops a sibling directory such as dest-other from passing the
        // prefix test against dest.
        String base = dest.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // Canonical paths resolve ".." and links, so an entry named ../x resolves outside
                // base and is rejected.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("非法的压缩条目 " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    int len;
                    // read on a ZipInputStream returns -1 at the end of the current entry, so this
                    // loop copies one entry only.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
