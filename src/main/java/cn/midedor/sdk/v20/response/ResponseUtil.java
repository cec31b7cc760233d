package cn.midedor.sdk.v20.response;

import org.json.JSONObject;

public class ResponseUtil {

	public static boolean isSwitchOn(String data) {
		boolean b = false;
		try {
			JSONObject dataObj = new JSONObject(data);
			if (dataObj.has("data")) {
				JSONObject json = dataObj.getJSONObject("data");
				String ret = "";
				if (json.has("ret")) {
					ret = json.getString("ret");
				}

				String type = "";
				if (json.has("type")) {
					type = json.getString("type");
				}

				if ("0".equals(ret)
						&& "1".equals(type)) {
					b = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
}
