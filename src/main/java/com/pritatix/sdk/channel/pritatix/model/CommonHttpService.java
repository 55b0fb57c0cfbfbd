/*
 * Builds request bodies for the SDK's login, registration, account, real-name and guardian
 * endpoints, posts them asynchronously and hands a parsed BaseBean back through a Callable. Each
 * public method fills a HashMap with request fields, most of them adding game, channel, device
 * serial and app version, and appends an endpoint path to a base URL from SdkConfigManager (login,
 * account or help). Login-style calls go through loginRequestTask, which retries against up to two
 * backup login hosts when the reply is the poor-network message, and its branches pass either a
 * BaseBean or null to the callback. Other calls go through startRequestTask, which shows a toast
 * and does not call back when the network or the parsing fails. Both paths AES-decrypt a non-blank
 * data field in place before the callback sees it, and both can show and dismiss a progress tip
 * around the request.
 */
package com.pritatix.sdk.channel.pritatix.model;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求网络类
 */

public class CommonHttpService {

    //登录一串接口
    public static final String ONCLICK_LOGIN_URL = "/sdk/onclick_login.do";//一键登录接口
    /**
     * Login paths below are relative and are joined to SdkConfigManager's login URL by the login
     * methods, so loginRequestTask can swap that prefix for a backup host.
     */
    private static final String USERNAME_PWD_LOGIN_URL = "/sdk/login.do";//账号密码登录接口
    private static final String GUEST_USERNAME_PWD_LOGIN_URL = "/sdk/guest_login.do";//游客账号密码登录接口
    private static final String PHONE_CODE_LOGIN_URL = "/sdk/code_login.do";//手机验证码登录接口
    /**
     * Checks an existing sid and token rather than a password; checkLogin sends it for non-guest
     * users, and GUEST_CHECK_LOGIN_URL is used for guests.
     */
    private static final String CHECK_LOGIN_URL = "/sdk/check_login.do";//用户验证登录接口
    private static final String GUEST_CHECK_LOGIN_URL = "/sdk/guest_check_login.do";//游客验证登录接口
    /**
     * Used by cloudLogin, which posts a third-party token together with the app package name.
     */
    private static final String CLOUD_LOGIN_URL = "/sdk/douyin_login.do";//抖音登录接口
    /**
     * Posted by otherAccountBindPhone through startRequestTask, so unlike the other login-host
     * paths it gets no backup-host retry.
     */
    private static final String OTHER_ACCOUNT_BIND_PRITATIX_URL = "/sdk/taptap_bind.do";//其他登陆认证（taptap等） 绑定手机号(蕾霆账号)

    //注册
    public static final String GUEST_REGISTER_URL = "/sdk/guest_reg.do";//游客注册接口

    //账号一串接口
    public static final String GET_SDK_NOTICE_URL = "/sdk/get_notice.do";//获取公告
    /**
     * The /aes/ paths are joined to SdkConfigManager's account URL, not the login URL.
     */
    public static final String SEND_CODE_URL = "/aes/message/send_phone_code";//发送短信验证码
    public static final String SEND_CODE_OVERSEA_URL = "/aes/message/send_oversea_code";//发送短信验证码 境外
    /**
     * setPwd and resetPwdByPhone DES-encrypt the password before sending it to this path and to
     * RESET_PWD_BY_PHONE_URL.
     */
    private static final String SET_PWD_URL = "/aes/user/set_pwd";//设置密码
    private static final String CHECK_USER_EXISTS_URL = "/aes/user/check_user_exists";//检查用户手机号是否存在
    private static final String RESET_PWD_BY_PHONE_URL = "/aes/user/modify_pwd";//通过手机号修改密码
    private static final String GUEST_BIND_ACCOUNT_URL = "/sdk/bind_account.do";//游客绑定蕾霆账号
    private static final String GUEST_BIND_IDCARD_URL = "/sdk/quick_upgrade.do";//游客绑定身份证

    /**
     * The plain variant sends a phone number as username; the _BY_CLOUD variant sends a playerId
     * under the same username key.
     */
    private static final String GET_PHONE_BIND_STATUS_URL = "/aes/phone/get_bind_status";//查询手机绑定账号状态
    private static final String GET_PHONE_BIND_STATUS_URL_BY_CLOUD = "/aes/phone/douyin_get_bind_status";//查询手机绑定账号状态, 传入playerId

    private static final String BIND_PHONE_URL = "/aes/phone/bind";//绑定手机号

