/*
 * Reports success as soon as doLogin is called, passing the params' message string straight to the
 * callback with no network or user step.
 */
package cn.midedor.sdk.v20.login;

import cn.midedor.sdk.v20.callback.CallBack;
import cn.midedor.sdk.v20.entity.LoginParams;
import cn.midedor.sdk.v20.enums.SDKResultCode;

/**
 * 无第三方登录的渠道: 直接以参数中的信息向服务端获取登录信息
 */
public class OtherLogin extends BaseLoginStrategy {

    public OtherLogin(LoginParams params, CallBack callBack) {
        super(params, callBack);
    }

    @Override
    public void doLogin() {
        mCallBack.onCallBack(mParams.getMsg(), SDKResultCode.LOGIN_SUCCESS);
    }
}
