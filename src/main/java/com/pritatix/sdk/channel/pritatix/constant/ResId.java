/*
 * Holds the string names of account-screen views, which callers resolve to numeric ids at runtime
 * by name rather than through compiled resource constants.
 */
package com.pritatix.sdk.channel.pritatix.constant;

/**
 * 账号界面用到的资源名常量（按名称在运行时查找）。
 */
public final class ResId {

    /**
     * The private constructor blocks instances, since only the nested static constants are meant
     * to be used.
     */
    private ResId() {
    }

    /**
     * Each value equals its constant name, so a value here must match a view name in the layout
     * resources or the runtime lookup finds nothing.
     */
    public static final class id {
        public static final String lt_tv_username = "lt_tv_username";
        public static final String lt_lv_user = "lt_lv_user";
        public static final String lt_tv_destroy_time = "lt_tv_destroy_time";
        public static final String lt_bind_phone_num = "lt_bind_phone_num";
        public static final String lt_img_code_ry = "lt_img_code_ry";
        public static final String lt_img_code_edit = "lt_img_code_edit";
        public static final String lt_code_image = "lt_code_image";
        public static final String lt_tel_num_txt = "lt_tel_num_txt";
        public static final String lt_call_helper = "lt_call_helper";
        public static final String lt_user_agreement = "lt_user_agreement";
        public static final String lt_privacy_policy = "lt_privacy_policy";
        public static final String lt_item_agreement = "lt_item_agreement";
        public static final String lt_agreement_btn = "lt_agreement_btn";
        public static final String lt_agreement_text = "lt_agreement_text";
        public static final String lt_protocol_text = "lt_protocol_text";
        public static final String lt_privacy_policy_text = "lt_privacy_policy_text";
    }
}
