/*
 * Static helpers let native game code reach Android services: device, locale and account details,
 * manifest metadata, signing-certificate strings, the clipboard, system UI flags and video-ad
 * status, with booleans returned as 1 or 0. All methods share static state set by init_with_view
 * (the GL view, a main-thread Handler and the Activity), so that call should come before the
 * thread helpers are used. runOnMainThread and runOnGLThread move work between the UI thread and
 * the GL renderer thread. For example, a clipboard read runs on the UI thread and its result is
 * handed back on the GL thread.
 */
package org.cocos2dx.cpp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SysUtil
{
	private static String TAG = "SYSUTIL";
	static Activity activity;
	/**
	 * Stays null until init_with_view sets it. While it is null, runOnGLThread runs work inline on
	 * the caller's thread.
	 */
	protected static GLSurfaceView sGLSurfaceView_ = null;
	/**
	 * A no-argument Handler binds to the Looper of the thread that first calls init_with_view, so
	 * runOnMainThread posts to that thread.
	 */
	protected static Handler sMainThreadHandler_ = null;
	
	/**
	 * Cache filled on the first getSignInfoStrSplit call and never reset. An empty string from a
	 * failed lookup is cached as well.
	 */
	private static String SignInfoStr_ = null;
	
	public static void allVideoAdInit()
	{
		Log.v(TAG, "Fyber init all VideoAd");
		PritatixSdkUtil.getInstance().allVideoAdInit();
	}

	public static Activity getActivity()
	{
		return activity;
	}
	
	/**
	 * The try only covers scheduling. Exceptions thrown inside the runnables happen later and are
	 * not caught here.
	 */
	public static void getContentFromClipboard()
	{
		try
		{
			runOnMainThread(new Runnable()
			{
				public void run()
				{
					ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
					// A null clipboard text becomes "", so the native callback always receives a
					// String. The local is final so the inner runnable can capture it.
					final String content = (clipboard.getText() != null)? (new StringBuffer(clipboard.getText())).toString() : ""; 
					
					// Hops back to the GL thread so the native result callback runs where the
					// game's code runs.
					runOnGLThread(new Runnable()
					{
						public void run()
						{
							MySdkAdp.nativeOnGetContentFromClipboardResult(content);
						}
					});
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static Context getContext()
	{
		return AppActivity.getContext();
	}
	
	public static String getCountry()
	{
		String country = Locale.getDefault().getCountry();
		return country;
	}
	
	public static String getCurrentLanguage()
	{
		String language = Locale.getDefault().getLanguage();
		return language;
	}
	
	public static String getDevInfo()
	{
		Map<String, Object> devinfos = new HashMap<String, Object>();
		devinfos.put("model", android.os.Build.MODEL);
		devinfos.put("manufacturer", android.os.Build.MANUFACTURER);
		// HashMap gives no key order, so the JSON may be {"model":...,"manufacturer":...} or the
		// reverse.
		String devinfo = new JSONObject(devinfos).toString();
		Log.v(TAG, "devinfo: " + devinfo); 
		return devinfo;
	}
	
	/**
	 * The Wi-Fi MAC address is tried first; ANDROID_ID is used when that throws or gives no real
	 * address, and an empty string is returned if both fail.
	 */
	public static String getDevicesId()
	{
		String deviceId = "";
		try
		{
			WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
			deviceId = wm.getConnectionInfo().getMacAddress();
			if (deviceId == null || "02:00:00:00:00:00".equals(deviceId))
			{
				// Throwing sends the placeholder address down the same ANDROID_ID fallback as a
				// real failure.
				throw new IllegalStateException("MAC address unavailable");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				deviceId = Settings.Secure.getString(getContext().getContentResolver(),
						Settings.Secure.ANDROID_ID); 
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				deviceId = "";
			}
		}
		return deviceId;
	}

	/**
	 * Returns the name of the first account whose type is "com.google". It returns null when there
	 * is none, and any exception is swallowed to the same null.
	 */
	public static String getGoogleAccount()
	{
		try
		{
			AccountManager accountManager = AccountManager.get(activity);
			Account accounts[] = accountManager.getAccounts();

			for (Account account : accounts)
			{
				if (account != null && "com.google".equals(account.type))
				{
					return account.name;
				}
			}
		}
		catch (Exception e)
		{
		}

		return null;
	}
	
	
	public static String getMetaData(String key)
	{
		Context context = getContext();
		if (context == null)
		{
			return "";
		}
				
		try
		{
			PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = 
                packageManager.getApplicationInfo(
                    context.getPackageName(), 
                    PackageManager.GET_META_DATA);
            
            if(applicationInfo == null) 
            {
            	return "";
            }
            // A null metaData Bundle throws a NullPointerException, which the catch turns into "",
            // as it does for a missing key.
            String msg = applicationInfo.metaData.getString(key);
            if(msg == null) 
            {
            	return "";
            }
            return msg;
        }
        catch (Exception e)
        {
        	return "";
        }
	}
	
	public static String getPackageResourcePath()
	{
		return getContext().getPackageResourcePath();
	}
	
	/**
	 * Signature.toChars gives the first signer certificate as hex characters, two per byte. Any
	 * failure, including a null context, gives "".
	 */
	public static String getSignInfoStr()
	{
		Context context = AppActivity.getContext();
		if (context == null)
		{
			return "";
		}
		
		try
		{
			PackageInfo sign = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signCert = sign.signatures[0];	
			return (new String(signCert.toChars()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Index 0 returns the whole string, and index n ≥ 1 returns the 500-char slice starting at
	 * (n-1)*500. For a 1200-char string, index 3 gives start 1000, end clipped from 1500 to 1200,
	 * so 200 chars. Index 4 gives start 1500 > 1200, so "". A negative index gives a negative
	 * start, which substring rejects with an exception.
	 */
	public static String getSignInfoStrSplit(int index)
	{
		if(SignInfoStr_ == null)
		{
			SignInfoStr_ = getSignInfoStr();
		}

		if(SignInfoStr_ == null)
		{
			return "";
		}
		
		if(index == 0)
		{
			return SignInfoStr_;
		}
		else
		{
			int start = (index-1) * 500;
			int end = start + 500;
			
			// A start equal to the length passes this test, and substring(start, start) then
			// returns "".
			if(start > SignInfoStr_.length())
			{
				return "";
			}
			else
			{
				end = (end > SignInfoStr_.length()) ? SignInfoStr_.length() : end;
				return SignInfoStr_.substring(start,end);
			}
		}
	}
	
	/**
	 * Integer.toHexString prints the first signer Signature's hashCode as unsigned hex, so -1
	 * becomes "ffffffff". py performs the same computation.
	 */
	public static String getsnx()
	{
		Context context = AppActivity.getContext();
		if (context == null)
		{
			return "";
		}
		
		try
		{
			PackageInfo sign = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signCert = sign.signatures[0];
			String signHash = Integer.toHexString((signCert.hashCode()));
			return signHash;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}		
	}
	
	public static String getUniqueDeviceID() 
	{
		String uniqueID = "";
		return uniqueID;
	}
	
	/**
	 * Returns 1 if getApplicationInfo finds the package, and 0 when activity is null or the lookup
	 * throws. GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept.
	 */
	public static int hasInstalledApp(String packagename)
	{
		if (activity == null)
			return 0;

		try
		{
			@SuppressWarnings("unused") ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(packagename,
							PackageManager.GET_UNINSTALLED_PACKAGES);

			return 1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	public static void hideTitleBarAndNavigationUi()
	{
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Runs only on API levels above 18; on older devices it does nothing.
						if(android.os.Build.VERSION.SDK_INT > 18)
						{
							int mode;
							// From API P the layout flags are added so content is laid out behind
							// the hidden bars. The sticky immersive flag lets a swipe reveal the
							// bars only briefly.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
								mode = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
										| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
							}
							else {
								mode = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
										| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
										| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
							}
							activity.getWindow().getDecorView().setSystemUiVisibility(mode);
						}
					}
			        catch (Exception e)
			        {
			            e.printStackTrace();
			            Log.i("SDKTools","hideTitleBarAndNavigationUi error");
			        }
				}
			});
		}
	}
	
	public static void hyperLink(String url)
    {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(it);
    }
	
	/**
	 * The Handler is created only once. Later calls replace the view and activity but keep the
	 * first Handler and its thread.
	 */
	public static void init_with_view(Activity act, GLSurfaceView v)
	{
		sGLSurfaceView_ = v;
		if (sMainThreadHandler_ == null)
		{
			sMainThreadHandler_ = new Handler();
		}
		
		activity = act;
	}
	
	public static int isVideoAdInit(int enumvalue)
	{
		// Queries the ad state twice, once for the log and once for the result.
		Log.v(TAG, "Fyber init VideoAd " + PritatixSdkUtil.getInstance().isVideoAdInit(enumvalue) + " when type is "+ enumvalue);
		if(PritatixSdkUtil.getInstance().isVideoAdInit(enumvalue)){
			return 1;
		}
		return 0;
		
	}
	
	public static int isVideoAdLoaded(int enumvalue)
	{

		Log.v(TAG, "Fyber load VideoAd " + PritatixSdkUtil.getInstance().isVideoAdLoaded(enumvalue) + " when type is "+ enumvalue);
		if(PritatixSdkUtil.getInstance().isVideoAdLoaded(enumvalue)){
			return 1;
		}
		return 0;
		
	}
	
	/**
	 * Parses the bytes as an X.509 certificate and only logs its algorithm, public key, serial
	 * number and subject. Parse failures are printed and nothing is returned.
	 */
	public static void parseSignature(byte[] signature)
	{
		try
		{
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			String pubKey = cert.getPublicKey().toString();
			String signNumber = cert.getSerialNumber().toString();
			Log.v(TAG,"signName:" + cert.getSigAlgName());
			Log.v(TAG,"pubKey:" + pubKey);
			Log.v(TAG,"signNumber:" + signNumber);
			Log.v(TAG,"subjectDN:" + cert.getSubjectDN().toString());
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
		}
	}

	public static String py()
	{
		Context context = AppActivity.getContext();
		if (context == null)
		{
			return "";
		}
		
		try
		{
			PackageInfo sign = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signCert = sign.signatures[0];
			String signHash = Integer.toHexString((signCert.hashCode()));
			return signHash;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public static void runOnGLThread(Runnable r)
	{
		if (sGLSurfaceView_ != null)
		{
			// queueEvent runs r later on the GL renderer thread, not on the calling thread.
			sGLSurfaceView_.queueEvent(r);
		}
		else
		{
			Log.i("SysUtil", "runOnGLThread: call back invoked on main thread");
			// With no GL view, r runs synchronously before this method returns.
			r.run();
		}
	}
	
	public static void runOnMainThread(Runnable action)
	{
		// If there is neither a Handler nor an Activity context, the action is dropped without any
		// message.
		if (sMainThreadHandler_ != null)
		{
			sMainThreadHandler_.post(action);
		}
		else if (getContext() != null && getContext() instanceof Activity)
		{
			((Activity) getContext()).runOnUiThread(action);
		}
	}

	public static void transContentToClipboard(final String content)
	{
		try
		{
			runOnMainThread(new Runnable()
			{
				
				public void run()
				{
					// Runs on the UI thread through runOnMainThread. Content is final so this
					// runnable can capture it.
					ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(content);
					
						}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
