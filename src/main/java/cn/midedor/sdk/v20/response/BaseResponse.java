/*
 * Parses a JSON reply, taking ret and message from its nested "data" object and keeping that
 * object as JSON text. All three fields start as "", so a missing key or a parse error leaves
 * getters returning "" rather than null.
 */
package cn.midedor.sdk.v20.response;

import org.json.JSONObject;

public class BaseResponse {

	protected String data;
	protected String ret;
	protected String message;

	public BaseResponse(String respResult) {
		this.data = "";
		this.ret = "";
		this.message = "";

		try {
			JSONObject respObj = new JSONObject(respResult);
			if (respObj.has("data")) {
				JSONObject dataObj = respObj.getJSONObject("data");
				if (dataObj.has("ret")) {
					ret = dataObj.getString("ret");
				}
				if (dataObj.has("message")) {
					message = dataObj.getString("message");
				}
				this.data = dataObj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getData() {
		return data;
	}

	public String getMsg() {
		return message;
	}

	public String getCode() {
		return ret;
	}
}
