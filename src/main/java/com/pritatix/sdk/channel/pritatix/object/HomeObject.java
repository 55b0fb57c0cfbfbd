/*
 * Exposes methods to JavaScript in a WebView so the page can start login, registration or password
 * recovery, or run a one-tap guest registration. fastRegister first tries to log in again with an
 * account that an earlier run wrote to a file in the app's private files directory, read by
 * loadData. If no saved data is found, it checks free space and asks the server to create an
 * account from device identifiers. It then stores the returned credentials through saveData and
 * the local database and reports the result through the callback. Most paths finish the hosting
 * activity.
 */
package com.pritatix.sdk.channel.pritatix.object;

import android.app.Activity;
import android.content.Context;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixService;
import com.pritatix.sdk.channel.pritatix.WelcomeUtil;
import com.pritatix.sdk.channel.pritatix.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.util.ConstantUtil;
import com.pritatix.sdk.channel.pritatix.util.CookieUtil;
import com.pritatix.sdk.channel.pritatix.util.DbUtils;
import com.pritatix.sdk.channel.pritatix.util.GlobalParams;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DESPlus;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PritatixActivityUtils;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeObject extends BaseObject {
    public HomeObject(Activity activity, WebView webView, UserBean userBean,
                      IPritaTixCallback callback) {
        super(activity, webView, userBean, callback);
    }

    /**
     * Returns the password encrypted by DESPlus under ConstantUtil.mobileKey; on failure it shows
     * a toast and returns an empty string, so the caller must treat an empty result as a failure.
     */
    @Override
    @JavascriptInterface
    public String getDesPwd(String password) {
        String desPwd = "";
        try {
            desPwd = new DESPlus(ConstantUtil.mobileKey).encrypt(password);
        } catch (Exception e) {
            Toast.makeText(activity, "加密失败", Toast.LENGTH_LONG).show();
        }
        return desPwd;
    }

    /**
     * 登录界面
     */

    @JavascriptInterface
    public String login() {
        // Hands control to the SDK's login flow with the same callback, then closes this page; the
        // empty string only gives the JavaScript bridge a return value.
        PritatixSDK.getInstance().pritatixLogin(callback);
        activity.finish();
        return "";
    }

    /**
     * 注册
     */

    @JavascriptInterface
    public String register() {
        // Same pattern as login: start the SDK registration flow, then close this page.
        PritatixSDK.getInstance().register(callback);
        activity.finish();
        return "";
    }

    /**
     * 找回密码
     */

    @JavascriptInterface
    public String findPwd() {
        // Starts password recovery and closes this page, unlike forgetPwd in LoginObject, which
        // leaves its page open.
        PritatixSDK.getInstance().findPwd(callback);
        activity.finish();
        return "";
    }

    /**
     * Has two paths: a saved account leads to a re-login that returns early, otherwise control
     * falls through to a new guest registration. File or JSON errors in the first path are only
     * printed, so they also fall through to registration.
     */
    @JavascriptInterface
    public void fastRegister() {
        try {
            // loadData returns null when the file is missing or empty, and that selects the
            // registration path below.
            String ifo = loadData();
            if (ifo != null && !"".equals(ifo)) {
                JSONObject userIfo = new JSONObject(ifo);
                String username = userIfo.optString("username");
                // The stored userpwd is the encrypted form written by saveData, so it is sent as
                // is and decrypted only after the request.
                String userpwd = userIfo.optString("userpwd");
                String needActivate = SdkConfigUtil.getSdkConfig()
                        .getNeedActivate();
                userBean.setUsername(username);
                userBean.setUserpwd(userpwd);
                userBean.setGame(PropertiesUtil.getPropertiesValue("game"));
                userBean.setNeedActivate(needActivate);
                userBean.setIsFast("1");
                String mac = PhoneUtil.getMac();
                String imei = PhoneUtil.getImei(activity);
                String serialno = PhoneUtil.getSerialno();
                String androidId = PhoneUtil.getAndroidId(activity);
                // Device identity is the four values joined by '|', as mac|imei|serial|androidId;
                // a null value appears as the text null because of string concatenation.
                userBean.setImei(mac + "|" + imei + "|" + serialno + "|"
                        + androidId);
                userBean.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl()
                        + ConstantUtil.PRITATIX_LOGIN);
                userBean.setChannelNo(PropertiesUtil
                        .getPropertiesValue("channelType"));

                // The key is built from username, encrypted password and game joined by '|', then
                // encrypted under the same key.
                String key = CookieUtil.encryptMsg(userBean.getUsername()
                        + "|" + userBean.getUserpwd()
                        + "|" + userBean.getGame(), ConstantUtil.mobileKey);
                userBean.setKey(key);
                BaseBean baseBean = HttpUtil.post(userBean,
                        ConstantUtil.TIMEOUT_LOGIN);
                // A null response becomes an error bean with type -10, so the failure toast below
                // still has a message and a type to show.
                if (baseBean == null) {
                    baseBean = new BaseBean();
                    baseBean.setStatus("error");
                    baseBean.setMessage("数据解析异常，请重新登录");
                    baseBean.setType("-10");
                }

                // Decryption gives the plain password, which is stored in userBean only on
                // success; if decryption fails, the attempt is marked as an error even when the
                // server reported success.
                try {
                    userpwd = new DESPlus(ConstantUtil.mobileKey)
                            .decrypt(userpwd);
                } catch (Exception e) {
                    userpwd = "";
                    baseBean.setStatus("error");
                    baseBean.setMessage("数据解析异常，请重新登录");
                    baseBean.setType("-10");
                }
                if ("success".equals(baseBean.getStatus())) {
                    userBean.setUserpwd(userpwd);
                    String msg = baseBean.getMessage();
                    // On success the message holds a JSON body that Gson maps to HttpReturnBean; a
                    // null result shows a toast and closes the page.
                    HttpReturnBean httpReturnBean = new Gson().fromJson(msg,
                            HttpReturnBean.class);
                    if (null == httpReturnBean) {
                        Toast.makeText(activity, "数据解析异常,请重新登录:-10", Toast.LENGTH_LONG).show();
                        activity.finish();
                        return;
                    }
                    userBean.setSid(httpReturnBean.getSid());
                    userBean.setBind(httpReturnBean.getBind());
                    userBean.setCookie(httpReturnBean.getCookie());
                    userBean.setRealNameAuth(httpReturnBean.getRealNameAuth());
                    userBean.setAdult(httpReturnBean.getAdult());
                    userBean.setStatus(baseBean.getType());
                    userBean.setBind(httpReturnBean.getBind());
                    // Overwrites the adult value copied from the response, so this path always
                    // reports '2'.
                    userBean.setAdult("2");
                    DbUtils.defaultDB().newUserLogin(activity, userBean);
                    LoginBackBean loginBackBean = new LoginBackBean();
                    loginBackBean.setUserId(userBean.getSid());
                    loginBackBean.setChannelNo(PropertiesUtil
                            .getPropertiesValue("channelType"));
                    loginBackBean.setGame(PropertiesUtil
                            .getPropertiesValue("game"));
                    loginBackBean.setUserName(userBean.getUsername());
                    loginBackBean.setStatus(userBean.getStatus());
                    loginBackBean.setMemo("登录成功");
                    loginBackBean.setBind(userBean.getBind());
                    loginBackBean.setToken(userBean.getCookie());
                    loginBackBean.setAdult(userBean.getAdult());
                    // Passes false here and true on the registration path below.
                    WelcomeUtil.remindFastRegister(userBean,
                            loginBackBean.objToStr(), callback, false);

                } else {
                    Toast.makeText(activity, baseBean.getMessage() + ":" + baseBean.getType(), Toast.LENGTH_LONG).show();
                }
                // Success and failure of the saved-account login both close the page and return,
                // so registration runs only when no usable saved data was read.
                activity.finish();
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getSDFreeSize returns whole megabytes, so a value below 0.1 means a result of 0, that is
        // under 1 MB free; on error it returns 1, which lets registration go ahead.
        if (getSDFreeSize() < 0.1) {

            Toast.makeText(activity, "当前SDK磁盘空间不够，请先清理！", Toast.LENGTH_LONG).show();
            activity.finish();

        } else {
            // A fresh UserBean replaces the one passed to the constructor, so no field set during
            // the saved-account attempt reaches the registration request.
            userBean = new UserBean();
            userBean.setGame(PritatixService.getGame());

            String mac = PhoneUtil.getMac();
            String imei = PhoneUtil.getImei(activity);
            String serialno = PhoneUtil.getSerialno();
            String androidId = PhoneUtil.getAndroidId(activity);
            userBean.setImei(mac + "|" + imei + "|" + serialno + "|"
                    + androidId);
            // The phone number stays null when the telephony service is missing or the permission
            // is denied; the SecurityException is logged, not rethrown.
            String phone = null;
            try {
                TelephonyManager tm = (TelephonyManager) activity
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    phone = tm.getLine1Number();
                }
            } catch (SecurityException e) {
                Log.e(ConstantUtil.TAG, e.toString());
            }
            userBean.setPhone(phone);
            String phoneModel = android.os.Build.MODEL;
            userBean.setPhoneModel(phoneModel);
            userBean.setOs("1");
            userBean.setMedia(GlobalParams.getMedia());
            userBean.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl()
                    + ConstantUtil.PRITATIX_FAST_REGISTER);
            HttpReturnBean httpReturnBean = null;
            // A null reply is treated as a network failure.
            httpReturnBean = HttpUtil.httpPostByJsonBack(userBean);
            if (null == httpReturnBean) {
                Toast.makeText(activity, "网络异常，请稍后再试。", Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                String message = HttpReturnBean.getReturnMessage(httpReturnBean
                        .getStatus());
                if (BaseConstantUtil.HTTP_RESULT_SUC.equals(httpReturnBean
                        .getStatus())) {

                    userBean.setUsername(httpReturnBean.getUsername());
                    userBean.setUserpwd(httpReturnBean.getUserpwd());
                    // Both userpwd and pwd receive the plain password returned by the server.
                    userBean.setPwd(httpReturnBean.getUserpwd());
                    userBean.setSid(httpReturnBean.getSid());
                    userBean.setBind(httpReturnBean.getBind());
                    userBean.setCookie(httpReturnBean.getCookie());
                    userBean.setAdult(httpReturnBean.getAdult());
                    userBean.setRealNameAuth(httpReturnBean.getRealNameAuth());
                    DbUtils.defaultDB().newUserLogin(activity, userBean);
                    // The password is encrypted before it is saved, so loadData later yields the
                    // same encrypted form that the re-login path sends. If encryption fails, pwd
                    // stays null, and org.json's put with a null value drops the key, so the file
                    // then has no userpwd.
                    String pwd = null;
                    try {
                        pwd = new DESPlus(ConstantUtil.mobileKey)
                                .encrypt(httpReturnBean.getUserpwd());
                    } catch (Exception e) {
                    }
                    try {
                        JSONObject user = new JSONObject();
                        user.put("username", httpReturnBean.getUsername());
                        user.put("userpwd", pwd);
                        user.put("sid", httpReturnBean.getSid());
                        user.put("bind", httpReturnBean.getBind());
                        user.put("cookie", httpReturnBean.getCookie());
                        user.put("isFast", "1");
                        // saveData replaces the file's content, so only the latest guest account
                        // is kept on disk.
                        saveData(user.toString());
                    } catch (IOException e) {
                        Log.e(ConstantUtil.TAG, e.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // finish only schedules the close, so the callback and the upload below still
                    // run.
                    activity.finish();
                    LoginBackBean loginBackBean = new LoginBackBean();
                    loginBackBean.setUserId(httpReturnBean.getSid());
                    loginBackBean.setChannelNo(PropertiesUtil
                            .getPropertiesValue("channelType"));
                    loginBackBean.setGame(PropertiesUtil
                            .getPropertiesValue("game"));

                    loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
                    loginBackBean.setBind(httpReturnBean.getBind());
                    loginBackBean.setUserName(userBean.getUsername());
                    loginBackBean.setStatusCode(httpReturnBean.getStatus());
                    loginBackBean.setMemo("登录成功");
                    loginBackBean.setToken(httpReturnBean.getCookie());
                    loginBackBean.setAdult("2");
                    // When the guest-login setting is '0', realNameAuth is forced to '2' before
                    // userBean goes to WelcomeUtil.
                    if ("0".equals(SdkConfigUtil.getSdkConfig().getGuestLogin())) {
                        userBean.setRealNameAuth("2");
                    }
                    WelcomeUtil.remindFastRegister(userBean,
                            loginBackBean.objToStr(), callback, true);
                    // The number is uploaded only if the whole string is 11 digits starting with
                    // 13, 14, 15, 17 or 18. The bean's URL and cookie are overwritten for this
                    // second request, and its reply is ignored.
                    if (userBean.getPhone() != null
                            && userBean.getPhone().matches(
                            "(13|15|18|14|17)[0-9]{9}")) {
                        // 上传用户信息
                        userBean.setUrl(SdkConfigUtil.getSdkConfig()
                                .getAccountUrl()
                                + ConstantUtil.PHONE_MESSAGE_USER_INFO);
                        userBean.setCookie(CookieUtil.encryptMobileCookie(
                                userBean.getSid(), ConstantUtil.mobileKey));
                        HttpUtil.httpPostByJsonBack(userBean);
                    }
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }
        }
    }

    /**
     * Measures free space on the volume that holds the app's private files directory, as free
     * blocks times block size, cut down to whole megabytes. For example, 2,000 free blocks of
     * 4,096 bytes give 8,192,000 bytes, which integer division turns into 7 MB. Any exception
     * returns 1, so a failed check does not block registration.
     */
    public long getSDFreeSize() {
        // 取得保存用户数据的应用私有目录
        try {
            File path = activity.getFilesDir();
            StatFs sf = new StatFs(path.getPath());
            // 获取单个数据块的大小(Byte)
            long blockSize = 0;
            long freeBlocks = 0;
            // The long getters exist from API 18; older versions fall back to the int variants.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = sf.getBlockSizeLong();
            } else {
                blockSize = sf.getBlockSize();
            }
            // 空闲的数据块的数量
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                freeBlocks = sf.getFreeBlocksLong();
            } else {
                freeBlocks = sf.getFreeBlocks();
            }
            // 返回该目录所在磁盘的空闲大小
            return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Reads the account file under PRITATIX_FILE_PATH in the private files directory and creates
     * that folder if it is missing. Returns null when the file is absent or empty. A
     * FileNotFoundException shows a toast and returns null; other IO errors reach the caller after
     * the reader is closed.
     */
    public String loadData() throws IOException {
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        String content = null;
        StringBuilder builder = new StringBuilder();
        try {
            String filePath = activity.getFilesDir().getPath();

            File path = new File(filePath, "/" + ConstantUtil.PRITATIX_FILE_PATH);
            if (!path.exists()) {
                // 若指定文件夹不存在，创建文件夹
                path.mkdirs();
            }
            // 文件
            File file = new File(filePath, "/" + ConstantUtil.PRITATIX_FILE_PATH
                    + "/" + ConstantUtil.PRITATIX_FILE_NAME);
            if (!file.exists()) {
                return content;
            }
            inputStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = new String();
            // readLine drops line breaks, so the lines are joined with no separator; saveData
            // writes compact JSON on one line.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            if (!"".equals(builder.toString())) {
                content = builder.toString();
            }
        } catch (FileNotFoundException e) {
            Toast.makeText(
                    PritatixActivityUtils.getActivity(),
                    "Home loadData发生异常！加载本次用户数据失败",
                    Toast.LENGTH_SHORT).show();
        } finally {
            // Closing the reader also closes the FileInputStream it wraps.
            if (reader != null) {
                reader.close();
            }
        }
        return content;
    }

    /**
     * Writes data to the same file loadData reads, replacing earlier content because the stream is
     * opened without append. Reader and writer both use the platform default charset, and IO
     * errors reach the caller after the writer is closed.
     */
    public void saveData(String data) throws IOException {
        FileOutputStream outputStream = null;
        Writer writer = null;
        try {
            String filePath = activity.getFilesDir().getPath();
            File path = new File(filePath, "/" + ConstantUtil.PRITATIX_FILE_PATH);
            if (!path.exists()) {
                // 若指定文件夹不存在，创建文件夹
                path.mkdirs();
            }
            // 文件
            File file = new File(filePath, "/" + ConstantUtil.PRITATIX_FILE_PATH
                    + "/" + ConstantUtil.PRITATIX_FILE_NAME);
            outputStream = new FileOutputStream(file);
            writer = new OutputStreamWriter(outputStream);
            writer.write(data);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

    }

}
