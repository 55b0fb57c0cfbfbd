/*
 * Turns a registration status into hint text: the success toast for HTTP_RESULT_SUC, and an empty
 * string for any other status, including null.
 */
package com.pritatix.sdk.channel.pritatix.util;

import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.HintUtil;

/**
 * 根据服务端返回生成注册信息
 */
public class ResultMessageUtil {
	
	
	/**
	 * 根据注册结果提示信息
	 * @param status
	 * @return
	 */
	public static String createRegisterMsg(String status) {
		String message = "";
		if (BaseConstantUtil.HTTP_RESULT_SUC.equals(status)) {
			message = HintUtil.REGISTER_SUCCESS_TOAST_MSG;
		}
		return message;
	}

}
