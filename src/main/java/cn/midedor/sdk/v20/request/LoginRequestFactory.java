package cn.midedor.sdk.v20.request;

import cn.midedor.sdk.v20.entity.LoginParams;
import cn.midedor.sdk.v20.entity.LoginRequest;

public class LoginRequestFactory {

	public static LoginRequest create(LoginParams params) {
		LoginRequest r = new LoginRequest();
		r.setMsg(params.getMsg());
		r.setAction(params.getAction());
		r.setParam(params.getParam());
		return r;
	}
	
}
