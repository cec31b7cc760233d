/*
 * Listener for a login or payment flow; the start carries a PayRequest, while the outcomes carry
 * BaseParams, and onFailure takes its parameters before the code.
 */
package cn.midedor.sdk.v20.callback;

import cn.midedor.sdk.v20.entity.BaseParams;
import cn.midedor.sdk.v20.entity.PayRequest;
import cn.midedor.sdk.v20.enums.SDKResultCode;

/**
 * 登录、支付流程结果监听
 */
public interface OnResultListener {
    void onStart(SDKResultCode code, PayRequest request);

    void onSuccess(SDKResultCode code, BaseParams params);

    void onFailure(BaseParams params, SDKResultCode code);

    void onCancel(BaseParams params);
}
