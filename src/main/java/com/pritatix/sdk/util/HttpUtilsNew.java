/*
 * Builds JSON and plain-text POST requests and runs them through HttpUtils' shared client and
 * result handling, so failures come back as NET_ERROR_MSG and asynchronous results arrive on the
 * main thread. asyncPostJson and asyncPostNew differ only in their client: the login variant uses
 * a derived client with a 5 s connect timeout. Text bodies are sent exactly as passed in.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.callback.Callable;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 新接口请求：JSON 请求体，或 AES 加密后的文本请求体（支付）。
 * 结果约定同 {@link HttpUtils}：异步结果在主线程交给回调，失败时为 {@link HttpUtils#NET_ERROR_MSG}。
 */
public class HttpUtilsNew {

    /** 登录请求的连接超时（毫秒），较短以便尽快切换备用地址 */
    private static final int LOGIN_CONNECT_TIMEOUT = 5 * 1000;
    private static final int LOGIN_READ_TIMEOUT = 15 * 1000;

    private HttpUtilsNew() {
    }

    /**
     * 异步 POST，参数转为 JSON 请求体
     */
    public static void asyncPostJson(String url, Map<?, ?> params, Callable<String> callback) {
        postJson(HttpUtils.client(), url, params, callback);
    }

    /**
     * 登录用的异步 JSON POST（连接超时较短）
     */
    public static void asyncPostNew(String url, Map<?, ?> params, Callable<String> callback) {
        // Connect 5 s and read 15 s; the write timeout stays at the shared client's 15 s.
        postJson(HttpUtils.client(LOGIN_CONNECT_TIMEOUT, LOGIN_READ_TIMEOUT), url, params, callback);
    }

    /**
     * 支付下单：异步 POST 文本请求体（AES 密文）
     */
    public static void asyncPostPay(String url, String body, Callable<String> callback) {
        try {
            HttpUtils.enqueue(HttpUtils.client(), textRequest(url, body), callback);
        } catch (Exception e) {
            HttpUtils.fail(url, e, callback);
        }
    }

    /**
     * 同步 POST 文本请求体（AES 密文），用于支付结果查询
     *
     * @return 响应文本；失败时为 {@link HttpUtils#NET_ERROR_MSG}
     */
    public static String postNew(String url, String body) {
        try {
            // execute catches network errors itself; this catch covers request building, such as
            // an unparsable URL.
            return HttpUtils.execute(HttpUtils.client(), textRequest(url, body));
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请求失败：" + url + "，" + e);
            return HttpUtils.NET_ERROR_MSG;
        }
    }

    private static void postJson(OkHttpClient client, String url, Map<?, ?> params, Callable<String> callback) {
        try {
            // Gson writes a null map as the text "null", and that text is then sent as the body.
            String json = JsonUtil.getInstance().toJson(params);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "请求 " + url);
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(HttpUtils.JSON, json)).build();
            HttpUtils.enqueue(client, request, callback);
        } catch (Exception e) {
            HttpUtils.fail(url, e, callback);
        }
    }

    private static Request textRequest(String url, String body) {
        return new Request.Builder().url(url)
                .post(RequestBody.create(HttpUtils.TEXT, body == null ? "" : body)).build();
    }
}
