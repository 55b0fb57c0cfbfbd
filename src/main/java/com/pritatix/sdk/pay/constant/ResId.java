/*
 * Names of the pay screen's views, kept as strings because the ids are looked up at run time by
 * name, as in ResUtil.getId(context, name), not through a generated R class.
 */
package com.pritatix.sdk.pay.constant;

/**
 * 充值界面用到的资源名常量（按名称在运行时查找）。
 */
public final class ResId {

    /**
     * Only holds constants, so it is never instantiated.
     */
    private ResId() {
    }

    /**
     * Lower-case class name so that uses read like R.id, for example ResId.id.btn_pay.
     */
    public static final class id {
        public static final String iv_back = "iv_back";
        public static final String btn_pay = "btn_pay";
        public static final String lv_type = "lv_type";
        public static final String tv_username = "tv_username";
        public static final String tv_zone = "tv_zone";
        public static final String layout_zone = "layout_zone";
        public static final String view_line = "view_line";
        public static final String tv_amount = "tv_amount";
        public static final String iv_icon = "iv_icon";
        public static final String tv_desc = "tv_desc";
        public static final String iv_recommend = "iv_recommend";
        public static final String iv_check = "iv_check";
        public static final String lt_pay_result_img = "lt_pay_result_img";
        public static final String iv_close = "iv_close";
        public static final String lt_pay_result_txt = "lt_pay_result_txt";
    }
}
