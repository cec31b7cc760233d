/*
 * Wraps one shared OkHttp client for download requests, created on the first getInstance call.
 * Every request is enqueued asynchronously, so callers receive results on OkHttp's background
 * threads through the given Callback.
 */
package cn.midedor.core.download;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

public class HttpClient {

    private static HttpClient instance;
    private OkHttpClient client;

    private HttpClient() {
        // The 60-second read timeout applies to each gap between reads, so a stalled chunk fails
        // only after a minute without data.
        this.client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static HttpClient getInstance() {
        if (null == instance) {
            synchronized (HttpClient.class) {
                if (null == instance) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private void execute(Request request, Callback callback) throws IOException {
        client.newCall(request).enqueue(callback);
    }

    public void downloadRange(String url, long start, long end, Callback callback) throws IOException {
        // The range is inclusive at both ends, so start 0 and end 499 asks for exactly 500 bytes.
        // HTTP header names are case-insensitive, so RANGE is read as Range.
        Request request = new Request.Builder()
                .header("RANGE", "bytes=" + start + "-" + end)
                .url(url)
                .build();
        execute(request, callback);
    }

    public void enqueueUrl(String url, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        execute(request, callback);
    }

    /**
     * Builds the same plain GET as enqueueUrl; DownloadTask uses it only to read the response's
     * content length.
     */
    public void enqueueDownload(String url, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        execute(request, callback);
    }
}
