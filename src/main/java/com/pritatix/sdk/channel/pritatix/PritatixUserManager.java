/*
 * Holds the account state for the pritatix login channel and drives its login dialogs. A lazily
 * created singleton keeps the logged-in UserBean, the cached guest credentials and the country
 * list. It persists them through encrypted preferences, private files and the account databases.
 * Every login response goes through handleLoginResult, which maps the server status to a success,
 * parental, face-auth, pay-login, minor, ban or failure branch. Those branches end in
 * dealLoginSuccess or dealLoginFail. Results reach the host through the PritatixSdkUser callback,
 * which setPritatixSdkUser must install first, because several dialog callbacks call it directly.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.jiyan.JiyanSdkHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.pritatix.bean.CountryBean;
import com.pritatix.sdk.channel.pritatix.bean.NoticeBean;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.dialog.LoginDialog;
import com.pritatix.sdk.channel.pritatix.dialog.LoginIndexDialog;
import com.pritatix.sdk.channel.pritatix.view.NoticeDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.presenter.BindIdCardPresenter;
import com.pritatix.sdk.channel.pritatix.presenter.GuestBindIdCardPresenter;
import com.pritatix.sdk.channel.pritatix.presenter.PasswordPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.CommonDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.faceauth.FaceAuthHelper;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.UserNameDbUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Instances come only from getInstance, since the constructor is private, so every caller shares
 * the same mUserBean, guest fields and country data.
 */
public class PritatixUserManager {

    /**
     * 每个用户对应的mimiId
     */
    private final static String MMID_FILE_NAME = "pritatix_mmid";

    /**
     * Preference key for the area code remembered after a login of type 4; saveDefaultCountyArea
     * writes it and setDefaultCountry reads it.
     */
    public static final String DEFAULT_COUNTRY_KEY = "default_country_key";

    /**
     * This preference file and the AUTO_LOGIN_USER key below hold the AES-encrypted auto-login
     * entry that saveNewUser writes, getAutoLoginUser reads and userLogout deletes.
     */
    private final static String CONFIG_FILE_NAME = "pritatix";

    private final static String AUTO_LOGIN_USER = "autoLoginUser";

    private boolean isOldGuestFormat = false;
    /**
     * 游客用户
     */
    private String mGuestName;
    /**
     * packageInof and saveGuestUser fill this together with mGuestName. Only mGuestName is used to
     * filter the guest out of history lists.
     */
    private String mGuestPwd;
    /**
     * 登录后的用户信息
     */
    private UserBean mUserBean;

    /**
     * Stays null until setCountryBeanList parses area.json, and keeps its old value if parsing
     * fails. getCountryNameByArea then falls back to the mainland-China name.
     */
    private List<CountryBean> mCountryBeanList;

    /**
     * Set by either setDefaultCountry overload. The Activity overload falls back to area 86
     * whenever no area is stored or an error occurs.
     */
    private CountryBean mDefaultCountry;

    /**
     * 是否支持海外手机号登录
     */
    private boolean supportOversea = false;

    // 人脸识别(默认无人脸识别功能)
    private boolean mhasFaceAuth = false;

    /**
     * 雷霆账号相关操作的回调
     */
    private PritatixSdkUser mPritatixSdkUser;

    /**
     * getInstance creates this lazily with no locking, so the first access is expected to come
     * from a single thread.
     */
    private static PritatixUserManager _instance = null;

    /**
     * Reading the guest file here also fills mGuestName and mGuestPwd through packageInof. This
     * lets the history methods filter out the guest right after the first getInstance call.
     */
    private PritatixUserManager() {
        //初始化游客信息
        loadGuestUser();
    }

    /**
     * 获取实例
     */
    public static PritatixUserManager getInstance() {
        if (_instance == null) {
            _instance = new PritatixUserManager();
        }
        return _instance;
    }

    /*===========================================账号相关操作=========================================*/

    public void setPritatixSdkUser(PritatixSdkUser pritatixSdkUser) {
        this.mPritatixSdkUser = pritatixSdkUser;
    }

