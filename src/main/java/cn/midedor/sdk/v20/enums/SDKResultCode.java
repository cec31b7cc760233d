/*
 * Enumerates the outcomes the SDK reports for pay, login, account switching and avatar changes,
 * each carrying a fixed Chinese message from getMsg. Callbacks receive one of these constants, as
 * OtherLogin does with LOGIN_SUCCESS.
 */
package cn.midedor.sdk.v20.enums;

/**
 * SDK流程结果码
 */
public enum SDKResultCode {
    COMMON_PAY_OK("支付成功"),
    COMMON_PAY_ERR("支付失败"),
    COMMON_PAY_SERVICE_ERR("支付服务错误"),
    COMMON_USER_CANCEL_ERR("用户取消"),
    COMMON_NETWORK_NOT_AVAILABLE_ERR("网络不可用"),
    COMMON_REQUEST_TIME_OUT_ERR("请求超时"),
    COMMON_PARAMS_ERR("参数错误"),
    LOGIN_SUCCESS("登录成功"),
    LOGIN_FAILURE("登录失败"),
    LOGIN_CANCEL("登录取消"),
    CHANGE_ACCOUNT_SUCCESS("切换账号成功"),
    CHANGE_ACCOUNT_FAILURE("切换账号失败"),
    AVATAR_UPDATE_SUCCESS("头像修改成功"),
    AVATAR_UPDATE_FAILURE("头像修改失败");

    private final String msg;

    SDKResultCode(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
