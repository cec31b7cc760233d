/*
 * Builds a fresh HttpUrlConnectionClient on every getClient call, so callers never share a client
 * instance.
 */
package cn.midedor.sdk.v20.network;

import cn.midedor.sdk.v20.enums.NetworkClientType;
import cn.midedor.sdk.v20.network.httpurl.HttpUrlConnectionClient;

public class NetworkClientFactory {

    /**
     * HttpUrlConnection 是目前唯一的网络访问方式
     */
    public static HttpClient getClient(NetworkClientType type) {
        return new HttpUrlConnectionClient();
    }
}
