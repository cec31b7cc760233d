/*
 * Declares the three request shapes a client must serve, each returning a string and allowed to
 * throw any exception.
 */
package cn.midedor.sdk.v20.network;

import java.util.Map;

/**
 * 网络访问方式
 */
public interface HttpClient {

    String postForm(String url, Map<String, String> params) throws Exception;

    String postBytes(String url, byte[] params) throws Exception;

    String getForm(String url, Map<String, String> params) throws Exception;
}
