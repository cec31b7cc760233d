/*
 * Holds the fields of the JSON returned when an order is placed; fastjson fills it through the
 * setters, matching JSON keys to the setter property names.
 */
package cn.midedor.sdk.v20.pay;

/**
 * 下单返回的支付信息
 */
public class PreInfo {

    private String url;
    /**
     * OtherPayStrategy chooses the H5 strategy by whether this is empty, so the JSON key must stay
     * mweb_url to match setMweb_url.
     */
    private String mweb_url;
    private String orderQuery;
    private String orderId;
    private String referer;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMweb_url() {
        return mweb_url;
    }

    public void setMweb_url(String mweb_url) {
        this.mweb_url = mweb_url;
    }

    public String getOrderQuery() {
        return orderQuery;
    }

    public void setOrderQuery(String orderQuery) {
        this.orderQuery = orderQuery;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}
