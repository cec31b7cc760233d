/*
 * Reports whether a JSON reply's "data" object has ret "0" and type "1"; a missing key, another
 * value or unparseable text gives false.
 */
package cn.midedor.sdk.v20.response;

import org.json.JSONObject;

public class ResponseUtil {

	public static boolean isSwitchOn(String respResult) {
		boolean switchOn = false;
		try {
			JSONObject respObj = new JSONObject(respResult);
			if (respObj.has("data")) {
				JSONObject dataObj = respObj.getJSONObject("data");
				String ret = "";
				if (dataObj.has("ret")) {
					ret = dataObj.getString("ret");
				}

				String type = "";
				if (dataObj.has("type")) {
					type = dataObj.getString("type");
				}

				// For example, {"data":{"ret":"0","type":"1"}} returns true, while type "0" or a
				// missing ret returns false.
				if ("0".equals(ret)
						&& "1".equals(type)) {
					switchOn = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return switchOn;
	}
}
