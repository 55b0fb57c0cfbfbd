/*
 * Maps drawable resource names to int IDs of type 0x02, listed in byte-wise name order, with
 * values climbing by exactly one per field from 2130837504 (0x7F020000) to 2130837845
 * (0x7F020155), 342 fields in all. A field's entry index therefore equals its position in the
 * listing, counting from 0. The 0x7F top byte keeps every ID a positive int. Each field is a
 * compile-time constant, so its value is copied into every class that reads it.
 */
package com.lorvario.dungeon.mm.pritatix;

public final class R$drawable {

    /**
     * First drawable: 2130837504 is 0x7F020000, so the package byte is 0x7F, the type byte is 0x02
     * and the entry is 0. Subtract this value from any later field to get its entry.
     */
    public static final int auth_follow_cb_chd = 2130837504;

    public static final int auth_follow_cb_unc = 2130837505;

    /**
     * Entry 2 (0x7F020002); ssdk_auth_title_back and title_back further down hold their own
     * entries, 329 and 336, so the similar names never share an ID.
     */
    public static final int auth_title_back = 2130837506;

    public static final int bg_btn_gray = 2130837507;

    public static final int bg_btn_stoken = 2130837508;

    public static final int bg_loading = 2130837509;

    public static final int bg_pop = 2130837510;

    /**
     * Worked entry: 2130837511 − 2130837504 = 7, so this ID reads 0x7F020007 in hex.
     */
    public static final int blue_point = 2130837511;

    public static final int btn_back_nor = 2130837512;

    /**
     * The four btn_check_ IDs run from entry 9 to entry 12; the off_ pair comes before the on_
     * pair because 'f' sorts before 'n'.
     */
    public static final int btn_check_off_disable = 2130837513;

    public static final int btn_check_off_normal = 2130837514;

    public static final int btn_check_on_disable = 2130837515;

    public static final int btn_check_on_normal = 2130837516;

    public static final int btn_close = 2130837517;

    public static final int btn_style_alert_dialog_background = 2130837518;

    public static final int btn_style_alert_dialog_button_normal = 2130837519;

    /**
     * Entry 16 is the first whose entry needs two hex digits: 2130837504 + 16 = 2130837520 =
     * 0x7F020010.
     */
    public static final int btn_style_alert_dialog_button_pressed = 2130837520;

    public static final int btn_style_alert_dialog_cancel_normal = 2130837521;

    public static final int btn_style_alert_dialog_special_normal = 2130837522;

    public static final int btn_style_alert_dialog_special_pressed = 2130837523;

    /**
     * The btn_style_one_ states take consecutive entries 20 to 23 in the order disabled, focused,
     * normal, pressed, which is their alphabetical order.
     */
    public static final int btn_style_one_disabled = 2130837524;

    public static final int btn_style_one_focused = 2130837525;

    public static final int btn_style_one_normal = 2130837526;

    public static final int btn_style_one_pressed = 2130837527;

    public static final int classic_platform_corners_bg = 2130837528;

    public static final int edittext_back = 2130837529;

    public static final int forget_pwd_bg = 2130837530;

    public static final int ic_dialog_alert = 2130837531;

    public static final int ic_dialog_long_click = 2130837532;

    /**
     * 2130837533 is entry 29, hex 0x1D, so the full ID is 0x7F02001D.
     */
    public static final int ic_launcher = 2130837533;

    /**
     * The ic_preference_ group spans entries 30 to 41. For first, last, one, single and top, the
     * _pressed ID is one above its _normal twin. The bare ic_preference_normal (38) and
     * ic_preference_pressed (41) are split by the one_ and others that sort between them.
     */
    public static final int ic_preference_first_normal = 2130837534;

    public static final int ic_preference_first_pressed = 2130837535;

    public static final int ic_preference_last_normal = 2130837536;

    public static final int ic_preference_last_pressed = 2130837537;

    public static final int ic_preference_normal = 2130837538;

    public static final int ic_preference_one_normal = 2130837539;

    public static final int ic_preference_one_pressed = 2130837540;

    public static final int ic_preference_pressed = 2130837541;

    public static final int ic_preference_single_normal = 2130837542;

    public static final int ic_preference_single_pressed = 2130837543;

    public static final int ic_preference_top_normal = 2130837544;

    public static final int ic_preference_top_pressed = 2130837545;

    public static final int img_cancel = 2130837546;

