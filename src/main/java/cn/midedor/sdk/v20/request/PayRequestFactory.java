/*
 * Builds a signed PayRequest from PayParams. It copies the caller's values, adds app and device
 * data, and generates tradeId and requestId. It then runs the map from MapUtil.buildRequestMap
 * through PayRequestDataUtil.getSignData and hashes the result with MD5 into sign. Last, it stores
 * reqBody computed from request.toMap().
 */
package cn.midedor.sdk.v20.request;

import cn.midedor.core.encrypt.MD5;
import cn.midedor.core.utils.AaidHelper;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.MLog;
import cn.midedor.core.utils.SystemUtil;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.entity.PayRequest;
import cn.midedor.sdk.v20.util.MapUtil;
import cn.midedor.sdk.v20.util.PayRequestDataUtil;

import java.util.Map;

public class PayRequestFactory {

	public static PayRequest create(PayParams params) {
		PayRequest request = new PayRequest();
		request.setAppId(params.getAppId());
		// getPayWay() must not return null, or building the channel id throws.
		request.setChannelId(String.valueOf(params.getPayWay().getPayChannelId()));
		request.setExtInfo(params.getExtInfo());
		request.setNotifyUrl(params.getNotifyUrl());
		request.setPartnerId(params.getPartnerId());
		request.setPayerId(params.getPayerId());
		request.setPayMode(params.getPayMode());
		request.setQn(params.getQn());
		request.setReqFee(params.getReqFee());
		request.setSubChannelId(params.getSubChannelId());
		request.setTradeDesc(params.getTradeDesc());
		request.setTradeName(params.getTradeName());
		request.setProductId(params.getProductId());

		request.setApkVersion(AppUtil.getVersionName());
		request.setImei(SystemUtil.getIMEI(params.getActivity()));
		request.setImsi(SystemUtil.getIMSI(params.getActivity()));
		// Line1Number, simSerialNumber and invoice are set to empty strings rather than left null.
		request.setLine1Number("");
		request.setMacAddress(SystemUtil.getMAC());
		request.setPhoneModel(SystemUtil.getSystemModel());
		request.setSimSerialNumber("");
		request.setSpType(SystemUtil.getSpType(params.getActivity()));
		request.setTradeId(System.currentTimeMillis() + Double.toString(Math.random() * 1000000));
		request.setRequestId(String.valueOf(System.currentTimeMillis()));
		request.setVersion(params.getVersion());
		request.setInvoice("");
		request.setOsModel("Android");
		request.setOsVersion(SystemUtil.getSystemVersion());
		request.setUid(params.getUid());
		request.setSignType("md5");

		request.setAppInfo(AaidHelper.getAppInfo(params.getActivity()));

		// MD5 signature over the request fields
		Map<String, String> requestMap = MapUtil.buildRequestMap(request);

		// Every field must be set before this point; a value set afterwards is not covered by the
		// signature.
		String signData = PayRequestDataUtil.getSignData(requestMap);
		String sign = MD5.md5(signData);
		MLog.i("compute PayReq sign:" + sign);
		request.setSign(sign);
		// Runs after setSign, so the body is built with the signature already in the request.
		request.setReqBody(PayRequestDataUtil.computeReqBody(request.toMap()));

		return request;
	}
}
