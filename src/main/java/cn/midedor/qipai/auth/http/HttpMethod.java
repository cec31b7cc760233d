/*
 * Lists the verbs HttpClient.send switches on.
 */
package cn.midedor.qipai.auth.http;

public enum HttpMethod {
    GET, POST
}