    public static final int jys_left_back = 2130837547;

    public static final int jys_logo_mini = 2130837548;

    public static final int light_blue_point = 2130837549;

    /**
     * The logo_ run starts here at entry 46 (0x2E) and ends at logo_youdao, entry 84, so it spans
     * 84 − 46 + 1 = 39 consecutive IDs.
     */
    public static final int logo_bluetooth = 2130837550;

    public static final int logo_douban = 2130837551;

    public static final int logo_dropbox = 2130837552;

    public static final int logo_email = 2130837553;

    public static final int logo_evernote = 2130837554;

    public static final int logo_facebook = 2130837555;

    /**
     * logo_facebook (entry 51, 0x33) sorts right before this name because it is a prefix of it, so
     * their IDs are 2130837555 and 2130837556.
     */
    public static final int logo_facebookmessenger = 2130837556;

    public static final int logo_flickr = 2130837557;

    public static final int logo_foursquare = 2130837558;

    public static final int logo_googleplus = 2130837559;

    public static final int logo_instagram = 2130837560;

    public static final int logo_instapaper = 2130837561;

    public static final int logo_kaixin = 2130837562;

    public static final int logo_kakaostory = 2130837563;

    public static final int logo_kakaotalk = 2130837564;

    public static final int logo_laiwang = 2130837565;

    public static final int logo_laiwangmoments = 2130837566;

    public static final int logo_line = 2130837567;

    public static final int logo_linkedin = 2130837568;

    public static final int logo_mingdao = 2130837569;

    public static final int logo_pinterest = 2130837570;

    public static final int logo_pocket = 2130837571;

    public static final int logo_qq = 2130837572;

    public static final int logo_qzone = 2130837573;

    public static final int logo_renren = 2130837574;

    public static final int logo_shortmessage = 2130837575;

    public static final int logo_sinaweibo = 2130837576;

    public static final int logo_sohusuishenkan = 2130837577;

    public static final int logo_tencentweibo = 2130837578;

    public static final int logo_tumblr = 2130837579;

    public static final int logo_twitter = 2130837580;

    public static final int logo_vkontakte = 2130837581;

    public static final int logo_wechat = 2130837582;

    public static final int logo_wechatfavorite = 2130837583;

    public static final int logo_wechatmoments = 2130837584;

    public static final int logo_whatsapp = 2130837585;

    public static final int logo_yixin = 2130837586;

    public static final int logo_yixinmoments = 2130837587;

    public static final int logo_youdao = 2130837588;

    /**
     * This is the first lt_ drawable, entry 85 (0x55), directly after logo_youdao at entry 84.
     */
    public static final int lt_bg_btn = 2130837589;

    public static final int lt_bg_btn_red = 2130837590;

    public static final int lt_bg_pop = 2130837591;

    public static final int lt_bg_white_bottom_corner = 2130837592;

    public static final int lt_bg_white_right_corner = 2130837593;

    /**
     * lt_btn_bg is entry 90 (0x5A) and precedes lt_btn_bg_blue_shape at 91, because a name that is
     * a prefix of another sorts first.
     */
    public static final int lt_btn_bg = 2130837594;

    public static final int lt_btn_bg_blue_shape = 2130837595;

    public static final int lt_btn_bg_gray_shape = 2130837596;

    /**
     * Entry 93 (0x5D) stays right after lt_btn_bg_gray_shape at 92. The 'h' of shape sorts before
     * the 'o' of solid, so it also precedes lt_btn_bg_gray_solid at 94.
     */
    public static final int lt_btn_bg_gray_shape_c9c9c9 = 2130837597;

    public static final int lt_btn_bg_gray_solid = 2130837598;

    public static final int lt_btn_bg_green_shape = 2130837599;

    public static final int lt_btn_bg_red_shape = 2130837600;

    public static final int lt_btn_bg_white_shape = 2130837601;

    public static final int lt_btn_bg_yellow_shape = 2130837602;

    /**
     * Entry 99, 0x7F020063; lt_common_ names follow every lt_btn_ name since 'c' sorts after 'b'.
     */
    public static final int lt_common_bg_edit = 2130837603;

    public static final int lt_common_dialog_bg = 2130837604;

    public static final int lt_custom_progress_dialog_bg = 2130837605;

    public static final int lt_emoji_fail = 2130837606;

    public static final int lt_emoji_success = 2130837607;

