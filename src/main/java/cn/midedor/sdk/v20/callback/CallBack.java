/*
 * Single-method callback carrying a message and an SDKResultCode, used by PayCenter2 for order
 * query results.
 */
package cn.midedor.sdk.v20.callback;

import cn.midedor.sdk.v20.enums.SDKResultCode;

/**
 * 登录、支付策略的结果回调
 */
public interface CallBack {
    void onCallBack(String msg, SDKResultCode resultCode);
}
