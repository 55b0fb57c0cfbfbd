/*
 * String constants shared across the SDK. Most are key or file names for policy, protocol,
 * activation reporting, login logs, violation app info, notch screen data and out-of-app orders.
 * Others are environment-map keys, of which initEnv fills only ENV_FILE_DIR and
 * ENV_HOTFIX_VERSION. The rest are plugin names, share plugin names, a package name and a default
 * network message.
 */
package com.pritatix.sdk;

/**
 * @description: sdk中的常量类
 */
public class SdkConstant {
    public static final String DEAL_PERMISSION_EXIST_KEY = "deal_permission_key";

    // 文件跟目录
    public static final String ENV_FILE_DIR = "FilesDir";

    // 外部文件跟目录
    public static final String ENV_EXTERNAL_DIR = "ExternalDir";

    // 热更新的版本号
    public static final String ENV_HOTFIX_VERSION = "HotfixVersion";

    // 所有需要监测的插件名
    public static final String[] MONITOR_PLUGS = new String[]{"TouTiao", "GdtLog", "Ksmonitor", "UcToutiao", "BaiduLog", "ToutiaoPack", "HioLog", "KsQff"};

    /**
     * Unlike the literals here, this runs SocketHelper.G2() during class initialization, so the
     * first read of G_2 or MONITOR_PLUGS triggers that call, while reads of the plain string
     * constants do not.
     */
    public static final String G_2 = SocketHelper.G2();

    /**
     * These are plain strings; if data was stored under any of them, changing a value would leave
     * that data under the old name.
     */
    public static final String PROTOCOL_EXIST_KEY = "protocol_exist_type";
    public static final String PROTOCOL_EXIST_FILE = "protocol_exist_file";

    public static final String POLICY_LICENSE_UPDATED = "policy_license_update";
    public static final String POLICY_PRIVACY_UPDATED = "policy_privacy_update";
    public static final String POLICY_PRIVACY_ANNEX_UPDATED = "policy_privacy_annex_update";
    public static final String POLICY_LICENSE_SOLO_TAG = "license_protocol_solo_tag";
    public static final String POLICY_TIPS_SOLO_TAG = "tips_solo_tag";
    public static final String POLICY_UPDATE_TIPS_SOLO_TAG = "update_tips_solo_tag";

    /**
     * The _23 suffix is part of both strings; OVERSEA_POLICY_EXIST_KEY below is the same prefix
     * ending in a bare underscore.
     */
    public static final String POLICY_EXIST_FILE = "policy_exist_file_23";
    public static final String POLICY_EXIST_KEY = "policy_exist_type_23";
    //判断海外更新
    public static final String OVERSEA_POLICY_EXIST_KEY = "policy_exist_type_";

    public static final String POLICY_MD5_LICENSE_KEY = "policy_license_md5";
    public static final String POLICY_MD5_PRIVACY_KEY = "policy_privacy_md5";
    public static final String POLICY_MD5_PRIVACY_ANNEX_KEY = "policy_privacy_annex_md5";
    public static final String POLICY_MD5_TIPS_KEY = "policy_tips_md5";
    public static final String POLICY_MD5_UPDATE_TIPS_KEY = "policy_update_tips_md5";
    public static final String ALI_NETWORK_UID_KEY = "ali_network_uid";
    public static final String POLICY_REPORT_ACCOUNT_KEY = "policy_report_account_key";
    public static final String POLICY_UPDATE_TIPS_SHOWED_KEY = "policy_update_tips_exist_type";

    public static final String POLICY_LOGMONITOR_TIMES_FILE = "policy_logmonitor_times_file";

    /**
     * Ends in an underscore, as do FIRST_LOGIN_LOG_KEY and OVERSEA_GOOGLE_OUTAPP_ORDER, so each
     * reads as a prefix, not a full key.
     */
    public static final String ERROR_LOGIN_LOG_KEY = "error_login_";

    public static final String FIRST_LOGIN_LOG_KEY = "first_login_";

    // 是否拷贝过老的缓存数据
    public static final String COPY_OLDFILES = "copy_oldfiles";
    /**
     * Four parallel file names and, below, four matching keys, told apart only by their suffixes.
     */
    public static final String ACTIVATE_REPORT_FILE = "activate_report_file";
    public static final String ACTIVATE_REPORT_FILE_ADJUST = "activate_report_file_adjust";
    public static final String ACTIVATE_REPORT_FILE_APPSFLYER = "activate_report_file_appsflyer";
    public static final String ACTIVATE_REPORT_FILE_FIREBASE = "activate_report_file_firebase";
    public static final String ACTIVATE_REPORT_KEY = "activate_reported_type";
    public static final String ACTIVATE_REPORT_KEY_ADJUST = "activate_reported_type_adjust";
    public static final String ACTIVATE_REPORT_KEY_APPSFLYER = "activate_reported_type_appsflyer";
    public static final String ACTIVATE_REPORT_KEY_FIREBASE = "activate_reported_type_firebase";

    public static final String DEAL_POLICY_REPORT_DATA_KEY = "deal_policy_report_fail_data_key";
    public static final String DEAL_POLICY_REPORT_LOGIN_DATA_KEY = "deal_policy_report_login_fail_data_key";

    //是否已提示过实名弹窗
    public static final String SHOW_REAL_NAME_TIP_FILE = "show_real_name_tip";

    public static final String SOCIAL_PLUG_WX = "WXShare";
    public static final String SOCIAL_PLUG_QQ = "QQShare";
    /**
     * An Android package name rather than a storage key, unlike the constants around it.
     */
    public static final String XPOSED_INSTALLER_PAKAGENAME = "de.robv.android.xposed.installer";

    // 违规应用信息
    public static final String VIOLATION_APP_INFO_FILE = "violation_app_info_file";
    public static final String VIOLATION_APP_INFO_DATE = "violation_app_info_date";
    public static final String VIOLATION_APP_INFO_LIST = "violation_app_info_list";

    // 隐私更新弹窗
    public static final String IS_PRIVACY_FIRST_TIPS_SHOW = "is_privacy_first_tips_show";
    public static final String IS_PRIVACY_UPDATE_TIPS_SHOW = "is_privacy_update_tips_show";

    public static final String HAS_GET_NOTCH_SCREEN_INFO = "has_get_notch_screen_info";
    public static final String NOTCH_SCREEN_RECT = "notch_screen_rect";

    /**
     * A camelCase flag name, unlike the snake_case keys elsewhere in this class.
     */
    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER_FLAG = "isOutAppPay";
    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER = "google_outapp_order_";

    //网络默认提示文案
    public static final String LT_NETWORK_ABNORMAL_MSG = "您当前网络不佳，请稍后再试";

}
