/*
 * Maps view ID names to int IDs of type 0x09 (0x7F09xxxx). Unlike the other tables here, the
 * values do not follow the listing. A field's entry is its value minus 2131296256, and entries
 * from 0 to 205 are spread over the 206 fields in no numeric order. Code matching a view must
 * compare against the exact constant and not assume that fields listed together have nearby
 * numbers.
 */
package com.lorvario.dungeon.mm.pritatix;

public final class R$id {

    /**
     * 2131296281 − 2131296256 = 25, so this ID is 0x7F090019.
     */
    public static final int account_center_item = 2131296281;

    /**
     * Listing order and entry order disagree here: logout is entry 31 (0x1F), while policy on the
     * next field is entry 30 (0x1E).
     */
    public static final int account_center_logout = 2131296287;

    public static final int account_center_policy = 2131296286;

    /**
     * Entry 85 (0x55) is far from the neighbouring account_center_ entries 25, 30 and 31, so name
     * proximity says nothing about ID proximity.
     */
    public static final int account_center_switch = 2131296341;

    public static final int account_login = 2131296376;

    public static final int account_tip_content = 2131296304;

    public static final int account_tip_text = 2131296305;

    public static final int actionbarLayout = 2131296439;

    public static final int activate_edit = 2131296298;

    public static final int activate_edit_img = 2131296297;

    public static final int activate_edit_ly = 2131296296;

    public static final int activate_title = 2131296294;

    public static final int activate_title_text = 2131296295;

    public static final int agreement_btn = 2131296300;

    public static final int agreement_text = 2131296301;

    public static final int alertdialog_message = 2131296259;

    /**
     * Entry 0 of the ID type, 0x7F090000. Entries 0 to 3 go to alertdialog_title,
     * alertdialog_title_text, view_line and alertdialog_message, which are listed in different
     * places.
     */
    public static final int alertdialog_title = 2131296256;

    public static final int alertdialog_title_text = 2131296257;

    public static final int ali_verify_webview = 2131296303;

    public static final int alipay_welfare_link = 2131296358;

    /**
     * btn_pay is entry 103 (0x67). It is listed among the a- names, away from the other btn_
     * fields; its place in the listing does not affect its value.
     */
    public static final int btn_pay = 2131296359;

    /**
     * atDescTextView is entry 195 (0xC3). Entries 183 to 203, from actionbarLayout to
     * checkedImageView, hold mostly mixed-case names such as hScrollView (192) and gridView (200).
     */
    public static final int atDescTextView = 2131296451;

    public static final int atLayout = 2131296446;

    public static final int atTextView = 2131296450;

    public static final int backImageView = 2131296454;

    public static final int back_image = 2131296266;

    public static final int bind_phone_num = 2131296306;

    public static final int bind_phone_num_text = 2131296396;

    public static final int btn_bind = 2131296289;

    public static final int btn_cancle = 2131296391;

    public static final int btn_login = 2131296380;

    public static final int btn_ly = 2131296408;

    public static final int btn_negative = 2131296261;

    public static final int btn_next = 2131296394;

    public static final int btn_positive = 2131296262;

    public static final int btn_register_bind = 2131296288;

    public static final int btn_single = 2131296263;

    public static final int btn_submit = 2131296415;

    /**
     * btn_two is entry 4 (0x7F090004). btn_negative, btn_positive and btn_single follow at 5, 6
     * and 7, so these four buttons have consecutive IDs despite being listed apart.
     */
    public static final int btn_two = 2131296260;

    public static final int button_panel = 2131296270;

    public static final int call_helper = 2131296342;

    public static final int checkedImageView = 2131296459;

    public static final int choose_entry_way_ly = 2131296374;

    public static final int choose_pay_way_tv = 2131296360;

    public static final int closeImageView = 2131296443;

    public static final int code_btn = 2131296351;

    public static final int common_close = 2131296293;

    public static final int common_submit = 2131296299;

    public static final int custom_web_back_img = 2131296330;

    public static final int custom_web_bottom_bar = 2131296329;

    public static final int custom_web_close_img = 2131296333;

    public static final int custom_web_go_img = 2131296331;

    public static final int custom_web_refresh_img = 2131296332;

    public static final int custom_web_title_bar = 2131296327;

    public static final int custom_web_title_text = 2131296328;

    public static final int custom_webview_rl = 2131296326;

