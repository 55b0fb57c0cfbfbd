package com.pritatix.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Creates the pay service of a pay way by its alias: alias "alipay" is
 * com.pritatix.sdk.pay.alipay.AlipayService, "wechatpayqr" com.pritatix.sdk.pay.wechatpayqr.WechatpayqrService.
 * A channel package may add its own channel pay service under CHANNEL_PAY_SERVICE.
 */
public class PayServiceFactory {

    private static final String CHANNEL_PAY_SERVICE = "com.pritatix.sdk.pay.channel.ChannelPayService";

    private static PayServiceFactory sInstance;

    public static synchronized PayServiceFactory getInstance() {
        if (sInstance == null) {
            sInstance = new PayServiceFactory();
        }
        return sInstance;
    }

    public IPayService getPayService(Activity activity, String alias) {
        String className = "com.pritatix.sdk.pay." + alias + "."
                + Character.toUpperCase(alias.charAt(0)) + alias.substring(1) + "Service";
        return (IPayService) newInstance(className, activity);
    }

    public IChannelPayService getChannelPayService(Activity activity) {
        return (IChannelPayService) newInstance(CHANNEL_PAY_SERVICE, activity);
    }

    /**
     * Pay services take the activity in a (Context) constructor; a class without one is built with
     * its no-argument constructor.
     */
    private Object newInstance(String className, Context context) {
        try {
            Class<?> clazz = Class.forName(className);
            try {
                return clazz.getConstructor(Context.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                return clazz.newInstance();
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未找到支付服务：" + className);
        }
        return null;
    }
}
