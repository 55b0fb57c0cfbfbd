/*
 * Shows the SDK's account screens and runs the login flow behind them. showHomePage and
 * showLoginPage pick a layout for the screen orientation, put it in a dialog and wire its buttons.
 * Both store that dialog in the static slots PritatixActivityUtils.dialogPortait (portrait) or
 * homeDialog (landscape), and each screen dismisses whatever those slots hold before showing
 * itself. The login button calls loginSubmit, which checks the input, posts the credentials on a
 * worker thread, saves the account, sends the result through pritatixCallback, and reports
 * failures with showLoginTip. showLoginTip needs the tip views that showLoginPage assigns, so
 * showLoginPage must run before any tip is shown.
 */
package com.pritatix.sdk.channel.pritatix.action;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.pritatix.sdk.channel.pritatix.util.ExceptionReport;
import com.pritatix.sdk.channel.pritatix.util.GlobalParams;
import com.pritatix.sdk.channel.pritatix.util.LTHttpUtil;
import com.pritatix.sdk.channel.pritatix.view.CustomDialog;
import com.pritatix.sdk.channel.pritatix.view.UserListAdapter;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CallBackUtil;
import com.pritatix.sdk.util.DESPlus;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.PritatixActivityUtils;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SdkConfigUtil;
import com.pritatix.sdk.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录页面显示类
 */
public class LoginAction {

    /**
     * Captured once in the constructor. fastRegister, getSavedAccountList and the version toast
     * use it, while most other code calls PritatixActivityUtils.getActivity() again at the time of
     * use.
     */
    Activity activity;
    // 是否支持游客登录，默认支持
    private boolean guestLoginSupport = true;
    // 历史登录信息展示框
    PopupWindow popupWindow;
    // 登录页登录失败提示布局
    LinearLayout loginTipLayout;
    // 登录页登录失败提示语句
    TextView loginTipText;

    /**
     * Receives every login, register, quit and cancel result this screen produces, through
     * CallBackUtil or the PritatixSDK entry points.
     */
    IPritaTixCallback pritatixCallback;
    /**
     * Counts taps on the show/hide password label for this instance. The tenth tap shows the
     * version and resets it to zero.
     */
    int testCount = 0;

    /**
     * Reads the guest-login flag from the SDK config once. Only the exact string "0" turns guest
     * login off; null or any other value keeps the default of true.
     */
    public LoginAction(IPritaTixCallback pritatixCallback) {
        this.pritatixCallback = pritatixCallback;
        activity = PritatixActivityUtils.getActivity();
        String loginType = SdkConfigUtil.getSdkConfig().getGuestLogin();
        if ("0".equals(loginType)) {
            guestLoginSupport = false;
        }
    }

