package com.lorvario.dungeon.mm.pritatix;

/**
 * These are style IDs, type 0x06. AppBaseTheme at 2131099648 is 0x7F060000, entry 0, and comes
 * before AppBasePritatix's 2131099649 despite its place in the listing.
 */
public final class R$style {

    public static final int AppBasePritatix = 2131099649;

    public static final int AppBaseTheme = 2131099648;

    public static final int CommonCloseBtn = 2131099650;

    public static final int CommonDivideView = 2131099651;

    public static final int CommonEditText = 2131099652;

    public static final int CommonGoBackBtn = 2131099653;

    public static final int CommonSubmitBtn = 2131099654;

    public static final int CustomDialog = 2131099655;

    public static final int CustomProgressDialog = 2131099656;

    public static final int LtCommonDialog = 2131099657;

    public static final int NotFullPritatix = 2131099658;

    public static final int TransparentPritatix = 2131099659;
}
