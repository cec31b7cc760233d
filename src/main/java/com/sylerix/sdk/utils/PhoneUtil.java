/*
 * Static helpers that read device, SIM and app details and drive the vibrator through one shared
 * Context set by init. Every method except hasSdcard, getPhoneDeviceType and getPhoneOSVersion
 * needs init to have run first. Methods that catch exceptions return a fallback string instead of
 * throwing: an empty string, "unkown" or "000000". getPhoneIMSI chains several lookups and keeps
 * the first non-empty value it gets.
 */
package com.sylerix.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/***
 * 获取一些手机的基本信息
 * 
 */
public class PhoneUtil {

	/**
	 * Null until init runs. Methods that catch Exception then return their default, while
	 * getAppVersion, getPhoneMAC and both Vibrate methods throw.
	 */
	private static Context mContext ;
	/**初始化*/
	public static void init(Context context){
		mContext = context ;
	}
	
	/***
	 * 查看SD卡是否存在
	 */
	public static boolean hasSdcard() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getPhoneDeviceType() {
		String result = "";
		try {
			result = android.os.Build.MODEL;
		} catch (Exception e) {
			
		}
		return result;
		
	}

	/**
	 * 获取渠道号
	 */
	public static String getChannelName() {
		String result = "unkown";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName() ,
					PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				// If CHANNEL_NAME is missing, get returns null and toString throws; the catch then
				// leaves "unkown".
				result = appInfo.metaData.get("CHANNEL_NAME").toString();
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	// 返回应用版本号
	public static String getAppVersion() {
		String version = "";
		try {
			String packageName = mContext.getPackageName();
			// Only NameNotFoundException is caught, which prints the trace and returns an empty
			// string.
			PackageInfo pakageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			if (pakageInfo != null) {
				version = pakageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 获取渠道号
	 */
	public static String getChannelID() {
		String result = "unkown";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName() ,
					PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				// Same lookup as getChannelName but with a different meta-data key, and the same
				// "unkown" fallback.
				result = appInfo.metaData.get("UMENG_CHANNEL").toString();
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	public static String getPhoneMAC() {
		String result = "";
		// The string "wifi" is the value of Context.WIFI_SERVICE. The connection info is captured
		// here, before any toggling below.
		WifiManager wifimanage = (WifiManager) mContext.getSystemService("wifi");
		WifiInfo wifiinfo = null;
		if (wifimanage != null) {
			wifiinfo = wifimanage.getConnectionInfo();
		}
		try {
			// A null manager throws a NullPointerException here, which is caught and gives an
			// empty string. When wifi is off, it is switched on and straight back off.
			if (!wifimanage.isWifiEnabled()) {
				wifimanage.setWifiEnabled(true);
				wifimanage.setWifiEnabled(false);
			}
			if (wifiinfo != null) {
				result = wifiinfo.getMacAddress();
			} 
		} catch (Exception e) {
			
		}
		return result;
	}

	public static String getPhoneIMEI() {
		String result = "";
		try {
			TelephonyManager telephonemanage = (TelephonyManager) mContext.getSystemService("phone");
			// A null result, or any exception such as a missing permission, leaves the empty
			// string.
			String resultStr = telephonemanage.getDeviceId();
			if (resultStr != null) {
				result = resultStr;
			} 
		} catch (Exception e) {
			
		}
		return result;
	}

	public static String getPhoneIMSI() {
		// Returned when every source below yields null or empty, or when something throws outside
		// the inner catches.
		String result = "000000";
		try {
			TelephonyManager telephonemanage = (TelephonyManager) mContext.getSystemService("phone");
			String imsi_sim1 = telephonemanage.getSubscriberId();  //default get one simcard

			if (imsi_sim1 == null || "".equals(imsi_sim1)) {
				// getSimOperator gives the operator code (MCC+MNC), not a subscriber id.
				imsi_sim1 = telephonemanage.getSimOperator();
			}

			String imsi = null;
			//check multisim
			/**MTK**/
			if (imsi_sim1 == null || "".equals(imsi_sim1)) {
				try {
					// Reflects on a declared getSubscriberIdGemini(int) for slot 1. If this class
					// lacks it, the catch resets the value to null.
					Method getSubscriberId_Gemini = telephonemanage.getClass().getDeclaredMethod("getSubscriberIdGemini", int.class);
					getSubscriberId_Gemini.setAccessible(true);
					imsi_sim1 = (String) getSubscriberId_Gemini.invoke(telephonemanage, 1);
				} catch (Exception e) {
					imsi_sim1 = null;
				}	
			}
			/**MTK_END**/	

			if (imsi_sim1 == null || "".equals(imsi_sim1)) {
				try {
					// Asks PhoneFactory for the service name of slot 1, then reads the subscriber
					// id from that service. Any failure, including a null service, resets the
					// value to null.
					Class<?> c = Class.forName("com.android.internal.telephony.PhoneFactory");
					Method m = c.getMethod("getServiceName", String.class, int.class);
					String spreadTmService = (String) m.invoke(c, Context.TELEPHONY_SERVICE, 1);

					imsi_sim1 = ((TelephonyManager) mContext.getSystemService(spreadTmService)).getSubscriberId();
				} catch (Exception e) {
					imsi_sim1 = null;
				}
			}

			// When every subscriber lookup is empty, a declared getSimSerialNumber(int) for slot 1
			// is tried, so the result may be a SIM serial number.
			if (imsi_sim1 != null && !"".equals(imsi_sim1)) {
				imsi = imsi_sim1;
			} else {
				try {
					Method getSimSerialNumber_Gemini = telephonemanage.getClass().getDeclaredMethod("getSimSerialNumber", int.class);
					getSimSerialNumber_Gemini.setAccessible(true);
					imsi = (String) getSimSerialNumber_Gemini.invoke(telephonemanage, 1);
				} catch (Exception e) {

				}
			}
			
			if (imsi != null && !"".equals(imsi)) {
				result = imsi;	
			} 
		} catch (Exception e) {
			
		}
		return result;
	}
	
	public static String getPhoneOSVersion() {
		String result = "";
		try {
			String resultStr = android.os.Build.VERSION.RELEASE;
			if (resultStr != null) {
				result = resultStr;
			} 
		} catch (Exception e) {
			
		}
		return result;	
	}

	/**milliseconds*/
	public static void Vibrate(long milliseconds) {
		Vibrator vibrat = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrat.vibrate(milliseconds);

	}

	/** pattern: off/on durations in milliseconds; repeats from index 1 when isRepeat */
	public static void Vibrate(long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// For example, {0,200,100} with repeat plays 0 off, 200 on and 100 off, then loops from
		// index 1 (200 on, 100 off). Passing -1 plays the pattern once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}
}
