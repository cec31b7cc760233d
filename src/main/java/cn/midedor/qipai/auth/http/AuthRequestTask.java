/*
 * Runs one GET request on a background thread and reports to a ResultCallback. onStart fires
 * before the request, then onSuccess with the response text or onFailure.
 */
package cn.midedor.qipai.auth.http;

import android.os.AsyncTask;

import java.util.Map;

/**
 * 网络请求线程的代理方法模板
 */
public class AuthRequestTask extends AsyncTask<String, Integer, String> {

    private Map<String, String> params;
    private ResultCallback callback;

    public AuthRequestTask(Map<String, String> params,ResultCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    protected String doInBackground(String... urls) {
        try {
            HttpClient httpClient = new HttpClient();
            // Only urls[0] is used, and the params map is appended by HttpClient.get. Any
            // exception becomes a null result, including the one an empty map causes.
            return httpClient.get(urls[0], params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(String result) {
        // A null or empty string counts as failure. HttpClient.send gives null for non-200 replies
        // and errors.
        if (result != null && !"".equals(result)){
            this.callback.onSuccess(result);
        }else{
            this.callback.onFailure();
        }
    }

    protected void onPreExecute() {
        this.callback.onStart();
    }

    /**
     * 回调接口
     */
    public interface ResultCallback {
        public void onStart();

        public void onFailure();

        public void onSuccess(String result);
    }
}
