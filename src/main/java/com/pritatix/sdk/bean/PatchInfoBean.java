/*
 * Models the patch list returned by the update server. The bean has getters only, so its values
 * come from deserializing JSON whose keys match the field names. PatchBean adds one local field,
 * downloadOption, that callers set to mark what to fetch.
 */
package com.pritatix.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 增量更新服务器返回的补丁信息：{baseUrl, patches: [{version, fileName, md5}]}。
 * 补丁包（zip）下载地址为 baseUrl + "/" + fileName；包内 patchinfo.txt 为一行 {@link DexInfoBean}。
 */
public class PatchInfoBean {

    private String baseUrl;
    private List<PatchBean> patches;

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return 补丁列表，服务器未给出时为空列表
     */
    public List<PatchBean> getPatches() {
        // The new list is stored in the field, so later calls return the same object, and items a
        // caller adds to it are kept.
        if (patches == null) {
            patches = new ArrayList<>();
        }
        return patches;
    }

    /**
     * 一个补丁包
     */
    public static class PatchBean {
        private String version;
        private String fileName;
        private String md5;
        /** 本地标记：0 不下载，1 新增，2 已损坏需重新下载 */
        private int downloadOption;

        public String getVersion() {
            return version;
        }

        public String getFileName() {
            return fileName;
        }

        public String getMd5() {
            return md5;
        }

        public int getDownloadOption() {
            return downloadOption;
        }

        /**
         * Defaults to 0 until set, which the field comment reads as "do not download".
         */
        public void setDownloadOption(int downloadOption) {
            this.downloadOption = downloadOption;
        }
    }

    /**
     * 补丁包内 dex 的信息：版本、文件名和校验用的 token
     */
    public static class DexInfoBean {
        private String version;
        private String fileName;
        private String token;

        public String getVersion() {
            return version;
        }

        public String getFileName() {
            return fileName;
        }

        public String getToken() {
            return token;
        }
    }
}
