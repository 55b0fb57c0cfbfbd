/*
 * Plugin that opens another app, a browser page or a scheme link from a JSON request. init reads
 * the "openOtherApp" plug config to set mIsOpen, and it keeps the context that the browser path
 * later uses. start parses the request and picks a path by its "method" value. When the chosen
 * path throws, start falls back to opening "url" in a browser. Only failures are reported:
 * notifyGame sends {"status","msg","result"} JSON, and a launch that succeeds sends nothing back.
 */
package com.pritatix.sdk.plug;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 跳转第三方app
 */
public class OpenOtherApp extends ToolPlug {

    /**
     * Set only by init. openOutsideWebPage launches with it, so the browser path needs init to
     * have run.
     */
    private Context mContext;


    /**
     * 是否开启此功能   1开启   0关闭
     * 总sdk默认1开启
     */
    private String mIsOpen = "1";

    private static final String TAG = "com.pritatix.sdk.plug.openotherapp";


    /**
     * If reading the config throws, mIsOpen stays "1" and the feature stays on. A non-blank isOpen
     * value replaces the default as it is, and start treats only "0" as off.
     */
    @Override
    public void init(Context context) {
        try {
            mContext  = context;
            Map<String, Object> openOtherApp = SdkConfigManager.getInstanse().getPlugConfig("openOtherApp");
            String isOpen = String.valueOf(openOtherApp.get("isOpen"));
            if(!PreCheck.isAnyBlankOrNull(isOpen)){
                mIsOpen = isOpen;
            }
            BaseUtil.logDebugMsg(TAG,"初始化跳转第三方App插件完成，isOpen："+mIsOpen);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(TAG,"初始化跳转第三方App插件异常");
        }
    }

    @Override
    public void start(Context context, Callable<Object> callable, String str) {
        BaseUtil.logDebugMsg(TAG,"研发传入参数："+str);
        try {
            // Checked before parsing, so a disabled plug answers status "2" even when the input is
            // malformed.
            if(mIsOpen.equals("0")){
                notifyGame("2","此功能暂未开启",callable);
                return;
            }
            // str must be a JSON object. A missing key becomes the text "null" through
            // String.valueOf, so a missing "method" goes to the default branch.
            Map<String,Object> map = JsonUtil.getInstance().fromJson(str,Map.class);
            String method = String.valueOf(map.get("method"));
            String url = String.valueOf(map.get("url"));
            String schemeUrl = String.valueOf(map.get("schemeUrl"));
            // method cannot be null here, because String.valueOf always returns text. Any value
            // other than "app" or "browser" is treated as a scheme request.
            switch (method){
                case "app":  //使用打开第三方App的方式
                    String packageName = String.valueOf(map.get("packageName"));
                    String classUrl = String.valueOf(map.get("classUrl"));
                    if(PreCheck.isAnyBlankOrNull(packageName)){
                        notifyGame("3","请确认参数是否有误",callable);
                        return;
                    }
                    PackageManager pm = context.getPackageManager();
                    Intent intent = new Intent();
                    // With classUrl, the intent targets that exact activity inside packageName.
                    // Without it, the package's own launcher intent is used.
                    if(!PreCheck.isAnyBlankOrNull(classUrl)){
                        ComponentName comp1 = new ComponentName(packageName,classUrl);
                        intent.setComponent(comp1);
                    }else{
                        intent = pm.getLaunchIntentForPackage(packageName);
                    }
                    // A launch that fails, such as an unknown package or an activity that cannot
                    // be found, throws. The catch below then tries url in a browser.
                    context.startActivity(intent);
                    break;
                case "browser": //跳转浏览器
                    // Opens with the context saved in init, not the one passed in; before init
                    // nothing opens and a failure callback is sent.
                    openOutsideWebPage(url,callable);
                    break;
                default:
                    // Both fields are required here: schemeUrl is opened with ACTION_VIEW, and url
                    // is only the browser fallback used when that start throws.
                    if(PreCheck.isAnyBlankOrNull(schemeUrl) || PreCheck.isAnyBlankOrNull(url)){
                        notifyGame("3","请确认参数是否有误",callable);
                        return;
                    }
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    Uri content_url = Uri.parse(schemeUrl);
                    i.setData(content_url);
                    BaseUtil.logDebugMsg(TAG,"跳转链接："+schemeUrl);
                    context.startActivity(i);
                    break;
            }
        } catch (Exception e) {
            // Second attempt: parse str again and open its url, so a failed app or scheme launch
            // can still end on a web page.
            e.printStackTrace();
            // openOutsideWebPage reports its own errors, so "-1" is sent from here only when str
            // cannot be parsed again here.
            try {
                Map<String,Object> map = JsonUtil.getInstance().fromJson(str,Map.class);
                String url = String.valueOf(map.get("url"));
                openOutsideWebPage(url,callable);
            } catch (Exception e1) {
                e1.printStackTrace();
                notifyGame("-1","跳转微博客户端和网页失败",callable);
            }
        }
    }


    /**
     * Builds {"status","msg","result":""} and passes it to callable, and does nothing when
     * callable is null. ConcurrentHashMap rejects null values, so a null status or msg throws, and
     * the outer catch sends status "-5" with a fixed text. Exceptions from callable.call are
     * caught inside and never lead to "-5".
     */
    public void notifyGame(String status,String msg,Callable<Object> callable){
        try {
            Map<String, String> temp2 = new ConcurrentHashMap<>();
            temp2.put("status", status);
            temp2.put("msg",msg);
            temp2.put("result","");

            if(callable != null){
                try {
                    callable.call(new Gson().toJson(temp2));
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
            Map<String, String> temp2 = new ConcurrentHashMap<>();
            temp2.put("status", "-5");
            temp2.put("result","");
            temp2.put("msg","回调异常，数据解析失败");
            if(callable != null){
                try {
                    callable.call(new Gson().toJson(temp2));
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        }
    }


    /**
     * 调起浏览器打开外部网页
     * @param strPath 链接地址
     */
    private void openOutsideWebPage(String strPath,Callable callable) {
        // Answers status "3" for a blank path and "-1" for any launch failure. It never reports
        // success.
        try {
            if(PreCheck.isAnyBlankOrNull(strPath)){
                notifyGame("3","请确认参数是否有误",callable);
                return;
            }
            BaseUtil.logDebugMsg(TAG,"跳转地址："+strPath);
            Uri uri = Uri.parse(strPath);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (mContext != null) {
                mContext.startActivity(intent);
            } else {
                notifyGame("-1","跳转微博客户端和网页失败",callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyGame("-1","跳转微博客户端和网页失败",callable);
        }
    }


}