    /**
     * bindIdCard chooses between CODE_BIND_IDCARD_URL and REBIND_IDCARD_URL according to its
     * isRebind flag.
     */
    private static final String GET_IDCARD_BIND_STATUS_URL = "/aes/id_card/get_bind_status";//获取实名信息接口
    private static final String CODE_BIND_IDCARD_URL = "/aes/id_card/code_bind";//实名认证-短信验证码认证方式
    private static final String REBIND_IDCARD_URL = "/aes/id_card/modify_wallow";//二次绑定实名信息
    /**
     * IDCARD_NEW_URL and IDCARD_NEW_URL_BY_CLOUD take sid and token instead of an SMS code; only
     * the first also carries a numeric uid.
     */
    private static final String IDCARD_NEW_URL = "/aes/id_card/bind_idcard";//实名认证
    private static final String IDCARD_NEW_URL_BY_CLOUD = "/aes/id_card/douyin_bind";//实名认证

    /**
     * The constants from here to PARENT_GUARD_SEND_CODE are values for a request's type field,
     * each domestic one paired with an overseas one; sendParentPhoneCode shows how one of them is
     * used.
     */
    public static final String LOGIN_MT_SEND_CODE = "LOGIN_MT";//登陆短信验证码
    public static final String LOGIN_MT_SEND_CODE_OVERSEA = "LOGIN_OVERSEA";//登陆短信验证码-境外

    public static final String REGISTER_SEND_CODE = "REGISTER_DYNAMIC";//注册验证码的type字段, 国内
    public static final String REGISTER_SEND_CODE_OVERSEA = "REG_OVERSEA";//注册验证码的type字段，境外

    public static final String MODIFY_PWD_SEND_CODE = "PWD_BACK";//找回密码的type字段, 国内
    public static final String MODIFY_PWD_SEND_CODE_OVERSEA = "PWD_BACK_OVERSEA";//找回密码的type字段，境外

    public static final String GUEST_UPGRADE_SEND_CODE = "GUEST_UPGRADE";//游客绑定身份，验证码 type
    public static final String GUEST_UPGRADE_SEND_CODE_OVERSEA = "UPGRADE_OVERSEA";//游客绑定身份，验证码 type

    public static final String BIND_ACCOUNT_SEND_CODE = "BIND";//游客绑定账号, 国内
    public static final String BIND_ACCOUNT_SEND_CODE_OVERSEA = "BIND_PHONE_OVERSEA";//游客绑定账号, 境外

    public static final String BIND_IDCARD_SEND_CODE = "BIND_ID_CARD_DYNAMIC";//用户实名，验证码 type
    public static final String BIND_IDCARD_SEND_CODE_OVERSEA = "BIND_ID_CARD_OVERSEA";//用户实名，验证码 type

    public static final String TAPTAP_BIND_SEND_CODE = "TAPTAP_BIND";//短信验证码消息类型: taptap绑定蕾霆账号接口使用

    public static final String PARENT_SEND_PHONE_CODE_URL = "/sdk/accompany/phone_code.do";//家长添加验证码消息类型
    public static final String COMMIT_PARENT_INFO_URL = "/sdk/accompany/add_guarder.do";//上传家长信息
    public static final String PARENT_GUARD_SEND_CODE = "PARENTS_ACCOMPANY_APPLY";//发送家长验证短信消息类型

    /**
     * The server status is compared as a String for these two values and as an int for the ones
     * below; BaseBean carries it as a string, as the "-1" set in loginRequestTask shows.
     */
    public static final String STATUS_SUCCESS = "0";
    public static final String STATUS_HAVE_BINGED = "10011";

    /**
     * Status codes the callers can check on a returned BaseBean; this class only defines them and
     * never branches on them itself.
     */
    public static final int STATUS_NEED_ACTIVATE = 9;//需要手机激活
    public static final int STATUS_PWD_ERROR = 10001;//自动登录密码错误
    public static final int STATUS_GO_LOGIN_PAGE = 10004;

    public static final int STATUS_NEED_PAY = 10019;//需要缴费
    public static final int STATUS_LOGIN_MT = 70023;//智能登录判断异地登陆成功后，弹出的短信验证界面

    public static final int NEED_FACE_AUTH = 10026;//人脸识别
    public static final int NEED_FILL_PARENT_INFO = 70027;//需要填写家长信息

    /**
     * The int counterpart of STATUS_SUCCESS, for callers that read the status as a number.
     */
    public static final int NEW_STATUS_SUCCESS = 0;

    public static final String TAP_LOGIN_URL_ENCRYPT = "QddM3ZMJMk6Q68DokPo5iiEWjUgM2CGrmPjqG3l8aqY=";

    public static final int UPGRADE_LOGIN_FAIL = 10024;//升级登录失败，要跳转至登录界面

    /**
     * Values that describe how an SMS code is delivered; nothing in this class reads them.
     */
    public static final String SMS_TYPE_MT = "mt";//短信类型:mt 验证码
    public static final String SMS_TYPE_MO = "mo";//短信类型:短链 验证码

