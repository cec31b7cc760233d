/*
 * Holds an order query's code and msg, both null until they are set.
 */
package cn.midedor.sdk.v20.entity;

/**
 * 订单查询结果: code 00 成功, 01 取消, 02 失败, 03 未知
 */
public class OrderQuery {

    /**
     * The code is a String, so it must be compared with equals, e.g. against "00".
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
