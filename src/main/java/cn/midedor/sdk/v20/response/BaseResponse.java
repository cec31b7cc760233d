package cn.midedor.sdk.v20.response;

import org.json.JSONObject;

public class BaseResponse {

	protected String data;
	protected String ret;
	protected String message;

	public BaseResponse(String data) {
		this.data = "";
		this.ret = "";
		this.message = "";

		try {
			JSONObject dataObj = new JSONObject(data);
			if (dataObj.has("data")) {
				JSONObject json = dataObj.getJSONObject("data");
				if (json.has("ret")) {
					ret = json.getString("ret");
				}
				if (json.has("message")) {
					message = json.getString("message");
				}
				this.data = json.toString();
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
