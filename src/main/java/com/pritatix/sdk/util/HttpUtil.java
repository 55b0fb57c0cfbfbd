package com.pritatix.sdk.util;

import java.io.File;

/**
 * 增量更新用的同步下载：JSON 配置和补丁文件。须在子线程调用。
 */
public class HttpUtil {

    private HttpUtil() {
    }

    /**
     * 同步 GET 一个 JSON 文本并解析为 clazz
     *
     * @param timeout 连接与读取超时（毫秒）
     * @return 解析结果；网络失败或格式错误时为 null
     */
    public static <T> T httpGetJson(Class<T> clazz, String url, int timeout) {
        String result = HttpUtils.getNew(url, timeout, timeout);
        if (PreCheck.isAnyBlankOrNull(result) || HttpUtils.NET_ERROR_MSG.equals(result)) {
            return null;
        }
        try {
            return JsonUtil.getInstance().fromJson(result, clazz);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "解析失败：" + url, e);
            return null;
        }
    }

    /**
     * 同步下载文件到 localPath
     *
     * @return 保存的文件；失败时为 null
     */
    public static File httpGetFile(String localPath, String url, int timeout) {
        return HttpUtils.httpGetFile(localPath, url, timeout);
    }
}
