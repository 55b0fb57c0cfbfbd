/*
 * Shares a title, text, link and image to WeChat Moments or Weibo through ShareSDK and reports the
 * outcome as JSON. share stores the caller's callback and request and configures platform keys
 * from "platParams". It then either starts the share with this object as listener or, for Weibo
 * without a local image, downloads the image and re-enters share with the downloaded path.
 * Outcomes go through shareCallback, which sends plat, status and memo to the stored callback and
 * deletes the temporary images. The callback, request and image paths live in the single shared
 * instance, so one share should finish before the next starts.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Environment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTools implements PlatformActionListener {
    private static ShareTools instance ;
    private Activity activity;
    /**
     * Caller's listener for the current share; replaced on each share call.
     */
    ShareToolsCallback callback;
    /**
     * Values placed in the "status" field of share results.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_NO_LOGIN = 2;
    public static final int STATUS_FAIL = 0x04;
    public static final int STATUS_CANCEL = 99;
    public static final int STATUS_NO_CLIENT = 98;
    /**
     * Platform name from the last request, echoed in every result; it stays "unknown" until share
     * runs.
     */
    private String plat="unknown";
    JSONObject jsonObj;
    /**
     * Temporary copy of a local image made for the share; shareCallback deletes the file and
     * clears this field.
     */
    private String imagePath;
    public static final String TYPE_WECHAT = "weixin";
    public static final String TYPE_WEIBO = "weibo";
    /**
     * File produced by the Weibo image download; shareCallback also deletes it.
     */
    String imageDownloadPath;
    private ShareTools(){

    }

    public static ShareTools getInstance(){
        if( instance == null ) {
            instance = new ShareTools();
            // MobSDK is initialized once, with the activity that is current when the first
            // instance is made.
            MobSDK.init(SysUtil.getActivity());
        }
        return instance;
    }
    private  void initPlat(JSONObject jsonObj) throws JSONException {

        String p = jsonObj.getString("plat");
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        // "platParams" is a JSON string nested in the request; optString returns "" when it is
        // absent, and parsing "" throws JSONException, which share passes on to its caller.
        JSONObject platParams = new JSONObject(jsonObj.optString("platParams"));

        if( ShareTools.TYPE_WECHAT.equalsIgnoreCase(p) ) {
            // The flag is accepted either as a boolean or as the string "true"; when set, a
            // success result is sent at once, before the share itself runs.
            if(platParams.optBoolean("BypassApproval") || "true".equals(platParams.optString("BypassApproval")))
            {
                //若通过审核，在该地方返回该渠道的审核状态
                hashMap.put("BypassApproval",true);
                shareCallback( STATUS_SUCCESS, "");
            }
            // getString throws if either key is absent, so a WeChat request missing either one
            // fails before the platform is configured.
            hashMap.put("AppId" , platParams.getString("AppId"));
            hashMap.put("AppSecret", platParams.getString("AppSecret") );

            ShareSDK.setPlatformDevInfo(WechatMoments.NAME, hashMap );
        }else
        if( ShareTools.TYPE_WEIBO.equalsIgnoreCase(p) ) {
            HashMap<String,Object> weiboHashMap = new HashMap<String,Object>();
            weiboHashMap.put("AppKey", platParams.getString("AppKey") );
            weiboHashMap.put("AppSecret", platParams.getString("AppSecret") );
            weiboHashMap.put("RedirectUrl", platParams.getString("RedirectUrl") );
            // Weibo is set to share through its installed client, which the install check in share
            // requires.
            weiboHashMap.put("ShareByAppClient",true);
            ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, weiboHashMap );
        }

    }
    /**
     * Builds the {plat, status, memo} result for the callback, then deletes the temporary images;
     * several paths call it, including the SDK listener methods.
     */
    final void shareCallback( int status, String memo){
        try {
        JSONObject data = new JSONObject();
        data.put("plat", this.plat);
        data.put("status", status);
        if (memo != null)
            data.put("memo", memo);

        if (callback != null)
            callback.shareCallback( data);

        // Each path is nulled after deletion, so a second result for the same share leaves the
        // files alone.
        if (imagePath != null) {
            File f = new File(imagePath);
            if (f.isFile() && f.exists()) {
                f.delete();
            }
            imagePath = null;
        }
        if (imageDownloadPath != null) {
            File f = new File(imageDownloadPath);
            if (f.isFile() && f.exists()) {
                f.delete();
            }
            imageDownloadPath = null;
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Also throws JSONException when "plat", "title", "url" or "content" is missing, or when
     * initPlat fails.
     */
    public void share( JSONObject jsonObject, ShareToolsCallback _callback ) throws JSONException
    {
        this.callback  = _callback;
        jsonObj = jsonObject;
        Platform platform  = null;
        String plat = jsonObject.getString("plat");
        if(plat!=null) {
            this.plat = plat;
        }
        initPlat( jsonObject );
        Platform.ShareParams shareParams = null;


        if( ShareTools.TYPE_WECHAT.equalsIgnoreCase(plat) )
        {
            shareParams = new Platform.ShareParams();
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        }
        else if( ShareTools.TYPE_WEIBO.equalsIgnoreCase(plat)) {
            shareParams = new Platform.ShareParams();
            platform = ShareSDK.getPlatform(SinaWeibo.NAME);

            // Any value other than 1 from hasInstalledApp counts as not installed and is reported
            // as STATUS_NO_CLIENT.
            int hasInstalled = SysUtil.hasInstalledApp("com.sina.weibo");
            if( hasInstalled != 1 )
            {
                shareCallback(STATUS_NO_CLIENT,"");
                return;
            }
            String localImage = jsonObject.optString("localImage");
            // The hasDownload flag set in onSuccess keeps this branch from downloading again when
            // share re-enters with the saved request.
            if( (localImage==null || "".equalsIgnoreCase(localImage)) && ! jsonObject.optBoolean("hasDownload") )
            {
                // Download the image first, then share again with the local copy
                SDKTools.downloadResources(jsonObject, Environment.getExternalStorageDirectory().getAbsolutePath(), new DownloadCallback(){

                    @Override
                    public void onSuccess(String filePath) {
                        try{
                            jsonObj.put("hasDownload",true);
                            imageDownloadPath = filePath;
                            jsonObj.put("localImage", filePath );
                            // Re-enters share with the same request and callback; the download
                            // path is saved first so shareCallback can delete the file afterwards.
                            ShareTools.getInstance().share( jsonObj, callback );

                        }catch(Exception e)
                        {
                            e.printStackTrace();
                            shareCallback(STATUS_FAIL,"");
                        }
                    }
                    @Override
                    public void onFailure(String message ) {
                        SDKTools.sdkLog( message );
                        shareCallback(STATUS_FAIL,"" + message);
                    }
                });
                return;
            }
        }


        // Reached for any plat other than weixin or weibo (compared ignoring case), which fails
        // immediately.
        if( shareParams==null || platform == null )
        {
            shareCallback(STATUS_FAIL,"");
            return;
        }

        shareParams.setTitle( jsonObject.getString("title") );
        shareParams.setTitleUrl( jsonObject.getString("url") );
        shareParams.setText( jsonObject.getString("content") );
        shareParams.setUrl( jsonObject.getString("url"));

        String localImage = jsonObject.optString("localImage");
        if( localImage != null && !"".equalsIgnoreCase(localImage) ) {
            // The extension is taken from the last dot, e.g. "/a/b/pic.png" gives ".png"; a path
            // with no dot makes substring(-1) throw.
            String ext = localImage.substring( localImage.lastIndexOf(".") );
            // The image is copied to a timestamped file such as share<millis>.png in external
            // storage; that copy, not the original, is shared and later deleted.
            this.imagePath = SDKTools.copyFile(localImage, Environment.getExternalStorageDirectory().getAbsolutePath() + "/share" + System.currentTimeMillis() + ext);
            shareParams.setImagePath(this.imagePath);
        }
        else
            shareParams.setImageUrl(jsonObject.getString("image"));

        // A contentType of 2 maps to share type 2; any other value, including an absent one (read
        // as 0), uses 4.
        if( jsonObject.optInt("contentType")==2 ) {
            shareParams.setShareType(2);
        }
        else{
            shareParams.setShareType(4);
        }

        // This object then receives onComplete, onError or onCancel, and each of them ends in
        // shareCallback.
        platform.setPlatformActionListener(this);
        platform.share(shareParams);

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result ) {
        SDKTools.sdkLog( "sharesdk " + this.plat + ":onComplete" );
        shareCallback(STATUS_SUCCESS,"");
    }

    @Override
    public void onError(Platform platform, int action, Throwable error) {
        SDKTools.sdkLog( "sharesdk " + this.plat + ":onError " + action );
        if( error != null ) {
            error.printStackTrace();
            SDKTools.sdkLog( "var3:" + error );
            SDKTools.sdkLog( error.getClass().getSimpleName() + ":" + error.getMessage() );
        }
        // The memo is the error's toString, or "null" when error is null.
        shareCallback(STATUS_FAIL, "" + error );
    }

    @Override
    public void onCancel(Platform platform, int action) {
        SDKTools.sdkLog( "sharesdk " + this.plat + ":onCancel " + action );
        shareCallback(STATUS_CANCEL,"");
    }

    /**
     * Records the activity passed by callCommon's init action.
     */
    public void initSDK(Activity activity, JSONObject jsonObject)
    {
        this.activity = activity;
    }

}
