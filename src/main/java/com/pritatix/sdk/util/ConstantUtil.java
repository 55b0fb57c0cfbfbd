package com.pritatix.sdk.util;

/**
 * 当前 SDK（channel.PritatixService 一侧）共用的常量。
 * 旧的网页版常量在 com.pritatix.sdk.channel.pritatix.util.ConstantUtil。
 */
public class ConstantUtil {

    /** 日志标签 */
    public static final String TAG = "PritatixSdk";

    private ConstantUtil() {
    }
}
