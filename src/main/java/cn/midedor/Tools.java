/*
 * Stateless helpers that read an Activity's label, its launch URI query and its manifest
 * meta-data, plus a byte-wise XOR transform for strings.
 */
package cn.midedor;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

	public static String getAppName(Activity context) {
		String appName = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo applicationInfo = pm.getPackageInfo(context.getApplication().getPackageName(),
					0).applicationInfo;
			appName = applicationInfo.loadLabel(pm).toString();
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
			// Reached only if the package lookup fails; the label fallback is then returned
			// instead of an empty string.
			appName = "示例应用";
		}
		return appName;
	}

	/**
	 * Each byte of msg's default-charset encoding is XORed with the low 8 bits of key, and the
	 * result is decoded with the same charset. For example, key 0x20 turns byte 0x41 into 0x61,
	 * and XOR with the same key undoes itself at the byte level.
	 */
	public static String decodeData(String msg, int key) {
		byte[] data = msg.getBytes();
		byte[] dataRes = new byte[data.length];
		int count = 0;
		for (byte c : data) {
			dataRes[count] = (byte)(c ^ key);
			count++;
		}
		return new String(dataRes);
	}

	/**
	 * Returns "" when the launch intent has no data URI. Otherwise it returns a JSON object of the
	 * query parameters, so ?room=7&x=1 gives {"room":"7","x":"1"}, and a repeated name keeps its
	 * first value.
	 */
	public static String skipRoom(Activity context) {
		Uri skipUri = context.getIntent().getData();
		if (skipUri != null){
			JSONObject data = new JSONObject();
			for(String name : skipUri.getQueryParameterNames()){
				if(skipUri.getQueryParameter(name) != null){
					try {
						data.put(name, skipUri.getQueryParameter(name));
					} catch (JSONException e) {
                        e.printStackTrace();
					}
				}
			}
			return data.toString();
		}else{
			return "";
		}
	}

	/**
	 * Any exception is swallowed and the default is returned; this includes an absent key, where
	 * get(name) returns null and toString throws.
	 */
	public static String getMetaData(Activity context, String name) {
		String value = "unkown";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if (appInfo.metaData != null) {
					value = appInfo.metaData.get(name).toString();
				}
			}
		} catch (Exception e) {
		}
		return value;
	}
}
