/*
 * Holds the parameters of a pay switch query, filled one by one through setters and turned into a
 * string map by toMap. There are no getters: toMap reads the private fields by reflection, so each
 * field name becomes the parameter key and renaming a field renames the key.
 */
package cn.midedor.sdk.v20.entity;

import cn.midedor.sdk.v20.util.MapUtil;

import java.util.Map;

/**
 * 支付开关查询请求
 */
public class PaySwitchRequest {

    private String appId;
    private String channelId;
    private String extInfo;
    private String partnerId;
    private String qn;
    private String subChannelId;
    private String tradeName;
    private String apkVersion;
    private String imei;
    private String imsi;
    private String macAddress;
    private String phoneModel;
    private String sdkVersion;
    private String payerId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setQn(String qn) {
        this.qn = qn;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    /**
     * Only fields set to a non-null value appear, so an unset field is left out rather than sent
     * empty. The map is a HashMap with no fixed order; MapUtil.buildRequestMap gives the
     * name-sorted form.
     */
    public Map<String, String> toMap() {
        return MapUtil.objectToMap(this);
    }
}
