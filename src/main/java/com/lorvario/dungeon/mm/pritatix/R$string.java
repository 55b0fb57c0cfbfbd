/*
 * Maps string resource names to int IDs of type 0x05 (0x7F05xxxx), found as entry = value −
 * 2131034112. The fields are listed mainly by name, but outside the lt_ group their entries follow
 * a separate order. The 199 lt_ fields from lt_10001 to lt_welcome_msg hold consecutive entries
 * 109 to 307 in listing order. In all, 308 fields cover entries 0 to 307.
 */
package com.lorvario.dungeon.mm.pritatix;

public final class R$string {

    /**
     * app_name is entry 107 (0x6B), since 2131034219 − 2131034112 = 107. It is directly followed
     * in value by sf_class_name (108) and lt_10001 (109).
     */
    public static final int app_name = 2131034219;

    /**
     * baidutieba is entry 97 (0x61), while baidutieba_client_inavailable on the next field is
     * entry 51; related names do not share nearby entries.
     */
    public static final int baidutieba = 2131034209;

    public static final int baidutieba_client_inavailable = 2131034163;

    public static final int bluetooth = 2131034199;

    /**
     * cancel (entry 1) and finish (entry 2) sit just above instapager_login_html at entry 0.
     */
    public static final int cancel = 2131034113;

    public static final int douban = 2131034180;

    public static final int dropbox = 2131034190;

    public static final int email = 2131034175;

    public static final int evernote = 2131034182;

    public static final int facebook = 2131034171;

    /**
     * facebookmessenger is entry 96 (0x60), while facebook is entry 59, so the two are not
     * neighbours by value.
     */
    public static final int facebookmessenger = 2131034208;

    public static final int finish = 2131034114;

    public static final int flickr = 2131034188;

    public static final int foursquare = 2131034185;

    /**
     * The _client_inavailable strings occupy the 12 consecutive entries 41 to 52, from
     * wechat_client_inavailable to laiwang_client_inavailable, despite their scattered places in
     * the listing. This one is entry 42.
     */
    public static final int google_plus_client_inavailable = 2131034154;

    public static final int googleplus = 2131034184;

    public static final int instagram = 2131034192;

    public static final int instagram_client_inavailable = 2131034157;

    /**
     * instapager_email_or_password_incorrect is entry 95 (0x5F), one above instapaper_logining.
     */
    public static final int instapager_email_or_password_incorrect = 2131034207;

    /**
     * Entry 0, 0x7F050000, even though it appears in the middle of the listing.
     */
    public static final int instapager_login_html = 2131034112;

    /**
     * The instapaper strings have entries 90 to 94, but not in listing order: instapaper 90,
     * _email 91, _pwd 92, _login 93 and _logining 94.
     */
    public static final int instapaper = 2131034202;

    public static final int instapaper_email = 2131034203;

    public static final int instapaper_login = 2131034205;

    public static final int instapaper_logining = 2131034206;

    public static final int instapaper_pwd = 2131034204;

    public static final int kaixin = 2131034174;

    public static final int kakaostory = 2131034197;

    public static final int kakaostory_client_inavailable = 2131034161;

    public static final int kakaotalk = 2131034196;

    public static final int kakaotalk_client_inavailable = 2131034160;

    public static final int laiwang = 2131034210;

    public static final int laiwang_client_inavailable = 2131034164;

    public static final int laiwangmoments = 2131034211;

    public static final int line = 2131034198;

    public static final int line_client_inavailable = 2131034159;

    public static final int linkedin = 2131034183;

    public static final int list_friends = 2131034122;

    /**
     * Start of the lt_ block at entry 109 (0x6D). From here, each lt_ field is one above the
     * previously listed field, up to lt_welcome_msg.
     */
    public static final int lt_10001 = 2131034221;

    public static final int lt_10002 = 2131034222;

    public static final int lt_10003 = 2131034223;

    public static final int lt_10004 = 2131034224;

    public static final int lt_10005 = 2131034225;

    public static final int lt_10006 = 2131034226;

    /**
     * lt_10009 follows lt_10006 with the next consecutive entry, 0x72 then 0x73; the digits in
     * these names are not entry numbers.
     */
    public static final int lt_10009 = 2131034227;

    public static final int lt_10010 = 2131034228;

