/*
 * Plain holder for a channel row's drawable resource id, display label and PayWay, read by
 * PayChannelAdapter to draw the row and derive its id.
 */
package cn.midedor.sdk.v20.pay;

import cn.midedor.sdk.v20.enums.PayWay;

public class PayChannelItem {

	private int iconRes;
	private String label;
	private PayWay payWay;

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int resId) {
		this.iconRes = resId;
	}

	public void setPayWay(PayWay payWay) {
		this.payWay = payWay;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public PayWay getPayWay() {
		return payWay;
	}
}