    public static final int lt_help_center_helper = 2130837608;

    public static final int lt_help_tel = 2130837609;

    public static final int lt_home_landscape_bg = 2130837610;

    /**
     * lt_ic_account is entry 107, 0x7F02006B, the first of the lt_ic_ group that runs to
     * lt_ic_wechat_qr at entry 167.
     */
    public static final int lt_ic_account = 2130837611;

    public static final int lt_ic_alipay = 2130837612;

    public static final int lt_ic_alipay_qr = 2130837613;

    public static final int lt_ic_back = 2130837614;

    /**
     * Suffixed variants stay next to their base name: lt_ic_back, lt_ic_back_black and
     * lt_ic_back_white are entries 110, 111 and 112 (0x6E to 0x70).
     */
    public static final int lt_ic_back_black = 2130837615;

    public static final int lt_ic_back_white = 2130837616;

    public static final int lt_ic_cancel = 2130837617;

    public static final int lt_ic_check_click = 2130837618;

    public static final int lt_ic_check_normal = 2130837619;

    public static final int lt_ic_close_black = 2130837620;

    public static final int lt_ic_close_white = 2130837621;

    public static final int lt_ic_code_black = 2130837622;

    public static final int lt_ic_copy = 2130837623;

    public static final int lt_ic_customer = 2130837624;

    public static final int lt_ic_customer_blue = 2130837625;

    public static final int lt_ic_gamegroup_black = 2130837626;

    public static final int lt_ic_help_black = 2130837627;

    public static final int lt_ic_help_white = 2130837628;

    public static final int lt_ic_huabei = 2130837629;

    public static final int lt_ic_id = 2130837630;

    public static final int lt_ic_id_black = 2130837631;

    public static final int lt_ic_imgcode_black = 2130837632;

    public static final int lt_ic_iphone_white = 2130837633;

    public static final int lt_ic_key_black = 2130837634;

    public static final int lt_ic_logon = 2130837635;

    public static final int lt_ic_ltlogo = 2130837636;

    public static final int lt_ic_money_black = 2130837637;

    public static final int lt_ic_name_black = 2130837638;

    /**
     * lt_ic_password, then _disable and _enable, occupy entries 135, 136 and 137 (0x87 to 0x89) in
     * that order, since 'd' sorts before 'e'.
     */
    public static final int lt_ic_password = 2130837639;

    public static final int lt_ic_password_disable = 2130837640;

    public static final int lt_ic_password_enable = 2130837641;

    /**
     * The lt_ic_permission_ group starts here at entry 138 (0x8A) and ends with
     * lt_ic_permission_storage at 151 (0x97), 14 consecutive IDs.
     */
    public static final int lt_ic_permission_album = 2130837642;

    public static final int lt_ic_permission_bluetooth = 2130837643;

    public static final int lt_ic_permission_calendar = 2130837644;

    public static final int lt_ic_permission_camera = 2130837645;

    public static final int lt_ic_permission_contacts = 2130837646;

    public static final int lt_ic_permission_location = 2130837647;

    public static final int lt_ic_permission_microphone = 2130837648;

    public static final int lt_ic_permission_notification = 2130837649;

    public static final int lt_ic_permission_phone = 2130837650;

    public static final int lt_ic_permission_photos = 2130837651;

    public static final int lt_ic_permission_push = 2130837652;

    public static final int lt_ic_permission_sensor = 2130837653;

    public static final int lt_ic_permission_sms = 2130837654;

    public static final int lt_ic_permission_storage = 2130837655;

    /**
     * Entry 152, 0x7F020098, one past the permission group, because "ph" sorts after "pe".
     */
    public static final int lt_ic_phone_black = 2130837656;

    public static final int lt_ic_phoneid = 2130837657;

    public static final int lt_ic_redeemcode = 2130837658;

    public static final int lt_ic_register = 2130837659;

    public static final int lt_ic_send = 2130837660;

    public static final int lt_ic_star = 2130837661;

    public static final int lt_ic_tips = 2130837662;

    public static final int lt_ic_title_ltlogo = 2130837663;

    public static final int lt_ic_unionpay = 2130837664;

    public static final int lt_ic_user_black = 2130837665;

    public static final int lt_ic_user_blue = 2130837666;

    public static final int lt_ic_user_cancel = 2130837667;

    public static final int lt_ic_user_more = 2130837668;

    public static final int lt_ic_user_white = 2130837669;

