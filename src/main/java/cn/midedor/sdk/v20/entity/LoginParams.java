/*
 * Login parameters: the activity, API address, action and param are fixed at construction, while
 * msg and resultInfo are filled in afterwards.
 */
package cn.midedor.sdk.v20.entity;

import android.app.Activity;

/**
 * 登录参数
 */
public class LoginParams extends BaseParams {

    private String apiUrl;
    private String action;
    private String param;
    /**
     * msg and resultInfo start as null and change only through their setters.
     */
    private String msg;
    private String resultInfo;

    /**
     * @param apiUrl 登录信息请求地址
     * @param action 登录方式
     * @param param  登录参数
     */
    public LoginParams(Activity activity, String apiUrl, String action, String param) {
        this.activity = activity;
        this.apiUrl = apiUrl;
        this.action = action;
        this.param = param;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getAction() {
        return action;
    }

    public String getParam() {
        return param;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }
}
