/*
 * Singleton registry that creates SDK plugins by reflection and passes SDK events on to them and
 * to registered listeners. initOnApplication must run first: it creates the lists and maps, loads
 * each configured plug name as a class in this package, and files each instance as a monitor,
 * social or tool plug. initOnActivity then calls init on every loaded plug. Register, login, pay
 * and logout go to the monitor plugs, and login and logout also go to login listeners. Activity
 * lifecycle, result and permission callbacks go to the registered listeners.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlugManager {
	/**
	 * Every plug loaded in initOnApplication, in config order. initOnActivity and
	 * setGlobalNotificationListener go through it. Plugs created later by getSocialPlug or
	 * getToolPlug are not added.
	 */
	private List<PlugBase> mPlugs;
	/**
	 * 登陆监听
	 */
	private List<IOnLoginListener> mLoginListenerList;
	/**
	 * activity生命周期监听
	 */
	private List<IActivityActionListener> mActivityActionListenerList;
	/**
	 * Callbacks that PlugManager forwards from the host activity to each registered listener, in
	 * registration order.
	 */
	public interface IActivityActionListener {
		/**
		 * start
		 */
		void onStart();

		/**
		 * resume
		 */
		void onResume();

		/**
		 * pause
		 */
		void onPause();

		/**
		 * stop
		 */
		void onStop();

		/**
		 * destroy
		 */
		void onDestroy();

		/**
		 * 返回
		 */
		void onActivityResult(int requestCode, int resultCode, Intent intent);


		/**
		 * intent
		 */
		boolean onNewIntent(Intent intent);
	}

	/**
	 * Becomes true only after onResume has run with at least one listener registered, and nothing
	 * shown here sets it back. While it is false, initOnActivity calls onResume itself.
	 */
	private boolean isOnResume;

	private List<IActivityRequestPermissionListener> mIActivityRequestPermissionListener;

	public interface IActivityRequestPermissionListener {
		/**
		 * 运行时权限申请结果
		 */
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	/**
	 * 监控类插件
	 **/
	private Map<String, MonitorPlug> mMonitorPlugMap;
	/**
	 * social web
	 */
	private Map<String, SocialPlug> mSocialPlugMap;
	/**
	 * 工具类插件
	 */
	private Map<String, ToolPlug> mToolPlugMap;

	/**
	 * Replaces every list and map, so calling it again drops earlier plugs and listeners. A name
	 * whose class cannot be loaded is skipped. A plug that matches none of the three base types is
	 * still kept in mPlugs and gets init calls.
	 */
	public void initOnApplication(Context context) {
		mPlugs = new ArrayList<>();
		mMonitorPlugMap = new HashMap<>();
		mSocialPlugMap = new HashMap<>();
		mToolPlugMap = new HashMap<>();

		mLoginListenerList = new ArrayList<>();
		mActivityActionListenerList = new ArrayList<>();
		mIActivityRequestPermissionListener = new ArrayList<>();
		String[] plugs = PropertiesUtil.getPlugs();
		if (plugs != null) {
			for (String plugName : plugs) {
				//将插件初始化放置到映射中去.
				PlugBase plugBase = getPlug(plugName);
				if (plugBase != null) {
					plugBase.initOnApplication(context);
					mPlugs.add(plugBase);
					// 分类型放置到不同的映射中
					if (plugBase instanceof MonitorPlug) {
						mMonitorPlugMap.put(plugName, (MonitorPlug) plugBase);
					} else if (plugBase instanceof SocialPlug) {
						mSocialPlugMap.put(plugName, (SocialPlug) plugBase);
					} else if (plugBase instanceof ToolPlug) {
						mToolPlugMap.put(plugName, (ToolPlug) plugBase);
					}
				}
			}
		}
	}

	public void initOnActivity(Activity activity) {
		// plug Init
		if(!PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE).startsWith("31")){ //渠道类型以31开头时不初始化LogMonitor
			// getPlug makes a fresh LogMonitor here, separate from mPlugs, and initializes it
			// without keeping it. Channel types that start with "31" skip it.
			getPlug("LogMonitor").init(activity);
		}
		for (PlugBase plugBase : mPlugs) {
			if(plugBase == null){
				continue;
			}
			plugBase.init(activity);
		}

		// onResume补发
		if (!isOnResume) {
			// Covers a resume that came before any activity listener existed. Listeners registered
			// during the plug init calls above then still get a first onResume.
			onResume();
		}
	}

	/**
	 * A null listener is only logged. Otherwise every plug in mPlugs gets it, but plugs loaded
	 * later on demand do not.
	 */
	public void setGlobalNotificationListener(Callable<Object> globalNoticeListener){

		if(globalNoticeListener == null){
			BaseUtil.logErrorMsg(ConstantUtil.TAG,"plug setGlobalNotificationListener is null");
			return ;
		}

		for (PlugBase plugBase : mPlugs){
			if(plugBase == null){
				continue;
			}
			plugBase.setGlobalNotificationListener(globalNoticeListener);
		}
	}


	/**
	 * 获取插件类
	 * @param plugName 插件名称 区分大小写
	 * @return 插件类
	 */
	public PlugBase getPlug(String plugName) {
		// plugName is the simple class name in com.pritatix.sdk.plug and is case-sensitive:
		// "NeDevice" loads NeDevice. Each call makes a new instance through the no-arg
		// constructor. Any failure, such as no such class, a class that is not a PlugBase, or a
		// constructor error, gives null.
		try {
			Class<?> plugClass = Class.forName("com.pritatix.sdk.plug." + plugName);
			return (PlugBase) plugClass.newInstance();
		} catch (Exception e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG,"未找到插件："+plugName);
		}
		return null;
	}

	public SocialPlug getSocialPlug(String plugName) {
		// Looks only at the cached map and never loads. Returns null when the name is absent.
		return mSocialPlugMap.get(plugName);
	}

	/**
	 * Tries room as given, then a normalized form, so "demo" or "DEMO" becomes "DemoSocial". If
	 * neither is cached, it loads that normalized name, runs initOnApplication and init with
	 * context, and caches it under the normalized name. An empty room throws from substring.
	 */
	public SocialPlug getSocialPlug(String room,Context context) {
		SocialPlug socialPlug = mSocialPlugMap.get(room);
		if(socialPlug == null){ //再按首字母大写加Social后缀的名称查找
			room = room.substring(0,1).toUpperCase()+room.substring(1).toLowerCase()+"Social";
			socialPlug = mSocialPlugMap.get(room);
		}
		if(socialPlug == null){
			PlugBase plugBase = getPlug(room);
			if (plugBase instanceof SocialPlug) {
				socialPlug = (SocialPlug) plugBase;
			}else{
				return null;
			}
			socialPlug.initOnApplication(context);
			socialPlug.init(context);
			mSocialPlugMap.put(room,(SocialPlug) plugBase);
		}
		return socialPlug;
	}

	public ToolPlug getToolPlug(String toolpPlugName,Context context) {
		// Returns null before initOnApplication has created the map.
		if(mToolPlugMap == null) { return null; }

		// If the name is not cached, toolpPlugName is loaded by reflection, initialized with
		// context and cached under the same name, so later calls reuse that instance.
		ToolPlug toolPlug = mToolPlugMap.get(toolpPlugName);
		if(toolPlug == null){
			PlugBase plugBase = getPlug(toolpPlugName);
			if (plugBase instanceof ToolPlug) {
				toolPlug = (ToolPlug) plugBase;
			}else{
				return null;
			}
			toolPlug.initOnApplication(context);
			toolPlug.init(context);
			mToolPlugMap.put(toolpPlugName,(ToolPlug) plugBase);
		}
		return toolPlug;
	}


	public MonitorPlug getMonitorPlug(String role) {
		return mMonitorPlugMap.get(role);
	}

	public Map<String, MonitorPlug> getMonitorPlugs() {
		// Returns the live map, not a copy, so a caller that changes it also changes which plugs
		// get events.
		return mMonitorPlugMap;
	}



	/**
	 * 判断插件是否在配置的plugs或commonPlugs中
	 * @param plugName 插件名称 区分大小写
	 * @return 是否被支持
	 */
	public boolean isPlugSupport(String plugName){
		try {
			String plugs = PropertiesUtil.getPropertiesValue("plugs");
			String commonPlugs = PropertiesUtil.getPropertiesValue("commonPlugs");
			// Matching is by substring on the two values joined together, so "Device" counts as
			// supported when "NeDevice" is configured. Any exception gives false.
			return (plugs + commonPlugs).contains(plugName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public synchronized void registerLoginListener(IOnLoginListener loginListener) {
		// Before initOnApplication the list is null and the listener is dropped without notice.
		// The same listener can be added twice and then gets each event twice.
		if (mLoginListenerList != null) {
			mLoginListenerList.add(loginListener);
		}
	}

	public synchronized void unregisterLoginListener(IOnLoginListener loginListener) {
		if (mLoginListenerList != null) {
			// List.remove takes out only the first equal entry.
			mLoginListenerList.remove(loginListener);
		}
	}

	public synchronized void registerActivityActionListener(IActivityActionListener listener) {
		if (mActivityActionListenerList != null) {
			mActivityActionListenerList.add(listener);
		}
	}


	public synchronized void registermActivityRequestPermissionListener(IActivityRequestPermissionListener listener) {
		if (mIActivityRequestPermissionListener != null) {
			mIActivityRequestPermissionListener.add(listener);
		}
	}


	public synchronized void unregisterActivityActionListener(IActivityActionListener listener) {
		if (mActivityActionListenerList != null) {
			mActivityActionListenerList.remove(listener);
		}
	}

	public synchronized void unregisterActivityRequestPermissionListener(IActivityRequestPermissionListener listener) {
		if (mIActivityRequestPermissionListener != null) {
			mIActivityRequestPermissionListener.remove(listener);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

		if (mIActivityRequestPermissionListener == null) {
			return;
		}
		for (IActivityRequestPermissionListener listener : mIActivityRequestPermissionListener) {
			if (listener != null) {
				listener.onRequestPermissionsResult(requestCode,permissions,grantResults);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mActivityActionListenerList == null) {
			return;
		}
		for (IActivityActionListener listener : mActivityActionListenerList) {
			if (listener != null) {
				listener.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onNewIntent(Intent intent) {
		if (mActivityActionListenerList == null) {
			return;
		}
		for (IActivityActionListener listener : mActivityActionListenerList) {
			// Stops at the first listener that returns true, so later listeners never see an
			// intent that was already handled.
			if (listener != null && listener.onNewIntent(intent)) {
				break;
			}
		}
	}

	public void register(String data) {
		if (mMonitorPlugMap != null) {
			// Monitor plugs get events in HashMap order, not in config order. The same holds for
			// login, pay and logout.
			Set<Map.Entry<String, MonitorPlug>> set = mMonitorPlugMap.entrySet();
			for (Map.Entry<String, MonitorPlug> entry : set) {
				MonitorPlug plugBase = entry.getValue();
				if (plugBase != null) {
					plugBase.register(data);
				}
			}
		}
	}

	public void login(String data) {
		if (mMonitorPlugMap != null) {
			Set<Map.Entry<String, MonitorPlug>> set = mMonitorPlugMap.entrySet();
			for (Map.Entry<String, MonitorPlug> entry : set) {
				MonitorPlug plugBase = entry.getValue();
				if (plugBase != null) {
					plugBase.login(data);
				}
			}
		}
		// Login listeners are told only after every monitor plug has handled the login.
		if (mLoginListenerList != null) {
			for (IOnLoginListener listener : mLoginListenerList) {
				if (listener != null) {
					listener.onLogin(data);
				}
			}
		}
	}

	public void pay(String data) {
		if (mMonitorPlugMap != null) {
			Set<Map.Entry<String, MonitorPlug>> set = mMonitorPlugMap.entrySet();
			for (Map.Entry<String, MonitorPlug> entry : set) {
				MonitorPlug plugBase = entry.getValue();
				if (plugBase != null) {
					plugBase.pay(data);
				}
			}
		}
	}

	public void logout(String data) {
		if (mMonitorPlugMap != null) {
			Set<Map.Entry<String, MonitorPlug>> set = mMonitorPlugMap.entrySet();
			for (Map.Entry<String, MonitorPlug> entry : set) {
				MonitorPlug plugBase = entry.getValue();
				if (plugBase != null) {
					plugBase.logout(data);
				}
			}
		}
		if (mLoginListenerList != null) {
			// Goes through a copy, so a listener may unregister itself inside onLogout without a
			// ConcurrentModificationException.
			for (IOnLoginListener listener : new ArrayList<>(mLoginListenerList)) {
				if (listener != null) {
					listener.onLogout(data);
				}
			}
		}
	}

	public void onStart() {
		if (mActivityActionListenerList == null) {
			return;
		}
		for (IActivityActionListener listener : mActivityActionListenerList) {
			if (listener != null) {
				listener.onStart();
			}
		}
	}

	public void onResume() {
		// Returns early when there are no listeners and leaves isOnResume false, so initOnActivity
		// will call this again.
		if (mActivityActionListenerList == null || mActivityActionListenerList.isEmpty()) {
			return;
		}
		for (IActivityActionListener listener : mActivityActionListenerList) {
			if (listener != null) {
				listener.onResume();
			}
		}
		isOnResume = true;
	}

	public void onPause() {
		if (mActivityActionListenerList == null) {
			return;
		}
		for (IActivityActionListener listener : mActivityActionListenerList) {
			if (listener != null) {
				listener.onPause();
			}
		}
	}

	public void onStop() {
		if (mActivityActionListenerList == null) {
			return;
		}
		for (IActivityActionListener listener : mActivityActionListenerList) {
			if (listener != null) {
				listener.onStop();
			}
		}
	}

	public void onDestroy() {
		if (mActivityActionListenerList == null) {
			return;
		}
		// Goes through a copy, so listeners may unregister while handling onDestroy.
		for (IActivityActionListener listener : new ArrayList<>(mActivityActionListenerList)) {
			if (listener != null) {
				listener.onDestroy();
			}
		}
	}

	public void eventReport(String plugName, String methodName, String json) {
		MonitorPlug methodPlug = getMonitorPlug(plugName);
		// Names that are not registered monitor plugs are ignored without notice.
		if (methodPlug == null)
			return;

		methodPlug.eventReport(methodName, json);
	}

	private static volatile PlugManager _instance;

	public static PlugManager getInstance() {
		// Double-checked locking: the volatile field makes the fully built instance visible to
		// threads that skip the synchronized block.
		if (_instance == null) {
			synchronized (PlugManager.class) {
				if (_instance == null) {
					_instance = new PlugManager();
				}
			}
		}
		return _instance;
	}

}
