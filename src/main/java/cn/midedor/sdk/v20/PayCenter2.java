/*
 * Shows a payment page through HCenter and, when asked, queries the order once the page's dialog
 * is dismissed. The reply goes to the callback with COMMON_PAY_OK, and a failure goes with
 * COMMON_REQUEST_TIME_OUT_ERR. setCallBack must come before openPayPage, because the callback is
 * read when the page opens.
 */
package cn.midedor.sdk.v20;

import android.app.Activity;
import android.content.DialogInterface;

import cn.midedor.sdk.v20.callback.CallBack;
import cn.midedor.sdk.v20.enums.SDKResultCode;
import cn.midedor.sdk.v20.network.NetworkAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 支付页面: 打开支付页, 玩家离开页面后查询订单, 查询结果以 COMMON_PAY_OK 交给回调
 */
public class PayCenter2 {

    /**
     * One shared instance, created on the first getInstance call.
     */
    private static PayCenter2 instance;
    private CallBack callBack;

    private PayCenter2() {
    }

    public static PayCenter2 getInstance() {
        if (instance == null) {
            instance = new PayCenter2();
        }
        return instance;
    }

    public PayCenter2 setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * @param queryOnClose 离开页面后是否查询订单
     */
    public void openPayPage(Activity activity, String url, final String orderQuery, final String orderId, String referer, final boolean queryOnClose) {
        // Reading the callback now ties each page to the callback that was set when it opened,
        // even if setCallBack is called again before the page closes.
        final CallBack pageCallBack = callBack;
        HCenter.newInstance(activity).showPage(url, referer, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (queryOnClose) {
                    queryOrder(orderQuery, orderId, pageCallBack);
                }
            }
        });
    }

    private void queryOrder(String orderQuery, String orderId, final CallBack pageCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // orderId is the only parameter, orderQuery is the value passed to execute, and onStart
        // does nothing.
        new NetworkAsyncTask(null, params, new NetworkAsyncTask.NetworkAsyncTaskCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // The code is the same whatever the reply says, so the receiver must read result
                // to learn how the order ended.
                pageCallBack.onCallBack(result, SDKResultCode.COMMON_PAY_OK);
            }

            @Override
            public void onFailure() {
                pageCallBack.onCallBack(null, SDKResultCode.COMMON_REQUEST_TIME_OUT_ERR);
            }
        }).execute(orderQuery);
    }
}
