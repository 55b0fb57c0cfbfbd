/*
 * Maps layout resource names to int IDs of type 0x03, listed in name order with values rising by
 * one per field from 2130903040 (0x7F030000) to 2130903113 (0x7F030049), so the 74 entries run
 * from 0 to 73. Where a name has both _landscape and _portrait forms, they sit on adjacent entries
 * with landscape first, since 'l' sorts before 'p'.
 */
package com.lorvario.dungeon.mm.pritatix;

public final class R$layout {

    /**
     * Entry 0: 2130903040 is 0x7F030000.
     */
    public static final int jys_custom_alert_dialog = 2130903040;

    public static final int jys_privacy_policy_landscape = 2130903041;

    public static final int jys_privacy_policy_portrait = 2130903042;

    public static final int jys_privacy_policy_tip_dialog_landscape = 2130903043;

    public static final int jys_privacy_policy_tip_dialog_portrait = 2130903044;

    /**
     * Entry 5 for landscape and entry 6 for the portrait form on the next field, one of the
     * adjacent orientation pairs.
     */
    public static final int lt_account_center_panel_landscape = 2130903045;

    public static final int lt_account_center_panel_portrait = 2130903046;

    public static final int lt_account_center_visitor_landscape = 2130903047;

    public static final int lt_account_center_visitor_portrait = 2130903048;

    public static final int lt_activate_dialog = 2130903049;

    public static final int lt_agreement_bottom_view = 2130903050;

    public static final int lt_ali_verify_dialog = 2130903051;

    public static final int lt_bind_account_tip = 2130903052;

    public static final int lt_bind_id_card = 2130903053;

    public static final int lt_btn_img_txt = 2130903054;

    public static final int lt_common_dialog_landscape = 2130903055;

    public static final int lt_common_dialog_portrait = 2130903056;

    public static final int lt_common_scale_dialog = 2130903057;

    public static final int lt_common_text_tip = 2130903058;

    /**
     * lt_custom_alert_dialog is entry 19 (0x13), separate from jys_custom_alert_dialog at entry 0;
     * the different prefixes make them two resources.
     */
    public static final int lt_custom_alert_dialog = 2130903059;

    public static final int lt_custom_webview = 2130903060;

    public static final int lt_dialog_bottom_tip = 2130903061;

    public static final int lt_dialog_custom_progress = 2130903062;

    public static final int lt_forget_password_username = 2130903063;

    public static final int lt_guest_account_center = 2130903064;

    public static final int lt_help_center = 2130903065;

    public static final int lt_help_telephone = 2130903066;

    public static final int lt_image_text = 2130903067;

    public static final int lt_item_img_txt = 2130903068;

    /**
     * lt_item_img_txt_portrait (entry 29) sits one above lt_item_img_txt, because the unsuffixed
     * name sorts first.
     */
    public static final int lt_item_img_txt_portrait = 2130903069;

    public static final int lt_item_type = 2130903070;

    public static final int lt_layout_code_edit = 2130903071;

    public static final int lt_layout_edit = 2130903072;

    public static final int lt_layout_pay_landscape = 2130903073;

    public static final int lt_layout_pay_portrait = 2130903074;

    public static final int lt_layout_phone_with_btn_edit = 2130903075;

    public static final int lt_layout_real_name_authority = 2130903076;

    public static final int lt_layout_wechat_pay = 2130903077;

    public static final int lt_login_index_panel_landscape = 2130903078;

    public static final int lt_login_index_panel_portrait = 2130903079;

    public static final int lt_login_panel_landscape = 2130903080;

    public static final int lt_login_panel_portrait = 2130903081;

    public static final int lt_notice_dialog = 2130903082;

    public static final int lt_pay_result = 2130903083;

    public static final int lt_permission_confirm_dialog = 2130903084;

    public static final int lt_permission_remind_dialog = 2130903085;

    public static final int lt_phone_and_code = 2130903086;

    public static final int lt_pop_user = 2130903087;

    public static final int lt_pop_user_item = 2130903088;

    /**
     * lt_privacy_permission_adapter (entry 49, 0x31) precedes its _landscape form at 50. The
     * lt_privacy_policy_ names follow because the 'e' of permission sorts before the 'o' of
     * policy.
     */
    public static final int lt_privacy_permission_adapter = 2130903089;

    public static final int lt_privacy_permission_adapter_landscape = 2130903090;

    public static final int lt_privacy_policy_landscape = 2130903091;

    public static final int lt_privacy_policy_portrait = 2130903092;

    public static final int lt_privacy_policy_tip_dialog_landscape = 2130903093;

    public static final int lt_privacy_policy_tip_dialog_portrait = 2130903094;

    public static final int lt_protocol_txt_layout = 2130903095;

    public static final int lt_query_idcard_dialog = 2130903096;

    public static final int lt_real_name_verified = 2130903097;

    public static final int lt_safe_login_pwd = 2130903098;

    public static final int lt_set_pwd_layout = 2130903099;

    public static final int lt_set_pwd_tip = 2130903100;

    public static final int lt_username_and_pwd = 2130903101;

    public static final int lt_verify_sms_dialog_landscape = 2130903102;

    public static final int lt_verify_sms_dialog_portrait = 2130903103;

    public static final int lt_welcome_bar = 2130903104;

    public static final int plugin_ads = 2130903105;

    /**
     * Entry 66 (0x7F030042); the string constant plugin_login is 0x7F050014, a different ID under
     * the same name.
     */
    public static final int plugin_login = 2130903106;

    public static final int skyblue_editpage = 2130903107;

    public static final int skyblue_editpage_at_layout = 2130903108;

    public static final int skyblue_editpage_inc_image_layout = 2130903109;

    public static final int skyblue_share_actionbar = 2130903110;

    public static final int skyblue_share_platform_list = 2130903111;

    public static final int skyblue_share_platform_list_item = 2130903112;

    /**
     * splash closes the layouts at 2130903113 − 2130903040 = 73, that is 0x7F030049.
     */
    public static final int splash = 2130903113;
}
