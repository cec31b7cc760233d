/*
 * Implements HttpClient on top of HttpURLConnection. The three public methods all go through
 * sendRequest. For form maps, encodeParams URL-encodes them, then they are appended to the URL for
 * GET or written as the body for POST. Raw bytes are written as the body unchanged. sendRequest
 * returns the UTF-8 response text only for HTTP 200. It returns null for any other status, for a
 * POST with no body, or when it catches an exception.
 */
package cn.midedor.sdk.v20.network.httpurl;

import cn.midedor.core.utils.MLog;
import cn.midedor.sdk.v20.enums.HttpType;
import cn.midedor.sdk.v20.network.HttpClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 其实现方式是使用URLConnection网络访问方式。<br>
 * <b>注意:如需自定义网络访问方式，必须实现HttpClient接口。</b>
 */
public class HttpUrlConnectionClient implements HttpClient {
    private static String TAG = "HttpUrlConnectionClientImpl";

    /**
     * 发送http请求
     *
     * @param url    发送请求的url
     * @param params 参数
     * @return http返回数据。
     */
    private static String sendRequest(HttpType type, String url, Object params) {
        // A POST needs a body. A null one returns null before any connection is opened, for
        // example when postBytes gets a null array.
        if (type == HttpType.POST && params == null) {
            return null;
        }
        HttpURLConnection conn = null;
        String results = null;
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            // Timeouts are in milliseconds: 20 s to connect and 10 s for each read.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            // Output only for a POST: with output on, the platform sends a GET as a POST.
            conn.setDoOutput(type == HttpType.POST);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Charset", "UTF-8");
            // This content type is sent on every request, GET included, and for postBytes whatever
            // the bytes hold.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            switch (type) {
                case GET:
                    MLog.i(TAG, "httpSend GET 发送数据 params:" + url);
                    conn.setRequestMethod("GET");
                    break;
                case POST:
                    MLog.i(TAG, "httpSend POST 发送数据 url:" + url);
                    MLog.i(TAG, "httpSend POST 发送数据 params:" + params);
                    conn.setRequestMethod("POST");
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    // postForm passes an encoded String, which is written as UTF-8. postBytes
                    // passes a byte array, which is written as is.
                    if (params instanceof String) {
                        out.write(((String) params).getBytes("utf-8"));
                    } else {
                        out.write((byte[]) params);
                    }
                    out.flush();
                    out.close();
                    break;
            }
            // For a POST, getOutputStream has already opened the connection, so this call adds
            // nothing. For a GET it opens the connection here.
            conn.connect();
            // Any status other than 200 gives null, so 201 and 204 replies count as no data. The
            // finally block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            String readLine;
            BufferedReader responseReader;
            // 处理响应流，必须与服务器响应流输出的编码一致
            responseReader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"));
            while ((readLine = responseReader.readLine()) != null) {
                // readLine strips each line ending and a \n is added after every line, so a CRLF
                // reply comes back with plain \n and the text ends with \n. For example, a body
                // "ok" returns "ok\n", and an empty body returns "".
                sb.append(readLine).append("\n");
            }
            responseReader.close();
            results = sb.toString();
            MLog.i(TAG, "httpSend 返回数据 results:" + results);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early null return inside the try.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return results;
    }

    /**
     * Builds "k1=v1&k2=v2" in map iteration order, URL-encoding values but not keys. For example
     * {a="1 b"} gives "a=1+b". A null map or value throws, and an empty map gives "".
     */
    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            data.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        if (data.length() > 0) data.deleteCharAt(0);
        return data.toString();
    }

    @Override
    public String postForm(String url, Map<String, String> params) throws Exception {
        return sendRequest(HttpType.POST, url, encodeParams(params));
    }

    @Override
    public String postBytes(String url, byte[] params) throws Exception {
        return sendRequest(HttpType.POST, url, params);
    }

    @Override
    public String getForm(String url, Map<String, String> params) throws Exception {
        return sendRequest(HttpType.GET, url + (url.contains("?") ? "&" : "?") + encodeParams(params), null);
    }
}
