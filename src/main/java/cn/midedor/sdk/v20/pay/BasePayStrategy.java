/*
 * Base for pay strategies: the constructor takes the activity out of the pay parameters and keeps
 * it with the pre-pay info string and the callback. doPay can then run later without the
 * parameters object.
 */
package cn.midedor.sdk.v20.pay;

import android.app.Activity;

import cn.midedor.sdk.v20.callback.CallBack;
import cn.midedor.sdk.v20.entity.PayParams;

/**
 * 支付策略; 子类需要公开的 (PayParams, String, CallBack) 构造函数, PayCenter 以反射创建
 */
public abstract class BasePayStrategy {

    protected Activity mContext;
    protected String mPrePayInfo;
    protected CallBack mCallBack;

    public BasePayStrategy(PayParams payParams, String prePayInfo, CallBack callBack) {
        this.mContext = payParams.getActivity();
        this.mPrePayInfo = prePayInfo;
        this.mCallBack = callBack;
    }

    public abstract void doPay();
}
