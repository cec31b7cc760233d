/*
 * Sends an HTTP request and returns the response body as text, or null on a non-200 status or any
 * exception. get turns a map into an encoded query, joins it to the URL with an ampersand and
 * hands it to send. send configures the connection and writes a body only for POST. It then reads
 * the reply line by line and disconnects in a finally block once a connection has been opened.
 */
package cn.midedor.qipai.auth.http;

import cn.midedor.core.utils.MLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {

    private static String send(HttpMethod method, String pathUrl, Object toRequest) {
        // A POST needs a body; without one, nothing is sent and null is returned.
        if (method == HttpMethod.POST && toRequest == null) {
            return null;
        }
        MLog.e("---> httpSend url:" + pathUrl);
        URL url;
        try {
            url = new URL(pathUrl);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                // Connecting may take up to 20 s and each read up to 10 s. A timeout throws, is
                // caught below and yields null.
                urlConnection.setConnectTimeout(20 * 1000);
                urlConnection.setReadTimeout(10 * 1000);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(method == HttpMethod.POST);
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("Charset", "UTF-8");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                switch (method) {
                    case GET:
                        urlConnection.setRequestMethod("GET");
                        break;
                    case POST:
                        urlConnection.setRequestMethod("POST");
                        // Any body that is not a String is cast to byte[], so any other type
                        // throws ClassCastException and ends in null.
                        DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                        if (toRequest instanceof String) {
                            String body = (String) toRequest;
                            dos.write(body.getBytes("utf-8"));
                        } else {
                            dos.write((byte[]) toRequest);
                        }
                        dos.flush();
                        dos.close();
                        break;
                    default:
                        break;
                }

                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder result = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    String line = null;
                    // readLine strips line endings and each line gets "\n" back. A body "a\r\nb"
                    // returns "a\nb\n", and an empty body returns "", which AuthRequestTask treats
                    // as failure.
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();
                    return result.toString();
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将map组装成URL网址
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        // Keys are appended as they are and only values are URL-encoded: {name: "a b"} builds
        // "&name=a+b", then the leading "&" is removed. With an empty map there is nothing to
        // remove, so deleteCharAt throws StringIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("&").append(entry.getKey()).append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        sb.deleteCharAt(0);
        return sb.toString();
    }

    /**
     * 发送一个GET请求
     *
     * @param urlPath      对应的URL地址
     * @param querys       请求的键值对参数
     * @return 请求结果
     * @throws Exception
     */
    public String get(String urlPath, Map<String, String> querys) throws Exception {
        String path = urlPath + "&" + buildQuery(querys);
        return send(HttpMethod.GET, path, null);
    }
}
