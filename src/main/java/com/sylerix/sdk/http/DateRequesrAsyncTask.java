/*
 * Posts a byte body to a URL on a background thread and turns the reply into an avatar-upload
 * outcome for an AvatarUploadListener. The URL and body come from the constructor, and the
 * arguments passed to execute are ignored. doInBackground returns the response text, or an empty
 * string on any exception. onPostExecute then XORs every byte with 10, parses the result as JSON,
 * and calls onSuccess with the returned name or onFailure(0) otherwise.
 */
package com.sylerix.sdk.http;

import android.os.AsyncTask;

import com.sylerix.sdk.imp.AvatarUploadListener;
import com.sylerix.sdk.utils.Mlog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DateRequesrAsyncTask extends AsyncTask<String, Integer, String> {
	private final String TAG = "DateRequesrAsyncTask";
	private String url;
	private byte[] requestBody;
	private AvatarUploadListener avatarUploadListener;

	public DateRequesrAsyncTask(String _url, byte[] _requestBody, AvatarUploadListener _avatarUploadListener) {
		avatarUploadListener = _avatarUploadListener;
		url = _url;
		requestBody = _requestBody;
	}

	protected void onPreExecute() {
		// Reporting failure here does not cancel the task, so doInBackground still runs with the
		// null URL.
		if (url == null && requestBody == null) {
			avatarUploadListener.onFailure(0);
		}
	};

	@Override
	protected String doInBackground(String... arg0) {
		String result = "";
		try {
			Mlog.e(TAG, "发送登录请求url =" + url);
			HttpPost request = new HttpPost(url);
			// requestBody must be non-null, or building the entity throws and the catch below
			// turns that into an empty result.
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(requestBody);
			request.setEntity(byteArrayEntity);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			/* 将entity当中的数据转换为字符串 */
			result = EntityUtils.toString(entity, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			// onPostExecute reports the empty result as the failure, on the UI thread
			return "";
		}
		return result;
	};

	protected void onPostExecute(String result) {
		Mlog.e(TAG, "头像上传响应数据=" + result);
		// An empty body and a failed request look the same here, so both end in onFailure(0).
		if (!result.isEmpty()) {
			byte[] bytes = result.getBytes();
			byte[] newbytes = new byte[bytes.length];
			int i = 0;
			for (byte tmp : bytes) {
				// Example: byte 0x71 XOR 10 gives 0x7B, which is '{', so the reply must arrive in
				// this transformed form for the JSON parse to succeed.
				newbytes[i++] = (byte) (tmp ^ 10);
			}
			result = new String(newbytes);
			Mlog.e(TAG, "头像上传响应数据=" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("ret")) {
					// getString coerces a numeric ret to text, so both 0 and "0" count as success;
					// any other value fails.
					if (jsonObject.getString("ret").equals("0")) {
						String jsonObjectData = jsonObject.getString("data");
						// data is parsed again as its own object; getString also returns a nested
						// object's text, so either a quoted JSON string or a plain object works.
						jsonObject = new JSONObject(jsonObjectData);
						if (jsonObject.has("name")) {
							String imageName = jsonObject.getString("name");
							Mlog.e(TAG, "头像上传响应数据name =" + imageName);
							avatarUploadListener.onSuccess(imageName);
						} else {
							avatarUploadListener.onFailure(0);
						}

					} else {
						avatarUploadListener.onFailure(0);
					}
				} else {
					avatarUploadListener.onFailure(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				avatarUploadListener.onFailure(0);
			}

		} else {
			avatarUploadListener.onFailure(0);
		}

	};

}
