/*
 * Payment parameters built through Builder. The builder creates the object with its activity, each
 * builder method fills one field and returns the builder, and build hands back that same object.
 * appId, partnerId, version, payServiceHost and payWay are the only fields with public setters, so
 * they can still change after building.
 */
package cn.midedor.sdk.v20.entity;

import android.app.Activity;

import cn.midedor.sdk.v20.enums.PayWay;

/**
 * 支付参数, 由 Builder 创建; appId、partnerId、version、payServiceHost 由 PayCenter 从 meta-data 写入
 */
public class PayParams extends BaseParams {

    private String appId;
    private String partnerId;
    private String version;
    private String payServiceHost;
    /**
     * payWay is PAY_CHANNEL_OTHER unless setPayWay changes it.
     */
    private PayWay payWay = PayWay.PAY_CHANNEL_OTHER;
    /**
     * The fields from here onward have only getters; the nested Builder writes them directly.
     */
    private String notifyUrl;
    private String payMode;
    private String payerId;
    private String qn;
    private String tradeName;
    private String tradeDesc;
    private String productId;
    private String reqFee;
    private String subChannelId;
    private String extInfo;
    private String uid;

    /**
     * The constructor is private, so Builder is the only way to create the object.
     */
    private PayParams(Activity activity) {
        this.activity = activity;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPayServiceHost() {
        return payServiceHost;
    }

    public void setPayServiceHost(String payServiceHost) {
        this.payServiceHost = payServiceHost;
    }

    public PayWay getPayWay() {
        return payWay;
    }

    public void setPayWay(PayWay payWay) {
        this.payWay = payWay;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getPayerId() {
        return payerId;
    }

    public String getQn() {
        return qn;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getTradeDesc() {
        return tradeDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getReqFee() {
        return reqFee;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getUid() {
        return uid;
    }

    public static class Builder {

        /**
         * The builder holds a single instance and writes straight into it, so anything set after
         * build also changes params that were already built.
         */
        private final PayParams params;

        public Builder(Activity activity) {
            params = new PayParams(activity);
        }

        public Builder notifyUrl(String notifyUrl) {
            params.notifyUrl = notifyUrl;
            return this;
        }

        public Builder payMode(String payMode) {
            params.payMode = payMode;
            return this;
        }

        public Builder payerId(String payerId) {
            params.payerId = payerId;
            return this;
        }

        public Builder qn(String qn) {
            params.qn = qn;
            return this;
        }

        public Builder tradeName(String tradeName) {
            params.tradeName = tradeName;
            return this;
        }

        public Builder tradeDesc(String tradeDesc) {
            params.tradeDesc = tradeDesc;
            return this;
        }

        public Builder productId(String productId) {
            params.productId = productId;
            return this;
        }

        public Builder reqFee(String reqFee) {
            params.reqFee = reqFee;
            return this;
        }

        public Builder subChannelId(String subChannelId) {
            params.subChannelId = subChannelId;
            return this;
        }

        public Builder extInfo(String extInfo) {
            params.extInfo = extInfo;
            return this;
        }

        /**
         * Nothing is checked here; any field never given stays null.
         */
        public PayParams build() {
            return params;
        }
    }
}
