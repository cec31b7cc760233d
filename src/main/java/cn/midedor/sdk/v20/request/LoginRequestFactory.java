/*
 * Copies msg, action and param from LoginParams into a new LoginRequest; nothing else is set or
 * signed.
 */
package cn.midedor.sdk.v20.request;

import cn.midedor.sdk.v20.entity.LoginParams;
import cn.midedor.sdk.v20.entity.LoginRequest;

public class LoginRequestFactory {

	public static LoginRequest create(LoginParams params) {
		LoginRequest request = new LoginRequest();
		request.setMsg(params.getMsg());
		request.setAction(params.getAction());
		request.setParam(params.getParam());
		return request;
	}
	
}
