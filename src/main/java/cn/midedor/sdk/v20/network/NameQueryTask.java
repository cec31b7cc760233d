/*
 * Posts a raw byte body in the background to the URL given to execute, then on the main thread
 * decodes the reply and reads a name out of its JSON. The callback gets onStart before the
 * request, then onSuccess with the name or onFailure.
 */
package cn.midedor.sdk.v20.network;

import android.os.AsyncTask;

import cn.midedor.core.utils.AppUtil;
import cn.midedor.sdk.v20.AvatarCenter;
import cn.midedor.sdk.v20.enums.NetworkClientType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来查询昵称的异步任务
 */
public class NameQueryTask extends AsyncTask<String, Integer, String> {

    private byte[] body;
    private NameCallBack callBack;

    public NameQueryTask(byte[] body, NameCallBack callBack) {
        this.callBack = callBack;
        this.body = body;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Only the first URL argument is used. Any exception, from the network or elsewhere,
            // becomes an empty string, which onPostExecute reports as a failure.
            return NetworkClientFactory.getClient(NetworkClientType.HttpUrlConnection).postBytes(strings[0], body);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (null == result || "".equals(result)) {
            callBack.onFailure();
            return;
        }
        // Decoding comes before parsing, so the JSON is read from the decoded text and not from
        // the raw reply.
        result = AppUtil.decodeData(result, AvatarCenter.dcode);
        try {
            JSONObject objRet = new JSONObject(result);
            if (objRet.has("ret")) {
                // Success needs ret equal to "0" and a data value that parses as a second JSON
                // object holding a name key. Any other ret, or data without name, falls through to
                // the onFailure below.
                if ("0".equals(objRet.getString("ret"))) {
                    JSONObject dataObj = new JSONObject(objRet.getString("data"));
                    if (dataObj.has("name")) {
                        String name = dataObj.getString("name");
                        callBack.onSuccess(name);
                        return;
                    }
                }
                callBack.onFailure();
            } else {
                callBack.onFailure();
            }
            // This return keeps the onFailure after the try from firing a second time.
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a JSONException is thrown, for example when the decoded text is not
        // JSON.
        callBack.onFailure();
    }

    @Override
    protected void onPreExecute() {
        callBack.onStart();
    }

    public interface NameCallBack {
        void onStart();

        void onSuccess(String name);

        void onFailure();
    }

}
