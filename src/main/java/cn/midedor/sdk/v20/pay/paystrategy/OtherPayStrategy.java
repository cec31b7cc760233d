/*
 * Chooses one of two H5 pay strategies once, at construction, and forwards every doPay to that
 * choice.
 */
package cn.midedor.sdk.v20.pay.paystrategy;

import android.text.TextUtils;

import cn.midedor.sdk.v20.callback.CallBack;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.pay.BasePayStrategy;
import cn.midedor.sdk.v20.pay.PreInfo;
import cn.midedor.sdk.v20.pay.h5.AliPayH5PayStrategy;
import cn.midedor.sdk.v20.pay.h5.WeChatH5PayStrategy;

import com.alibaba.fastjson.JSON;

/**
 * 默认支付策略: 订单信息带 mweb_url 时走微信 H5, 否则走支付宝 H5
 */
public class OtherPayStrategy extends BasePayStrategy {

    private final BasePayStrategy h5Strategy;

    public OtherPayStrategy(PayParams payParams, String prePayInfo, CallBack callBack) {
        super(payParams, prePayInfo, callBack);
        // The pre-pay info is parsed here only to inspect mweb_url; the chosen strategy receives
        // the same raw string.
        PreInfo preInfo = JSON.parseObject(prePayInfo, PreInfo.class);
        // TextUtils.isEmpty treats a missing key (null) and an empty string alike. For example,
        // {"url":"..."} goes to AliPayH5PayStrategy and {"mweb_url":"..."} to WeChatH5PayStrategy.
        if (TextUtils.isEmpty(preInfo.getMweb_url())) {
            h5Strategy = new AliPayH5PayStrategy(payParams, prePayInfo, callBack);
        } else {
            h5Strategy = new WeChatH5PayStrategy(payParams, prePayInfo, callBack);
        }
    }

    @Override
    public void doPay() {
        h5Strategy.doPay();
    }
}