    public static final int lt_10011 = 2131034229;

    public static final int lt_10012 = 2131034230;

    public static final int lt_10016 = 2131034231;

    /**
     * 2131034232 − 2131034112 = 120, so lt_30001 is 0x7F050078.
     */
    public static final int lt_30001 = 2131034232;

    public static final int lt_30002 = 2131034233;

    public static final int lt_30003 = 2131034234;

    public static final int lt_30004 = 2131034235;

    public static final int lt_30005 = 2131034236;

    public static final int lt_30006 = 2131034237;

    public static final int lt_30007 = 2131034238;

    public static final int lt_30008 = 2131034239;

    public static final int lt_50001 = 2131034240;

    public static final int lt_50002 = 2131034241;

    public static final int lt_50003 = 2131034242;

    public static final int lt_70001 = 2131034243;

    public static final int lt_70002 = 2131034244;

    public static final int lt_70003 = 2131034245;

    public static final int lt_70004 = 2131034246;

    public static final int lt_70005 = 2131034247;

    public static final int lt_70006 = 2131034248;

    public static final int lt_70007 = 2131034249;

    /**
     * Entry 138 (0x8A), the first lettered lt_ name, placed after the numeric ones since digits
     * sort before letters.
     */
    public static final int lt_account_switch_msg = 2131034250;

    public static final int lt_agree_privacy_policy_text = 2131034251;

    public static final int lt_analyze_page_fail_msg = 2131034252;

    public static final int lt_ask_help_fail_msg = 2131034253;

    public static final int lt_ask_pay_try_again_msg = 2131034254;

    public static final int lt_ask_pay_try_again_msg2 = 2131034255;

    public static final int lt_back_text = 2131034256;

    public static final int lt_bind_account_tip_content = 2131034257;

    public static final int lt_bind_remind_msg = 2131034258;

    public static final int lt_bind_success_msg = 2131034259;

    public static final int lt_bind_text = 2131034260;

    public static final int lt_cancel_privacy_policy_msg = 2131034261;

    public static final int lt_cancel_privacy_policy_text = 2131034262;

    public static final int lt_cancel_text = 2131034263;

    public static final int lt_cancel_user_license_msg = 2131034264;

    public static final int lt_channel_cancel_account_tip = 2131034265;

    public static final int lt_close_text = 2131034266;

    public static final int lt_confirm_pay_text = 2131034267;

    public static final int lt_confirm_text = 2131034268;

    public static final int lt_continue_switch_text = 2131034269;

    public static final int lt_continue_text = 2131034270;

    public static final int lt_data_format_msg = 2131034271;

    public static final int lt_decrypt_fail_msg = 2131034272;

    public static final int lt_delete_msg = 2131034273;

    public static final int lt_delete_text = 2131034274;

    public static final int lt_encrypt_fail_msg = 2131034275;

    public static final int lt_fail_text = 2131034276;

    public static final int lt_fast_login_button1_text = 2131034277;

    public static final int lt_fast_login_button2_text = 2131034278;

    public static final int lt_fast_login_pay_toast_msg = 2131034279;

    public static final int lt_fast_login_title = 2131034280;

    public static final int lt_fast_login_toast_msg1 = 2131034281;

    public static final int lt_fast_login_toast_msg2 = 2131034282;

    public static final int lt_get_code = 2131034283;

    public static final int lt_go_realname_auth_text = 2131034284;

    public static final int lt_guest_bind_account_title = 2131034285;

    public static final int lt_guest_pay_login = 2131034286;

    public static final int lt_guest_pay_login_tip = 2131034287;

    public static final int lt_hint_text = 2131034288;

    public static final int lt_home_choice_text = 2131034289;

    public static final int lt_home_forget_password_text = 2131034290;

    public static final int lt_home_guest_login_text = 2131034291;

    public static final int lt_home_login_text = 2131034292;

    public static final int lt_home_register_text = 2131034293;

    public static final int lt_id_card_number_hint_text = 2131034294;

    public static final int lt_id_card_number_illegal_tip = 2131034295;

    public static final int lt_id_card_number_input_tip_text = 2131034296;

    public static final int lt_input_activate_msg = 2131034297;

    public static final int lt_input_activate_title = 2131034298;

    public static final int lt_input_code = 2131034299;

