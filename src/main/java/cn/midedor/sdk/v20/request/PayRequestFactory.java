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
		PayRequest r = new PayRequest();
		r.setAppId(params.getAppId());
		r.setChannelId(String.valueOf(params.getPayWay().getPayChannelId()));
		r.setExtInfo(params.getExtInfo());
		r.setNotifyUrl(params.getNotifyUrl());
		r.setPartnerId(params.getPartnerId());
		r.setPayerId(params.getPayerId());
		r.setPayMode(params.getPayMode());
		r.setQn(params.getQn());
		r.setReqFee(params.getReqFee());
		r.setSubChannelId(params.getSubChannelId());
		r.setTradeDesc(params.getTradeDesc());
		r.setTradeName(params.getTradeName());
		r.setProductId(params.getProductId());

		r.setApkVersion(AppUtil.getVersionName());
		r.setImei(SystemUtil.getIMEI(params.getActivity()));
		r.setImsi(SystemUtil.getIMSI(params.getActivity()));
		r.setLine1Number("");
		r.setMacAddress(SystemUtil.getMAC());
		r.setPhoneModel(SystemUtil.getSystemModel());
		r.setSimSerialNumber("");
		r.setSpType(SystemUtil.getSpType(params.getActivity()));
		r.setTradeId(System.currentTimeMillis() + Double.toString(Math.random() * 1000000));
		r.setRequestId(String.valueOf(System.currentTimeMillis()));
		r.setVersion(params.getVersion());
		r.setInvoice("");
		r.setOsModel("Android");
		r.setOsVersion(SystemUtil.getSystemVersion());
		r.setUid(params.getUid());
		r.setSignType("md5");

		r.setAppInfo(AaidHelper.getAppInfo(params.getActivity()));

		// MD5 signature over the request fields
		Map<String, String> requestMap = MapUtil.buildRequestMap(r);

		String signData = PayRequestDataUtil.getSignData(requestMap);
		String sign = MD5.md5(signData);
		MLog.i("compute PayReq sign:" + sign);
		r.setSign(sign);
		r.setReqBody(PayRequestDataUtil.computeReqBody(r.toMap()));

		return r;
	}
}
