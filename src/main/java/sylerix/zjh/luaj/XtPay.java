/*
 * Logs a payment request, then on the UI thread rejects fees below 1 with a toast. Otherwise it
 * scales the fee down and hands a built PayParams to SdkManage.startPay. The product ID and extra
 * info are fixed values, and all four methods of the pay callback are empty, so no outcome leaves
 * this class.
 */
package sylerix.zjh.luaj;

import android.widget.Toast;

import cn.midedor.core.utils.MLog;
import cn.midedor.sdk.v20.BaseSdkManage;
import cn.midedor.sdk.v20.SdkManage;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.enums.SDKResultCode;

import org.cocos2dx.lua.AppActivity;

/**
 * 封装pay接口类
 */
public class XtPay {

    /**
     * 请求支付
     *
     * @param notifyUrl      后台通知地址
     * @param reqFee         支付金额
     * @param tradeDesc      商品描述
     * @param tradeName      商品名称
     * @param payerId        用户ID
     * @param channel        渠道号
     * @param subChannelId   子渠道
     * @param payMode        支付方式
     * @param addr           仅用于日志
     * @param luaFuncSuccess 未使用
     */
    public static void requestPay(String notifyUrl, final float reqFee, String tradeDesc, String tradeName,
                                  int payerId, String channel, String subChannelId, int payMode, int addr, int luaFuncSuccess) {
        // Every argument is logged before any check, so rejected requests are logged as well.
        MLog.e("requestPay", "notifyUrl: " + notifyUrl+" 0钻石，1金币");
        MLog.e("requestPay", "reqFee: " + reqFee);
        MLog.e("requestPay", "tradeDesc: " + tradeDesc);
        MLog.e("requestPay", "tradeName: " + tradeName);
        MLog.e("requestPay", "payerId: " + payerId);
        MLog.e("requestPay", "channel: " + channel);
        MLog.e("requestPay", "subChannelId: " + subChannelId);
        MLog.e("requestPay", "payMode: " + payMode+" 1直接短信扣费，2界面选择支付");
        MLog.e("requestPay", "addr: " + addr);
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, reqFee 0.5 shows the toast and returns without building any
                // request.
                if (reqFee < Float.valueOf(1)) {
                    Toast.makeText(AppActivity.app, "当前版本暂时不支持幸运牌", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The fee is divided by 100 as a float and truncated by intValue: 650 becomes 6.5
                // and is sent as "6", and 1, which passes the check above, is sent as "0".
                Float reqFee1 = reqFee / 100;
                // The builder takes text, so payMode and payerId are turned into decimal strings;
                // productId is "888" for every request.
                PayParams payParams = new PayParams.Builder(AppActivity.app)
                        //后台通知URL
                        .notifyUrl(notifyUrl)
                        //1直接短信扣费，2界面选择支付
                        .payMode(Integer.toString(payMode))
                        //用户ID
                        .payerId(Integer.toString(payerId))
                        //渠道号
                        .qn(channel)
                        //商品的名称
                        .tradeName(tradeName)
                        //商品的描述
                        .tradeDesc(tradeDesc)
                        //商品编号
                        .productId("888")
                        .reqFee("" + reqFee1.intValue())
                        //子渠道
                        .subChannelId(subChannelId)
                        .extInfo("10000000000")
                        .build();

                // Success, failure and cancel are all ignored here, so the caller gets no result
                // back.
                SdkManage.getInstance().startPay(payParams, new BaseSdkManage.SdkManageCallBack() {
                    @Override
                    public void onStart(SDKResultCode sdkResultCode, Object o) {
                    }

                    @Override
                    public void onSuccess(SDKResultCode sdkResultCode, String s) {
                    }

                    @Override
                    public void onFailure(SDKResultCode sdkResultCode, String s) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

    }
}
