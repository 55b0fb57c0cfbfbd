package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

public interface IChannelService {
    /**
     * 跳转到官方托管的登录界面，不同平台，样式可能不一样。
     *
     * @param pritatixCallback
     */
    void login(IPritaTixCallback pritatixCallback);

    /**
     * 注销登录
     *
     * @param pritatixCallback
     */
    boolean logout(IPritaTixCallback pritatixCallback);

    /**
     * 调用原生登录界面
     *
     * @param pritatixCallback
     */
    void pritatixLogin(IPritaTixCallback pritatixCallback);

    /**
     * 绑定手机号
     *
     * @param pritatixCallback
     */
    void bindPhone(IPritaTixCallback pritatixCallback);

    /**
     * 托管登录界面
     *
     * @param type     功能名称
     * @param callable
     * @param params   参数
     */
    @Deprecated
    void start(String type, Callable callable, String params);

    /**
     * 调用Sdk功能
     *
     * @param type     功能名称
     * @param callback
     */
    @Deprecated
    void start(String type, Callable<Object> callback);

    /**
     * 调用Sdk功能
     *
     * @param type     功能名称
     * @param params   参数
     * @param callback
     */
    void start(String type, String params, Callable callback);

    /**
     * 退出回调
     *
     * @param callback
     * @return
     */
    boolean quit(IPritaTixCallback callback);

    /**
     * 退出回调
     *
     * @param type     参数
     * @param callback
     * @return
     */
    boolean quit(String type, IPritaTixCallback callback);

    /**
     * 切换用户
     *
     * @param callback
     */
    void switchAccount(IPritaTixCallback callback);

    /**
     * 切换用户
     *
     * @param callback
     */
    void switchAccount(String type, IPritaTixCallback callback);

    /**
     * 调取支付SDK
     *
     * @param payParams 支付参数
     * @param callback  回调事件
     */
    void pay(String payParams, IPritaTixCallback callback);

    /**
     * 创建角色上报
     *
     * @param roleInfo 角色数据
     * @param callback
     */
    void createRoleReport(String roleInfo, IPritaTixCallback callback);

    /**
     * 角色登录上报
     *
     * @param roleInfo 角色数据
     * @param callback
     */
    void loginReport(String roleInfo, IPritaTixCallback callback);

    /**
     * 角色升级上报(仅上报触发)
     *
     * @param roleInfo 角色数据
     * @param callback
     */
    void levelUpReport(String roleInfo, IPritaTixCallback callback);

    /**
     * 退出渠道sdk
     *
     * @param channelCode
     */
    void close(String channelCode);

    /**
     * 获取渠道扩展功能相关信息
     *
     * @param tag
     * @param params
     * @param callable
     */
    void getChannelExtInfo(String tag, String params, Callable<String> callable);

    /**
     * 获取游戏的属性信息
     *
     * @param channelCode 渠道标记
     * @return
     */
    String getPropertiesValue(String channelCode);

    void cloudLogin(String payParams);

    /**
     * 按键名获取设备信息
     */
    String getDeviceInfo(String key);

    void eventReport(String eventId, String eventName, String extraData);

    void eventReport(String eventId, String eventName, String extraData, Callable<Object> callable);

    /**
     * 登录通知
     *
     * @param memo
     */
    void loginNotify(String memo);
    void helper(String url, String title, String roleId, IPritaTixCallback callback);
    @Deprecated
    void getDeviceInfo(String url, Callable<String> callable);

    void activate(IPritaTixCallback pritatixCallback);
    /**
     * 插件式提供接口
     */
    void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initComplete);
    /**
     * 是否初始化完成
     */
    boolean isInit();

    /**
     * 生命周期回调
     */
    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void dispatchTouchEvent(MotionEvent ev);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 设备旋转回调
     *
     * @param newConfig
     */
    void onConfigurationChanged(Configuration newConfig);

    void onRestart();

    /**
     * 销毁回调
     */
    void destroy();

    /**
     * 渠道用户中心
     */
    void accountCenter(IPritaTixCallback pritatixCallback);

    /**
     * 用户协议
     */
    void protocol(IPritaTixCallback pritatixCallback);

    /**
     * 微信登陆
     */
    void wxLogin(IPritaTixCallback pritatixCallback);

    /**
     * qq 登陆
     */
    void qqLogin(IPritaTixCallback pritatixCallback);

    /**
     * 充值记录列表
     */
    void rechargeList(IPritaTixCallback pritatixCallback);

    /**
     * 消费记录列表
     */
    void spendingList(IPritaTixCallback pritatixCallback);

    /**
     * 实名认证
     */
    void realNameAuth(Callable callable);

    /**
     * 显示H5页面
     */
    void showWebView(String url);

    /**
     * 获取渠道订单状态
     */
    void getPayOrderStatus(String orderId, Callable<String> callable);

    /**
     * 调用Sdk功能并返回结果
     *
     * @param type 功能类型
     * @param key  参数
     */
    Object start(String type, String key);

    /**
     * 邀请
     */
    void invite(String params, String title, Callable<String> callable);

    void upgradePhone(IPritaTixCallback pritatixCallback);

    @Deprecated
    void fastRegister(IPritaTixCallback pritatixCallback);

    @Deprecated
    void register(IPritaTixCallback pritatixCallback);

    @Deprecated
    void modifyPwd(IPritaTixCallback pritatixCallback);

    @Deprecated
    void findPwd(IPritaTixCallback pritatixCallback);

    @Deprecated
    void security(IPritaTixCallback pritatixCallback);

    /**
     * 分享
     */
    void share(String type, String content, Callable<String> callable);

    String getDeviceInfo();

    void connect(String tag, Callable<Integer> callable);

    void disconnect(String tag, Callable<Integer> callable);

    void submitScore(String rankingKey, String score, long extraScore);

    void unlockAchievement(String achievementKey, String achievementName, int increment);

    void showLeaderboards(String rankingKey);

    void showAchievements(String achievementKey);


    /** 绑定账号 */
    void bindAccount(IPritaTixCallback pritatixCallback);

    /** 解绑账号 */
    void unbindAccount(IPritaTixCallback pritatixCallback);

    /** 绑定账号页 */
    void showBindAccountPage();

    /** 游客账号中心 */
    @Deprecated
    void helperUnLogin(IPritaTixCallback pritatixCallback);

    /** 帮助list页 */
    void showHelpPage();

    void request(String url, String data, Callable<String> callable);
}
