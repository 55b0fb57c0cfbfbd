/*
 * Passes error messages as message objects to MyHandler on a background HandlerThread, so the
 * caller's thread does not handle them.
 */
package com.pritatix.sdk.channel.pritatix.util;

import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class ExceptionReport {
	
	static HandlerThread mHandlerThread = null;
	static MyHandler myHandler = null;
	
    public static void exceptionReport(String errorMsg) {
    	try{
	    	// Thread and handler are built lazily and rebuilt when either is missing or the
	    	// thread's interrupt flag is set.
	    	if(mHandlerThread == null || mHandlerThread.isInterrupted() || myHandler == null){
				mHandlerThread = new HandlerThread("ExceptionReport");
				mHandlerThread.start(); 
				myHandler = new MyHandler(mHandlerThread.getLooper());
			}
			Message message = myHandler.obtainMessage();
			message.obj = errorMsg;
			message.setTarget(myHandler);
			message.sendToTarget();
    	}catch (Exception e) {
    		Log.d(ConstantUtil.TAG, "exceptionReport异常");
		}
    }
}
