/*
 * Maps dimension resource names to int IDs of type 0x08, starting at 2131230720 (0x7F080000) and
 * rising by one per field, so a field's entry index is its value minus that base. A Resources
 * lookup with an ID the loaded table lacks throws Resources.NotFoundException.
 */
package com.lorvario.dungeon.mm.pritatix;

public final class R$dimen {

    /**
     * Entry 0: 2131230720 equals 0x7F080000.
     */
    public static final int gm_title_size = 2131230720;

    public static final int icon_size = 2131230721;

    public static final int icon_size_login = 2131230722;

    public static final int icon_size_login_bg = 2131230723;

    public static final int icon_size_login_bg_portrait = 2131230724;

    public static final int icon_size_login_portrait = 2131230725;

    public static final int icon_size_login_press = 2131230726;

    public static final int icon_size_login_small = 2131230727;

    public static final int icon_size_login_small_portrait = 2131230728;

    public static final int login_link_icon_size = 2131230729;

    public static final int login_link_text_size = 2131230730;

    public static final int login_link_text_size_portrait = 2131230731;

    public static final int logo_height = 2131230732;

    public static final int logo_width = 2131230733;

    public static final int lt_button_size = 2131230734;

    public static final int lt_content_size = 2131230735;

    public static final int lt_home_icon_size = 2131230736;

    public static final int lt_home_icon_size_portrait = 2131230737;

    public static final int lt_real_name_authority_layout_padding = 2131230738;

    public static final int lt_real_name_authority_title_text_size = 2131230739;

    public static final int lt_title_size = 2131230740;

    public static final int margin_left_text = 2131230741;

    public static final int margin_line = 2131230742;

    public static final int margin_top_text_login = 2131230743;

    /**
     * 2131230744 − 2131230720 = 24, so this is 0x7F080018, the 25th and last dimension entry.
     */
    public static final int text_size_login = 2131230744;
}
