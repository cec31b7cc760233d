/*
 * Login request body of msg, action and param, turned into a string map through MapUtil.
 */
package cn.midedor.sdk.v20.entity;

import cn.midedor.sdk.v20.util.MapUtil;

import java.util.Map;

public class LoginRequest {

    private String msg;
    private String action;
    private String param;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Map<String, String> toMap() {
        // The whole object is handed to MapUtil, including any fields that were never set and are
        // still null.
        return MapUtil.objectToMap(this);
    }
}