    public static final int lt_ic_wechat = 2130837670;

    public static final int lt_ic_wechat_qr = 2130837671;

    /**
     * lt_icon_ names come after every lt_ic_ name because '_' (0x5F) sorts before 'o' (0x6F);
     * lt_icon_equipment is entry 168 (0xA8).
     */
    public static final int lt_icon_equipment = 2130837672;

    public static final int lt_icon_storage = 2130837673;

    /**
     * Entry 170 (0xAA); lt_img_ names follow the lt_icon_ ones because 'm' sorts after 'c'.
     */
    public static final int lt_img_bg_connerlogo = 2130837674;

    public static final int lt_img_connerlogo = 2130837675;

    public static final int lt_img_gamebg = 2130837676;

    public static final int lt_img_ltlogo = 2130837677;

    public static final int lt_img_lxbg_v = 2130837678;

    public static final int lt_img_redeem_banner = 2130837679;

    public static final int lt_layout_real_name_authority_background = 2130837680;

    public static final int lt_loading = 2130837681;

    public static final int lt_login_diy_btn = 2130837682;

    public static final int lt_login_diy_logo_landscape = 2130837683;

    public static final int lt_login_diy_logo_portrait = 2130837684;

    public static final int lt_logo_mini = 2130837685;

    public static final int lt_privacy_permission_cancle = 2130837686;

    public static final int lt_privacy_permission_choose = 2130837687;

    public static final int lt_privacy_plicy = 2130837688;

    public static final int lt_progress_anim = 2130837689;

    public static final int lt_real_name_authority_edit_view_background = 2130837690;

    public static final int lt_recommend = 2130837691;

    public static final int lt_success_icon = 2130837692;

    public static final int lt_user_agreement = 2130837693;

    public static final int lt_web_back = 2130837694;

    public static final int lt_web_close = 2130837695;

    public static final int lt_web_go = 2130837696;

    public static final int lt_web_refresh = 2130837697;

    public static final int lt_welcome_dialog_bg = 2130837698;

    /**
     * migu_checked is entry 195 (0xC3) while migu_unchecked sits at 204 (0xCC). Names continuing
     * with 'c' and 'u' are ordered apart, so the pair is not adjacent.
     */
    public static final int migu_checked = 2130837699;

    public static final int migu_compact_close = 2130837700;

    public static final int migu_compact_logo = 2130837701;

    public static final int migu_contract_press = 2130837702;

    public static final int migu_edit_del = 2130837703;

    public static final int migu_icon_extend = 2130837704;

    public static final int migu_icon_shrink = 2130837705;

    public static final int migu_piccode = 2130837706;

    public static final int migu_piccode_refresh = 2130837707;

    public static final int migu_unchecked = 2130837708;

    /**
     * mm_ names follow migu_ names since 'm' sorts after 'i'; this first one is entry 205,
     * 0x7F0200CD.
     */
    public static final int mm_checkbox_mini_checked = 2130837709;

    public static final int mm_checkbox_mini_normal = 2130837710;

    public static final int mm_edit_focused = 2130837711;

    public static final int mm_edit_normal = 2130837712;

    public static final int mm_listitem_disable = 2130837713;

    public static final int mm_listitem_normal = 2130837714;

    public static final int mm_listitem_pressed = 2130837715;

    public static final int mm_submenu_normal = 2130837716;

    public static final int mm_submenu_pressed = 2130837717;

    public static final int mm_title_act_btn_disable = 2130837718;

    public static final int mm_title_act_btn_focused = 2130837719;

    public static final int mm_title_act_btn_normal = 2130837720;

    public static final int mm_title_act_btn_pressed = 2130837721;

    public static final int mm_title_back_focused = 2130837722;

    public static final int mm_title_back_normal = 2130837723;

    public static final int mm_title_back_pressed = 2130837724;

    public static final int mm_title_bg = 2130837725;

    public static final int mm_title_btn_focused = 2130837726;

    public static final int mm_title_btn_normal = 2130837727;

    public static final int mm_title_btn_pressed = 2130837728;

    /**
     * mm_trans is entry 225 (0xE1) and closes the mm_ group that began at entry 205.
     */
    public static final int mm_trans = 2130837729;

    public static final int oneside_round_rectangle = 2130837730;

    public static final int pin = 2130837731;

    public static final int register_bg = 2130837732;

    public static final int register_ed_bg = 2130837733;

