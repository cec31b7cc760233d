/*
 * Holds every field of one payment request as strings, set through plain setters and read back
 * through getters. PayRequestFactory fills it, builds a signature from toSignMap's builder, stores
 * it in sign, and then fills reqBody from toMap. The setters store whatever they are given,
 * including null, so any later call replaces the defaults set below.
 */
package cn.midedor.sdk.v20.entity;

import cn.midedor.sdk.v20.util.MapUtil;

import java.util.Map;

public class PayRequest {

	private String apkVersion;
	private String appId;
	private String appInfo;
	private String channelId;
	private String extInfo;
	private String imei;
	private String imsi;
	private String invoice;
	private String line1Number;
	private String macAddress;
	private String notifyUrl;
	private String osModel;
	private String osVersion;
	private String partnerId;
	private String phoneModel;
	private String qn;
	/**
	 * Filled by PayRequestFactory from toMap() after sign has been set, which makes it the last
	 * field that factory sets.
	 */
	private String reqBody;
	private String reqFee;
	/**
	 * PayRequestFactory sets this from its own System.currentTimeMillis() call, so it can differ
	 * by a millisecond from the prefix of tradeId.
	 */
	private String requestId;
	/**
	 * Stays null until PayRequestFactory has built the signing map, so the map that is signed is
	 * taken while this field is still unset.
	 */
	private String sign;
	private String simSerialNumber;
	private String spType;
	private String tradeDesc;
	/**
	 * PayRequestFactory joins the millisecond time and Double.toString(Math.random() * 1000000) as
	 * text, so 1234 followed by 523417.89 gives "1234523417.89".
	 */
	private String tradeId;
	private String tradeName;
	private String uid;
	private String productId;

	private String payerId;
	private String payMode;
	private String subChannelId;

	/**
	 * Both defaults are set at declaration; PayRequestFactory writes signType "md5" again and
	 * replaces version with the caller's value.
	 */
	private String signType = "md5";
	private String version = "0";

	/**
	 * Starting values for four fields; PayRequestFactory overwrites spType, payMode, payerId and
	 * subChannelId with its own values, so these hold only for requests built some other way.
	 */
	public PayRequest() {
		spType = "1";
		payMode = "2";
		payerId = "0";
		subChannelId = "0";
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppInfo() {
		return appInfo;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getInvoice() {
		return invoice;
	}

	public String getLine1Number() {
		return line1Number;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getOsModel() {
		return osModel;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPayMode() {
		return payMode;
	}

	public String getPayerId() {
		return payerId;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public String getProductId() {
		return productId;
	}

	public String getQn() {
		return qn;
	}

	public String getReqBody() {
		return reqBody;
	}

	public String getReqFee() {
		return reqFee;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getSign() {
		return sign;
	}

	public String getSignType() {
		return signType;
	}

	public String getSimSerialNumber() {
		return simSerialNumber;
	}

	public String getSpType() {
		return spType;
	}

	public String getSubChannelId() {
		return subChannelId;
	}

	public String getTradeDesc() {
		return tradeDesc;
	}

	public String getTradeId() {
		return tradeId;
	}

	public String getTradeName() {
		return tradeName;
	}

	public String getUid() {
		return uid;
	}

	public String getVersion() {
		return version;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public void setLine1Number(String line1Number) {
		this.line1Number = line1Number;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setOsModel(String osModel) {
		this.osModel = osModel;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public void setPayerId(String payerId) {
		this.payerId = payerId;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setQn(String qn) {
		this.qn = qn;
	}

	public void setReqBody(String reqBody) {
		this.reqBody = reqBody;
	}

	public void setReqFee(String reqFee) {
		this.reqFee = reqFee;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public void setSimSerialNumber(String simSerialNumber) {
		this.simSerialNumber = simSerialNumber;
	}

	public void setSpType(String spType) {
		this.spType = spType;
	}

	public void setSubChannelId(String subChannelId) {
		this.subChannelId = subChannelId;
	}

	public void setTradeDesc(String tradeDesc) {
		this.tradeDesc = tradeDesc;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * convert to map for send
	 */
	public Map<String, String> toMap() {
		// PayRequestFactory passes this map to PayRequestDataUtil.computeReqBody only after sign
		// is set, so calling it earlier yields a map built while sign is unset.
		return MapUtil.objectToMap(this);
	}

	/**
	 * convert to map for sign
	 */
	public Map<String, String> toSignMap() {
		// Delegates to the same MapUtil.buildRequestMap that PayRequestFactory calls directly to
		// get its signature input.
		return MapUtil.buildRequestMap(this);
	}
}
