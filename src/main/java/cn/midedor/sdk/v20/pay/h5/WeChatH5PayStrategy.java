/*
 * Runs a WeChat payment through an H5 pay page. doPay parses the pre-pay JSON into a PreInfo, sets
 * a callback on the shared PayCenter2 instance, and opens the page at mweb_url with the order
 * query, order id and referer. When the page reports COMMON_PAY_OK, the reply's data is read as an
 * OrderQuery whose code decides what the caller gets. Any other result code reaches the caller
 * unchanged.
 */
package cn.midedor.sdk.v20.pay.h5;

import cn.midedor.core.utils.MLog;
import cn.midedor.sdk.v20.PayCenter2;
import cn.midedor.sdk.v20.callback.CallBack;
import cn.midedor.sdk.v20.entity.OrderQuery;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.enums.SDKResultCode;
import cn.midedor.sdk.v20.pay.BasePayStrategy;
import cn.midedor.sdk.v20.pay.PreInfo;
import cn.midedor.sdk.v20.response.BaseResponse;

import com.alibaba.fastjson.JSON;

/**
 * 使用浏览器微信H5模式进行支付
 */

public class WeChatH5PayStrategy extends BasePayStrategy {

    public WeChatH5PayStrategy(PayParams payParams, String prePayInfo, CallBack callBack) {
        super(payParams, prePayInfo, callBack);
    }

    @Override
    public void doPay() {
        MLog.i("OtherPayStrategy", "WeChatH5PayStrategy 支付 :" + mPrePayInfo);
        // This strategy reads mweb_url where the Alipay strategy reads url. The other PreInfo
        // fields are used the same way.
        PreInfo preInfo = JSON.parseObject(mPrePayInfo, PreInfo.class);
        MLog.i("OtherPayStrategy", "WeChatH5PayStrategy 支付 Mweb_url :" + preInfo.getMweb_url());
        // The callback is set first in the same chain that calls openPayPage, so it is in place
        // before the page opens.
        PayCenter2.getInstance().setCallBack(new CallBack() {

            @Override
            public void onCallBack(String jsonStr, SDKResultCode sdkResultCode) {
                MLog.i("OtherPayStrategy", "onCallBack resultInfo :" + jsonStr + "  code:" + sdkResultCode);
                // Even an OK report is re-checked, because the order code inside it can turn it
                // into a cancel or an error.
                if (sdkResultCode == SDKResultCode.COMMON_PAY_OK) {
                    BaseResponse baseResponse = new BaseResponse(jsonStr);
                    String data = baseResponse.getData();
                    // A reply without a data object leaves data empty, which parses to null.
                    OrderQuery orderResult = JSON.parseObject(data, OrderQuery.class);
                    // Swapping a null parse for an empty OrderQuery lets the getters below run
                    // without a null check.
                    if (orderResult == null) orderResult = new OrderQuery();
                    String respCode = orderResult.getCode();
                    String respMsg = orderResult.getMsg();
                    StringBuilder msg = new StringBuilder();
                    // 00 means success and 01 means user cancel. 02, 03, any other code and a
                    // missing code all become COMMON_PAY_ERR. The caller always gets null data.
                    if ("00".equals(respCode)) {
                        msg.append("交易状态:成功");
                        mCallBack.onCallBack(null, SDKResultCode.COMMON_PAY_OK);
                    } else if ("01".equals(respCode)) {
                        msg.append("交易状态:取消");
                        mCallBack.onCallBack(null, SDKResultCode.COMMON_USER_CANCEL_ERR);
                    } else if ("02".equals(respCode)) {
                        msg.append("交易状态:失败").append("\n").append("错误码:").append(respCode).append("原因:" + respMsg);
                        mCallBack.onCallBack(null, SDKResultCode.COMMON_PAY_ERR);
                    } else if ("03".equals(respCode)) {
                        msg.append("交易状态:未知").append("\n").append("原因:" + respMsg);
                        mCallBack.onCallBack(null, SDKResultCode.COMMON_PAY_ERR);
                    } else {
                        msg.append("respCode=").append(respCode).append("\n").append("respMsg=").append(respMsg);
                        mCallBack.onCallBack(null, SDKResultCode.COMMON_PAY_ERR);
                    }
                    // msg is built only for this log line.
                    MLog.e("OtherPayStrategy", "WeChatH5PayStrategy " + msg);
                } else {
                    // Every other code goes straight to the caller, and its data is dropped.
                    mCallBack.onCallBack(null, sdkResultCode);
                }
            }

        }).openPayPage(mContext, preInfo.getMweb_url(), preInfo.getOrderQuery(), preInfo.getOrderId(), preInfo.getReferer(), true);
    }

}