    /**
     * Runs on the caller's thread only up to validation and starting the worker. The catch below
     * covers those steps, the network call and result handling run inside the worker's run method.
     * The caller is expected to have shown the ProgressUtil dialog already, and every exit path
     * dismisses it.
     */
    final void loginSubmit(final String username, final String password) {
        try {
            // A non-null result is a message for the user, such as an empty account, and no
            // request is made.
            String result = verifyLoginInfo(username, password);
            if (result != null) {
                ProgressUtil.dismiss();
                showLoginTip(result);
            } else {
                // The blocking HTTP post happens here so it does not hold up the UI thread. Tips
                // are still routed back to the UI thread by showLoginTip.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Gives this background thread a Looper so code called from it can create
                        // handlers or toasts. The quitSafely and loop calls at the end let any
                        // messages already due run, and then the thread ends.
                        Looper.prepare();
                        final UserBean userBean = new UserBean();
                        userBean.setUsername(username.trim());
                        // Only the trimmed password is encrypted with the shared mobile key for
                        // the request. If encryption throws, the user sees a retry tip and nothing
                        // is sent.
                        String encryptPassword = "";
                        try {
                            DESPlus dp = new DESPlus(ConstantUtil.mobileKey);
                            encryptPassword = dp.encrypt(password.trim());
                        } catch (Exception e1) {
                            ProgressUtil.dismiss();
                            showLoginTip("加密失败,请重试");
                            return;
                        }
                        // The request URL is the configured login base URL plus the fixed login
                        // path.
                        userBean.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl()
                                + ConstantUtil.PRITATIX_LOGIN);
                        userBean.setUserpwd(encryptPassword);
                        userBean.setGame(PritatixService.getGame());
                        userBean.setNeedActivate(SdkConfigUtil.getSdkConfig()
                                .getNeedActivate());
                        String channelNo = PropertiesUtil
                                .getPropertiesValue("channelType");

                        userBean.setChannelNo(channelNo);
                        //登录的key 账号|密码|游戏简称
                        String key = CookieUtil.encryptMsg(userBean.getUsername() + "|"
                                + userBean.getUserpwd() + "|" + userBean.getGame(),
                                ConstantUtil.mobileKey);
                        // The key reuses the encrypted password, so the password must be set on
                        // the bean before this line.
                        userBean.setKey(key);
                        String bluetoothMac = PhoneUtil.getMac();
                        String imei = PhoneUtil.getImei(activity);
                        String serial = PhoneUtil.getSerialno();
                        String imeiStr = PhoneUtil.getAndroidId(activity);
                        // Builds one pipe-joined device string in the order MAC, IMEI, serial,
                        // Android ID. For example, the values a, b, c, d become "a|b|c|d", and a
                        // null part is written as "null".
                        String imeiNew = bluetoothMac + "|" + imei + "|" + serial + "|" + imeiStr;
                        userBean.setImei(imeiNew);

                        // 调用登录方法
                        BaseBean baseBean = HttpUtil.post(userBean,
                                ConstantUtil.TIMEOUT_LOGIN);
                        // 请求无返回时，按数据解析异常处理
                        if (baseBean == null) {
                            // A null reply is turned into an error bean with type "-10", so the
                            // failure branch below shows "数据解析异常，请重新登录:-10".
                            baseBean = new BaseBean();
                            baseBean.setStatus("error");
                            baseBean.setMessage("数据解析异常，请重新登录");
                            baseBean.setType("-10");
                        }
                        if (baseBean.getStatus() != null
                                && "success".equals(baseBean.getStatus())) {
                            // 保存的用户信息使用未加密的密码
                            userBean.setUserpwd(password);
                            // On success the message field holds a JSON body that Gson maps to
                            // HttpReturnBean. A null result, for example from an empty message,
                            // stops here with a parse tip.
                            String content = baseBean.getMessage();
                            HttpReturnBean result = new Gson().fromJson(content,
                                    HttpReturnBean.class);
                            if (result == null) {
                                showLoginTip("数据解析异常,请重新登录:-10");
                                ProgressUtil.dismiss();
                                return;
                            }
                            userBean.setSid(result.getSid());
                            userBean.setBind(result.getBind());
                            userBean.setCookie(result.getCookie());

                            userBean.setAdult(result.getAdult());
                            userBean.setRealNameAuth(result.getRealNameAuth());
                            userBean.setWarnEndDate(result.getWarnEndDate());
                            // The account status stored with the user is the reply's type field,
                            // not its status.
                            userBean.setStatus(baseBean.getType());
                            // The account is saved before any dialog or callback, so the password,
                            // session and cookie are stored even if the later steps fail. The
                            // password saved is the one passed in, untrimmed and unencrypted.
                            DbUtils.defaultDB().newUserLogin(
                                    PritatixActivityUtils.getActivity(), userBean
                            );

                            // Closes whichever login dialog is open in either orientation slot
                            // before the follow-up screens appear.
                            if (PritatixActivityUtils.homeDialog != null) {
                                PritatixActivityUtils.homeDialog.dismiss();
                            }
                            if (PritatixActivityUtils.dialogPortait != null) {
                                PritatixActivityUtils.dialogPortait.dismissAllowingStateLoss();
                            }

                            // 根据实名认证状态决定是否弹出实名认证提示
                            if ("0".equals(result.getRealNameAuth())) {
                                // Real-name status "0" and "2" both hand off to
                                // WelcomeUtil.realNameAuthTip, which differs only by the boolean,
                                // and that path skips the login callback below.
                                WelcomeUtil.realNameAuthTip(userBean, pritatixCallback, false);
                            } else if ("2".equals(result.getRealNameAuth())) {
                                WelcomeUtil.realNameAuthTip(userBean, pritatixCallback, true);
                            } else {
                                // Any other real-name value, including null, completes the login
                                // directly and sends the user id, token and bind state to the game
                                // callback.
                                LoginBackBean loginBackBean = new LoginBackBean();
                                loginBackBean.setUserId(userBean.getSid());
                                String channTypeStr = PropertiesUtil
                                        .getPropertiesValue("channelType");
                                loginBackBean.setChannelNo(channTypeStr);
                                loginBackBean.setGame(PropertiesUtil
                                        .getPropertiesValue("game"));
                                loginBackBean.setUserName(userBean.getUsername());
                                loginBackBean.setStatus(userBean.getStatus());
                                loginBackBean.setMemo("登录成功");
                                loginBackBean.setBind(userBean.getBind());
                                loginBackBean.setToken(userBean.getCookie());
                                loginBackBean.setAdult(userBean.getAdult());
                                // The adult flag from the server is kept only when real-name
                                // status is "1". Otherwise it is forced to "2", for example when
                                // the status is null.
                                if (!"1".equals(userBean.getRealNameAuth())) {
                                    loginBackBean.setAdult("2");
                                }
                                CallBackUtil.defaultService().loginCallBack(
                                        loginBackBean.objToStr(), pritatixCallback
                                );

                                // 密码泄露提醒
                                if (userBean.getWarnEndDate() != null) {
                                    // A reminder is shown only when the server returned a warning
                                    // end date.
                                    WelcomeUtil.passwordLeakReminder(userBean.getUsername(),
                                            userBean.getWarnEndDate());
                                }

                                WelcomeUtil.showWelcome(userBean.getUsername());
                            }

                        } else {
                            // Failure tips show the server message followed by ":" and the type
                            // code, for example "...:-10".
                            showLoginTip(baseBean.getMessage() + ":" + baseBean.getType());
                        }
                        // Runs on both the success and failure paths. The early returns above
                        // dismiss the progress dialog themselves.
                        ProgressUtil.dismiss();
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
            }
        } catch (Exception e) {
            // Reached only when validation or starting the thread throws. The error is logged,
            // reported, appended to the local error file, and shown in the tip.
            ProgressUtil.dismiss();
            if (e != null) {
                BaseUtil.logErrorMsg("pritatix","异常",e);
                ExceptionReport.exceptionReport("loginSubmit exception: | " + e.getMessage());
                try {
                    // A failure to write the local log is ignored, so the tip is still shown.
                    saveData(e.toString());
                } catch (IOException e1) {
                }
                showLoginTip("登录异常，请重试(" + e.getMessage() + ")");
            }
        }
    }

    // 登录失败提示
    final void showLoginTip(String result) {
        // Can be called from any thread. Showing and hiding both go through runOnUiThread, and the
        // tip layout and text must already have been set by showLoginPage.
        try {
            final String tipResult = result;
            Runnable uiChange = new Runnable() {
                public void run() {
                    loginTipLayout.setVisibility(View.VISIBLE);
                    loginTipText.setText(tipResult);

                }
            };
            // The tip is made visible right away. The timer below hides it again after
            // ConstantUtil.LOGIN_ERROR_TIP_TIME milliseconds.
            PritatixActivityUtils.getActivity().runOnUiThread(uiChange);
            // 提示显示一段时间后隐藏
            final Timer timer = new Timer();
            // Each call makes its own one-shot timer. If two tips come in quickly, the first timer
            // can hide the layout while the second message is still meant to show.
            TimerTask task = new TimerTask() {
                public void run() {
                    // Cancelling inside the task ends the timer's background thread after this
                    // single run.
                    timer.cancel();
                    Runnable Change = new Runnable() {
                        public void run() {
                            loginTipLayout.setVisibility(View.INVISIBLE);
                        }
                    };
                    PritatixActivityUtils.getActivity().runOnUiThread(Change);
                }
            };
            timer.schedule(task, ConstantUtil.LOGIN_ERROR_TIP_TIME);
        } catch (Exception e) {
            BaseUtil.logErrorMsg("pritatix","显示登录提示信息异常",e);
        }
    }

    // 验证输入的信息，如果通过返回null，如果未通过返回提示语句
    private String verifyLoginInfo(String username, String password) {
        // The username is checked first. If both fields are empty, only the account prompt is
        // returned.
        String result = null;
        // 当账号和密码为空时，提示输入账号密码
        if (StringUtil.isEmpty(username)) {
            result = "请输入账号";
        } else if (StringUtil.isEmpty(password)) {
            result = "请输入密码";
        }
        return result;
    }

    // 游客快速注册
    @JavascriptInterface
    public void fastRegister() {
        // Can be called from page JavaScript through the WebView bridge, and it runs the whole
        // request on the calling thread. It reads the device ID and line number from
        // TelephonyManager and marks the OS as "1". Then it posts to the configured login URL plus
        // the fast-register path.
        UserBean bean = new UserBean();
        bean.setGame(PritatixService.getGame());
        TelephonyManager TelephonyMgr = (TelephonyManager) activity.getSystemService(
                Context.TELEPHONY_SERVICE);
        String imei = TelephonyMgr.getDeviceId();
        bean.setImei(imei);
        String phone = TelephonyMgr.getLine1Number();
        bean.setPhone(phone);
        String phoneModel = Build.MODEL;
        bean.setPhoneModel(phoneModel);
        bean.setOs("1");
        bean.setMedia(GlobalParams.getMedia());
        bean.setUrl(SdkConfigUtil.getSdkConfig().getLoginUrl()
                + ConstantUtil.PRITATIX_FAST_REGISTER);

        // A null result means no usable reply. The user gets a network toast and nothing is saved.
        HttpReturnBean result = HttpUtil.httpPostByJsonBack(bean);

        if (result == null) {
            Toast.makeText(activity, "网络异常，请稍后再试。", Toast.LENGTH_LONG).show();
            return;
        }

        // Looks up the display text for the status before branching. It is only used on the
        // failure path.
        String message = HttpReturnBean.getReturnMessage(result.getStatus());
        if (BaseConstantUtil.HTTP_RESULT_SUC.equals(result.getStatus())) {
            // 游客快速注册
            bean.setUsername(result.getUsername());
            bean.setUserpwd(result.getUserpwd());
            bean.setPwd(result.getUserpwd());
            bean.setSid(result.getSid());
            bean.setBind(result.getBind());
            bean.setCookie(result.getCookie());
            // The generated username and password from the server are saved as a normal account
            // before the activity is finished and the callback is sent.
            DbUtils.defaultDB()
                    .newUserLogin(activity, bean);
            activity.finish();

            LoginBackBean loginBackBean = new LoginBackBean();
            loginBackBean.setUserId(result.getSid());
            String channTypeStr = PropertiesUtil.getPropertiesValue("channelType");
            loginBackBean.setChannelNo(channTypeStr);
            loginBackBean.setGame(PropertiesUtil.getPropertiesValue("game"));
            loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
            loginBackBean.setBind(result.getBind());
            loginBackBean.setUserName(bean.getUsername());
            loginBackBean.setStatusCode(result.getStatus());
            loginBackBean.setToken(result.getCookie());
            // Guest registration goes to registerCallBack, not loginCallBack, and uses the
            // server's status as the status code.
            CallBackUtil.defaultService().registerCallBack(
                    loginBackBean.objToStr(), pritatixCallback);

            WelcomeUtil.showWelcome(bean.getUsername());

            if (bean.getPhone() != null) {
                // Only an 11-digit string starting with 13, 14, 15, 17 or 18 is sent on. The bean
                // is reused with a new URL and a session-derived cookie, and this happens after
                // the account was already saved with the login cookie.
                if (bean.getPhone().matches("(13|15|18|14|17)[0-9]{9}")) {
                    bean.setUrl(SdkConfigUtil.getSdkConfig().getAccountUrl()
                            + ConstantUtil.PHONE_MESSAGE_USER_INFO);
                    String key = CookieUtil.encryptMobileCookie(bean.getSid(),
                            ConstantUtil.mobileKey);
                    bean.setCookie(key);
                    // The reply to this follow-up post is ignored, so its failure does not affect
                    // the registration that already succeeded.
                    HttpUtil.httpPostByJsonBack(bean);
                }
            }
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    // 根据保存的用户信息，获取保存的账号
    public String[] getSavedAccount() {
        // Returns null when the database gives no list. Otherwise it returns an array of usernames
        // with the stored fast-register username removed.
        List<UserBean> result = DbUtils.defaultDB().getSavedAccount(
                PritatixActivityUtils.getActivity());
        String[] users = null;
        if (result != null) {
            String fastName = LTHttpUtil.getFastRegisterUsername();
            if (fastName != null) {
                for (int i = 0; i < result.size(); i++) {
                    if (fastName.equals(result.get(i).getUsername())) {
                        result.remove(i);
                    }
                }
            }
            // The array is sized after removal, so it holds only the accounts that remain.
            users = new String[result.size()];

            for (int i = 0; i < result.size(); i++) {
                users[i] = result.get(i).getUsername();
            }
        }
        return users;
    }

    public List getSavedAccountList() {
        // Unlike getSavedAccount, this never returns null. An empty database result gives an empty
        // list, and the fast-register account is left out.
        List<UserBean> result = DbUtils.defaultDB().getSavedAccount(activity);
        List<String> list = new ArrayList<String>();
        String fastUserName = LTHttpUtil.getFastRegisterUsername();
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                UserBean bean = result.get(i);
                // When no fast-register name is stored, every saved username is kept.
                if (fastUserName == null || !fastUserName.equals(bean.getUsername())) {
                    list.add(bean.getUsername());
                }
            }
        } else {
            return list;
        }

        return list;
    }

    public void popuwindow(List list, final EditText username, final EditText userpwd) {
        // Resource IDs are looked up by name in the host app's package, so the layouts and IDs
        // named here must exist there. A missing name gives an ID of 0.
        Resources resource = PritatixActivityUtils.getActivity().getResources();
        int popuwindowId = resource.getIdentifier(
                "popupwindow", "layout",
                PritatixActivityUtils.getActivity().getPackageName());
        int listview1Id = resource.getIdentifier(
                "listView1", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int userListId = resource.getIdentifier(
                "user_list", "layout", PritatixActivityUtils.getActivity().getPackageName());
        int userNameId = resource.getIdentifier(
                "user_name", "id", PritatixActivityUtils.getActivity().getPackageName());

        View rootView = LayoutInflater.from(PritatixActivityUtils.getActivity()).
                inflate(popuwindowId, null);
        ListView lv = (ListView) rootView.findViewById(listview1Id);
        UserListAdapter adapter = new UserListAdapter(
                PritatixActivityUtils.getActivity(), userListId,
                userNameId, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {
                // The clicked name is read from the list passed in, so the positions must match
                // what the adapter shows. The stored password for that name fills the password
                // field.
                String account = (String) list.get(position);
                String pwd = DbUtils.defaultDB()
                        .getPwdByUsername(
                                PritatixActivityUtils.getActivity(), account);
                userpwd.setText(pwd);
                username.setText(account);
                // Closes the cached popup created at the bottom of this method, so the click
                // handler relies on that field being set.
                popupWindow.dismiss();

            }

        });
        // The popup is as wide as the username field and 300 pixels tall. It opens under the
        // field, shifted 20 pixels to the left.
        int width = username.getWidth();
        // The popup is kept in the field and reused by the arrow button in showLoginPage. Its list
        // stays the one passed on the first call for this instance.
        popupWindow = new PopupWindow(rootView, width, 300);
        // 使其聚集
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAsDropDown(username, -20, 0);
    }

    public void saveData(String message) throws IOException {
        // Builds the external storage path, then creates the folder if needed.
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        File path = new File(sdPath, "/" + ConstantUtil.PRITATIX_FILE_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(sdPath, "/" + ConstantUtil.PRITATIX_FILE_PATH + "/"
                + ConstantUtil.PRITATIX_FILE_ERROR);
        // Opens in append mode, so each call adds to the end of the same error file. No separator
        // is written between entries.
        FileOutputStream outStream = new FileOutputStream(file, true);
        OutputStreamWriter writer = new OutputStreamWriter(outStream);
        // Closing the writer in finally also closes the underlying stream, even if the write
        // fails.
        try {
            writer.write(message);
        } finally {
            writer.close();
        }
    }

    public void showHomePage() {

        // Only one SDK dialog is meant to be visible, so both the landscape and portrait slots are
        // cleared before the home screen is built.
        if (PritatixActivityUtils.homeDialog != null) {
            PritatixActivityUtils.homeDialog.dismiss();
        }
        if (PritatixActivityUtils.dialogPortait != null) {
            PritatixActivityUtils.dialogPortait.dismissAllowingStateLoss();
        }

        Resources resource = PritatixActivityUtils.getActivity().getResources();

        final View homeRootView;
        // 自定义DialogFragment
        if (PritatixActivityUtils.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses a DialogFragment added through the Activity's FragmentManager.
            // Landscape uses a plain dialog. When guest login is off, each orientation uses its
            // "_v2" layout.
            int homePortraitLayoutId = 0;
            if (guestLoginSupport) {
                // 显示游客快速注册
                homePortraitLayoutId = resource.getIdentifier(
                        "home_portrait", "layout",
                        PritatixActivityUtils.getActivity().getPackageName());
            } else {
                // 不显示游客登录
                homePortraitLayoutId = resource.getIdentifier(
                        "home_portrait_v2", "layout",
                        PritatixActivityUtils.getActivity().getPackageName());
            }

            homeRootView = View.inflate(PritatixActivityUtils.getActivity(), homePortraitLayoutId,
                    null);
            FragmentTransaction ft = PritatixActivityUtils.getActivity().getFragmentManager()
                    .beginTransaction();
            CustomDialog dialog = new CustomDialog(homeRootView);
            ft.add(dialog, "homeDialog");
            dialog.setCancelable(false);
            // Committing while allowing state loss lets the dialog be added even after the
            // Activity has saved its state. setCancelable(false) means back and outside taps do
            // not close it.
            ft.commitAllowingStateLoss();
            // Stored so that later screens and button handlers can dismiss this fragment.
            PritatixActivityUtils.dialogPortait = dialog;
        } else {

            int homLandscapeLayoutId = 0;
            if (guestLoginSupport) {
                // 显示游客快速注册
                homLandscapeLayoutId = resource.getIdentifier(
                        "home_landscape", "layout",
                        PritatixActivityUtils.getActivity().getPackageName());
            } else {
                // 不显示游客登录
                homLandscapeLayoutId = resource.getIdentifier(
                        "home_landscape_v2", "layout",
                        PritatixActivityUtils.getActivity().getPackageName());
            }
            homeRootView = View.inflate(PritatixActivityUtils.getActivity(), homLandscapeLayoutId,
                    null);
            // A landscape dialog with cancel and outside-touch closing turned off. It is stored in
            // the shared slot before show so the sizing block at the end can find it.
            Customdialog homeDialog = new Customdialog(PritatixActivityUtils.getActivity());
            homeDialog.setContentView(homeRootView);
            homeDialog.setCancelable(false);
            homeDialog.setCanceledOnTouchOutside(false);
            PritatixActivityUtils.homeDialog = homeDialog;
            PritatixActivityUtils.homeDialog.show();
        }

        // These views are looked up in the inflated root, so both orientation layouts must contain
        // each named ID.
        int forgetPwId = resource.getIdentifier("forget_pwd", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int regiserId = resource.getIdentifier("regiser", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int registeredLoginId = resource.getIdentifier("registered_login", "id",
                PritatixActivityUtils.getActivity().getPackageName());

        int leftId = resource.getIdentifier("left", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int ltclose = resource.getIdentifier("ltclose", "id",
                PritatixActivityUtils.getActivity().getPackageName());

        LinearLayout forgetPwd = (LinearLayout) homeRootView
                .findViewById(forgetPwId);
        LinearLayout registe = (LinearLayout) homeRootView
                .findViewById(regiserId);
        LinearLayout registeredLogin = (LinearLayout) homeRootView
                .findViewById(registeredLoginId);
        ImageView leftImageView = (ImageView) homeRootView.findViewById(leftId);
        ImageView ltcloseImage = (ImageView) homeRootView
                .findViewById(ltclose);

        // Register and forgot-password hand off to the SDK entry points and leave this dialog
        // open. Login opens a new LoginAction that replaces this dialog.
        registe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().register(pritatixCallback);
            }
        });
        forgetPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().findPwd(pritatixCallback);

            }
        });
        registeredLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginAction loginAction = new LoginAction(pritatixCallback);
                loginAction.showLoginPage();
            }
        });

        // The visitor button is looked up only when guest login is on.
        if (guestLoginSupport) {
            int visitorId = resource.getIdentifier("visitor", "id",
                    PritatixActivityUtils.getActivity().getPackageName());
            LinearLayout visitor = (LinearLayout) homeRootView
                    .findViewById(visitorId);

            visitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts fast registration through the SDK, then closes the home dialog in
                    // either orientation.
                    PritatixSDK.getInstance().fastRegister(pritatixCallback);
                    if (PritatixActivityUtils.homeDialog != null) {
                        PritatixActivityUtils.homeDialog.dismiss();
                    }
                    if (PritatixActivityUtils.dialogPortait != null) {
                        PritatixActivityUtils.dialogPortait.dismissAllowingStateLoss();
                    }
                }
            });
        }


        // The back and close icons do the same thing. Each reports a quit with a success status
        // and puts {"message":"cancel"} under BaseConstantUtil.RESULT in the Activity's result.
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginBackBean bean = new LoginBackBean();
                bean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
                bean.setMemo("退出SDK页面");
                CallBackUtil.defaultService().quitCallBack(bean.objToStr(), pritatixCallback);
                Intent intent = PritatixActivityUtils.getActivity().getIntent();
                Bundle bundle = new Bundle();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("message", "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString(BaseConstantUtil.RESULT, obj.toString());
                // getIntent returns the Activity's current Intent object, so the extras added here
                // are carried by the Intent that setResult passes.
                intent.putExtras(bundle);
                PritatixActivityUtils.getActivity().setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK,
                        PritatixActivityUtils.getActivity().getIntent());

                if (PritatixActivityUtils.homeDialog != null) {
                    PritatixActivityUtils.homeDialog.dismiss();
                }
                if (PritatixActivityUtils.dialogPortait != null) {
                    PritatixActivityUtils.dialogPortait.dismissAllowingStateLoss();
                }

            }
        });

        ltcloseImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginBackBean bean = new LoginBackBean();
                bean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
                bean.setMemo("退出SDK页面");
                CallBackUtil.defaultService().quitCallBack(bean.objToStr(), pritatixCallback);
                Intent intent = PritatixActivityUtils.getActivity().getIntent();
                Bundle bundle = new Bundle();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("message", "cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString(BaseConstantUtil.RESULT, obj.toString());
                intent.putExtras(bundle);
                PritatixActivityUtils.getActivity().setResult(BaseConstantUtil.REQUEST_CODE_NO_BACK,
                        PritatixActivityUtils.getActivity().getIntent());

                if (PritatixActivityUtils.homeDialog != null) {
                    PritatixActivityUtils.homeDialog.dismiss();
                }
                if (PritatixActivityUtils.dialogPortait != null) {
                    PritatixActivityUtils.dialogPortait.dismissAllowingStateLoss();
                }
            }
        });

        // Only the landscape dialog is resized here, to 70% of the screen in each direction. For
        // example, a 1920x1080 display gives a 1344x756 window.
        if (PritatixActivityUtils.homeDialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            PritatixActivityUtils.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeigh = dm.heightPixels;

            Window dialogWindow = PritatixActivityUtils.homeDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (screenWidth * 0.7);
            lp.height = (int) (screenHeigh * 0.7);
            dialogWindow.setAttributes(lp);
        }
    }

    public void showLoginPage() {

        // Like showHomePage, this closes any open SDK dialog first, then builds the login form for
        // the current orientation.
        if (PritatixActivityUtils.homeDialog != null) {
            PritatixActivityUtils.homeDialog.dismiss();
        }
        if (PritatixActivityUtils.dialogPortait != null) {
            PritatixActivityUtils.dialogPortait.dismissAllowingStateLoss();
        }
        Resources resource = PritatixActivityUtils.getActivity().getResources();

        final View loginRootView;
        //横竖屏适配
        if (PritatixActivityUtils.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            int lgPortraitLayoutId = resource
                    .getIdentifier("login_portrait",
                            "layout", PritatixActivityUtils.getActivity().getPackageName());
            loginRootView = View.inflate(PritatixActivityUtils.getActivity(),
                    lgPortraitLayoutId, null);

            // In portrait, this fragment is not made non-cancelable, unlike the home screen.
            FragmentTransaction ft = PritatixActivityUtils.getActivity().getFragmentManager()
                    .beginTransaction();
            CustomDialog dialog = new CustomDialog(loginRootView);
            ft.add(dialog, "loginDialog");
            ft.commitAllowingStateLoss();
            PritatixActivityUtils.dialogPortait = dialog;


            int leftId = resource.getIdentifier("left", "id",
                    PritatixActivityUtils.getActivity().getPackageName());
            int ltcloseId = resource.getIdentifier("ltclose", "id",
                    PritatixActivityUtils.getActivity().getPackageName());
            ImageView leftImageView = (ImageView) loginRootView
                    .findViewById(leftId);
            ImageView ltcloseImage = (ImageView) loginRootView
                    .findViewById(ltcloseId);
            // In portrait, the back and close icons only dismiss the fragment. They send no quit
            // callback and set no result, unlike the home screen.
            leftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PritatixActivityUtils.dialogPortait.dismissAllowingStateLoss();
                }
            });

            ltcloseImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PritatixActivityUtils.dialogPortait.dismissAllowingStateLoss();

                }
            });
        } else {

            // 横屏
            int lgLandscapeLayoutId = resource.getIdentifier("login_landscape", "layout",
                    PritatixActivityUtils.getActivity().getPackageName());
            loginRootView = View.inflate(PritatixActivityUtils.getActivity(), lgLandscapeLayoutId, null);
            // The landscape login dialog keeps its default cancel behaviour, and its layout has no
            // back or close handlers here.
            Customdialog homeDialog = new Customdialog(PritatixActivityUtils.getActivity());
            homeDialog.setContentView(loginRootView);
            PritatixActivityUtils.homeDialog = homeDialog;
            PritatixActivityUtils.homeDialog.show();
        }

        // Both login layouts must provide every ID resolved below, because each view is used
        // without a null check.
        int usernameId = resource.getIdentifier("username", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int passwordId = resource.getIdentifier("password", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int loginSubmitTextId = resource.getIdentifier(
                "login_submit_text", "id",
                PritatixActivityUtils.getActivity().getPackageName());

        int loginTipLayoutId = resource.getIdentifier("login_tip_layout", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int loginTipTextId = resource.getIdentifier("login_tip_text", "id",
                PritatixActivityUtils.getActivity().getPackageName());

        int findPwdId = resource.getIdentifier("find_pwd", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int resgistersId = resource.getIdentifier("registers", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int findGMId = resource.getIdentifier("findGM", "id",
                PritatixActivityUtils.getActivity().getPackageName());
        int pushId = resource.getIdentifier("push", "id",
                PritatixActivityUtils.getActivity().getPackageName());

        int showPasswordTextId = resource.getIdentifier("show_password_text", "id",
                PritatixActivityUtils.getActivity().getPackageName());

        final EditText username = (EditText) loginRootView
                .findViewById(usernameId);
        final EditText userpwd = (EditText) loginRootView
                .findViewById(passwordId);
        final TextView loginSubmitText = (TextView) loginRootView
                .findViewById(loginSubmitTextId);
        // Assigning these fields is what makes showLoginTip work, so tips can only show after this
        // point.
        loginTipLayout = (LinearLayout) loginRootView
                .findViewById(loginTipLayoutId);
        loginTipText = (TextView) loginRootView
                .findViewById(loginTipTextId);
        TextView forgetPwd = (TextView) loginRootView.findViewById(findPwdId);
        TextView registers = (TextView) loginRootView
                .findViewById(resgistersId);
        TextView findGM = (TextView) loginRootView.findViewById(findGMId);
        ImageView imgView = (ImageView) loginRootView.findViewById(pushId);
        final TextView showPasswordText = (TextView) loginRootView.findViewById(showPasswordTextId);

        loginSubmitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog is shown before loginSubmit runs. Cancelling it reports
                // STATUS_LOGIN_USER_CANCLE to the game, but this does not stop a request that is
                // already running.
                ProgressUtil.show(PritatixActivityUtils.getActivity(), "提示", "登录中，请稍候...",
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                LoginBackBean loginBackBean = new LoginBackBean();
                                loginBackBean.setStatus(BaseConstantUtil.STATUS_LOGIN_USER_CANCLE);
                                loginBackBean.setMemo("用户取消登录验证");
                                loginBackBean.setGame(PropertiesUtil.getPropertiesValue("game"));
                                loginBackBean.setChannelNo(
                                        PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
                                BaseUtil.logDebugMsg("pritatix", "用户取消登录验证:" + loginBackBean.objToStr());
                                CallBackUtil.defaultService().loginCallBack(
                                        loginBackBean.objToStr(), pritatixCallback);
                            }
                        });

                // The raw field text is passed on. loginSubmit does the empty check and trims
                // before sending.
                final String user = username.getText().toString();
                final String pwd = userpwd.getText().toString();
                loginSubmit(user, pwd);
                Log.d("pritatix SDK", "loginSubmitText");
                try {
                    // Appends a timestamped marker to the same local error file that saveData uses
                    // for exceptions.
                    saveData(System.currentTimeMillis() + ":" + "loginSubmitText");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        forgetPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().findPwd(pritatixCallback);
            }
        });

        registers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().register(pritatixCallback);

            }
        });

        findGM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the ConstantUtil.FIND_GM address in an external app that handles VIEW
                // intents, then closes the login dialog.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(ConstantUtil.FIND_GM);
                intent.setData(content_url);
                PritatixActivityUtils.getActivity().startActivity(intent);

                if (PritatixActivityUtils.homeDialog != null) {
                    PritatixActivityUtils.homeDialog.dismiss();
                }
                if (PritatixActivityUtils.dialogPortait != null) {
                    PritatixActivityUtils.dialogPortait.dismissAllowingStateLoss();
                }
            }
        });

        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is read on every tap but is used only the first time, when the popup is
                // created. Later taps just show or hide that same popup.
                List list = getSavedAccountList();
                if (null != popupWindow) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        // Turning focus off after dismissing stops the hidden popup from taking
                        // input. The popup is shown again unchanged on the next tap.
                        popupWindow.setFocusable(false);
                    } else {
                        popupWindow.showAsDropDown(username, -20, 0);
                    }
                } else {
                    popuwindow(list, username, userpwd);
                }
            }
        });

        // The current label text decides the action. The show label switches the field to
        // visible-password input and sets the label to hide, and any other text switches back to
        // masked input.
        showPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断当前控件状态
                if (showPasswordText.getText().equals("显示")) {
                    // 当控制文本为显示
                    // 设置控制为显示密码
                    userpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordText.setText("隐藏"); // 显示成功则文本 将会切换为 隐藏
                } else {
                    // 当控制文本为隐藏时
                    // 设置控制为密码隐藏
                    userpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordText.setText("显示"); // 隐藏成功则文本将会切换为 显示
                }
                testCount++;
                // Every tenth tap shows the SDK version as a toast.
                if (testCount == 10) {
                    // 取出原始版本字符串
                    String version = PritatixSDK.getVersion();
                    SharedPreferences sp = PritatixActivityUtils.getActivity().getSharedPreferences("PatchInfo", Context.MODE_PRIVATE);
                    // 获取热补丁信息，如果有则进行原始版本号截取
                    String pathVersion = sp.getString("version", null);
                    if (pathVersion != null) {
                        // 版本信息以“.”分隔，最后一段替换为补丁版本号
                        int index = version.lastIndexOf(".");
                        // 截取原始包版本号的前缀
                        String str = version.substring(0, index + 1);
                        // 替换版本号为热补丁版本号
                        version = str + pathVersion;
                    }
                    // When a patch version is stored, the last dot-separated part is replaced. For
                    // example, "1.2.3" with patch "7" becomes "1.2.7". If the version has no dot,
                    // index is -1 and the result is just the patch value.
                    Toast.makeText(activity, "v" + version, Toast.LENGTH_SHORT).show();
                    testCount = 0;
                }
            }
        });

        // This uses the same 70% sizing as the home screen and applies only when the landscape
        // slot holds a dialog.
        if (PritatixActivityUtils.homeDialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            PritatixActivityUtils.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeigh = dm.heightPixels;

            Window dialogWindow = PritatixActivityUtils.homeDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (int) (screenWidth * 0.7);
            lp.height = (int) (screenHeigh * 0.7);
            dialogWindow.setAttributes(lp);
        }

    }


}
