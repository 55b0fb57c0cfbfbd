/*
 * Builds consent-report parameters, sends report bodies asynchronously through HttpUtils, and
 * keeps failed bodies for later resending. Failed bodies live as JSON-array strings in the
 * "policy_report_fail_file" preferences, with one list for popup reports and one for post-login
 * reports. Each list is capped at MAX_FAIL_DATAS, dropping the oldest. Callers read a list, resend
 * its bodies, then clear it with the matching clean method. The eager singleton holds no fields;
 * its only role beyond grouping is the lock used by addData.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 隐私政策 / 用户协议同意记录上报（JSON POST 到 {@link #POLICY_REPORT_URL_XIEYI} + "/api/policy/report"，
 * 应答含 "success" 即成功）。失败的请求体存入偏好文件，下次启动或登录后补报。
 */
public class PolicyReportUtil {

    /** 协议上报服务地址：参数 policyReportUrl */
    public static final String POLICY_REPORT_URL_XIEYI = PropertiesUtil.getPropertiesValue("policyReportUrl");

    private static final String FAIL_FILE = "policy_report_fail_file";
    /**
     * Separate keys in one file let the popup list and the post-login list be read and cleared
     * independently.
     */
    private static final String FAIL_DATAS_KEY = "policy_fail_datas";
    private static final String FAIL_LOGIN_DATAS_KEY = "policy_fail_login_datas";
    /** 每类最多保留的失败记录数 */
    private static final int MAX_FAIL_DATAS = 20;

    private static final PolicyReportUtil INSTANCE = new PolicyReportUtil();

    private PolicyReportUtil() {
    }

    public static PolicyReportUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 上报参数：gameCode、channelNo、reportType、账号（已登录时）、协议条目 types[{type, md5}]、
     * 时间与签名 sign = MD5(gameCode + channelNo + reportTime + G_1)。
     *
     * @param reportType 上报场景（0 登录后补报，其它为协议弹窗的场景值）
     * @param userBean   当前用户，未登录时为 null
     * @return 参数表；出错时返回 null
     */
    public static Map<String, Object> getPolicyReportParams(Context context, String game, String channelNo, int reportType,
                                                            UserBean userBean, List<PolicyReportTypeItemBean> items) {
        try {
            Map<String, Object> params = new HashMap<>();
            // The time is formatted once and reused for both reportTime and the sign, so the
            // server can recompute the same signature string.
            String time = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            params.put("gameCode", game);
            params.put("channelNo", channelNo);
            params.put("reportType", reportType);
            params.put("reportTime", time);
            params.put("os", "1");
            params.put("serial", PhoneUtil.getUniqueSerial(context));
            // Android ID and OAID are AES-encrypted before sending, while the serial goes as plain
            // text.
            params.put("androidId", AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context)));
            params.put("oaid", AesUtil.aesEncrypt(SdkConfigManager.getInstanse().getOaid()));
            params.put("sdkVersion", PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME));
            if (userBean != null) {
                params.put("username", userBean.getUsername());
                params.put("sid", userBean.getSid());
                params.put("uid", String.valueOf(userBean.getUid()));
            } else {
                // When logged out only sid is sent, taken from "policy_report_account_key" in the
                // default preferences; username and uid are omitted.
                params.put("sid", String.valueOf(SharedPreferencesUtil.get(context, "policy_report_account_key", "")));
            }
            List<Map<String, Object>> types = new ArrayList<>();
            if (items != null) {
                for (PolicyReportTypeItemBean item : items) {
                    Map<String, Object> type = new HashMap<>();
                    type.put("type", item.getType());
                    // A null md5 is sent as "" so every type entry has both keys.
                    type.put("md5", item.getMd5() == null ? "" : item.getMd5());
                    types.add(type);
                }
            }
            params.put("types", types);
            // Only gameCode, channelNo and reportTime plus the constant G_1 are signed; other
            // fields are not covered by the sign.
            params.put("sign", MD5Util.getMD5(game + channelNo + time + BaseConstantUtil.G_1));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, so callers must check for null before serialising the
            // map.
            return null;
        }
    }

    /**
     * 异步 JSON POST，应答文本在主线程交给回调（网络失败时为 {@link HttpUtils#NET_ERROR_MSG}）
     */
    public void report(Context context, String url, String body, Callable<String> callback) {
        try {
            // A null body is posted as an empty string; a malformed URL makes Builder.url throw,
            // and the exception is passed to the callback through HttpUtils.fail.
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(HttpUtils.JSON, body == null ? "" : body)).build();
            HttpUtils.enqueue(HttpUtils.client(), request, callback);
        } catch (Exception e) {
            HttpUtils.fail(url, e, callback);
        }
    }

    /** 保存协议弹窗上报失败的请求体 */
    public void setFailDatas(Context context, String body) {
        addData(context, FAIL_DATAS_KEY, body);
    }

    public List<String> getFailDatas(Context context) {
        return readDatas(context, FAIL_DATAS_KEY);
    }

    public void cleanFailDatas(Context context) {
        SharedPreferencesUtil.remove(context, FAIL_FILE, FAIL_DATAS_KEY);
    }

    /** 保存登录后上报失败的请求体 */
    public void setFailLoginDatas(Context context, String body) {
        addData(context, FAIL_LOGIN_DATAS_KEY, body);
    }

    public List<String> getFailLoginDatas(Context context) {
        return readDatas(context, FAIL_LOGIN_DATAS_KEY);
    }

    public void cleanFailLoginDatas(Context context) {
        SharedPreferencesUtil.remove(context, FAIL_FILE, FAIL_LOGIN_DATAS_KEY);
    }

    /**
     * synchronized keeps the read-modify-write of the stored list atomic, so two concurrent
     * failures don't overwrite each other's append.
     */
    private synchronized void addData(Context context, String key, String body) {
        // Null or empty bodies are ignored rather than stored.
        if (TextUtils.isEmpty(body)) {
            return;
        }
        List<String> datas = readDatas(context, key);
        // Exact duplicates are skipped, so retrying the same failed body doesn't grow the list.
        if (datas.contains(body)) {
            return;
        }
        datas.add(body);
        // Oldest entries go first; e.g. with 20 stored, adding a 21st removes index 0 and leaves
        // 20.
        while (datas.size() > MAX_FAIL_DATAS) {
            datas.remove(0);
        }
        // The whole list is rewritten as one JSON array string under the key.
        SharedPreferencesUtil.put(context, FAIL_FILE, key, new JSONArray(datas).toString());
    }

    /**
     * @return 可修改的列表；没有记录时为空列表
     */
    private List<String> readDatas(Context context, String key) {
        List<String> datas = new ArrayList<>();
        // A missing key yields "" and an empty list.
        String text = String.valueOf(SharedPreferencesUtil.get(context, FAIL_FILE, key, ""));
        if (TextUtils.isEmpty(text)) {
            return datas;
        }
        try {
            // Corrupt JSON is only logged. Entries parsed before the error are kept, so a bad
            // array string gives an empty list.
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                datas.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }
}
