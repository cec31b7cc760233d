/*
 * Base for login strategies: the constructor keeps the login parameters and callback in protected
 * fields, and a subclass's doLogin reads them to report its result.
 */
package cn.midedor.sdk.v20.login;

import cn.midedor.sdk.v20.callback.CallBack;
import cn.midedor.sdk.v20.entity.LoginParams;

/**
 * 登录策略; 子类需要公开的 (LoginParams, CallBack) 构造函数, LoginCenter 以反射创建
 */
public abstract class BaseLoginStrategy {

    protected LoginParams mParams;
    protected CallBack mCallBack;

    public BaseLoginStrategy(LoginParams params, CallBack callBack) {
        this.mParams = params;
        this.mCallBack = callBack;
    }

    public abstract void doLogin();
}
