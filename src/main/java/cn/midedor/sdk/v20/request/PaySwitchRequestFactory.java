package cn.midedor.sdk.v20.request;

import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.SystemUtil;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.entity.PaySwitchRequest;

public class PaySwitchRequestFactory {

	public static PaySwitchRequest create(PayParams params) {
		PaySwitchRequest r = new PaySwitchRequest();
		r.setAppId(params.getAppId());
		r.setChannelId(String.valueOf(params.getPayWay().getPayChannelId()));
		r.setExtInfo(params.getExtInfo());
		r.setPartnerId(params.getPartnerId());
		r.setQn(params.getQn());
		r.setSubChannelId(params.getSubChannelId());
		r.setTradeName(params.getTradeName());

		r.setApkVersion(AppUtil.getVersionName());
		r.setImei(SystemUtil.getIMEI(params.getActivity()));
		r.setImsi(SystemUtil.getIMSI(params.getActivity()));
		r.setMacAddress(SystemUtil.getMAC());
		r.setPhoneModel(SystemUtil.getSystemModel());
		r.setSdkVersion(AppUtil.getMetaDataForName("MIDEDOR_SDK_VERSION"));
		r.setPayerId(params.getPayerId());

		return r;
	}
}
