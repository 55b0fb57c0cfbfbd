/*
 * String constants whose values are the literal resource names and class names looked up by name
 * at runtime. The nested classes group them into class names, view ids and string resources.
 * Renaming a resource or moving a class means changing the string value here, not the field name.
 */
package com.pritatix.sdk.constant;

/**
 * 公共资源名与类名常量（按名称在运行时查找）。
 */
public final class ResId {

    /**
     * Private so the constant holder is never instantiated.
     */
    private ResId() {
    }

    /**
     * 反射创建的渠道服务类。channel_service 为多渠道服务，本工程不含该类，找不到时只用 pritatix_service。
     */
    public static final class clazz {
        public static final String pritatix_service = "com.pritatix.sdk.channel.PritatixService";
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
    }

    public static final class id {
        public static final String lt_btn_positive = "lt_btn_positive";
        public static final String lt_btn_negative = "lt_btn_negative";
    }

    public static final class string {
        public static final String lt_network_abnormal_msg = "lt_network_abnormal_msg";
        public static final String lt_data_format_msg = "lt_data_format_msg";
        public static final String lt_hint_text = "lt_hint_text";
        public static final String lt_delete_msg = "lt_delete_msg";
        public static final String lt_delete_text = "lt_delete_text";
        public static final String lt_cancel_text = "lt_cancel_text";
    }
}