    public static final int lt_input_password_msg = 2131034300;

    public static final int lt_input_phone_number = 2131034301;

    public static final int lt_input_username_msg = 2131034302;

    public static final int lt_load_page_fail_msg = 2131034303;

    public static final int lt_login_activate_text = 2131034304;

    public static final int lt_login_auth_fail_msg = 2131034305;

    public static final int lt_login_error_msg = 2131034306;

    public static final int lt_login_fail_msg = 2131034307;

    public static final int lt_login_fail_unnamed = 2131034308;

    public static final int lt_login_forget_password_text = 2131034309;

    public static final int lt_login_help_text = 2131034310;

    public static final int lt_login_hidden_text = 2131034311;

    public static final int lt_login_login_text = 2131034312;

    public static final int lt_login_register_text = 2131034313;

    public static final int lt_login_show_text = 2131034314;

    public static final int lt_login_success_msg = 2131034315;

    public static final int lt_login_text = 2131034316;

    public static final int lt_login_verify_text = 2131034317;

    public static final int lt_logout_msg = 2131034318;

    public static final int lt_logout_success_msg = 2131034319;

    public static final int lt_logout_text = 2131034320;

    public static final int lt_need_activate_msg = 2131034321;

    public static final int lt_network_abnormal_msg = 2131034322;

    public static final int lt_never_remind_text = 2131034323;

    public static final int lt_next_step = 2131034324;

    public static final int lt_next_time_text = 2131034325;

    public static final int lt_no_install_app_msg = 2131034326;

    public static final int lt_no_login_msg = 2131034327;

    public static final int lt_no_space_msg = 2131034328;

    public static final int lt_order_fail_msg = 2131034329;

    public static final int lt_order_info_null_msg = 2131034330;

    public static final int lt_package_abnormal_msg = 2131034331;

    public static final int lt_package_abnormal_text = 2131034332;

    public static final int lt_param_is_empty = 2131034333;

    public static final int lt_password_leak_toast_msg = 2131034334;

    public static final int lt_pay_account_text = 2131034335;

    public static final int lt_pay_cancel_msg = 2131034336;

    public static final int lt_pay_center_text = 2131034337;

    public static final int lt_pay_check_msg = 2131034338;

    public static final int lt_pay_error_msg = 2131034339;

    public static final int lt_pay_fail_msg = 2131034340;

    public static final int lt_pay_game_text = 2131034341;

    public static final int lt_pay_gamezone_text = 2131034342;

    public static final int lt_pay_inavailable_msg = 2131034343;

    public static final int lt_pay_login = 2131034344;

    public static final int lt_pay_login_fail = 2131034345;

    public static final int lt_pay_login_tip = 2131034346;

    public static final int lt_pay_order_text = 2131034347;

    public static final int lt_pay_query_fail_msg = 2131034348;

    public static final int lt_pay_result_text = 2131034349;

    public static final int lt_pay_service_abnormal_msg = 2131034350;

    public static final int lt_pay_success_msg = 2131034351;

    public static final int lt_pay_success_text = 2131034352;

    public static final int lt_pay_text = 2131034353;

    public static final int lt_payway_alipay = 2131034354;

    public static final int lt_payway_alipayqr = 2131034355;

    public static final int lt_payway_error_msg = 2131034356;

    public static final int lt_payway_huabei = 2131034357;

    public static final int lt_payway_select_text = 2131034358;

    public static final int lt_payway_unionpay = 2131034359;

    public static final int lt_payway_wechatpay = 2131034360;

    public static final int lt_phone_code_hint_username = 2131034361;

    public static final int lt_platform_jys = 2131034362;

    /**
     * lt_platform_pritatix is entry 251 (0xFB), between lt_platform_jys at 250 and
     * lt_platform_ltoversea at 252; in this block the entry follows listing position.
     */
    public static final int lt_platform_pritatix = 2131034363;

    public static final int lt_platform_ltoversea = 2131034364;

    public static final int lt_policy_tip_content = 2131034365;

    public static final int lt_privacy_policy_negative = 2131034366;

    /**
     * lt_privacy_policy_positive is entry 255 (0xFF). The next field, lt_privacy_policy_text, is
     * 0x7F050100, the first string entry past one byte.
     */
    public static final int lt_privacy_policy_positive = 2131034367;