    /**
     * @param activity
     * @param userBean   包含user,pwd
     * @param isGuest    是否为游客登录
     * @param mCallback
     */
    public static void userNamePwdLogin(final Activity activity, UserBean userBean, boolean isGuest, Callable<BaseBean> mCallback) {
        // A fresh map on each call, so concurrent logins never share a request body.
        Map<String, Object> map = new HashMap<>();
        map.put("username", userBean.getUsername());
        map.put("password", userBean.getUserpwd());
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        map.put("media", PropertiesUtil.getPropertiesValue("media"));
        map.put("os", "1");
        map.put("serial", PhoneUtil.getUniqueSerial(activity));
        map.put("versionCode", ApkUtil.getVersionCode(activity));
        map.put("versionName", ApkUtil.getVersionName(activity));
        // The mmid value is looked up per account name, here the username; phoneCodeLogin and the
        // guest-binding methods pass the phone number instead.
        map.put("mmid", PritatixUserManager.getInstance().getMimiId(activity, userBean.getUsername()));

        String url;
        String checkAuth;
        // The guest flag switches both the endpoint and checkAuth: guests send "0" to the guest
        // login path, all others send "1" to the normal one.
        if (isGuest) {//游客登录
            url = GUEST_USERNAME_PWD_LOGIN_URL;
            checkAuth = "0";
        } else {
            url = USERNAME_PWD_LOGIN_URL;
            checkAuth = "1";
        }
        map.put("checkAuth", checkAuth);
        //未成年相关信息接入合规传递
        map.put("accompany", "1");
        // face is added only when face auth is already flagged; otherwise the key is left out
        // rather than sent as "0".
        boolean hasFaceAuth = PritatixUserManager.getInstance().isHasFaceAuth();
        if (hasFaceAuth) {
            map.put("face", "1");
        }

        // retryStatus starts at 0, which lets loginRequestTask fall back first to backup host 1
        // and then to backup host 2.
        loginRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + url, 0);
    }

    /**
     * 验证登录
     *
     * @param activity
     * @param userBean
     * @param isGuest
     * @param mCallback
     */
    public static void checkLogin(final Activity activity, UserBean userBean, boolean isGuest, Callable<BaseBean> mCallback) {
        // Same field set as userNamePwdLogin, except that sid and token from the stored UserBean
        // take the place of the password.
        Map<String, Object> map = new HashMap<>();
        map.put("username", userBean.getUsername());//蕾霆账号
        // All three session values come straight from userBean; if any is null, the HashMap stores
        // that null as the value.
        map.put("sid", userBean.getSid());//sdk登陆返回的sid
        map.put("token", userBean.getToken());
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        map.put("media", PropertiesUtil.getPropertiesValue("media"));
        map.put("os", "1");
        map.put("serial", PhoneUtil.getUniqueSerial(activity));
        map.put("versionCode", ApkUtil.getVersionCode(activity));
        map.put("versionName", ApkUtil.getVersionName(activity));
        map.put("mmid", PritatixUserManager.getInstance().getMimiId(activity, userBean.getUsername()));

        String url;
        String checkAuth;
        if (isGuest) {//游客登录
            url = GUEST_CHECK_LOGIN_URL;
            checkAuth = "0";
        } else {
            url = CHECK_LOGIN_URL;
            checkAuth = "1";
        }
        map.put("checkAuth", checkAuth);
        //未成年相关信息接入合规传递
        map.put("accompany", "1");
        boolean hasFaceAuth = PritatixUserManager.getInstance().isHasFaceAuth();
        if (hasFaceAuth) {
            map.put("face", "1");
        }

        // Uses the login-host retry chain, so a poor-network reply here also falls over to the
        // backup hosts.
        loginRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + url, 0);
    }

    /**
     * 获取游客账号
     *
     * @param activity
     * @param mCallback
     */
    public static void guestRegister(final Activity activity, Callable<BaseBean> mCallback) {
        // No user fields are sent; the body identifies only the device (Build.MODEL, serial) and
        // the app build, so the server can create a guest account for it.
        Map<String, Object> map = new HashMap<>();
        map.put("phoneModel", Build.MODEL);
        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        map.put("media", PropertiesUtil.getPropertiesValue("media"));
        map.put("os", "1");
        map.put("serial", PhoneUtil.getUniqueSerial(activity));
        map.put("versionCode", ApkUtil.getVersionCode(activity));
        map.put("versionName", ApkUtil.getVersionName(activity));

        // Guest registration always uses checkAuth "0", matching the guest branch of the login
        // methods.
        map.put("checkAuth", "0");

        // Goes through loginRequestTask, so the callback receives null on an empty or unparsable
        // reply instead of a toast-only failure.
        loginRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + GUEST_REGISTER_URL, 0);
    }

    /**
     * 手机验证码
     *
     * @param activity
     * @param phone
     * @param code
     * @param type
     * @param mCallback
     */
    public static void phoneCodeLogin(final Activity activity, String phone, String code, String type, Callable mCallback) {
        // game and channelNo are read from PropertiesUtil here, whereas userNamePwdLogin and
        // checkLogin read them from SdkConfigManager.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("game", game);
        map.put("channelNo", channelNo);
        map.put("media", PropertiesUtil.getPropertiesValue("media"));
        map.put("serial", PhoneUtil.getUniqueSerial(activity));
        map.put("os", "1");
        map.put("type", type);
        map.put("versionCode", ApkUtil.getVersionCode(activity));
        map.put("versionName", ApkUtil.getVersionName(activity));
        // The phone number doubles as the account key for the mmid lookup.
        map.put("mmid", PritatixUserManager.getInstance().getMimiId(activity, phone));

        map.put("checkAuth", "1");
        //未成年相关信息接入合规传递
        map.put("accompany", "1");
        boolean hasFaceAuth = PritatixUserManager.getInstance().isHasFaceAuth();
        if (hasFaceAuth) {
            map.put("face", "1");
        }
        // The type parameter is sent unchanged; it is meant to match the type under which the
        // login SMS code was requested.
        loginRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + PHONE_CODE_LOGIN_URL, 0);
    }

    /**
     * 抖音登录
     *
     * @param activity
     * @param token
     * @param mCallback
     */
    public static void cloudLogin(final Activity activity, String token, Callable mCallback) {
        // Besides the token, the package name is sent so the server can tell which app the token
        // was issued to.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("packageName", activity.getPackageName());
        map.put("game", game);
        map.put("channelNo", channelNo);
        map.put("media", PropertiesUtil.getPropertiesValue("media"));
        map.put("serial", PhoneUtil.getUniqueSerial(activity));
        map.put("os", "1");
        map.put("versionCode", ApkUtil.getVersionCode(activity));
        map.put("versionName", ApkUtil.getVersionName(activity));

        // checkAuth is "1" here, but unlike the other non-guest logins this body has no accompany
        // field.
        map.put("checkAuth", "1");
        boolean hasFaceAuth = PritatixUserManager.getInstance().isHasFaceAuth();
        if (hasFaceAuth) {
            map.put("face", "1");
        }

        // Posts to CLOUD_LOGIN_URL under the login host, so the backup-host retry applies.
        loginRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + CLOUD_LOGIN_URL, 0);
    }

    /**
     * 一键登录获取token到服务端校验
     *
     * @param activity
     * @param phoneToken
     * @param carrier
     * @param authCode   一键登录校验code
     * @param mCallback
     */
    public static void verifyJiyanLogin(final Activity activity, String phoneToken, String carrier, String authCode, Callable mCallback) {
        // phoneToken, carrier and authCode come from the one-click login step on the device and
        // are forwarded as is for the server to verify.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        Map<String, Object> map = new HashMap<>();
        map.put("phoneToken", phoneToken);
        map.put("carrier", carrier);
        map.put("authCode", authCode);
        map.put("game", game);
        map.put("channelNo", channelNo);
        map.put("os", "1");
        map.put("serial", PhoneUtil.getUniqueSerial(activity));
        map.put("versionCode", ApkUtil.getVersionCode(activity));
        map.put("versionName", ApkUtil.getVersionName(activity));
        map.put("media", PropertiesUtil.getPropertiesValue("media"));
        map.put("packageName", activity.getPackageName());

        // Like the other non-guest logins, this sends checkAuth "1", accompany "1" and, when
        // flagged, face "1".
        map.put("checkAuth", "1");
        //未成年相关信息接入合规传递
        map.put("accompany", "1");
        boolean hasFaceAuth = PritatixUserManager.getInstance().isHasFaceAuth();
        if (hasFaceAuth) {
            map.put("face", "1");
        }

        // Uses ONCLICK_LOGIN_URL, one of the few public path constants, through the retrying login
        // request.
        loginRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + ONCLICK_LOGIN_URL, 0);
    }

    /**
     * 发送手机验证码
     *
     * @param activity
     * @param map
     * @param isOveaseas 是否为境外
     * @param mCallback
     */
    public static void sendPhoneMtCode(final Activity activity, Map map, boolean isOveaseas, Callable mCallback) {
        // The caller builds the whole body; this method only picks the domestic or overseas
        // endpoint. Example: isOveaseas true posts to account URL +
        // "/aes/message/send_oversea_code".
        String url = isOveaseas ? SEND_CODE_OVERSEA_URL : SEND_CODE_URL;
        startRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + url);
    }

    /**
     * 发送手机验证码，自定义type
     *
     * @param activity
     * @param map
     * @param isOveaseas 是否为境外
     * @param mCallback
     */
    public static void sendPhoneCode(final Activity activity, Map map, boolean isOveaseas, Callable<BaseBean> mCallback) {
        // Same request as sendPhoneMtCode; the two differ only in the declared callback type.
        String url = isOveaseas ? SEND_CODE_OVERSEA_URL : SEND_CODE_URL;
        startRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + url);
    }

    /**
     * 通过手机号查询是否注册过
     *
     * @param activity
     * @param phone
     * @param mCallback
     */
    public static void checkUserExists(final Activity activity, String phone, Callable<BaseBean> mCallback) {
        // Sent with username set to the phone, so the lookup treats the phone number as the
        // account name.
        Map<String, Object> map = new HashMap<>();
        map.put("username", phone);
        startRequestTask(activity, map, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + CHECK_USER_EXISTS_URL);
    }

    /**
     * 设置 密码
     *
     * @param activity
     * @param phone
     * @param pwd
     * @param code
     * @param token
     * @param mCallback
     */
    public static void setPwd(final Activity activity, String phone, String pwd, String code, String token, Callable<BaseBean> mCallback) {
        // The password is DES-encrypted here, while userNamePwdLogin sends getUserpwd() without
        // any encryption of its own.
        String encryptPassword = DesUtil.encrypt(pwd);
        Map<String, Object> map = new HashMap<>();
        map.put("username", phone);
        map.put("password", encryptPassword);
        map.put("code", code);
        map.put("token", token);
        startRequestTask(activity, map, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + SET_PWD_URL);
    }

    /**
     * 修改 密码
     *
     * @param activity
     * @param userName
     * @param pwd
     * @param phone
     * @param code
     * @param mCallback
     */
    public static void resetPwdByPhone(final Activity activity, String userName, String pwd, String phone, String code, Callable<BaseBean> mCallback) {
        // Both username and phone are sent, so the server can match the phone and SMS code against
        // the named account before it changes the password.
        String encryptPassword = DesUtil.encrypt(pwd);
        Map<String, Object> map = new HashMap<>();
        map.put("username", userName);
        map.put("phone", phone);
        map.put("password", encryptPassword);
        map.put("code", code);

        startRequestTask(activity, map, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + RESET_PWD_BY_PHONE_URL);
    }

    /**
     * 游客绑定身份证
     *
     * @param activity
     * @param phone
     * @param sid
     * @param code
     * @param idCard
     * @param realName
     * @param mCallback
     */
    public static void guestBindIdcard(final Activity activity, String phone, String sid, String code, String idCard, String realName, Callable mCallback) {
        // Combines the SMS code with identity data (idCard, realName) and the guest session sid in
        // a single request.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String media = PropertiesUtil.getPropertiesValue("media");
        Map<String, Object> map = new HashMap<>();
        map.put("game", game);
        map.put("channelNo", channelNo);
        map.put("media", media);
        map.put("serial", PhoneUtil.getUniqueSerial(activity));

        map.put("versionCode", ApkUtil.getVersionCode(activity));
        map.put("versionName", ApkUtil.getVersionName(activity));
        map.put("os", "1");
        map.put("phone", phone);
        map.put("sid", sid);
        map.put("code", code);
        map.put("idCard", idCard);
        map.put("realName", realName);
        map.put("checkAuth", "1");
        map.put("mmid", PritatixUserManager.getInstance().getMimiId(activity, phone));
        // Goes through the login host and its retry chain, like the login methods, and not through
        // the account host.
        loginRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + GUEST_BIND_IDCARD_URL, 0);
    }

    /**
     * 游客绑定Leiting账号
     *
     * @param activity
     * @param phone
     * @param sid
     * @param code
     * @param mCallback
     */
    public static void guestBindAccount(final Activity activity, String phone, String sid, String code, Callable mCallback) {
        // Some keys (game, serial) are put twice; a HashMap keeps only the last value for each
        // key.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String media = PropertiesUtil.getPropertiesValue("media");
        Map<String, Object> map = new HashMap<>();
        map.put("game", game);
        map.put("channelNo", channelNo);
        map.put("media", media);
        map.put("serial", PhoneUtil.getUniqueSerial(activity));
        map.put("versionCode", ApkUtil.getVersionCode(activity));
        map.put("versionName", ApkUtil.getVersionName(activity));
        map.put("os", "1");
        map.put("phone", phone);
        map.put("sid", sid);
        map.put("game", game);
        map.put("code", code);
        map.put("serial", PhoneUtil.getUniqueSerial(activity));
        map.put("checkAuth", "1");
        map.put("mmid", PritatixUserManager.getInstance().getMimiId(activity, phone));
        // Reply handling is the same as for a login: null to the callback on failure, a BaseBean
        // with status "-1" after all poor-network retries are spent.
        loginRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + GUEST_BIND_ACCOUNT_URL, 0);
    }

    /**
     * 查询手机号绑定状态
     *
     * @param activity
     * @param phone
     * @param mCallback
     */
    public static void getPhoneBindStatus(final Activity activity, String phone, Callable<BaseBean> mCallback) {
        // The phone is sent under the username key, the same key the _BY_CLOUD variant uses for a
        // playerId.
        Map<String, Object> map = new HashMap<>();
        map.put("username", phone);
        startRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + GET_PHONE_BIND_STATUS_URL);
    }

    /**
     * 查询手机绑定状态, 传入playerId
     *
     * @param activity
     * @param playerId
     * @param mCallback
     */
    public static void getPhoneBindStatusByCloud(final Activity activity, String playerId, Callable<BaseBean> mCallback) {
        // Differs from getPhoneBindStatus only in the endpoint, so the server decides how to read
        // the username value.
        Map<String, Object> map = new HashMap<>();
        map.put("username", playerId);
        startRequestTask(activity, map, true, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + GET_PHONE_BIND_STATUS_URL_BY_CLOUD);
    }

    /**
     * 绑定手机号
     *
     * @param activity
     * @param userName
     * @param phone
     * @param code
     * @param mCallback
     */
    public static void bindPhone(final Activity activity, String userName, String phone, String code, Callable<BaseBean> mCallback) {
        // Needs the SMS code sent to the new phone; the account is named by username, the phone
        // being bound by phone.
        Map<String, Object> map = new HashMap<>();
        map.put("username", userName);
        map.put("phone", phone);
        map.put("code", code);
        startRequestTask(activity, map, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + BIND_PHONE_URL);
    }

    /**
     * taptap登陆认证 绑定蕾霆账号
     *
     * @param unionId
     * @param phone
     * @param code
     * @param type
     * @param mCallback
     */
    public static void otherAccountBindPhone(final Activity activity, String unionId, String phone, String code, String type, Callable<BaseBean> mCallback) {
        // Device fields are added here too because this path lives on the login host, whose other
        // endpoints also expect them.
        Map<String, Object> map = new HashMap<>();
        map.put("unionId", unionId);
        map.put("phone", phone);
        map.put("code", code);
        map.put("type", type);

        map.put("game", SdkConfigManager.getInstanse().getGame());
        map.put("channelNo", SdkConfigManager.getInstanse().getChannelNo());
        // Takes the serial from PhoneUtil.getSerialno(), while the other methods use
        // getUniqueSerial(activity).
        map.put("serial", PhoneUtil.getSerialno());
        map.put("os", "1");
        map.put("versionCode", ApkUtil.getVersionCode(activity));
        map.put("versionName", ApkUtil.getVersionName(activity));
        // Although this is a login-host path, it uses the plain request with a progress tip and no
        // backup-host retry.
        startRequestTask(activity, map, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + OTHER_ACCOUNT_BIND_PRITATIX_URL);
    }

    /**
     * 获取（游戏）实名验证状态
     *
     * @param activity
     * @param userName
     * @param mCallback
     */
    public static void getIdcardBindStatus(final Activity activity, String userName, Callable<BaseBean> mCallback) {
        // Sends only the username; the reply's decrypted data carries whatever status the server
        // returns.
        Map<String, Object> map = new HashMap<>();
        map.put("username", userName);
        startRequestTask(activity, map, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + GET_IDCARD_BIND_STATUS_URL);
    }

    /**
     * 绑定实名信息
     *
     * @param activity
     * @param userName
     * @param idCard
     * @param realName
     * @param phone
     * @param code
     * @param isRebind 是否二次绑定
     * @param mCallback
     */
    public static void bindIdCard(final Activity activity, String userName, String idCard, String realName, String phone, String code, boolean isRebind, Callable<BaseBean> mCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("username", userName);
        map.put("idCard", idCard);
        map.put("realName", realName);
        map.put("phone", phone);
        map.put("code", code);
        // Example: isRebind true posts to "/aes/id_card/modify_wallow", otherwise to
        // "/aes/id_card/code_bind"; the body is the same either way.
        String url = isRebind ? REBIND_IDCARD_URL : CODE_BIND_IDCARD_URL;
        startRequestTask(activity, map, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + url);
    }

    /**
     * 实名认证
     *
     * @param activity
     * @param userName
     * @param idCard
     * @param realName
     * @param mCallback
     */
    public static void bindIdCardNew(final Activity activity, String userName, String sid, String idCard, String realName, String token, long uid
            , Callable<BaseBean> mCallback) {
        // Unlike bindIdCard this needs no SMS code; the session sid and token authorise the
        // request.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        Map<String, Object> map = new HashMap<>();
        map.put("game", game);
        map.put("channelNo", channelNo);
        map.put("username", userName);
        map.put("sid", sid);
        map.put("idCard", idCard);
        map.put("realName", realName);
        map.put("token", token);
        // uid is put as a boxed long, so the JSON body carries it as a number rather than a
        // string.
        map.put("uid", uid);
        startRequestTask(activity, map, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + IDCARD_NEW_URL);
    }

    /**
     * 实名认证, 绑定传playerId
     *
     * @param activity
     * @param playerId
     * @param idCard
     * @param realName
     * @param mCallback
     */
    public static void bindIdCardNewByCloud(final Activity activity, String playerId, String sid, String idCard, String realName, String token
            , Callable<BaseBean> mCallback) {
        // Same body as bindIdCardNew, minus uid, with the playerId placed under username.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        Map<String, Object> map = new HashMap<>();
        map.put("game", game);
        map.put("channelNo", channelNo);
        map.put("username", playerId);
        map.put("sid", sid);
        map.put("idCard", idCard);
        map.put("realName", realName);
        map.put("token", token);
        startRequestTask(activity, map, mCallback, SdkConfigManager.getInstanse().getAccountUrl() + IDCARD_NEW_URL_BY_CLOUD);
    }

    /**
     * 获取最新公告
     *
     * @param activity
     * @param userName
     * @param mCallback
     */
    public static void getNotice(final Activity activity, String userName, Callable mCallback) {
        // Fetches the latest notice for this user, game and channel.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        Map<String, Object> map = new HashMap<>();
        map.put("username", userName);
        map.put("game", game);
        map.put("channelNo", channelNo);
        // The only call here that passes false for the progress tip, so the notice request runs
        // without a blocking tip.
        startRequestTask(activity, map, false, mCallback, SdkConfigManager.getInstanse().getLoginUrl() + GET_SDK_NOTICE_URL);
    }

    //-------------------------------国内合规未成年-----------------------------


    /**
     * 发送家长添加验证码
     *
     * @param activity
     * @param phone
     * @param callback
     */
    public static void sendParentPhoneCode(Activity activity, String phone, Callable<BaseBean> callback) {
        // The type is fixed to PARENT_GUARD_SEND_CODE, so callers supply only the guardian's
        // phone.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", PARENT_GUARD_SEND_CODE);
        // Guardian requests go to the help URL base, separate from the login and account hosts.
        startRequestTask(activity, map, true, callback, SdkConfigManager.getInstanse().getHelpUrl() + PARENT_SEND_PHONE_CODE_URL);
    }

    /**
     * 提交家长信息
     *
     * @param activity
     * @param loginName
     * @param birthday
     * @param phone
     * @param code
     * @param callback
     */
    public static void commitParentInfo(Activity activity, String loginName, String birthday, String phone, String code, Callable<BaseBean> callback) {
        // birth is sent as the string the caller gives; this method does not check its format.
        Map<String, Object> map = new HashMap<>();
        map.put("username", loginName);
        map.put("birth", birthday);
        map.put("phone", phone);
        map.put("code", code);
        // The code must be the one sent by sendParentPhoneCode to the same phone.
        startRequestTask(activity, map, true, callback, SdkConfigManager.getInstanse().getHelpUrl() + COMMIT_PARENT_INFO_URL);
    }


    //-------------------------------------------------------------------------

    private static void startRequestTask(final Activity activity, Map map, Callable<BaseBean> mCallback, String url) {
        // Shorthand that always shows the progress tip.
        startRequestTask(activity, map, true, mCallback, url);
    }

    /**
     * Shared sender for non-login requests: it posts the map as JSON, parses the reply into a
     * BaseBean, decrypts its data and calls back. On an empty reply, the poor-network message, an
     * unparsable body or an exception it only shows a toast and never calls mCallback, so callers
     * must not wait on the callback to clear their own state.
     */
    public static void startRequestTask(final Activity activity, Map map, boolean isShowProgress, Callable mCallback, String url) {
        // The tip is shown before the post and dismissed first thing in the reply handler, so each
        // request opens and closes it once.
        if (isShowProgress)
            ProgressUtil.showTip(activity, "");
        // The reply handler shows Toasts and progress UI, so the call relies on asyncPostJson
        // delivering the result on a thread where that is allowed.
        HttpUtilsNew.asyncPostJson(url, map, new Callable<String>() {

            @Override
            public void call(final String data) {
                try {
                    // Dismissed before any branch runs, so the tip closes on success and on every
                    // failure.
                    if (isShowProgress)
                        ProgressUtil.dismiss();
                    // Empty data means no body came back; the toast adds "-1001" to tell this case
                    // apart from a format error.
                    if (TextUtils.isEmpty(data)) {
                        Toast.makeText(activity, ResUtil.getString(activity, ResId.string.lt_network_abnormal_msg) + "：-1001", Toast.LENGTH_SHORT).show();
                    } else if (data.contains("您当前网络不佳，请稍后再试")) {
                        Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
                    } else {
                        // A null bean, for example when the body holds only JSON null, is treated
                        // as a format error rather than passed on.
                        BaseBean baseBean = JsonUtil.getInstance().fromJson(data, BaseBean.class);
                        if (baseBean == null) {
                            Toast.makeText(activity, ResUtil.getString(activity, ResId.string.lt_data_format_msg), Toast.LENGTH_SHORT).show();
                        } else {
                            // Only a non-blank data field is decrypted, so a status-only reply
                            // reaches the callback with its data left as it came.
                            if (!PreCheck.isAnyBlankOrNull(baseBean.getData())) {
                                String json = AesUtil.decrypt(baseBean.getData());
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的data：" + json);
                                baseBean.setData(json);
                            }
                            // The callback gets the same bean with data replaced by the decrypted
                            // JSON string.
                            mCallback.call(baseBean);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in parsing, decrypting or in the callback itself ends here as a
                    // data-format toast, with no callback.
                    e.printStackTrace();
                    Toast.makeText(activity, ResUtil.getString(activity, ResId.string.lt_data_format_msg), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 登陆请求，负责重试
     *
     * @param activity
     * @param map
     * @param isShowProgress
     * @param mCallback
     * @param url
     * @param retryStatus
     */
    private static void loginRequestTask(final Activity activity, final Map map, final boolean isShowProgress, Callable mCallback,
                                         String url, int retryStatus) {
        // Login sender with host fallback. retryStatus counts the attempts: 0 is the primary login
        // URL, 1 is backup 1, 2 is backup 2.
        if (isShowProgress)
            ProgressUtil.showTip(activity, "");
        // Uses asyncPostNew, not the JSON post of startRequestTask, so the map may be encoded
        // differently on the wire.
        HttpUtilsNew.asyncPostNew(url, map, (data) -> {
            // Each attempt dismisses its own tip, and a retry shows a new one, so the tip stays
            // balanced across the chain.
            if (isShowProgress)
                ProgressUtil.dismiss();
            // An empty reply is not retried: the user sees the "-1001" toast and the callback gets
            // null.
            if (TextUtils.isEmpty(data)) {
                Toast.makeText(activity, ResUtil.getString(activity, ResId.string.lt_network_abnormal_msg) + "：-1001", Toast.LENGTH_SHORT).show();
                // Callers must handle a null result, as here and on every parse failure below.
                mCallback.call(null);
            } else if (data.contains("您当前网络不佳，请稍后再试")) {
                // A login-retry setting of "2" turns fallback off: the first poor-network reply
                // goes straight to the callback with status "-1".
                if (("2").equals(SdkConfigManager.getInstanse().getLoginRetry())) {//判断是否登陆重试
                    BaseBean b = new BaseBean();
                    b.setMessage(data);
                    b.setStatus("-1");
                    mCallback.call(b);
                } else if (retryStatus == 0) {//重试1次
                    // If the URL does not contain the login URL, replace leaves it unchanged and
                    // the retry hits the same host again.
                    String url1 = url.replace(SdkConfigManager.getInstanse().getLoginUrl(), SdkConfigManager.getInstanse().getBackupLoginUrl1());
                    loginRequestTask(activity, map, isShowProgress, mCallback, url1, 1);
                } else if (retryStatus == 1) {//重试2次
                    // The second fallback replaces the backup-1 prefix, so it only works on the
                    // URL produced by the first fallback.
                    String url2 = url.replace(SdkConfigManager.getInstanse().getBackupLoginUrl1(), SdkConfigManager.getInstanse().getBackupLoginUrl2());
                    loginRequestTask(activity, map, isShowProgress, mCallback, url2, 2);
                } else {
                    // After backup 2 also fails, the chain stops and the raw message is returned
                    // with status "-1"; no further recursion happens.
                    BaseBean b = new BaseBean();
                    b.setMessage(data);
                    b.setStatus("-1");
                    mCallback.call(b);
                }
            } else {
                // Parsed with a new Gson instance, not the shared JsonUtil used in
                // startRequestTask.
                try {
                    // A non-JSON body makes Gson throw, which lands in the catch and yields a null
                    // callback.
                    BaseBean baseBean = new Gson().fromJson(data, BaseBean.class);
                    if (baseBean == null) {
                        // A null bean, for example from a JSON null body, is reported as null, the
                        // same as a failure.
                        mCallback.call(null);
                    } else {
                        // Decrypts data in place exactly as startRequestTask does, so both paths
                        // hand callers plaintext JSON in data.
                        if (!PreCheck.isAnyBlankOrNull(baseBean.getData())) {
                            String json = AesUtil.decrypt(baseBean.getData());
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "解密后的data：" + json);
                            baseBean.setData(json);
                        }
                        // Successful replies of every server status reach the caller; checking the
                        // status code is left to the callback.
                        mCallback.call(baseBean);
                    }
                } catch (Exception e) {
                    // An exception thrown by the callback itself also lands here, in which case
                    // the callback is called a second time with null.
                    e.printStackTrace();
                    mCallback.call(null);
                }

            }
        });
    }

}
