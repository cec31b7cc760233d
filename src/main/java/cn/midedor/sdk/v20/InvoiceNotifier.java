/*
 * Keeps the id of the current order in preferences under "invoice" and, when asked, reports its
 * delivery to the pay service host read from meta-data. saveInvoice stores the id, and
 * notifyInvoiceDelivery reads it back and returns at once when it is empty, so calls made before
 * any save send no request.
 */
package cn.midedor.sdk.v20;

import android.text.TextUtils;

import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.MLog;
import cn.midedor.core.utils.PreferenceUtils;
import cn.midedor.sdk.v20.network.NetworkAsyncTask;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class InvoiceNotifier {
    // 通知服务端已保存的订单已交付
    public static void notifyInvoiceDelivery() {
        final String invoice = PreferenceUtils.getPrefString("invoice", "");
        if (TextUtils.isEmpty(invoice))
            return;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("invoice", invoice);
        jsonObject.put("notifyTime", System.currentTimeMillis());
        jsonObject.put("channelId", AppUtil.getChannelID());

        // The JSON body travels as the single "param" field, next to "sign".
        Map<String, String> params = new HashMap<>();
        params.put("param", jsonObject.toString());
        params.put("sign", "");

        NetworkAsyncTask.NetworkAsyncTaskCallBack callBack = new NetworkAsyncTask.NetworkAsyncTaskCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String respResult) {
                // The stored id is cleared on any server reply, "ok" or not, so it is reported
                // once; after a network failure it stays, and the next call sends it again.
                PreferenceUtils.setPrefString("invoice", "");

                boolean isOK = "ok".equalsIgnoreCase(respResult.trim());
                String message = isOK ? "---> notifyDeliver 交付成功" : "---> notifyDeliver 交付失败，请联系游戏客服";
                MLog.e(message);
            }

            @Override
            public void onFailure() {
                MLog.e("---> notifyDeliver 订单交付失败");
            }
        };

        String host = AppUtil.getMetaDataForName("MIDEDOR_PAY_SERVICE_HOST");
        NetworkAsyncTask task = new NetworkAsyncTask(null, params, callBack);
        task.execute(host + "/service/paySwitch/");
    }

    public static void saveInvoice(String invoice) {
        PreferenceUtils.setPrefString("invoice", invoice);
    }
}