    public static final int lt_privacy_policy_text = 2131034368;

    public static final int lt_quit_msg = 2131034369;

    public static final int lt_quit_success_msg = 2131034370;

    public static final int lt_quit_text = 2131034371;

    public static final int lt_real_name_authority_cancel_button_text = 2131034372;

    public static final int lt_real_name_authority_submit_button_text = 2131034373;

    public static final int lt_real_name_authority_tip_text = 2131034374;

    public static final int lt_real_name_authority_title_text = 2131034375;

    public static final int lt_real_name_can_not_be_empty_tip = 2131034376;

    public static final int lt_real_name_hint_text = 2131034377;

    public static final int lt_real_name_input_tip_text = 2131034378;

    public static final int lt_realname_account_tip = 2131034379;

    public static final int lt_realname_account_toast = 2131034380;

    public static final int lt_realname_auth = 2131034381;

    public static final int lt_realname_auth_toast_msg1 = 2131034382;

    public static final int lt_realname_auth_toast_msg2 = 2131034383;

    public static final int lt_realname_guest_tip = 2131034384;

    public static final int lt_refuse_privacy_policy_text = 2131034385;

    public static final int lt_register_and_auth = 2131034386;

    public static final int lt_register_bind_msg = 2131034387;

    public static final int lt_remind_text = 2131034388;

    public static final int lt_request_permission_msg = 2131034389;

    public static final int lt_request_permission_msg1 = 2131034390;

    public static final int lt_request_permission_msg2 = 2131034391;

    public static final int lt_request_permission_remind_msg = 2131034392;

    public static final int lt_set_permission_msg = 2131034393;

    public static final int lt_setting_text = 2131034394;

    public static final int lt_share_way_invalid_msg = 2131034395;

    public static final int lt_skip_text = 2131034396;

    public static final int lt_sms_login_phone_num = 2131034397;

    public static final int lt_state_permission_name = 2131034398;

    /**
     * 2131034399 − 2131034112 = 287, so this ID is 0x7F05011F.
     */
    public static final int lt_storage_permission_name = 2131034399;

    public static final int lt_success_text = 2131034400;

    public static final int lt_switch_account_text = 2131034401;

    public static final int lt_switch_remind_msg = 2131034402;

    public static final int lt_talk_next_time = 2131034403;

    public static final int lt_upgrade_account_text = 2131034404;

    public static final int lt_use_phone_bind = 2131034405;

    public static final int lt_user_cancel_login_msg = 2131034406;

    public static final int lt_user_cancel_real_name_msg = 2131034407;

    public static final int lt_wait_consume_product_msg = 2131034408;

    public static final int lt_wait_data_load_msg = 2131034409;

    public static final int lt_wait_login_msg = 2131034410;

    public static final int lt_wait_no_finish_order_msg = 2131034411;

    public static final int lt_wait_order_msg = 2131034412;

    public static final int lt_wait_page_load_msg = 2131034413;

    public static final int lt_wait_pay_result_msg = 2131034414;

    public static final int lt_wait_query_balance_msg = 2131034415;

    public static final int lt_wait_start_pay_service_msg = 2131034416;

    public static final int lt_wait_verify_msg = 2131034417;

    public static final int lt_warn_text = 2131034418;

    /**
     * Last of the lt_ block and the highest string ID: 2131034419 − 2131034112 = 307 = 0x133.
     */
    public static final int lt_welcome_msg = 2131034419;

    public static final int mingdao = 2131034195;

    public static final int mingdao_share_content = 2131034215;

    public static final int multi_share = 2131034118;

    public static final int neteasemicroblog = 2131034179;

    public static final int pinterest = 2131034187;

    public static final int pinterest_client_inavailable = 2131034156;

    /**
     * plugin_accountSwitch is entry 34 (0x22). The plugin_ strings fill entries 17 to 37, from
     * plugin_login_title at 17 to plugin_tips at 37.
     */
    public static final int plugin_accountSwitch = 2131034146;

    public static final int plugin_achievement = 2131034137;

    public static final int plugin_antiAddictionQuery = 2131034142;

    public static final int plugin_cancel = 2131034133;

    public static final int plugin_center = 2131034138;

    public static final int plugin_exit = 2131034143;

