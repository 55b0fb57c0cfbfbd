/*
 * Maps color resource names to int IDs of type 0x07, starting at 0x7F070000 and rising by one per
 * field in listing order. Each field is a compile-time constant, so its number is copied into
 * every class that reads it, and those classes must be rebuilt after any change here.
 */
package com.lorvario.dungeon.mm.pritatix;

public final class R$color {

    /**
     * Entry 0: 2131165184 is 0x7F070000.
     */
    public static final int alpha_80_black = 2131165184;

    public static final int black = 2131165185;

    public static final int blue_008CE2 = 2131165186;

    public static final int blue_0968F7 = 2131165187;

    public static final int bt_text_cancle_color = 2131165188;

    public static final int login_link_text_color = 2131165189;

    public static final int lt_cancel_button_background = 2131165190;

    public static final int lt_common_text_black = 2131165191;

    public static final int lt_common_text_gray = 2131165192;

    public static final int lt_common_text_yellow = 2131165193;

    public static final int lt_hint = 2131165194;

    public static final int lt_light_gray = 2131165195;

    public static final int lt_link_text = 2131165196;

    public static final int lt_real_name_authority_text_color = 2131165197;

    public static final int lt_submit_button_background = 2131165198;

    public static final int lt_text_blue = 2131165199;

    public static final int lt_text_red = 2131165200;

    public static final int red = 2131165201;

    public static final int text_color = 2131165202;

    public static final int tip_info_bg = 2131165203;

    public static final int transparent = 2131165204;

    public static final int transparent_background = 2131165205;

    /**
     * 2131165206 − 2131165184 = 22, so this is 0x7F070016, the last of the 23 color IDs.
     */
    public static final int white = 2131165206;
}