    public static final int round_rectangle = 2130837734;

    public static final int send_img = 2130837735;

    public static final int send_music_thumb = 2130837736;

    public static final int send_music_thumb_backup = 2130837737;

    public static final int skyblue_actionbar_back_btn = 2130837738;

    public static final int skyblue_actionbar_ok_btn = 2130837739;

    public static final int skyblue_editpage_bg = 2130837740;

    public static final int skyblue_editpage_close = 2130837741;

    public static final int skyblue_editpage_divider = 2130837742;

    public static final int skyblue_editpage_image_bg = 2130837743;

    public static final int skyblue_editpage_image_remove = 2130837744;

    /**
     * Each skyblue_logo_ name is followed by its _checked form one entry higher:
     * skyblue_logo_baidutieba is 241 (0xF1) and its _checked form 242 (0xF2).
     */
    public static final int skyblue_logo_baidutieba = 2130837745;

    public static final int skyblue_logo_baidutieba_checked = 2130837746;

    public static final int skyblue_logo_bluetooth = 2130837747;

    public static final int skyblue_logo_bluetooth_checked = 2130837748;

    public static final int skyblue_logo_douban = 2130837749;

    public static final int skyblue_logo_douban_checked = 2130837750;

    public static final int skyblue_logo_dropbox = 2130837751;

    public static final int skyblue_logo_dropbox_checked = 2130837752;

    public static final int skyblue_logo_email = 2130837753;

    public static final int skyblue_logo_email_checked = 2130837754;

    public static final int skyblue_logo_evernote = 2130837755;

    public static final int skyblue_logo_evernote_checked = 2130837756;

    public static final int skyblue_logo_facebook = 2130837757;

    /**
     * '_' sorts before lower-case letters, so skyblue_logo_facebook_checked (entry 254) comes
     * before skyblue_logo_facebookmessenger (255).
     */
    public static final int skyblue_logo_facebook_checked = 2130837758;

    /**
     * Entry 255, 0x7F0200FF, is the largest entry that fits in one byte. The next field,
     * 0x7F020100, shows the entry carrying into a third hex digit of the 16-bit entry field.
     */
    public static final int skyblue_logo_facebookmessenger = 2130837759;

    public static final int skyblue_logo_facebookmessenger_checked = 2130837760;

    public static final int skyblue_logo_flickr = 2130837761;

    public static final int skyblue_logo_flickr_checked = 2130837762;

    public static final int skyblue_logo_foursquare = 2130837763;

    public static final int skyblue_logo_foursquare_checked = 2130837764;

    public static final int skyblue_logo_googleplus = 2130837765;

    public static final int skyblue_logo_googleplus_checked = 2130837766;

    public static final int skyblue_logo_instagram = 2130837767;

    public static final int skyblue_logo_instagram_checked = 2130837768;

    public static final int skyblue_logo_instapaper = 2130837769;

    public static final int skyblue_logo_instapaper_checked = 2130837770;

    public static final int skyblue_logo_kaixin = 2130837771;

    public static final int skyblue_logo_kaixin_checked = 2130837772;

    public static final int skyblue_logo_kakaostory = 2130837773;

    public static final int skyblue_logo_kakaostory_checked = 2130837774;

    public static final int skyblue_logo_kakaotalk = 2130837775;

    public static final int skyblue_logo_kakaotalk_checked = 2130837776;

    public static final int skyblue_logo_laiwangmoments = 2130837777;

    public static final int skyblue_logo_laiwangmoments_checked = 2130837778;

    public static final int skyblue_logo_line = 2130837779;

    public static final int skyblue_logo_line_checked = 2130837780;

    public static final int skyblue_logo_linkedin = 2130837781;

    public static final int skyblue_logo_linkedin_checked = 2130837782;

    public static final int skyblue_logo_mingdao = 2130837783;

    public static final int skyblue_logo_mingdao_checked = 2130837784;

    public static final int skyblue_logo_neteasemicroblog = 2130837785;

    public static final int skyblue_logo_neteasemicroblog_checked = 2130837786;

    public static final int skyblue_logo_pinterest = 2130837787;

    public static final int skyblue_logo_pinterest_checked = 2130837788;

    public static final int skyblue_logo_pocket = 2130837789;

    public static final int skyblue_logo_pocket_checked = 2130837790;

    public static final int skyblue_logo_qq = 2130837791;

