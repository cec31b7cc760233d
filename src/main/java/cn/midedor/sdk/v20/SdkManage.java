/*
 * Lazily creates one shared instance under a class lock and hands login and pay to the inherited
 * login and pay methods with the fixed OtherLogin and OtherPayStrategy classes; initSDK does
 * nothing.
 */
package cn.midedor.sdk.v20;

import android.app.Activity;

import cn.midedor.sdk.v20.entity.LoginParams;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.login.OtherLogin;
import cn.midedor.sdk.v20.pay.paystrategy.OtherPayStrategy;

public class SdkManage extends BaseSdkManage{

    private static SdkManage mSdkManage = null;

    private SdkManage() {
    }

    public synchronized static SdkManage getInstance() {
        if (mSdkManage == null) {
            mSdkManage = new SdkManage();
        }
        return mSdkManage;
    }

    /**
     * 启动登录
     *
     * @param params   登录所需的参数
     * @param callBack 登录结果返回
     */
    public void startLogin(LoginParams params, SdkManageCallBack callBack) {
        // The constructor is private and only getInstance assigns mSdkManage, so here it is always
        // this object.
        mSdkManage.login(params, OtherLogin.class,callBack);

    }

    /**
     * 启动支付
     *
     * @param params   支付所需的参数
     * @param callBack 支付结果返回
     */
    public void startPay(PayParams params, SdkManageCallBack callBack) {
        // The strategy class is fixed, so callers of startPay cannot choose another.
        mSdkManage.pay(params, OtherPayStrategy.class,callBack);
    }

    public void initSDK(Activity activity) {

    }
}