    public static final int dialog_bottom_tip_grey_txt = 2131296335;

    public static final int dialog_bottom_tip_img = 2131296334;

    public static final int dialog_bottom_tip_yellow_txt = 2131296336;

    public static final int divider = 2131296444;

    public static final int et_content = 2131296350;

    public static final int gridView = 2131296456;

    public static final int grid_view = 2131296393;

    public static final int guest_account = 2131296339;

    public static final int guest_account_content = 2131296340;

    public static final int guest_login = 2131296377;

    public static final int hScrollView = 2131296448;

    public static final int id_card = 2131296413;

    public static final int id_card_content = 2131296414;

    public static final int id_card_number_input_tip_view = 2131296367;

    public static final int id_card_number_input_view = 2131296368;

    public static final int imageRemoveBtn = 2131296453;

    public static final int imageView = 2131296452;

    public static final int image_ad = 2131296432;

    public static final int image_close = 2131296433;

    public static final int imagesLinearLayout = 2131296449;

    public static final int item_agreement = 2131296400;

    public static final int item_alter_pwd = 2131296282;

    public static final int item_bind_id_card = 2131296285;

    public static final int item_bind_phone = 2131296284;

    public static final int item_code = 2131296310;

    public static final int item_icon = 2131296346;

    public static final int item_idCard = 2131296308;

    public static final int item_name = 2131296347;

    /**
     * item_password is entry 123, while item_password2 two lines down is entry 163, so a numeric
     * suffix in a name does not imply a nearby ID.
     */
    public static final int item_password = 2131296379;

    public static final int item_password2 = 2131296419;

    public static final int item_phone_num = 2131296372;

    public static final int item_phone_with_btn = 2131296309;

    public static final int item_reaName = 2131296307;

    public static final int item_switch_account = 2131296283;

    public static final int item_username = 2131296338;

    public static final int iv_back = 2131296353;

    public static final int iv_check = 2131296348;

    public static final int iv_close = 2131296387;

    public static final int iv_icon = 2131296311;

    public static final int iv_option = 2131296352;

    public static final int iv_per = 2131296404;

    public static final int iv_recommend = 2131296349;

    public static final int layout_zone = 2131296354;

    /**
     * pritatix_logo is entry 11 (0x0B). It is listed between layout_zone and ll_p, yet layout_zone
     * is entry 98 and ll_p is entry 8.
     */
    public static final int pritatix_logo = 2131296267;

    public static final int ll_p = 2131296264;

    public static final int login_index_bottom_text = 2131296378;

    public static final int login_index_btn_ly = 2131296375;

    public static final int logoImageView = 2131296457;

    public static final int lt_code_image = 2131296399;

    public static final int lt_common_bottom_view = 2131296323;

    public static final int lt_common_scale_btn_ly = 2131296320;

    public static final int lt_common_submit = 2131296321;

    public static final int lt_common_title = 2131296272;

    public static final int lt_common_title_ly = 2131296271;

    public static final int lt_img_code_edit = 2131296398;

    public static final int lt_img_code_ry = 2131296397;

    public static final int lt_iv_dialog_back = 2131296315;

    public static final int lt_iv_dialog_close = 2131296317;

    public static final int lt_iv_dialog_help = 2131296316;

    public static final int lt_iv_dialog_logo = 2131296313;

    /**
     * Entry 117 (0x7F090075). A string constant of the same name holds 0x7F0500D4, so the type
     * byte decides which table a lookup searches.
     */
    public static final int lt_next_step = 2131296373;

    public static final int lt_safe_login_forget_pw = 2131296418;

    public static final int lt_safe_login_text = 2131296417;

    public static final int lt_tv_dialog_version = 2131296318;

    public static final int lt_tv_top_tip = 2131296319;

    public static final int lt_view_dialog_content = 2131296314;

    public static final int lv_type = 2131296357;

    public static final int lv_user = 2131296401;

    public static final int mainRelLayout = 2131296440;

    public static final int nameTextView = 2131296458;

    public static final int notice_btn = 2131296384;

    public static final int notice_content = 2131296383;

    public static final int notice_know_btn = 2131296386;

    public static final int notice_more_btn = 2131296385;

    public static final int notice_title = 2131296382;

    public static final int okImageView = 2131296455;

