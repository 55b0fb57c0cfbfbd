/*
 * Plugin that gets a device fingerprint token from the NTESCSDevice SDK and passes it to a caller
 * as a JSON string. init reads the "nedevice" plug config, picks the app id and the switch, and
 * records the outcome in mInit. start checks that state through getInitResult and only then asks
 * the SDK for a token, which arrives later in an NECallback. Results reach the caller through
 * handCallBack as {"code","msg"}: code "1" carries the token in msg, and negative codes carry an
 * error text.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.netease.mobsec.device.NECallback;
import com.netease.mobsec.device.NTESCSDevice;
import com.netease.mobsec.xs.network.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * 易盾指纹获取token插件功能实现
 */
public class NeDevice extends ToolPlug {



    /**
     * 易盾分配的应用id，配置未提供时使用此默认值
     */
    private String appId = "YOUR_NETEASE_APP_ID";

    /**
     * 初始化状态
     * -1初始化未调用；0初始化配置关闭；1成功；2初始化失败；
     */
    private int mInit = -1;

    /**
     * 上下文
     */
    private Context mCtx;


    /**
     * Must run before start, because until it does mInit stays -1 and start answers code "-1". A
     * blank configured appId falls back to the field's default value.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        BaseUtil.logDebugMsg(ConstantUtil.TAG,"易盾指纹sdk调用初始化");
        Map<String, Object> neDevice = SdkConfigManager.getInstanse().getPlugConfig("nedevice");
        appId = String.valueOf(neDevice.get("appId"));
        if(PreCheck.isAnyBlankOrNull(appId)){
            appId = "YOUR_NETEASE_APP_ID";
        }

        // Only the exact string "2" turns the plug off, setting mInit to 0 so the SDK is never
        // initialized. A missing key becomes the text "null" through String.valueOf, and
        // initialization goes ahead.
        String neSwitch = String.valueOf(neDevice.get("neSwitch"));
        if("2".equals(neSwitch)){
            mInit = 0;
            return;
        }
        // The SDK's boolean chooses between state 1, the only state start accepts, and state 2.
        boolean isInit = NTESCSDevice.get().init(context, appId);
        if(isInit){
            mInit = 1;
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"易盾指纹sdk初始化成功");
        }else {
            mInit = 2;
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"易盾指纹sdk初始化失败");
        }
    }

    /**
     * Returns at once, and the result comes later through callable from the SDK callback. A null
     * callable returns before the init check, so nothing is reported at all.
     */
    @Override
    public void start(Context ctx, Callable<Object> callable, String obj) {
        if(ctx != null){
            mCtx = ctx;
        }

        if(callable == null){
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"调用易盾指纹sdk未传入回调");
            return;
        }

        // Reports code "-1" and stops unless init succeeded. getInitResult picks the message for
        // each state.
        if(!getInitResult(mInit,callable)){
            return;
        }

        NTESCSDevice.get().getToken(new NECallback() {
            @Override
            public void onResult(Result result) {
                /**
                 * 200和201时读取token，token非空即视为成功;
                 * 其他返回码视为获取失败;
                 */
                try {
                     if (result.getCode() == 200) {
                          String token = result.getToken();
                          if(PreCheck.isAnyBlankOrNull(token)){
                              handCallBack("-2","易盾返回token为空："+200,callable);
                              return;
                          }
                          handCallBack("1",token,callable);
                      } else if (result.getCode() == 201) {
                        String token = result.getToken();
                          if(PreCheck.isAnyBlankOrNull(token)){
                              handCallBack("-2","易盾返回token为空："+201,callable);
                              return;
                          }
                          handCallBack("1",token,callable);
                     } else{
                         // Any other SDK code, for example 500, becomes "-3", and msg ends with
                         // that code.
                         handCallBack("-3","易盾获取token失败:"+result.getCode(),callable);
                     }
                }catch (Exception e){
                    e.printStackTrace();
                    // Exceptions while reading the result, including a null result, are reported
                    // as "-4" and do not escape into the SDK callback.
                    handCallBack("-4","易盾获取token异常",callable);
                }

            }
        });
    }

    /**
     * 获取初始化结果
     * @param status 初始化状态
     * @param callable 回调
     */
    private boolean getInitResult(int status,Callable<Object> callable){
        // Turns the init state into a yes or no answer, and on no reports code "-1". State -1
        // means init never ran, 0 means the switch was off, and 2 or any other value gets the
        // generic failure text.
        if(status == 1){
            return true;
        }
        String msg = "易盾指纹sdk初始化失败";
        if(status == -1){
            msg = "易盾指纹插件未调用初始化方法";
        }else if(status == 0){
            msg = "易盾指纹插件配置开关已关闭";
        }
        handCallBack("-1",msg,callable);
        return false;
    }

    /**
     * 回调处理
     * @param code 状态码
     * @param msg 回调信息
     * @param callable 回调
     */
    private void handCallBack(String code,String msg,Callable callable){
        // Serializes {"code","msg"} with JsonUtil. Exceptions, including those thrown by the
        // callable itself, are only printed, so the caller may get no callback.
        try {
            Map<String,String> map = new HashMap<>();
            map.put("code",String.valueOf(code));
            map.put("msg",msg);
            // Success is not logged, so the token carried in msg does not reach the debug log
            // here.
            if(!"1".equals(code)){
                BaseUtil.logDebugMsg(ConstantUtil.TAG,msg);
            }
            callable.call(JsonUtil.getInstance().toJson(map));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
    }
}
