/*
 * Runs one form request on a background thread and reports it to a callback on the main thread.
 * The HTTP method and the client type come from params when it is given. The form map goes through
 * getForm for GET and postForm for POST. onStart fires before the request, and the outcome is
 * onSuccess with the raw reply or onFailure.
 */
package cn.midedor.sdk.v20.network;

import android.os.AsyncTask;
import android.util.Log;

import cn.midedor.core.utils.MLog;
import cn.midedor.sdk.v20.entity.BaseParams;
import cn.midedor.sdk.v20.enums.HttpType;
import cn.midedor.sdk.v20.enums.NetworkClientType;

import java.util.Map;

/**
 * 网络异步请求类。
 */
@SuppressWarnings("deprecation")
public class NetworkAsyncTask extends AsyncTask<String, Integer, String> {
    private static String TAG = "NetworkAsyncTask";
    private NetworkAsyncTaskCallBack callBack;
    private BaseParams params;
    private Map<String, String> formParams;
    private HttpType httpType = HttpType.POST;
    private NetworkClientType networkClientType = NetworkClientType.HttpUrlConnection;

    public NetworkAsyncTask(BaseParams params, Map<String, String> formParams, NetworkAsyncTaskCallBack callBack) {
        this.params = params;
        this.formParams = formParams;
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... strings) {
        MLog.i(TAG, "doInBackground url:" + strings[0]);
        String result = null;
        try {
            if (null != params) {
                // A non-null params overwrites both fields, replacing the POST and
                // HttpUrlConnection defaults for this run.
                networkClientType = params.getNetworkClientType();
                httpType = params.getHttpType();
            }
            HttpClient client = NetworkClientFactory.getClient(networkClientType);
            String url = strings[0];
            switch (httpType) {
                case GET:
                    Log.d(TAG, "doInBackground type:GET");
                    result = client.getForm(url, formParams);
                    break;
                case POST:
                    Log.d(TAG, "doInBackground type:POST");
                    result = client.postForm(url, formParams);
                    break;
                // Any HttpType other than GET and POST is sent as a POST.
                default:
                    Log.d(TAG, "doInBackground type:POST default");
                    result = client.postForm(url, formParams);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.i(TAG, "doInBackground error:" + e.getMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        MLog.i(TAG, "onPostExecute");
        // A null result and an empty reply are both failures, so onSuccess only ever receives
        // non-empty text.
        if (null != result && !"".equals(result)) {
            callBack.onSuccess(result);
        } else {
            Log.e(TAG, "onPostExecute value null");
            callBack.onFailure();
        }
    }

    @Override
    protected void onPreExecute() {
        callBack.onStart();
    }

    public interface NetworkAsyncTaskCallBack {
        void onStart();

        void onSuccess(String result);

        void onFailure();
    }

}
