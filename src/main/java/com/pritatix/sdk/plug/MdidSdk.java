/*
 * Fetches the device OAID through MdidSdkHelper and delivers a map with "oaid" and "oaidCode" to
 * the caller. The called flag keeps the catch path from answering a second time after the listener
 * has already done so. close clears DialogStack.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.HashMap;
import java.util.Map;

public class MdidSdk extends ToolPlug {


	/**
	 * Code returned by InitSdk. If the listener runs before InitSdk returns, the result carries
	 * the previous value, which is 0 on the first call.
	 */
	private int mOaidCode;

	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void start(final Context context, final Callable<Object> callable, String params) {
		// A one-element array, so the anonymous listener can set the flag that the catch block
		// reads.
		final boolean[] called = {false};
		try {
			mOaidCode = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
				@Override
				public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
					Map result = new HashMap();
					// The callback always fires, with an empty oaid when unsupported, when no
					// supplier is given or when init throws.
					String oaid = "";
					if (isSupport && idSupplier != null) {
						oaid = idSupplier.getOAID();
					}
					result.put("oaid", oaid);
					result.put("oaidCode", mOaidCode);
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取OAID ：" + oaid);
					called[0] = true;
					callable.call(result);
				}
			});
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取OAID code：" + mOaidCode);
		} catch (Throwable e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取OAID 异常：" + e.getMessage());
			e.printStackTrace();
			// Answers with an empty oaid only when the listener has not fired, so the callable is
			// called at most once per start.
			if (!called[0]) {
				called[0] = true;
				Map result = new HashMap();
				result.put("oaid", "");
				result.put("oaidCode", mOaidCode);
				callable.call(result);
			}
		}
	}

	@Override
	public void close() {
		DialogStack.getInstance().clear();
	}


}
