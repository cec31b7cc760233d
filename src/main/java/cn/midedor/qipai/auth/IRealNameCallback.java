package cn.midedor.qipai.auth;

/**
 * 实名验证回调接口
 */
public interface IRealNameCallback {


    /** 1.允许登陆 */
    void AllowLogin();

    /** 2.禁止登陆 */
    void ForbidLogin(String msg);
    /** 3.提醒下线 */
    void OffLine(String msg);
    /** 4.允许支付 */
    void AllowPay();
    /** 5.禁止支付 */
    void ForbidPay(String msg);
    /** 6.绑定成功 */
    void BindSuccess();
    /** 7.绑定失败 */
    void BindFail(String msg);
}
