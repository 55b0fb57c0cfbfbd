/*
 * Sends each message's obj as an error report by form POST to EXCEPTION_REPORT_URL, and only logs
 * the outcome. The request runs synchronously on the thread of the Looper the handler is bound to.
 */
package com.pritatix.sdk.channel.pritatix.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 发送HTTP请求的HANDLER
 * 
 */
class MyHandler extends Handler {

	/**
	 * Binds to the Looper of the thread that creates the handler.
	 */
	public MyHandler() {
	}

	public MyHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A new client is made for each message, and its connection manager is shut down in
		// finally.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// The connect and read timeouts are both 20 s.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			//请求超时
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
			HttpPost httpPost = new HttpPost(ConstantUtil.EXCEPTION_REPORT_URL);// 得到httpPost的对象
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// String.valueOf turns a null obj into the text "null", so content is never null. It
			// is cut to its first 1900 characters before encoding.
			String content = String.valueOf(msg.obj);
			if(content != null && content.length() > 1900) {
				content = content.substring(0, 1900);
			}
			parameters.add(new BasicNameValuePair("params", content));
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			httpClient.execute(httpPost);
			Log.d(ConstantUtil.TAG, "客户端异常信息日志采集成功，时间：" + new Date());
		} catch (SSLPeerUnverifiedException e) {
			Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败。SSL证书无效,请同步手机时间，再重新尝试。时间：" + new Date());
		} catch (Exception e) {
			Log.d(ConstantUtil.TAG, "客户端异常信息日志采集失败。网络连接异常，请稍后再试。时间：" + new Date());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

}
