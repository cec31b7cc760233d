/*
 * Listener told when a request to the server starts, succeeds or fails.
 */
package cn.midedor.sdk.v20.callback;

/**
 * 向服务端请求信息的过程监听
 */
public interface OnInfoRequestListener {
    void onInfoRequestStart();

    void onInfoRequestSuccess();

    void onInfoRequestFailure();
}