    public static final int skyblue_logo_qq_checked = 2130837792;

    public static final int skyblue_logo_qzone = 2130837793;

    public static final int skyblue_logo_qzone_checked = 2130837794;

    public static final int skyblue_logo_renren = 2130837795;

    public static final int skyblue_logo_renren_checked = 2130837796;

    public static final int skyblue_logo_shortmessage = 2130837797;

    public static final int skyblue_logo_shortmessage_checked = 2130837798;

    public static final int skyblue_logo_sinaweibo = 2130837799;

    public static final int skyblue_logo_sinaweibo_checked = 2130837800;

    public static final int skyblue_logo_sohumicroblog = 2130837801;

    public static final int skyblue_logo_sohumicroblog_checked = 2130837802;

    public static final int skyblue_logo_sohusuishenkan = 2130837803;

    public static final int skyblue_logo_sohusuishenkan_checked = 2130837804;

    public static final int skyblue_logo_tencentweibo = 2130837805;

    public static final int skyblue_logo_tencentweibo_checked = 2130837806;

    public static final int skyblue_logo_tumblr = 2130837807;

    public static final int skyblue_logo_tumblr_checked = 2130837808;

    public static final int skyblue_logo_twitter = 2130837809;

    public static final int skyblue_logo_twitter_checked = 2130837810;

    public static final int skyblue_logo_vkontakte = 2130837811;

    public static final int skyblue_logo_vkontakte_checked = 2130837812;

    /**
     * The send_ names take entries 231 to 233; send_music_thumb_backup follows send_music_thumb as
     * its longer extension.
     */
    public static final int skyblue_logo_wechat = 2130837813;

    public static final int skyblue_logo_wechat_checked = 2130837814;

    public static final int skyblue_logo_wechatfavorite = 2130837815;

    public static final int skyblue_logo_wechatfavorite_checked = 2130837816;

    public static final int skyblue_logo_wechatmoments = 2130837817;

    public static final int skyblue_logo_wechatmoments_checked = 2130837818;

    public static final int skyblue_logo_whatsapp = 2130837819;

    public static final int skyblue_logo_whatsapp_checked = 2130837820;

    public static final int skyblue_logo_yixin = 2130837821;

    public static final int skyblue_logo_yixin_checked = 2130837822;

    public static final int skyblue_logo_yixinmoments = 2130837823;

    public static final int skyblue_logo_yixinmoments_checked = 2130837824;

    public static final int skyblue_logo_youdao = 2130837825;

    public static final int skyblue_logo_youdao_checked = 2130837826;

    /**
     * skyblue_platform_checked is entry 323 (0x143); skyblue_platform_ sorts after skyblue_logo_
     * because 'p' follows 'l'.
     */
    public static final int skyblue_platform_checked = 2130837827;

    public static final int skyblue_platform_checked_disabled = 2130837828;

    public static final int skyblue_platform_list_item = 2130837829;

    public static final int skyblue_platform_list_item_selected = 2130837830;

    public static final int skyblue_platform_list_selector = 2130837831;

    /**
     * splash is entry 328 (0x7F020148). It shares its name with an ID constant (0x7F0900CC) and a
     * layout constant (0x7F030049), and the type byte keeps the three distinct.
     */
    public static final int splash = 2130837832;

    /**
     * Entry 329 (0x149): "ss" sorts after "sp", which places the ssdk_ group right after splash.
     */
    public static final int ssdk_auth_title_back = 2130837833;

    public static final int ssdk_back_arr = 2130837834;

    public static final int ssdk_logo = 2130837835;

    public static final int ssdk_oks_ptr_ptr = 2130837836;

    public static final int ssdk_oks_shake_to_share_back = 2130837837;

    public static final int ssdk_oks_yaoyiyao = 2130837838;

    public static final int ssdk_title_div = 2130837839;

    /**
     * title_back is entry 336 = 0x150, another entry separate from auth_title_back and
     * ssdk_auth_title_back.
     */
    public static final int title_back = 2130837840;

    public static final int title_shadow = 2130837841;

    public static final int ui_ad = 2130837842;

    public static final int unipay_pic_load = 2130837843;

    public static final int unipay_pic_tipsbg_thin = 2130837844;

    /**
     * Last drawable: 2130837845 − 2130837504 = 341 = 0x155, so entries 0 through 341 give the 342
     * fields.
     */
    public static final int visitor_bg = 2130837845;
}