    public static final int plugin_hideTool = 2131034140;

    /**
     * plugin_login is entry 20 (0x14); a layout of the same name has ID 0x7F030042, kept apart by
     * the type byte.
     */
    public static final int plugin_login = 2131034132;

    public static final int plugin_login_account = 2131034130;

    public static final int plugin_login_password = 2131034131;

    public static final int plugin_login_title = 2131034129;

    public static final int plugin_logout = 2131034147;

    public static final int plugin_pause = 2131034144;

    public static final int plugin_pay = 2131034135;

    public static final int plugin_pay_content = 2131034134;

    public static final int plugin_rank = 2131034136;

    public static final int plugin_realNameRegister = 2131034141;

    public static final int plugin_showTool = 2131034139;

    public static final int plugin_submitLoginGameRole = 2131034148;

    public static final int plugin_sure = 2131034145;

    public static final int plugin_tips = 2131034149;

    public static final int pocket = 2131034201;

    /**
     * pull_to_refresh, release_to_refresh and refreshing take consecutive entries 12, 13 and 14,
     * in an order unrelated to their listing.
     */
    public static final int pull_to_refresh = 2131034124;

    /**
     * qq is entry 74 (0x4A) and qq_client_inavailable is entry 43 (0x2B). Platform name strings
     * run from sinaweibo at 53 to laiwangmoments at 99, a range that also holds the instapaper
     * strings.
     */
    public static final int qq = 2131034186;

    public static final int qq_client_inavailable = 2131034155;

    public static final int qzone = 2131034167;

    public static final int refreshing = 2131034126;

    public static final int release_to_refresh = 2131034125;

    public static final int renren = 2131034173;

    public static final int select_a_friend = 2131034128;

    public static final int select_one_plat_at_least = 2131034121;

    /**
     * sf_class_name is entry 108 (0x6C), between app_name (107) and lt_10001 (109) in value.
     */
    public static final int sf_class_name = 2131034220;

    public static final int shake2share = 2131034127;

    /**
     * share is entry 5; sharing (3), share_to (4), share (5) and multi_share (6) sit in that value
     * order although they are listed apart.
     */
    public static final int share = 2131034117;

    public static final int share_canceled = 2131034120;

    public static final int share_completed = 2131034119;

    public static final int share_failed = 2131034123;

    public static final int share_to = 2131034116;

    public static final int share_to_baidutieba = 2131034212;

    public static final int share_to_mingdao = 2131034216;

    public static final int share_to_qq = 2131034214;

    public static final int share_to_qzone = 2131034213;

    /**
     * share_to_qzone_default is entry 105 (0x69), four above share_to_qzone at 101.
     */
    public static final int share_to_qzone_default = 2131034217;

    public static final int sharing = 2131034115;

    public static final int shortmessage = 2131034176;

    /**
     * sinaweibo is entry 53 (0x35), the lowest of the platform name strings.
     */
    public static final int sinaweibo = 2131034165;

    public static final int sohumicroblog = 2131034177;

    public static final int sohusuishenkan = 2131034178;

    public static final int tencentweibo = 2131034166;

    public static final int tumblr = 2131034189;

    public static final int twitter = 2131034172;

    /**
     * use_login_button is entry 106 (0x6A), the entry just below app_name.
     */
    public static final int use_login_button = 2131034218;

    public static final int vkontakte = 2131034191;

    public static final int website = 2131034151;

    public static final int wechat = 2131034168;

    public static final int wechat_client_inavailable = 2131034153;

    public static final int wechatfavorite = 2131034170;

    public static final int wechatmoments = 2131034169;

    /**
     * Entry 38 (0x26), next to website at 39 and weibo_upload_content at 40.
     */
    public static final int weibo_oauth_regiseter = 2131034150;

    public static final int weibo_upload_content = 2131034152;

    public static final int whatsapp = 2131034200;

    public static final int whatsapp_client_inavailable = 2131034162;

    public static final int yixin = 2131034193;

    public static final int yixin_client_inavailable = 2131034158;

    public static final int yixinmoments = 2131034194;

    /**
     * youdao is entry 69 (0x45). The last listed string is not the highest; that is lt_welcome_msg
     * at 307.
     */
    public static final int youdao = 2131034181;
}
