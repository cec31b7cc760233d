/*
 * Common base of LoginParams and PayParams: it holds the activity, which subclass constructors
 * set, and gives every request POST over HttpUrlConnection.
 */
package cn.midedor.sdk.v20.entity;

import android.app.Activity;

import cn.midedor.sdk.v20.enums.HttpType;
import cn.midedor.sdk.v20.enums.NetworkClientType;

/**
 * 登录、支付参数的公共部分
 */
public class BaseParams {

    protected Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public HttpType getHttpType() {
        return HttpType.POST;
    }

    public NetworkClientType getNetworkClientType() {
        return NetworkClientType.HttpUrlConnection;
    }
}
