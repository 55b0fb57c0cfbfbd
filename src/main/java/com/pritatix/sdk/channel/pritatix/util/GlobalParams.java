/*
 * Holds SDK-wide values in static fields: initGlobalParams loads media and talkingData from
 * properties, while isbind and sid change only through their setters.
 */
package com.pritatix.sdk.channel.pritatix.util;

import android.app.Activity;

import com.pritatix.sdk.util.PropertiesUtil;

public class GlobalParams {
	/**
	 * 媒体
	 */
	private static String media;
	
	/**
	 * A string flag that changes only through setIsbind.
	 */
	private static String isbind;
	/**
	 * TalkingData
	 */
	private static String talkingData;
	/**
	 * sid
	 */
	private static String sid;
	
	public static String getIsbind() {
		return isbind;
	}
	public static String getMedia() {
		return media;
	}
	
	public static String getSid() {
		return sid;
	}
	public static String getTalkingData() {
		return talkingData;
	}
	
	public static void initGlobalParams(Activity act){
		// Overwrites any values set earlier with setMedia or setTalkingData; act is not read.
		media=PropertiesUtil.getPropertiesValue("media");
		talkingData=PropertiesUtil.getPropertiesValue("talkingData");
	}
	public static void setIsbind(String isbind) {
		GlobalParams.isbind = isbind;
	}
	public static void setMedia(String media) {
		GlobalParams.media = media;
	}
	public static void setSid(String sid) {
		GlobalParams.sid = sid;
	}
	public static void setTalkingData(String talkingData) {
		GlobalParams.talkingData = talkingData;
	}
	
	
}