    /**
     * password is entry 180 (0xB4). username, txt_username, password and txt_password take
     * consecutive entries 178 to 181, and tips follows at 182.
     */
    public static final int password = 2131296436;

    public static final int pay_result_img = 2131296388;

    public static final int pay_result_txt = 2131296389;

    public static final int phone_and_code_ry = 2131296395;

    public static final int phone_btn = 2131296361;

    public static final int privacy_policy = 2131296344;

    public static final int privacy_policy_test_panel = 2131296274;

    public static final int privacy_policy_text = 2131296302;

    public static final int privacy_text = 2131296277;

    public static final int protocol_text = 2131296275;

    public static final int protocol_txt = 2131296409;

    public static final int real_name = 2131296411;

    public static final int real_name_authority_cancel_button = 2131296369;

    public static final int real_name_authority_reason_view = 2131296364;

    public static final int real_name_authority_submit_button = 2131296370;

    public static final int real_name_authority_title_view = 2131296362;

    public static final int real_name_content = 2131296412;

    public static final int real_name_input_tip_view = 2131296365;

    public static final int real_name_input_view = 2131296366;

    public static final int real_name_tip = 2131296416;

    public static final int remind_msg = 2131296392;

    public static final int rl_button = 2131296278;

    public static final int rl_layout = 2131296403;

    public static final int rl_per = 2131296273;

    public static final int set_pwd_tip_text = 2131296420;

    /**
     * shape holds the largest ID value here, 2131296461 = 0x7F0900CD, entry 205. With entry 0 at
     * alertdialog_title, the range matches the 206 fields.
     */
    public static final int shape = 2131296461;

    /**
     * splash is entry 204 (0x7F0900CC) and shares its name with a drawable and a layout; the
     * differing type byte keeps the three IDs distinct.
     */
    public static final int splash = 2131296460;

    public static final int tel_num_text = 2131296345;

    public static final int textCounterTextView = 2131296447;

    public static final int textEditText = 2131296445;

    public static final int text_tip1 = 2131296324;

    public static final int text_tip2 = 2131296325;

    public static final int tips = 2131296438;

    public static final int titleEditText = 2131296442;

    public static final int titleLayout = 2131296441;

    public static final int title_img = 2131296410;

    public static final int title_panel = 2131296265;

    public static final int title_text = 2131296268;

    public static final int title_view_divide_line_view = 2131296363;

    public static final int tv_amount = 2131296356;

    public static final int tv_bind_account = 2131296322;

    public static final int tv_content = 2131296390;

    public static final int tv_desc = 2131296312;

    public static final int tv_destroy_time = 2131296280;

    public static final int tv_forget_pwd = 2131296381;

    public static final int tv_gm = 2131296290;

    public static final int tv_ji = 2131296276;

    public static final int tv_message = 2131296337;

    public static final int tv_per_desc = 2131296407;

    public static final int tv_per_flag = 2131296406;

    public static final int tv_per_name = 2131296405;

    public static final int tv_username = 2131296279;

    public static final int tv_zone = 2131296355;

    public static final int txt_password = 2131296437;

    public static final int txt_username = 2131296435;

    public static final int user_agreement = 2131296343;

    public static final int user_del = 2131296402;

    public static final int username = 2131296434;

    public static final int verify_sms_content = 2131296423;

    public static final int verify_sms_content_ly = 2131296422;

    public static final int verify_sms_copy = 2131296424;

    public static final int verify_sms_phone = 2131296425;

    public static final int verify_sms_send = 2131296426;

    /**
     * verify_sms_text is entry 165. The verify_sms_ views take entries 165 to 172 in an order
     * different from their listing, ending with verify_sms_tip.
     */
    public static final int verify_sms_text = 2131296421;

    public static final int verify_sms_text2 = 2131296427;

    public static final int verify_sms_tip = 2131296428;

    public static final int view_line = 2131296258;

    public static final int visitor_center_gray_tip = 2131296292;

    public static final int visitor_center_red_tip = 2131296291;

    /**
     * webview is entry 13, 0x7F09000D.
     */
    public static final int webview = 2131296269;

    public static final int welcome_logo = 2131296430;

    public static final int welcome_text = 2131296431;

    public static final int welcome_user = 2131296429;

    /**
     * Last listed but not highest: 2131296371 − 2131296256 = 115 (0x73), well below shape's 205.
     */
    public static final int wv_pay = 2131296371;
}
