/*
 * Builds an unsigned PaySwitchRequest from a subset of PayParams plus device data. The SDK version
 * comes from the app meta-data entry "MIDEDOR_SDK_VERSION". Unlike PayRequestFactory, it sets no
 * sign, tradeId, requestId or request body.
 */
package cn.midedor.sdk.v20.request;

import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.SystemUtil;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.entity.PaySwitchRequest;

public class PaySwitchRequestFactory {

	public static PaySwitchRequest create(PayParams params) {
		PaySwitchRequest request = new PaySwitchRequest();
		request.setAppId(params.getAppId());
		// As in PayRequestFactory, a null PayWay throws here.
		request.setChannelId(String.valueOf(params.getPayWay().getPayChannelId()));
		request.setExtInfo(params.getExtInfo());
		request.setPartnerId(params.getPartnerId());
		request.setQn(params.getQn());
		request.setSubChannelId(params.getSubChannelId());
		request.setTradeName(params.getTradeName());

		request.setApkVersion(AppUtil.getVersionName());
		request.setImei(SystemUtil.getIMEI(params.getActivity()));
		request.setImsi(SystemUtil.getIMSI(params.getActivity()));
		request.setMacAddress(SystemUtil.getMAC());
		request.setPhoneModel(SystemUtil.getSystemModel());
		request.setSdkVersion(AppUtil.getMetaDataForName("MIDEDOR_SDK_VERSION"));
		request.setPayerId(params.getPayerId());

		return request;
	}
}
