/*
 * Sends the same form request as the AsyncTask variant but on a plain Thread, and posts its
 * callbacks through the activity taken from params. execute first posts onStart to the UI thread,
 * then starts a worker that runs request and posts the outcome back. The callback sees onStart,
 * then onSuccess with the reply, or onFailure when the reply is null or empty.
 */
package cn.midedor.sdk.v20.network;

import android.util.Log;

import cn.midedor.core.utils.MLog;
import cn.midedor.sdk.v20.entity.BaseParams;
import cn.midedor.sdk.v20.enums.HttpType;
import cn.midedor.sdk.v20.enums.NetworkClientType;

import java.util.Map;

/**
 * 网络异步请求类。
 */
public class NetworkAsyncThread {
    private static String TAG = "NetworkAsyncThread";
    private CallBack callBack;
    private BaseParams params;
    private Map<String, String> formParams;
    private HttpType httpType = HttpType.POST;
    private NetworkClientType networkClientType = NetworkClientType.HttpUrlConnection;

    public NetworkAsyncThread(BaseParams params, Map<String, String> formParams, CallBack callBack) {
        this.params = params;
        this.formParams = formParams;
        this.callBack = callBack;
    }

    /**
     * Called only from the UI-thread runnable in execute.
     */
    private void notifyStart() {
        callBack.onStart();
    }

    /**
     * An empty string counts as a failure, the same as null.
     */
    private void notifyResult(String result) {
        if (null != result && !"".equals(result)) {
            callBack.onSuccess(result);
        } else {
            Log.e(TAG, "---> onPostExecute value null");
            callBack.onFailure();
        }
    }

    /**
     * A null params keeps POST over HttpUrlConnection. Exceptions give a null result.
     */
    protected String request(String... urls) {
        MLog.e(TAG, "---> doInBackground url:" + urls[0]);
        String result = null;
        try {
            // A non-null params overwrites both fields, so they keep the values from the last run.
            if (null != this.params) {
                networkClientType = this.params.getNetworkClientType();
                httpType = this.params.getHttpType();
            }
            HttpClient client = NetworkClientFactory.getClient(networkClientType);
            String url = urls[0];
            switch (httpType) {
                case GET:
                    Log.d(TAG, "---> doInBackground type:GET");
                    result = client.getForm(url, formParams);
                    break;
                case POST:
                    Log.d(TAG, "---> doInBackground type:POST");
                    result = client.postForm(url, formParams);
                    break;
                // Any HttpType other than GET and POST is sent as a POST.
                default:
                    Log.d(TAG, "---> doInBackground type:POST default");
                    result = client.postForm(url, formParams);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.i(TAG, "---> doInBackground error:" + e.getMessage());
        }
        return result;
    }

    /**
     * Needs a non-null params that holds an activity, because both UI posts read it. Each call
     * starts a new thread.
     */
    public void execute(final String... urls) {
        // Called on the UI thread, runOnUiThread runs onStart at once. Called from another thread,
        // it queues onStart ahead of the result that is posted later, so the callback always sees
        // onStart first.
        this.params.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // request blocks only this worker thread. The result is final so the UI runnable
                // can read it.
                final String result = request(urls);
                params.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyResult(result);
                    }
                });
            }
        }).start();
    }

    public interface CallBack {
        void onStart();

        void onSuccess(String result);

        void onFailure();
    }

}