    /**
     * 判断用户是否已经登陆(校验串与登录cookie一致时返回true)
     */
    public boolean isUserLogin() {
        // A session counts only when username, sid and checkStr are all non-blank and checkStr
        // equals a fresh encryptLoginCookie of username and sid. saveNewUser builds checkStr the
        // same way, so a bean set by setUserBean without a matching checkStr fails this check.
        if (mUserBean == null) {
            return false;
        }
        if (PreCheck.isAnyBlank(mUserBean.getUsername(), mUserBean.getSid(), mUserBean.getCheckStr())) {
            return false;
        }
        String compare = CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(), BaseConstantUtil.G_1);
        return mUserBean.getCheckStr().equals(compare);
    }

    /**
     * 判断游客用户
     */
    public boolean isGuestUser(String username) {
        // Reads the guest file again on every call instead of using mGuestName, and returns false
        // when no guest is stored. username must be non-null because equals is called on it.
        UserBean guestUser = loadGuestUser();
        return guestUser != null && username.equals(guestUser.getUsername());
    }

    /**
     * 保存用户登陆时的账号信息（数据库）
     *
     * @param userBean
     */
    public void saveLoginUser(Activity activity, UserBean userBean) {
        DbUtil.defaultDB().newUserLogin(activity, userBean);
    }

    /**
     * 保存登录用户信息
     */
    public void saveNewUser(Activity activity, UserBean userBean) {
        // Copies field by field into the existing bean instead of replacing it. Fields not listed
        // here, such as the password, mmid and privacy end date, keep whatever value the previous
        // bean held.
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        mUserBean.setGame(SdkConfigManager.getInstanse().getGame());
        mUserBean.setToken(userBean.getToken());
        mUserBean.setTimestamp(userBean.getTimestamp());
        mUserBean.setUsername(userBean.getUsername());
        mUserBean.setSid(userBean.getSid());
        mUserBean.setUid(userBean.getUid());
        // userId is filled from the sid, not from the uid.
        mUserBean.setUserId(userBean.getSid());//最新兼容
        mUserBean.setIsFast(userBean.getIsFast());
        mUserBean.setStatus(userBean.getStatus());
        mUserBean.setMessage(userBean.getMessage());

        mUserBean.setRealNameAuth(userBean.getRealNameAuth());
        mUserBean.setAdult(userBean.getAdult());
        mUserBean.setAge(userBean.getAge());
        mUserBean.setChannelNo(userBean.getChannelNo());
        mUserBean.setBind(userBean.getBind());
        mUserBean.setRegistTime(userBean.getRegistTime());
        mUserBean.setCode(userBean.getCode());
        mUserBean.setIsSetPwd(userBean.getIsSetPwd());
        mUserBean.setIsRegister(userBean.getIsRegister());
        mUserBean.setUsableTime(userBean.getUsableTime());
        mUserBean.setDestroyTip(userBean.getDestroyTip());
        mUserBean.setTip(userBean.getTip());
        mUserBean.setNoticeId(userBean.getNoticeId());
        mUserBean.setShowProtocol(userBean.getShowProtocol());
        mUserBean.setLoginType(userBean.getLoginType());
        // checkStr is derived from the username and sid set just above, which is exactly the value
        // isUserLogin recomputes and compares.
        mUserBean.setCheckStr(CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(), BaseConstantUtil.G_1));
        // Only these six fields are persisted for auto-login, as AES-encrypted JSON. If building
        // or encrypting throws, text stays null and the previously saved entry is left untouched.
        String text = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userBean.getUsername());
            jsonObject.put("userpwd", userBean.getUserpwd());
            jsonObject.put("timestamp", userBean.getTimestamp());
            jsonObject.put("token", userBean.getToken());
            jsonObject.put("sid", userBean.getSid());
            jsonObject.put("uid", userBean.getUid());
            text = AesUtil.encrypt(jsonObject.toString());
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(text)) {
            PreferencesUtil.savePreferences(activity, CONFIG_FILE_NAME, AUTO_LOGIN_USER, text);
        }
    }

    /**
     * 更新用户账号信息
     *
     * @param userBean
     */
    public void updateUserAccount(Activity activity, UserBean userBean) {
        // Delegates entirely to saveNewUser, so an update also rewrites the auto-login preference.
        saveNewUser(activity, userBean);
    }

    /**
     * The encrypted preference is tried first. An empty value or any decrypt or parse failure
     * falls through to the account database. The result is null when neither source yields a user.
     * A saved entry without uid gives 0 through optLong.
     */
    public UserBean getAutoLoginUser(Activity activity) {
        //先尝试从本地保存的配置里找
        String text = PreferencesUtil.getPreferences(activity, CONFIG_FILE_NAME, AUTO_LOGIN_USER);
        if (!TextUtils.isEmpty(text)) {
            try {
                String config = AesUtil.decrypt(text);
                JSONObject jsonObject = new JSONObject(config);
                UserBean userBean = new UserBean();
                userBean.setUsername(jsonObject.optString("username"));
                userBean.setUserpwd(jsonObject.optString("userpwd"));
                userBean.setTimestamp(jsonObject.optString("timestamp"));
                userBean.setToken(jsonObject.optString("token"));
                userBean.setSid(jsonObject.optString("sid"));
                userBean.setUid(jsonObject.optLong("uid"));
                return userBean;
            } catch (Exception e) {
                //ignored
            }
        }
        // The database lookup fills this empty bean, which is returned only when that lookup
        // reports a logged-in user.
        UserBean userBean = new UserBean();
        //再从老版本的本地数据库找
        return DbUtil.defaultDB().isUserLogin(activity, userBean) ? userBean : null;
    }

    /**
     * 获取登陆成功后用户信息
     */
    public UserBean getLoginUser() {
        return mUserBean;
    }

    /**
     * Stores the bean as given without recomputing checkStr, so isUserLogin depends on the
     * caller's bean already carrying a matching one.
     */
    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    /**
     * 删除登录成功后的用户信息，表示用户已注销
     */
    public void userLogout(Activity activity) {
        // Deletes the auto-login preference, calls the database logout and drops the in-memory
        // bean, so isUserLogin returns false afterwards. Guest credentials and stored mmid values
        // are not touched.
        PreferencesUtil.deletePreferences(activity, CONFIG_FILE_NAME, AUTO_LOGIN_USER);
        DbUtil.defaultDB().userLogout(activity);
        mUserBean = null;
    }

    /**
     * Writes only username and password, as AES-encrypted JSON, to leitingdata.txt. The guest
     * fields are assigned after the write, so a failed write leaves them unchanged.
     */
    public void saveGuestUser(UserBean userBean) {
        try {
            isOldGuestFormat = false;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userBean.getUsername());
            jsonObject.put("userpwd", userBean.getUserpwd());
            String text = AesUtil.encrypt(jsonObject.toString());
            FileUtil.savePritatixData(text, "leitingdata.txt");

            mGuestName = userBean.getUsername();
            mGuestPwd = userBean.getUserpwd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses decrypted guest JSON, updates the cached guest name and password as a side effect,
     * and returns a bean marked isFast "1". Missing keys become empty strings through optString,
     * and invalid JSON throws to the caller.
     */
    private UserBean packageInof(String content) throws Exception {
        JSONObject jsonObject = new JSONObject(content);
        mGuestName = jsonObject.optString("username");
        mGuestPwd = jsonObject.optString("userpwd");
        UserBean userBean = new UserBean();
        userBean.setUsername(mGuestName);
        userBean.setUserpwd(mGuestPwd);
        userBean.setIsFast("1");
        return userBean;
    }

    /**
     * 读取游客用户信息
     */
    public UserBean loadGuestUser() {
        try {
            // data.txt is read first, with a DES key built from a constant plus the device model
            // and serial, so its content depends on the device. If that file is empty or decrypts
            // to nothing, leitingdata.txt, the AES format saveGuestUser writes, is tried next.
            String text = FileUtil.loadPritatixData("data.txt");
            if (text != null && !text.equals("")) {
                String content = DesUtil.decrypt(text, BaseConstantUtil.G_1 + PhoneUtil.getDeviceMODEL() + PhoneUtil.getSerialno());
                if (content != null && !content.equals("")) {
                    return packageInof(content);
                }
            }
            String text2 = FileUtil.loadPritatixData("leitingdata.txt");
            if (text2 != null && !text2.equals("")) {
                String content = AesUtil.decrypt(text2);
                if (content != null && !content.equals("")) {
                    return packageInof(content);
                }
            }
        } catch (Exception e) {
            // An exception from either file ends the lookup, so a throw while handling data.txt
            // skips leitingdata.txt and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回游客用户id
     */
    public String getGuestUserName() {
        // The cached name is used when present. Otherwise the file is reloaded, and packageInof
        // already sets mGuestName during that load. The result is null when no guest exists.
        if (!TextUtils.isEmpty(mGuestName)) {
            return mGuestName;
        } else {
            UserBean userBean = loadGuestUser();
            if (userBean != null) {
                mGuestName = userBean.getUsername();
            }
            return mGuestName;
        }
    }

    /**
     * 删除用户
     *
     * @param username
     */
    public void deleteByUsername(Activity activity, String username) {
        DbUtil.defaultDB().deleteByUsername(activity, username);
    }

    public void deletePwdByUsername(Activity activity, String username) {
        DbUtil.defaultDB().deletePwdByUsername(activity, username);
    }

    /**
     * 查询用户平时是否登陆成功过
     *
     * @param username
     */
    public UserBean loadUser(Activity activity, String username) {
        return DbUtil.defaultDB().queryByUsername(activity, username);
    }

    /**
     * 获得此账号之前登录时保存的密码
     *
     * @param username
     * @return password
     */
    public String getPassword(Activity activity, String username) {
        // Passwords are stored DES-encrypted, as autoLoginByPwd produces them, so the database
        // value is decrypted here. An unknown user or an empty stored password yields an empty
        // string.
        UserBean userBean = DbUtil.defaultDB().queryByUsername(activity, username);
        if (userBean != null && !TextUtils.isEmpty(userBean.getUserpwd())) {
            return DesUtil.decrypt(userBean.getUserpwd());
        }
        return "";
    }

    /**
     * 获取保存过的登陆成功的用户历史记录
     */
    public String[] getUserHistory(Activity activity) {
        // Returns null when the database gives no list, while getUserHistoryList returns an empty
        // list in that case. For example, saved [a, guest1, b] with mGuestName guest1 gives [a,
        // b].
        List<UserBean> accountBeans = DbUtil.defaultDB().getSavedAccount(activity);
        if (accountBeans == null) {
            return null;
        }
        //过滤掉游客账号
        if (mGuestName != null) {
            // The removal goes through the iterator so the list can shrink during the loop without
            // a ConcurrentModificationException. Every entry equal to the guest name is dropped.
            Iterator<UserBean> iterator = accountBeans.iterator();
            while (iterator.hasNext()) {
                if (mGuestName.equals(iterator.next().getUsername())) {
                    iterator.remove();
                }
            }
        }
        String[] userList = new String[accountBeans.size()];
        for (int i = 0; i < accountBeans.size(); i++) {
            userList[i] = accountBeans.get(i).getUsername();
        }
        return userList;
    }

    /**
     * Never returns null. Unlike getUserHistory, this list also hides names containing "(" unless
     * overseas support is on. Those are names carrying an area code in parentheses, which
     * dealLoginSuccess parses.
     */
    public List<String> getUserHistoryList(Activity activity) {
        List<UserBean> accountBeans = DbUtil.defaultDB().getSavedAccount(activity);
        List<String> arrList = new ArrayList<String>();
        if (accountBeans == null) {
            return arrList;
        }
        //过滤掉游客账号
        for (UserBean bean : accountBeans) {
            // An entry is kept only if it is not the guest and, without overseas support, has no
            // "(". For example, [a, x(852), guest1] with guest guest1 and overseas off gives [a].
            if ((mGuestName == null || !mGuestName.equals(bean.getUsername()))
                    && (supportOversea || !bean.getUsername().contains("("))) {
                arrList.add(bean.getUsername());
            }
        }
        return arrList;
    }

    /**
     * Records the name in the separate username-only database that feeds getUsernameHistoryList,
     * apart from the UserBean account table.
     */
    public void saveLoginUsername(Activity activity, String username) {
        UserNameDbUtil.defaultDB().newUserLogin(activity, username);
    }

    public List<String> getUsernameHistoryList(Activity activity) {
        List<String> account = UserNameDbUtil.defaultDB().getSavedAccount(activity);
        if (!supportOversea) {
            // Parenthesized names are removed in place when overseas is off. After each removal,
            // i-- makes the element that shifted into slot i get checked too. For example, [a(1),
            // b(2), c] removes a(1), steps back, removes b(2), then keeps c.
            for (int i = 0; i < account.size(); i++) {
                if (account.get(i).contains("(")) {
                    account.remove(account.get(i));
                    i--;
                }
            }
        }
        return account;
    }

    public void deleteUsername(Activity activity, String username) {
        UserNameDbUtil.defaultDB().deleteByUsername(activity, username);
    }

    /**
     * 游客登陆停用提醒
     *
     * @param activity
     * @param listener
     */
    public void remindFastRegister(final Activity activity, final IOnLoginListener listener, final UserBean userBean, final boolean isForce, final Handler handler) {
        boolean isPassed = false;
        // The guest is treated as expired only when usableTime is present and below 1. So 0 means
        // expired, while 1 or null means not expired.
        if (userBean.getUsableTime() != null && userBean.getUsableTime() < 1) {
            isPassed = true;
        }

        String text;
        // The default text comes from resource msg1 when realNameAuth is "0" and from msg2
        // otherwise. A server tip replaces it only once the guest has expired.
        if ("0".equals(userBean.getRealNameAuth())) {
            text = SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_toast_msg1");
        } else {
            text = SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_toast_msg2");
        }
        if (isPassed && !TextUtils.isEmpty(userBean.getTip())) {
            text = userBean.getTip();
        }

        final boolean finalIsPassed = isPassed;
        // The tip dialog is pushed onto DialogStack, so later pop or clear calls in the binding
        // flow can remove it.
        CommonScaleDialog dialog = CommonDialogFactory.getInstance()
                .createGuestLoginTipDialog(activity, text, isPassed, new Callable<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> target) {
                        // Submit opens guest binding. Any other action follows the else branch,
                        // which goes home when expired or realNameAuth is "2" and otherwise
                        // reports cancel through onLogin(null).
                        if ("submit".equals(target.get("action"))) {
                            GuestBindIdCardPresenter presenter = new GuestBindIdCardPresenter(activity, userBean);
                            presenter.setBackListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogStack.getInstance().pop(activity);
                                    // Backing out of binding uses a wider rule than dismissing the
                                    // tip. With realNameAuth "1" and not expired, back from
                                    // binding returns to the login home, while dismissing the tip
                                    // calls onLogin(null).
                                    if (finalIsPassed || !"0".equals(userBean.getRealNameAuth())) {
                                        showLoginHome(activity);
                                    } else {
                                        //只有在未过期、需要调起实名认证且实名认证没通过时才提示取消登录
                                        if (listener != null) {
                                            listener.onLogin(null);
                                        }
                                    }
                                }
                            });
                            presenter.show();
                        } else {
                            if (finalIsPassed || "2".equals(userBean.getRealNameAuth())) {
                                showLoginHome(activity);
                            } else {
                                //只有在未过期、需要调起实名认证且实名认证没通过时才提示取消登录
                                if (listener != null) {
                                    listener.onLogin(null);
                                }
                            }
                        }
                    }
                });
        DialogStack.getInstance().push(dialog, activity);
    }

    /**
     * 游客用户支付提醒
     */
    public void remindGuestUserPay(final Activity activity, final Handler handler) {
        // Both buttons first report payment failure -1005 through the handler, so the payment
        // counts as failed whether or not the guest upgrades. The upgrade button then opens guest
        // binding for the current mUserBean. The dialog cannot be cancelled, so one of the two
        // buttons must be pressed.
        new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_pay_toast_msg"))
                .setPositiveButton(ResUtil.getString(activity, "lt_upgrade_account_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payFailNotify(handler, "-1005", ResUtil.getString(activity, "lt_pay_error_msg") + "(-1005)");
                        GuestBindIdCardPresenter presenter = new GuestBindIdCardPresenter(activity, mUserBean);
                        presenter.show();
                    }
                })
                .setNegativeButton(ResUtil.getString(activity, "lt_next_time_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payFailNotify(handler, "-1005", ResUtil.getString(activity, "lt_pay_error_msg") + "(-1005)");
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * 进入实名验证页面
     *
     * @param activity
     */
    public void toRealNameAuth(final Activity activity, final IOnLoginListener listener, final UserBean userBean, final boolean isAutoLogin, boolean isAuth) {
        // Records under the sid, before any UI, that the real-name tip was shown. A non-blank
        // reAuthTip from the server replaces the default text.
        SharedPreferencesUtil.put(activity, "show_real_name_tip", userBean.getSid(), true);
        String text = ResUtil.getString(activity, "lt_realname_account_toast");
        if (!PreCheck.isAnyBlank(userBean.getReAuthTip())) {
            text = userBean.getReAuthTip();
        }
        BindIdCardPresenter presenter = new BindIdCardPresenter(activity, userBean, isAuth, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().clear();
                // Back from binding clears the whole dialog stack. realNameAuth "0" reports
                // onLogin(null). Any other value sends status -1 to mPritatixSdkUser, which must
                // be set by then.
                if ("0".equals(userBean.getRealNameAuth())) {
                    //自愿实名，取消实名认证不提示
                    if (listener != null) {
                        listener.onLogin(null);
                    }
                } else {
                    //未实名成功提示取消注册
                    String status = String.valueOf(-1);
                    String message = ResUtil.getString(activity, "lt_user_cancel_real_name_msg");
                    mPritatixSdkUser.loginFailNotify(status, message, isAutoLogin, userBean.getLoginType());
                }
            }
        });
        presenter.show();
    }

    /**
     * 防沉迷支付提醒
     */
    public void remindPayWallow(final Activity activity, final String message, final boolean isGuestUser, final UserBean userBean, final Handler handler) {
        // Confirm always reports payment failure -1005 first. Guests then get guest binding,
        // non-guests whose realNameAuth is not "1" get id-card binding, and a real-named user gets
        // no further screen.
        CustomAlertDialog dialog = new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(message)
                .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payFailNotify(handler, "-1005", ResUtil.getString(activity, "lt_pay_error_msg") + "(-1005)");
                        if (isGuestUser) {
                            GuestBindIdCardPresenter presenter = new GuestBindIdCardPresenter(activity, mUserBean);
                            presenter.show();
                        } else if (!"1".equals(userBean.getRealNameAuth())) {
                            BindIdCardPresenter presenter1 = new BindIdCardPresenter(activity, mUserBean, false, "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogStack.getInstance().clear();
                                    ShushuLogHelper.getInstance().clickReport(activity, "返回");
                                }
                            });
                            presenter1.show();
                        } else if ("1".equals(userBean.getRealNameAuth()) && "0".equals(userBean.getAdult())) {
                        }
                    }
                }).setCancelable(false);
        // The cancel button is added only for guests or non-real-named users, so a real-named user
        // sees just the confirm button and cannot cancel the dialog.
        if (isGuestUser || !"1".equals(userBean.getRealNameAuth())) {
            dialog.setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    payFailNotify(handler, "-1005", ResUtil.getString(activity, "lt_pay_error_msg") + "(-1005)");
                }
            });
        }
        dialog.create().show();
    }

    /**
     * Posts a message with what set to 6 and the code and text under resultCode and resultMsg,
     * which the handler's owner reads. handler must be non-null.
     */
    public void payFailNotify(final Handler handler, String code, String message) {
        Message msg = handler.obtainMessage();
        msg.what = 6;
        Bundle data = new Bundle();
        data.putString("resultCode", code);
        data.putString("resultMsg", message);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 未实名认证用户支付提醒
     */
    public void remindUnAuthUserPay(final Activity activity, final Handler handler) {
        // Same shape as remindGuestUserPay: both buttons report failure -1005 first, and the
        // positive one opens id-card binding whose back button clears the dialog stack and logs
        // the click.
        new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(SdkConfigManager.getInstanse().getResValue(activity, "lt_realname_auth_toast_msg1"))
                .setPositiveButton(ResUtil.getString(activity, "lt_go_realname_auth_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payFailNotify(handler, "-1005", ResUtil.getString(activity, "lt_pay_error_msg") + "(-1005)");
                        new BindIdCardPresenter(activity, mUserBean, false, "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogStack.getInstance().clear();
                                ShushuLogHelper.getInstance().clickReport(activity, "返回");
                            }
                        }).show();
                    }
                })
                .setNegativeButton(ResUtil.getString(activity, "lt_next_time_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        payFailNotify(handler, "-1005", ResUtil.getString(activity, "lt_pay_error_msg") + "(-1005)");
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * 强制设置密码（首次快速注册之后强制设置密码）
     *
     * @param userBean
     */
    public void remindSetPwdAuth(final Activity activity, final IOnLoginListener listener, final UserBean userBean, boolean canCancel) {
        // isSetPwd 3 selects the dialog variant passed as isThreeGuest. Submit opens set-password
        // without closing the tip, while any other action clears the stack and reports cancel
        // through onLogin(null).
        boolean isThreeGuest = userBean.getIsSetPwd() == 3;
        CommonScaleDialog dialog = CommonDialogFactory.getInstance()
                .createSetPwdTipDialog(activity, isThreeGuest, new Callable<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> target) {
                        if ("submit".equals(target.get("action"))) {
                            new PasswordPresenter(activity, userBean).showSetPwd(false);
                        } else {
                            DialogStack.getInstance().clear();
                            if (listener != null) {
                                listener.onLogin(null);
                            }
                        }
                    }
                });
        DialogStack.getInstance().push(dialog, activity);
        ShushuLogHelper.getInstance().viewReport(activity, "引导设置密码", "");
    }

    /**
     * 密码泄露提醒
     *
     * @param activity
     * @param username
     */
    public void passwordLeakReminder(final Activity activity, final String username, final String mDate) {
        // Returns silently when the account is not saved locally or mDate is not in yyyy-MM-dd
        // form. The reminder is driven by warnCount and warnEndDate stored on the database row.
        final UserBean userBean = DbUtil.defaultDB().queryByUsername(activity, username);
        if (userBean == null) {
            return;
        }
        Date date = DateUtil.getDateFromString(mDate, "yyyy-MM-dd");
        if (date == null) {
            return;
        }
        // A missing or already-past end date is replaced by now, so the warning shows whenever
        // mDate is later than both now and the stored end date. For example, with the end date set
        // to tomorrow, mDate the day after warns, while mDate equal to tomorrow resets the count.
        Date warnEndDate = DateUtil.getDateFromString(userBean.getWarnEndDate(), "yyyy-MM-dd");
        if (warnEndDate == null || warnEndDate.before(new Date())) {
            warnEndDate = new Date();
        }
        // warnCount must be a numeric string, because Integer.parseInt below throws on null or
        // text and nothing in this method catches it.
        if (date.after(warnEndDate)) {
            //如果当前日期晚于上次提示结束时间，则提示
            final int warnCount = Integer.parseInt(userBean.getWarnCount());
            CustomAlertDialog dialog = new CustomAlertDialog(activity);
            dialog.setTitle(ResUtil.getString(activity, "lt_hint_text"));
            dialog.setMessage(SdkConfigManager.getInstanse().getResValue(activity, "lt_password_leak_toast_msg"));
            dialog.setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //增加警示次数
                    userBean.setWarnCount(String.valueOf(warnCount + 1));
                    DbUtil.defaultDB().updateUserLogin(activity, userBean);
                }
            });
            // The count is read before the dialog opens. Once five confirmations are stored, the
            // never-remind button appears; it saves mDate as the end date and resets the count to
            // 0.
            if (warnCount > 4) {
                dialog.setNegativeButton(ResUtil.getString(activity, "lt_never_remind_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //保存结束时间,清空警示次数
                        userBean.setWarnEndDate(mDate);
                        userBean.setWarnCount(String.valueOf(0));
                        DbUtil.defaultDB().updateUserLogin(activity, userBean);
                    }
                });
            }
            dialog.create().show();
        } else {
            //警示次数重新计数
            userBean.setWarnCount(String.valueOf(0));
            DbUtil.defaultDB().updateUserLogin(activity, userBean);
        }
    }

    /**
     * Titles and texts differ for guests and registered users. Both buttons decide the outcome,
     * and the dialog cannot be cancelled.
     */
    public void remindPayLogin(final Activity activity, final UserBean userBean, final String message, final boolean isAuto, final boolean isGuestUser) {
        String title, text;
        if (isGuestUser) {
            title = ResUtil.getString(activity, "lt_guest_pay_login");
            text = SdkConfigManager.getInstanse().getResValue(activity, "lt_guest_pay_login_tip");
        } else {
            title = ResUtil.getString(activity, "lt_pay_login");
            text = SdkConfigManager.getInstanse().getResValue(activity, "lt_pay_login_tip");
        }
        new CustomAlertDialog(activity)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guests go to guest binding, whose back button reports cancel -2. Others
                        // hand the server message and isAuto to the host's payLogin. The cancel
                        // button reports failure 10019.
                        if (isGuestUser) {
                            //游客绑定手机号
                            GuestBindIdCardPresenter presenter = new GuestBindIdCardPresenter(activity, userBean);
                            presenter.setBackListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogStack.getInstance().pop(activity);
                                    String status = String.valueOf(-2);
                                    String message = ResUtil.getString(activity, "lt_user_cancel_login_msg");
                                    mPritatixSdkUser.loginFailNotify(status, message, false, userBean.getLoginType());
                                }
                            });
                            presenter.show();
                        } else {
                            mPritatixSdkUser.payLogin(message, userBean, isAuto);
                        }
                    }
                })
                .setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPritatixSdkUser.loginFailNotify("10019", ResUtil.getString(activity, "lt_pay_login_fail"), isAuto, userBean.getLoginType());
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /*===========================================webview相关操作=========================================*/

    protected void openSDKActivity(Activity activity, String objectName, UserBean userBean, String url) {
        // Starts SdkActivity for result with request code 1. The extras are url, objectName and
        // the bean serialized by objToStr, or an empty string when there is no bean. The result
        // arrives in the calling activity's onActivityResult.
        String userInfo = "";
        if (userBean != null) {
            userInfo = userBean.objToStr();
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", objectName);
        bundle.putString("userInfo", userInfo);
        Intent it = new Intent();
        it.setClass(activity, SdkActivity.class);
        it.putExtras(bundle);
        activity.startActivityForResult(it, 1);
    }

    /*===========================================登录sdk服务器相关操作=========================================*/

    /**
     * 直接登录
     *
     * @param username
     * @param password
     */
    public void login(String username, String password) {
        // Without the callback only a toast with -2001 appears. No failure is reported to the
        // host.
        if (mPritatixSdkUser == null) {
            ToastUtils.show("登录失败，请重试(-2001)");
            return;
        }
        mPritatixSdkUser.doSdkLogin(username, password);
    }

    /**
     * 实名认证之后调用此接口
     *
     * @param userBean
     */
    public void realNameLogin(UserBean userBean) {
        if (mPritatixSdkUser == null) return;
        mPritatixSdkUser.realNameLogin(userBean);
    }

    /**
     * Returns silently when the callback is unset. username and pwd must be non-null, since both
     * are trimmed.
     */
    public void autoLoginByPwd(final Activity activity, String username, String pwd, int loginType, boolean isGuest) {
        if (mPritatixSdkUser == null) {
            return;
        }
        final UserBean userBean = new UserBean();
        // The bean's loginType, 7 for guests and otherwise the given type, is what parseUserBean
        // copies to the logged-in user. The literal 7 passed to handleLoginResult chooses the
        // success and failure branches.
        userBean.setLoginType(isGuest ? 7 : loginType);
        userBean.setUsername(username.trim());
        // An empty encryption result reports failure -3 without sending any request.
        String encryptPwd = DesUtil.encrypt(pwd.trim());
        if (TextUtils.isEmpty(encryptPwd)) {
            loginFailNotify(String.valueOf(-3), ResUtil.getString(activity, "lt_encrypt_fail_msg"), false, 7);
        } else {
            userBean.setUserpwd(encryptPwd);
            CommonHttpService.userNamePwdLogin(activity, userBean, false, new Callable<BaseBean>() {
                @Override
                public void call(BaseBean baseBean) {
                    handleLoginResult(activity, baseBean, userBean, 7);
                }
            });
        }
    }

    /**
     * 主动退出，通知合作方
     */
    public void initiativeQuit() {
        if (mPritatixSdkUser == null) return;
        mPritatixSdkUser.quitNotify();
    }

    /**
     * Appends a record, the sid followed by an end date two years from today in yyyy-MM-dd, to the
     * per-game DES-encrypted file, using a comma as separator. The same date is set on the bean. A
     * blank sid writes nothing.
     */
    public void addAgreePrivacyPolicyRecord(UserBean userBean) {
        String privacyPolicyData = SdkConfigManager.getInstanse().getGame() + "_PrivacyPolicyData.txt";
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        c.add(Calendar.YEAR, 2);
        String endDateString = DateUtil.getTimeFormat(c.getTime(), "yyyy-MM-dd");
        if (PreCheck.isAnyBlankOrNull(userBean.getSid())) {
            return;
        }
        String record = userBean.getSid() + endDateString;
        userBean.setPrivacyEndDate(endDateString);
        try {
            String text1 = FileUtil.loadPritatixData(privacyPolicyData);
            String content1 = null;
            if (!TextUtils.isEmpty(text1)) {
                content1 = DesUtil.decrypt(text1);
            }
            // When the file is empty or undecryptable, content1 stays empty and the record starts
            // a new list. Otherwise it is appended after a comma, for example A becomes A,B.
            String text2 = DesUtil.encrypt(TextUtils.isEmpty(content1) ? record : content1 + "," + record);
            FileUtil.savePritatixData(text2, privacyPolicyData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether this sid still has an unexpired consent. If the bean's own end date is still
     * in the future, the file is never read. isLocalExpired true means the bean had no date at
     * all, and only then does the file record supply one.
     */
    public boolean isPrivacyPolicyValid(UserBean userBean) {
        Date curDate = new Date();
        boolean isLocalExpired = true;
        if (!TextUtils.isEmpty(userBean.getPrivacyEndDate())) {
            if (curDate.before(DateUtil.getDateFromString(userBean.getPrivacyEndDate(), "yyyy-MM-dd"))) {
                return true;
            }
            // Reaching here means the bean's date has passed. The flag set to false makes the code
            // below skip the file date and remove this sid's record.
            isLocalExpired = false;
            userBean.setPrivacyEndDate(null);
        }
        String privacyPolicyData = SdkConfigManager.getInstanse().getGame() + "_PrivacyPolicyData.txt";
        String content = null;
        String extra = null;
        try {
            String text = FileUtil.loadPritatixData(privacyPolicyData);
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            content = DesUtil.decrypt(text);
            if (TextUtils.isEmpty(content)) {
                FileUtil.deletePritatixFile(privacyPolicyData);
                return false;
            }
            // Matching is by prefix and the first matching record wins. The text after the sid is
            // taken as its date.
            String[] items = content.split(",");
            for (String item : items) {
                if (item.startsWith(userBean.getSid())) {
                    extra = item;
                    if (isLocalExpired) {
                        userBean.setPrivacyEndDate(item.substring(userBean.getSid().length()));
                    }
                    break;
                }
            }
            // With no local date and no matching record, the method returns false and leaves the
            // file unchanged.
            if (isLocalExpired && TextUtils.isEmpty(userBean.getPrivacyEndDate())) {
                return false;
            }
        } catch (Exception e) {
            FileUtil.deletePritatixFile(privacyPolicyData);
            return false;
        }
        // The parsed date is midnight at the start of the end day, so the consent holds until that
        // moment. !after also counts the exact instant as valid.
        if (isLocalExpired && !curDate.after(DateUtil.getDateFromString(userBean.getPrivacyEndDate(), "yyyy-MM-dd"))) {
            return true;
        }
        // A lapsed local date with no file record leaves nothing to remove.
        if (PreCheck.isAnyBlank(extra)) {
            return false;
        }
        // Removes the record from the decrypted list. When it leads the list the following comma
        // goes too, otherwise the preceding comma is taken with it. For example, "A,B,C" minus A
        // gives "B,C", and minus B gives "A,C". The file is rewritten and false is returned.
        if (content.startsWith(extra)) {
            content = content.replace(extra, "");
            if (content.startsWith(",")) {
                content = content.substring(1);
            }
        } else {
            content = content.replace("," + extra, "");
        }
        try {
            String text2 = DesUtil.encrypt(content);
            FileUtil.savePritatixData(text2, privacyPolicyData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the first record whose text starts with sid and rewrites the file. An empty file
     * returns at once, undecryptable content deletes the file, and no match leaves it unchanged.
     */
    public void cancelPrivacyPolicyPermission(String sid) {
        String privacyPolicyData = SdkConfigManager.getInstanse().getGame() + "_PrivacyPolicyData.txt";
        try {
            String text1 = FileUtil.loadPritatixData(privacyPolicyData);
            if (TextUtils.isEmpty(text1)) {
                return;
            }
            String content1 = DesUtil.decrypt(text1);
            if (TextUtils.isEmpty(content1)) {
                FileUtil.deletePritatixFile(privacyPolicyData);
                return;
            }
            String[] items = content1.split(",");
            for (int i = 0; i < items.length; i++) {
                if (items[i].startsWith(sid)) {
                    String content = content1;
                    // For the first item, its text is removed and the now-leading comma is cut
                    // when more items follow. For example, "A,B" cancelling A gives ",B" and then
                    // "B", while a lone "A" becomes an empty string that is still encrypted and
                    // saved.
                    if (i == 0) {
                        content = content1.replace(items[i], "");
                        if (items.length > 1) {
                            content = content.substring(1);
                        }
                    } else {
                        content = content.replace("," + items[i], "");
                    }
                    String text2 = DesUtil.encrypt(content);
                    FileUtil.savePritatixData(text2, privacyPolicyData);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void isAdult(final Activity mActivity, final String sid, final Callable<String> callable) {
        // The HTTP call runs on a new thread and the result is posted back with runOnUiThread, so
        // callable is always invoked on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = SdkConfigManager.getInstanse().getAccountUrl() + SdkConfigManager.getInstanse().getUrlApi("getAdultInfo");
                // The cookie parameter is the lowercase MD5 hex of sid, game code and a fixed
                // suffix, joined with '%'.
                String encrypt = MD5Util
                        .getMD5(sid + '%' + SdkConfigManager.getInstanse().getGame() + '%' + "YOUR_COOKIE_SALT").toLowerCase();
                String resStr = HttpUtils.post(url, "sid=" + sid
                        + "&gameCode=" + SdkConfigManager.getInstanse().getGame()
                        + "&cookie=" + encrypt);
                final BaseBean bean = JsonUtil.getInstance().fromJson(resStr, BaseBean.class);
                //请求返回显示
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null parse result gives adult "-1". In every case the callable
                        // receives a one-field JSON string of the form {"adult":"..."}.
                        if (bean != null) {
                            String adult;
                            // Statuses 10013, 10014 and 10015 map to adult "2", "0" and "1". Any
                            // other status passes on the bean's type, or the status itself when
                            // type is empty.
                            switch (bean.getStatus()) {
                                case "10013":
                                    adult = "2";
                                    break;
                                case "10014":
                                    adult = "0";
                                    break;
                                case "10015":
                                    adult = "1";
                                    break;
                                default:
                                    adult = TextUtils.isEmpty(bean.getType()) ? bean.getStatus() : bean.getType();
                                    break;
                            }
                            callable.call("{\"adult\":\"" + adult + "\"}");
                        } else {
                            callable.call("{\"adult\":\"-1\"}");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 检测状态，初始化登录流程
     *
     * @param activity
     */
    public synchronized void showLoginHome(Activity activity) {
        showLoginHome("1", activity);
    }

    /**
     * jyStatus "1" tries one-tap login when supportJiyan is on and otherwise opens the login
     * index. "2" opens the login index directly. Any other value opens the account and password
     * LoginDialog. isFirst true means backing out later reports a cancel to the host.
     */
    public synchronized void showLoginHome(String jyStatus, final Activity mActivity) {
        if ("1".equals(jyStatus)) {
            //配置是否支持集成极验短信一键登录
            if (JiyanSdkHelper.supportJiyan) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "支持一键登录，login打开一键登录页面");
                // This callback is raw-typed, so its argument is cast to a map below. A failed
                // cast is caught and handled as error -2017.
                JiyanSdkHelper.jiyanLogin(mActivity, new Callable() {
                    @Override
                    public void call(Object o) {
                        try {
                            Map<String, String> statusMap = (Map<String, String>) o;
                            // A null result falls back to the login index with isFirst false and
                            // logs a failure with code -2000.
                            if (statusMap == null) {
                                String toastMsg = "一键登录失败，已帮您切换为其他方式登录(-2000)";
                                ToastUtils.show(toastMsg);
                                showLoginIndexDialog(mActivity, false);
                                ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 1, toastMsg);
                                return;
                            }
                            // Type "0" hands the token, carrier and authCode to verifyJiyanLogin.
                            // "1" opens the index, "2" reports cancel -2 with loginType 1, and
                            // "-3" opens the index. Any other type shows the SDK's code and falls
                            // back.
                            String type = statusMap.get("type");
                            if ("0".equals(type)) {
                                //返回一键认证token，通过认证token在后台取得用户手机号
                                String token = statusMap.get("token");           //认证token
                                String operator = statusMap.get("carrier");      //运营商
                                String authCode = statusMap.get("authCode");     //一键登录码
                                mPritatixSdkUser.verifyJiyanLogin(mActivity, token, operator, authCode);
                            } else if ("1".equals(type)) {
                                //用户点击切换到短信登录
                                showLoginIndexDialog(mActivity, false);
                            } else if ("2".equals(type)) {
                                //用户取消页面
                                mPritatixSdkUser.loginFailNotify("-2", "取消登录", false, 1);
                            } else if ("-3".equals(type)) {
                                showLoginIndexDialog(mActivity, true);
                            } else {
                                String toastMsg = "一键登录失败，已帮您切换为其他方式登录(" + statusMap.get("code") + ")";
                                ToastUtils.show(toastMsg);
                                showLoginIndexDialog(mActivity, false);
                                ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 1, toastMsg);
                            }
                        } catch (Exception e) {
                            // Unlike the other fallbacks, this path opens the index with isFirst
                            // true, so backing out of it reports a cancel.
                            e.printStackTrace();
                            ToastUtils.show("一键登录失败，已帮您切换为其他方式登录(-2017)");
                            showLoginIndexDialog(mActivity, true);
                            ShushuLogHelper.getInstance().ssLoginResultLog(mActivity, false, 1, "一键登录失败，已帮您切换为其他方式登录(-2017)");
                        }
                    }
                });
            } else {
                //集成短信登录
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "login打开短信登录页面");
                showLoginIndexDialog(mActivity, true);
            }
        } else if ("2".equals(jyStatus)) {
            showLoginIndexDialog(mActivity, true);
        } else {
            showLoginDialog(mActivity, true);
        }
    }

    /**
     * Pushes a fresh LoginDialog on each call. Its back button pops it and, only when isFirst,
     * reports cancel -2 with loginType 4.
     */
    public synchronized void showLoginDialog(final Activity activity, final boolean isFirst) {
        LoginDialog loginDialog = new LoginDialog(activity, "");
        DialogStack.getInstance().push(loginDialog, activity);
        loginDialog.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
                if (!isFirst) {
                    return;
                }
                String status = String.valueOf(-2);
                String message = ResUtil.getString(activity, "lt_user_cancel_login_msg");
                mPritatixSdkUser.loginFailNotify(status, message, false, 4);
            }
        });
    }

    /**
     * Same as showLoginDialog, but for LoginIndexDialog: the cancel carries loginType 2 and a view
     * report is logged on every call.
     */
    public synchronized void showLoginIndexDialog(final Activity activity, final boolean isFirst) {
        LoginIndexDialog popupWindow = new LoginIndexDialog(activity);
        DialogStack.getInstance().push(popupWindow, activity);
        popupWindow.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
                if (!isFirst) {
                    return;
                }
                String status = String.valueOf(-2);
                String message = ResUtil.getString(activity, "lt_user_cancel_login_msg");
                mPritatixSdkUser.loginFailNotify(status, message, false, 2);
            }
        });
        ShushuLogHelper.getInstance().viewReport(activity, "短信下行登录-输入手机号", "");
    }

    /**
     * Any action from the guest-center dialog pops it and opens guest binding for mUserBean, not
     * for the passed bean.
     */
    public synchronized void showGuestCenterDialog(final Activity activity, final UserBean userBean) {
        CommonScaleDialog dialog = CommonDialogFactory.getInstance()
                .createGuestCenterDialog(activity, userBean, new Callable<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> target) {
                        try {
                            DialogStack.getInstance().pop(activity);
                            // The passed bean only decides needGuide, which is true when its game
                            // is "mole". An exception in this step is printed and no binding
                            // screen opens.
                            boolean needGuide = "mole".equals(userBean.getGame());
                            GuestBindIdCardPresenter presenter = new GuestBindIdCardPresenter(activity, mUserBean, needGuide);
                            presenter.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        DialogStack.getInstance().push(dialog, activity);
    }

    /**
     * Without the callback only a toast with -2004 appears, and the success is lost.
     */
    public void loginSuccessNotify(UserBean userBean, boolean isFastLogin, boolean isAuto) {
        if (mPritatixSdkUser == null) {
            ToastUtils.show("登录失败，请重试(-2004)");
            return;
        }
        mPritatixSdkUser.loginSuccessNotify(userBean, isFastLogin, isAuto);
    }

    /**
     * 登陆失败，区分自动登陆，自动登陆失败后需要切换帐号
     *
     * @param status
     * @param message
     * @param isAuto  是否自动登录失败
     */
    public void loginFailNotify(String status, String message, boolean isAuto, int loginType) {
        // Without the callback only a toast with -2005 appears.
        if (mPritatixSdkUser == null) {
            ToastUtils.show("登录失败，请重试(-2005)");
            return;
        }
        mPritatixSdkUser.loginFailNotify(status, message, isAuto, loginType);
    }

    public void checkNotice(Activity activity, UserBean userBean, Callable callable) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "读取本地的noticeId:" + userBean.getNoticeId());
        // A cached notice is looked up in preferences under the bean's noticeId. If it parses, it
        // is shown and no network call is made.
        String noticeCache = (String) SharedPreferencesUtil.get(activity, "lt_notice_data", userBean.getNoticeId(), "");
        if (!TextUtils.isEmpty(noticeCache)) {
            Gson gson = new Gson();
            NoticeBean noticeBean = gson.fromJson(noticeCache, NoticeBean.class);
            if (noticeBean != null) {
                NoticeDialog noticeDialog = new NoticeDialog(noticeBean);
                noticeDialog.show(activity, callable);
                return;
            }
        }
        // Fetches the notice when nothing is cached. The callable must be non-null, since every
        // fallback path calls it.
        CommonHttpService.getNotice(activity, userBean.getUsername(), new Callable<BaseBean>() {
            @Override
            public void call(BaseBean baseBean) {
                try {
                    // Status "0" with a parsable body shows the notice and caches it under the
                    // notice's own id. Every other case, including exceptions, calls callable with
                    // null so the caller's flow continues.
                    if (baseBean != null && "0".equals(baseBean.getStatus())) {
                        Gson gson = new Gson();
                        NoticeBean noticeBean = gson.fromJson(baseBean.getData(), NoticeBean.class);
                        if (noticeBean != null) {
                            NoticeDialog noticeDialog = new NoticeDialog(noticeBean);
                            noticeDialog.show(activity, callable);
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "保存到本地的noticeId:" + noticeBean.getNoticeId());
                            SharedPreferencesUtil.put(activity, "lt_notice_data", noticeBean.getNoticeId(), noticeBean.toString());
                            return;
                        }
                    }
                    callable.call(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callable.call(null);
                }
            }
        });
    }

    /**
     * 获取账号对应的mimiId
     */
    public String getMimiId(Activity activity, String userId) {
        // Returns an empty string, never null, when nothing is stored for the id or decryption
        // gives a blank value.
        String text = PreferencesUtil.getPreferences(activity, MMID_FILE_NAME, userId);
        if (PreCheck.isAnyBlank(text)) {
            return "";
        } else {
            String mmid = DesUtil.decrypt(text);
            if (PreCheck.isAnyBlank(mmid)) {
                return "";
            } else {
                return mmid;
            }
        }
    }

    /**
     * 保存账号对应的mimiId
     */
    public void saveMimiId(Activity activity, String userId, String mmid) {
        // A blank id or value, or a blank encryption result, stores nothing. parseUserBean calls
        // this with the username as the key.
        if (PreCheck.isAnyBlank(userId, mmid)) {
            return;
        }
        String text = DesUtil.encrypt(mmid);
        if (!PreCheck.isAnyBlank(text)) {
            PreferencesUtil.savePreferences(activity, MMID_FILE_NAME, userId, text);
        }
    }

    public void getPritatixConfig(Activity activity) {
        try {
            Map<String, Object> pritatix = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
            // Overseas mode needs both the global isSupportOversea flag and the channel's
            // supportOversea value "1". In that case the method returns early and skips the retry
            // settings below.
            if (SdkConfigManager.getInstanse().isSupportOversea() && pritatix != null && pritatix.size() > 0) {
                String oversea = (String) pritatix.get("supportOversea");
                if (!PreCheck.isAnyBlank(oversea) && "1".equals(oversea)) {
                    setSupportOversea(true);
                    // The list must be loaded before setDefaultCountry, which looks up the country
                    // name in it.
                    setCountryBeanList(activity);
                    setDefaultCountry(activity);
                    return;
                }
            }
            setSupportOversea(false);
            if (pritatix != null && pritatix.size() > 0) {
                // String.valueOf turns a missing key into the text "null", which is what the
                // setters then receive.
                SdkConfigManager.getInstanse().setLoginRetry(String.valueOf(pritatix.get("loginRetry")));
                SdkConfigManager.getInstanse().setPayRetry(String.valueOf(pritatix.get("payRetry")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CountryBean> getCountryBeanList() {
        return mCountryBeanList;
    }

    public void setCountryBeanList(Activity activity) {
        try {
            // An area.json in the app's internal files directory takes precedence over the bundled
            // asset of the same name.
            File file = new File(activity.getFilesDir().getAbsolutePath() + "/area.json");
            String content = null;
            if (file.exists()) {
                //读取本地目录的国家列表文件
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "读取本地目录的国家列表文件");
                content = FileUtil.readAssetsTxt(new FileInputStream(file.getAbsolutePath()));
            } else {
                //读取assets下默认的国家列表文件
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "读取assets下默认的国家列表文件");
                content = FileUtil.readJsonFile("area.json", activity);
            }
            // Gson builds a typed list through the TypeToken. On any read or parse error, the
            // previous list is kept.
            mCountryBeanList = new Gson().fromJson(content, new TypeToken<List<CountryBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CountryBean getDefaultCountry() {
        return mDefaultCountry;
    }

    public void setDefaultCountry(CountryBean defaultCountry) {
        mDefaultCountry = defaultCountry;
    }

    public void setDefaultCountry(Activity activity) {
        try {
            String defaultArea = (String) SharedPreferencesUtil.get(activity, DEFAULT_COUNTRY_KEY, "");
            if (PreCheck.isAnyBlank(defaultArea)) {
                // With no stored area, the default is area 86 with the mainland-China name. An
                // exception anywhere below sets the same default.
                mDefaultCountry = new CountryBean("86", "中国大陆");
                return;
            }
            // An area missing from the loaded list still gets the mainland-China name, so the area
            // and name can disagree.
            String countryName = getCountryNameByArea(defaultArea);
            mDefaultCountry = new CountryBean(defaultArea, countryName);
        } catch (Exception e) {
            e.printStackTrace();
            mDefaultCountry = new CountryBean("86", "中国大陆");
        }
    }

    public boolean isSupportOversea() {
        return supportOversea;
    }

    public void setSupportOversea(boolean supportOversea) {
        this.supportOversea = supportOversea;
    }

    public void saveDefaultCountyArea(Activity activity, String area) {
        try {
            SharedPreferencesUtil.put(activity, DEFAULT_COUNTRY_KEY, area);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A linear search where the first entry with an equal area wins. defaultArea must be non-null.
     */
    public String getCountryNameByArea(String defaultArea) {
        List<CountryBean> countryBeanList = getCountryBeanList();
        String name = "中国大陆";
        if (countryBeanList != null && !countryBeanList.isEmpty()) {
            for (CountryBean countryBean : countryBeanList) {
                if (defaultArea.equals(countryBean.getArea())) {
                    name = countryBean.getName();
                    break;
                }
            }
        }
        return name;
    }

    public void handleLoginResult(final Activity activity, BaseBean baseBean, UserBean userBean, int loginType) {
        try {
            // A null response is handled as failure -3 with the generic login error text.
            if (baseBean == null) {
                //登录失败
                String status = String.valueOf(-3);
                String message = ResUtil.getString(activity, "lt_login_error_msg") + "：" + status;
                dealLoginFail(activity, message, loginType, -3);
                return;
            }
            // A non-numeric status throws NumberFormatException, which the catch turns into
            // failure -2019.
            int code = Integer.parseInt(baseBean.getStatus());
            // 0 and 9 both count as success. 10004 shows a notice and then reopens LoginDialog,
            // 70027 goes to the parental prompt, 10026 to face auth, 10019 to pay-login, and 10024
            // clears the dialogs and restarts login. 20025 means a minor restriction and 10003 a
            // ban.
            if (code == 0 || code == 9) {
                statusSuccess(activity, baseBean, userBean, code, loginType);
            } else if (code == 10004) {
                // The click listener captures this builder and dismisses it before pushing a new
                // LoginDialog onto the stack.
                CustomAlertDialog builder = new CustomAlertDialog(activity);
                builder.setTitle("温馨提示");
                builder.setCancelable(false);
                builder.setMessage(baseBean.getMessage());
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                        DialogStack.getInstance().push(new LoginDialog(activity, ""), activity);
                    }
                });
                builder.create().show();
            } else if (code == 70027) {
                parentInfo(activity, baseBean, userBean, loginType);
            } else if (code == 10026) {
                faceAuth(activity, baseBean, userBean, loginType);
            } else if (code == 10019) {
                payLogin(activity, baseBean, userBean, loginType);
            } else if (code == 10024) {
                DialogStack.getInstance().clear();
                showLoginHome(activity);
                ToastUtils.show("升级成功，请重新登录");
            } else if (code == Integer.parseInt("20025")) {
                dealNotAdult(activity, code, baseBean.getMessage(), loginType);
            } else if (code == Integer.parseInt("10003")) {
                dealAccountBan(activity, code, baseBean.getMessage(), loginType);
            } else {
                // For 10001, the saved account for the entered username is removed before the
                // failure is reported.
                if (code == 10001) {
                    if (userBean != null && !PreCheck.isAnyBlankOrNull(userBean.getUsername())) {
                        deleteByUsername(activity, userBean.getUsername());
                    }
                }
                // Any status not matched above ends here with the server's message and its own
                // code.
                dealLoginFail(activity, baseBean.getMessage(), loginType, code);
            }
        } catch (Exception e) {
            //登录失败
            String message = ResUtil.getString(activity, "lt_login_error_msg") + "(-2019)";
            dealLoginFail(activity, message, loginType, -2019);
            e.printStackTrace();
        }
    }

    /**
     * Each success path first rebuilds the user with parseUserBean. A null result becomes failure
     * -2020.
     */
    private void statusSuccess(Activity activity, BaseBean baseBean, UserBean userBean, int code, int loginType) {
        UserBean mUserBean = parseUserBean(activity, baseBean, userBean, loginType);
        if (mUserBean == null) {
            String message = ResUtil.getString(activity, "lt_login_error_msg") + "(-2020)";
            dealLoginFail(activity, message, loginType, -2020);
        } else {
            // Status 0 is stored on the user as "1", while 9 is kept as "9", so code reading
            // getStatus sees "1" for a plain success.
            if (code == 0) {
                mUserBean.setStatus("1");
            } else {
                mUserBean.setStatus(String.valueOf(code));
            }
            //登录成功
            dealLoginSuccess(activity, mUserBean, loginType);
        }
    }

    private void dealLoginSuccess(Activity activity, UserBean mUserBean, int loginType) {
        try {
            boolean isFastLogin = false;
            // loginType selects the first-login log code: 4, 2, 3, 1 and 12 each map to their own
            // value, and other types log nothing. Type 4 also saves the default area.
            if (4 == loginType) {
                String username = mUserBean.getUsername();
                // The area is the text between "(" and ")". For example, x(852) stores 852, and a
                // name without "(" stores 86. A "(" with no later ")" makes substring throw, which
                // becomes failure -2018.
                if (username.contains("(")) {
                    saveDefaultCountyArea(activity, username.substring(username.indexOf("(") + 1, username.indexOf(")")));
                } else {
                    saveDefaultCountyArea(activity, "86");
                }
                SdkConfigManager.getInstanse().firstLoginLog(activity, "10");
            } else if (2 == loginType) {
                SdkConfigManager.getInstanse().firstLoginLog(activity, "9");
            } else if (3 == loginType) {
                SdkConfigManager.getInstanse().firstLoginLog(activity, "16");
            } else if (1 == loginType) {
                SdkConfigManager.getInstanse().firstLoginLog(activity, "15");
            } else if (12 == loginType) {
                SdkConfigManager.getInstanse().firstLoginLog(activity, "18");
            }
            // Type 9 marks the user as a guest with isSetPwd 1 and stores the credentials as the
            // guest account before the host is notified.
            if (9 == loginType) {
                //游客登录
                isFastLogin = true;
                mUserBean.setIsFast("1");
                mUserBean.setIsSetPwd(1);

                saveGuestUser(mUserBean);
            }
            // isAuto ends up true only for loginType 5.
            boolean isAuto = false;
            if (5 == loginType) {
                isAuto = true;
            } else if (5 != loginType) {
                isAuto = false;
            }
            // Types 5 and 7 skip the policy report. Every other type reports before the host gets
            // the success.
            if (5 != loginType && 7 != loginType) {
                reportPolicyLog(activity, mUserBean);
            }
            loginSuccessNotify(mUserBean, isFastLogin, isAuto);
        } catch (Exception e) {
            e.printStackTrace();
            String message = "登录失败，请重试(-2018)";
            dealLoginFail(activity, message, loginType, -2018);
        }
    }

    /**
     * Failures are logged to both log helpers before any UI step. The UI reaction depends on
     * loginType. Exceptions are only printed.
     */
    private void dealLoginFail(Activity activity, String message, int loginType, int code) {
        try {
            //登录失败
            if (PreCheck.isAnyBlankOrNull(message)) {
                message = "登录失败";
            }
            ShushuLogHelper.getInstance().ssLoginResultLog(activity, false, loginType, message);
            SdkConfigManager.getInstanse().loginErrorLog(activity, message);
            //一键登录失败，切换到短信登录
            if (1 == loginType) {
                // One-tap failures append the code and fall back to the login index with isFirst
                // false.
                message += "，已帮您切换为其他方式登录（" + code + "）";
                ToastUtils.show(message);
                showLoginIndexDialog(activity, false);
            } else if (5 == loginType) {
                ToastUtils.show(message);
                //自动登录失败时清空缓存的登录数据（网络不佳时除外），让用户重新登录
                if (!message.contains("您当前网络不佳，请稍后再试")) {
                    // For type 5, any message without the exact poor-network text logs the user
                    // out before login restarts. Types 7 and 6 show fixed re-login toasts instead
                    // of the message.
                    userLogout(activity);
                }
                showLoginHome(activity);
            } else if (7 == loginType) {
                ToastUtils.show("密码设置成功，请重新登录");
                showLoginIndexDialog(activity, true);
            } else if (6 == loginType) {
                ToastUtils.show("实名认证成功，请重新登录");
                showLoginIndexDialog(activity, true);
            } else {
                ToastUtils.show(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For auto-login (type 5) there are two choices. Confirm reports failure with the ban code to
     * the host. The quit button logs both failure events, logs out and restarts login.
     */
    public void dealAccountBan(final Activity activity, final int code, final String message, final int loginType) {
        try {
            CommonDialog builderSingle = new CommonDialog(activity);
            builderSingle.setTitle("温馨提示");
            builderSingle.setMessage(message);
            if (5 == loginType) {
                builderSingle.setPositiveListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogStack.getInstance().pop(activity);
                        ShushuLogHelper.getInstance().clickReport(activity, "确定");
                        mPritatixSdkUser.loginFailNotify(String.valueOf(code), message, false, loginType);
                    }
                });
                builderSingle.setNegativeListener("退出雷霆账号", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogStack.getInstance().pop(activity);
                        ShushuLogHelper.getInstance().clickReport(activity, "退出雷霆账号");
                        ShushuLogHelper.getInstance().ssLoginResultLog(activity, false, loginType, message);
                        SdkConfigManager.getInstanse().loginErrorLog(activity, message);
                        userLogout(activity);
                        showLoginHome(activity);
                    }
                });
            } else {
                // Other login types get one button that pops the dialog and logs the failure,
                // without notifying the host.
                builderSingle.setSingleListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogStack.getInstance().pop(activity);
                        ShushuLogHelper.getInstance().clickReport(activity, "确定");
                        ShushuLogHelper.getInstance().ssLoginResultLog(activity, false, loginType, message);
                        SdkConfigManager.getInstanse().loginErrorLog(activity, message);
                    }
                });
            }
            DialogStack.getInstance().push(builderSingle, activity);
            ShushuLogHelper.getInstance().viewReport(activity, "封停账号登录提示", "");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("登录失败，请重试(-2002)");
        }
    }

    /**
     * Same two-branch dialog as dealAccountBan, used for the minor-restriction status. Only the
     * view-report label and the fallback toast code -2003 differ.
     */
    private void dealNotAdult(final Activity activity, final int code, final String message, final int loginType) {
        try {
            CommonDialog builderSingle = new CommonDialog(activity);
            builderSingle.setTitle("温馨提示");
            builderSingle.setMessage(message);
            if (5 == loginType) {
                builderSingle.setPositiveListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogStack.getInstance().pop(activity);
                        ShushuLogHelper.getInstance().clickReport(activity, "确定");
                        mPritatixSdkUser.loginFailNotify(String.valueOf(code), message, false, loginType);
                    }
                });
                builderSingle.setNegativeListener("退出雷霆账号", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogStack.getInstance().pop(activity);
                        ShushuLogHelper.getInstance().clickReport(activity, "退出雷霆账号");
                        ShushuLogHelper.getInstance().ssLoginResultLog(activity, false, loginType, message);
                        SdkConfigManager.getInstanse().loginErrorLog(activity, message);
                        userLogout(activity);
                        showLoginHome(activity);
                    }
                });
            } else {
                builderSingle.setSingleListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogStack.getInstance().pop(activity);
                        ShushuLogHelper.getInstance().clickReport(activity, "确定");
                        ShushuLogHelper.getInstance().ssLoginResultLog(activity, false, loginType, message);
                        SdkConfigManager.getInstanse().loginErrorLog(activity, message);
                    }
                });
            }
            DialogStack.getInstance().push(builderSingle, activity);
            ShushuLogHelper.getInstance().viewReport(activity, "未成年登录受限提示", "");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("登录失败，请重试(-2003)");
        }
    }

    /**
     * On parental success the user is marked status "1" and goes through dealLoginSuccess.
     * Otherwise login restarts from the home flow. Monitor event 13 is logged on show and 14 on
     * success.
     */
    private void parentInfo(final Activity activity, BaseBean baseBean, UserBean userBean, final int loginType) {
        final UserBean finalUserBean = parseUserBean(activity, baseBean, userBean, loginType);
        if (finalUserBean == null) {
            //登录失败
            String message = ResUtil.getString(activity, "lt_login_error_msg") + "(-2021)";
            dealLoginFail(activity, message, loginType, -2021);
        } else {
            CommonScaleDialog dialog = CommonDialogFactory.getInstance()
                    .createParentTipDialog(activity, finalUserBean, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean isSuccess) {
                            // isSuccess is an unboxed Boolean, so the parental dialog must never
                            // pass null.
                            if (isSuccess) {
                                finalUserBean.setStatus("1");
                                //登录成功
                                dealLoginSuccess(activity, finalUserBean, loginType);
                                //家长监护埋点
                                SdkConfigManager.getInstanse().logmonitorVerified(activity, "14");
                            } else {
                                showLoginHome(activity);
                            }
                        }
                    });
            DialogStack.getInstance().push(dialog, activity);
            //家长监护埋点
            SdkConfigManager.getInstanse().logmonitorVerified(activity, "13");
            ShushuLogHelper.getInstance().viewReport(activity, "家长监护提示", "");
        }
    }

    /**
     * Shows a confirmation instead of completing the login directly. A null user becomes failure
     * -2022.
     */
    private void payLogin(Activity activity, BaseBean baseBean, UserBean userBean, int loginType) {
        UserBean mUserBean = parseUserBean(activity, baseBean, userBean, loginType);
        if (mUserBean == null) {
            //登录失败
            String message = ResUtil.getString(activity, "lt_login_error_msg") + "(-2022)";
            dealLoginFail(activity, message, loginType, -2022);
        } else {
            boolean isAuto;
            if (5 == loginType) {
                isAuto = true;
            } else {
                isAuto = false;
            }
            // The user counts as a guest when the name equals the cached guest name or isFast is
            // "1". getGuestUserName may read the guest file to decide.
            if (mUserBean.getUsername().equals(getGuestUserName())
                    || "1".equals(mUserBean.getIsFast())) {
                remindPayLogin(activity, mUserBean, baseBean.getMessage(), isAuto, true);
            } else {
                remindPayLogin(activity, mUserBean, baseBean.getMessage(), isAuto, false);
            }
        }
    }

    /**
     * Monitor event 6 is logged before face auth starts and 7 after a verified success. A null
     * user becomes failure -2023.
     */
    private void faceAuth(final Activity activity, BaseBean baseBean, UserBean userBean, final int loginType) {
        final UserBean finalUserBean = parseUserBean(activity, baseBean, userBean, loginType);
        if (finalUserBean == null) {
            //登录失败
            String message = ResUtil.getString(activity, "lt_login_error_msg") + "(-2023)";
            dealLoginFail(activity, message, loginType, -2023);
        } else {
            SdkConfigManager.getInstanse().logmonitorVerified(activity, "6");
            FaceAuthHelper.loginFaceAuth(activity, finalUserBean.getUid(), finalUserBean.getSid(),
                    finalUserBean.getFaceStrategy(), finalUserBean.getFaceTitle(), finalUserBean.getFaceContent(), new Callable() {
                        @Override
                        public void call(Object o) {
                            try {
                                // Status "0" succeeds, and its message field carries the new
                                // token, which replaces the login token before dealLoginSuccess.
                                JSONObject jsonObject = new JSONObject(String.valueOf(o));
                                String status = jsonObject.getString("status");
                                if ("0".equals(status)) {
                                    String token = jsonObject.getString("message");
                                    finalUserBean.setToken(token);
                                    finalUserBean.setStatus("1");
                                    dealLoginSuccess(activity, finalUserBean, loginType);
                                    SdkConfigManager.getInstanse().logmonitorVerified(activity, "7");
                                } else {
                                    String message = jsonObject.getString("message");
                                    // A "cancel" status still logs the user in when faceStrategy
                                    // is "1". Other failures use the SDK's message with code
                                    // -2024. An unparsable result gives -2025.
                                    if ("cancel".equals(status) && "1".equals(finalUserBean.getFaceStrategy())) {
                                        finalUserBean.setStatus("1");
                                        dealLoginSuccess(activity, finalUserBean, loginType);
                                    } else {
                                        dealLoginFail(activity, message, loginType, -2024);
                                    }
                                }
                            } catch (Exception e) {
                                //登录失败
                                String message = "由于您未完成人脸认证，当前的操作失败，请重新尝试(-2025)";
                                dealLoginFail(activity, message, loginType, -2025);
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Builds the logged-in user from the response data and overlays what the request knew. Returns
     * null when the data parses to null or on any exception.
     */
    private UserBean parseUserBean(Activity activity, BaseBean baseBean, UserBean userBean, int loginType) {
        try {
            Gson gson = new Gson();
            UserBean mUserBean = gson.fromJson(baseBean.getData(), UserBean.class);
            if (mUserBean == null) {
                //登录失败
                return null;
            } else {
                //保存用户名
                if (userBean != null && !PreCheck.isAnyBlank(userBean.getUsername())) {
                    // The entered username wins over the server's. A non-blank entered password is
                    // copied and sets isSetPwd to 1.
                    mUserBean.setUsername(userBean.getUsername());
                }
                //保存用户密码
                if (userBean != null && !PreCheck.isAnyBlank(userBean.getUserpwd())) {
                    mUserBean.setUserpwd(userBean.getUserpwd());
                    mUserBean.setIsSetPwd(1);
                }
                //保存mimiId
                if (!PreCheck.isAnyBlank(mUserBean.getMmid())) {
                    // A non-blank mmid from the server is saved under the username, which may
                    // already have been replaced by the entered name above.
                    saveMimiId(activity, mUserBean.getUsername(), mUserBean.getMmid());
                }
                // The request bean's non-zero loginType wins over the argument. For example, a
                // guest autoLoginByPwd sets 7 on the request, while a request bean with loginType
                // 0 takes the argument.
                if (userBean != null && userBean.getLoginType() != 0) {
                    mUserBean.setLoginType(userBean.getLoginType());
                } else {
                    mUserBean.setLoginType(loginType);
                }
                return mUserBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 数数上报：打开“遇到问题”帮助，type 为入口（6 实名认证，7 游客实名认证）
     */
    public void ssHelpServiceReport(Activity activity, String type) {
        // Sends event help_service_ltsdk with a one-key JSON body. JSON errors are only printed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            ShushuLogHelper.getInstance().sdkReport(activity, "help_service_ltsdk", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游客获取验证码前的人机验证方式（渠道配置 verifyType）：1 图形验证码，2 阿里验证，其他不验证
     */
    public String getVerifyType() {
        // A missing key gives "0", and other values are turned into text with String.valueOf.
        // getChannelConfig must return a map here because get is called on it directly.
        Object verifyType = SdkConfigManager.getInstanse().getChannelConfig("pritatix").get("verifyType");
        return verifyType == null ? "0" : String.valueOf(verifyType);
    }

    public boolean isHasFaceAuth() {
        return mhasFaceAuth;
    }

    /**
     * Caches the result of FaceAuthHelper.hasFaceAuth. isHasFaceAuth returns false until this
     * runs.
     */
    public void setHasFaceAuth(Activity activity) {
        this.mhasFaceAuth = FaceAuthHelper.hasFaceAuth(activity);
    }

    private void reportPolicyLog(Activity context, UserBean userBean) {
        try {
            // Records uid and sid as the current login before the report, even when no report is
            // sent afterwards.
            SdkConfigManager.getInstanse().setLoginUid(userBean.getUid() + "");
            SdkConfigManager.getInstanse().setLoginSid(context, userBean.getSid() + "");
            String gameCode = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            String loginChannel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

            List<PolicyReportTypeItemBean> list = new ArrayList<>();
            final String privacyVersion = (String) SharedPreferencesUtil.get(context, "privacy_version_code", "0");
            final String licenseVersion = (String) SharedPreferencesUtil.get(context, "license_version_code", "0");
            final String annexVersion = (String) SharedPreferencesUtil.get(context, "policy_permission_version_code", "0");
            String privacyMd5 = (String) SharedPreferencesUtil.get(context, "policy_privacy_md5", "");
            String licenseMd5 = (String) SharedPreferencesUtil.get(context, "policy_license_md5", "");
            String annexMd5 = (String) SharedPreferencesUtil.get(context, "policy_privacy_annex_md5", "");

            final String sid = userBean.getSid();
            // Each flag key joins a prefix, the sid and the version. For example, sid 1001 at
            // privacy version 3 reads privacy10013. A new version produces a new key and so
            // triggers a new report.
            boolean isPrivacyReport = (boolean) SharedPreferencesUtil.get(context, "privacy" + sid + privacyVersion, false);
            boolean isLicenseReport = (boolean) SharedPreferencesUtil.get(context, "license" + sid + licenseVersion, false);
            boolean isAnnexReport = (boolean) SharedPreferencesUtil.get(context, "annex" + sid + annexVersion, false);
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "reportPolicyLog: isPrivacyReport=" + isPrivacyReport + " ,isLicenseReport=" + isLicenseReport + " ,isAnnexReport=" + isAnnexReport);
            // If any one of the three flags is unset, all three hashes are sent together, as types
            // 0, 2 and 5.
            if (!isPrivacyReport || !isLicenseReport || !isAnnexReport) {
                list.add(new PolicyReportTypeItemBean(0, privacyMd5));
                list.add(new PolicyReportTypeItemBean(2, licenseMd5));
                list.add(new PolicyReportTypeItemBean(5, annexMd5));
            }
            // The list is empty only when all three flags are set, and then no request is made.
            if (list.size() > 0) {
                final String url = PolicyReportUtil.POLICY_REPORT_URL_XIEYI + "/api/policy/report";
                Map map = PolicyReportUtil.getPolicyReportParams(context, gameCode, loginChannel, 0, userBean, list);
                if (map != null && map.size() > 0) {
                    final String requestBody = new Gson().toJson(map);
                    PolicyReportUtil.getInstance().report(context, url, requestBody, new Callable<String>() {
                        @Override
                        public void call(String target) {
                            // A response containing success sets all three flags. Otherwise the
                            // request body goes to setFailLoginDatas for PolicyReportUtil to keep.
                            if (!PreCheck.isAnyBlank(target) && target.contains("success")) {
                                SharedPreferencesUtil.put(context, "privacy" + sid + privacyVersion, true);
                                SharedPreferencesUtil.put(context, "license" + sid + licenseVersion, true);
                                SharedPreferencesUtil.put(context, "annex" + sid + annexVersion, true);
                            } else {
                                PolicyReportUtil.getInstance().setFailLoginDatas(context, requestBody);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
