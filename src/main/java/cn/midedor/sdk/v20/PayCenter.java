/*
 * Drives one payment from checks to result. newInstance fills the shared params from manifest
 * meta-data, and toPay stores the listeners, checks activity, network, amount limit and
 * phone-state permission, then either queries the pay switch or shows the pay-way dialog. Both
 * routes lead to an order request to the pay service, whose order info is handed to a pay
 * strategy. Strategy results and onActivityResult end in dispatchResult, which reports to the
 * result listener and then clears params and the instance, so each payment needs a fresh
 * newInstance call.
 */
package cn.midedor.sdk.v20;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Constructor;

import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.NetUtil;
import cn.midedor.core.utils.PermissionUtils;
import cn.midedor.core.view.LoadingDialog;
import cn.midedor.core.view.TipsDialog;
import cn.midedor.qipai.auth.AuthSdk;
import cn.midedor.sdk.v20.callback.CallBack;
import cn.midedor.sdk.v20.callback.OnInfoRequestListener;
import cn.midedor.sdk.v20.callback.OnResultListener;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.entity.PayRequest;
import cn.midedor.sdk.v20.entity.PaySwitchRequest;
import cn.midedor.sdk.v20.enums.PayWay;
import cn.midedor.sdk.v20.enums.SDKResultCode;
import cn.midedor.sdk.v20.network.NetworkAsyncTask;
import cn.midedor.sdk.v20.pay.BasePayStrategy;
import cn.midedor.sdk.v20.pay.PayStrategyRunner;
import cn.midedor.sdk.v20.pay.h5.AliPayH5PayStrategy;
import cn.midedor.sdk.v20.pay.h5.WeChatH5PayStrategy;
import cn.midedor.sdk.v20.request.PayRequestFactory;
import cn.midedor.sdk.v20.request.PaySwitchRequestFactory;
import cn.midedor.sdk.v20.response.BaseResponse;
import cn.midedor.sdk.v20.response.ResponseUtil;
import cn.midedor.sdk.v20.view.PayCenterDialog;

import org.json.JSONObject;

public class PayCenter {
    private static String TAG = PayCenter.class.getSimpleName();
    /**
     * Static, so it is shared by whichever instance exists; applyMetaData writes it and clearState
     * nulls it, and while it is null dispatchResult returns without calling any listener.
     */
    private static PayParams params;
    private static PayCenter instance;
    private OnResultListener resultListener;
    private OnInfoRequestListener infoListener;
    private Class<? extends BasePayStrategy> strategyClass;

    private PayCenter() {
    }

    /**
     * 从meta-data中读取支付配置
     */
    private void applyMetaData(PayParams params) {
        params.setAppId(AppUtil.getMetaDataForName("MIDEDOR_APP_ID"));
        params.setPartnerId(AppUtil.getMetaDataForName("MIDEDOR_PARTNER_ID"));
        params.setVersion(AppUtil.getMetaDataForName("MIDEDOR_SDK_VERSION"));
        params.setPayServiceHost(AppUtil.getMetaDataForName("MIDEDOR_PAY_SERVICE_HOST"));
        // The passed object is changed in place and then becomes the shared params, replacing
        // those of any payment still in progress.
        this.params = params;
    }

    /**
     * 从支付SDK中返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        Bundle dataBundle = data.getExtras();
        if (dataBundle == null) {
            return;
        }
        // A non-empty "pay_result" decides the outcome alone: "success", "cancel" and "fail" map,
        // ignoring case, to pay OK, user cancel and pay error, and any other text returns with
        // nothing dispatched.
        String result = dataBundle.getString("pay_result");
        if (!TextUtils.isEmpty(result)) {
            if ("success".equalsIgnoreCase(result)) {
                dispatchResult(SDKResultCode.COMMON_PAY_OK);
            } else if ("cancel".equalsIgnoreCase(result)) {
                dispatchResult(SDKResultCode.COMMON_USER_CANCEL_ERR);
            } else if ("fail".equalsIgnoreCase(result)) {
                dispatchResult(SDKResultCode.COMMON_PAY_ERR);
            }
            return;
        }
        // Without "pay_result" the "respCode" extra is used: "00" is pay OK, "02" is user cancel,
        // "01" and "03" are pay errors, and any other or missing code dispatches nothing. The four
        // checks are separate ifs, but at most one can match.
        String respCode = data.getExtras().getString("respCode");
        if ("00".equals(respCode)) {
            dispatchResult(SDKResultCode.COMMON_PAY_OK);
        }
        if ("02".equals(respCode)) {
            dispatchResult(SDKResultCode.COMMON_USER_CANCEL_ERR);
        }
        if ("01".equals(respCode)) {
            dispatchResult(SDKResultCode.COMMON_PAY_ERR);
        }
        if ("03".equals(respCode)) {
            dispatchResult(SDKResultCode.COMMON_PAY_ERR);
        }
    }

    public static PayCenter newInstance(PayParams params) {
        // The instance is reused until clearState drops it; each call still reapplies meta-data
        // and replaces params.
        if (instance == null) {
            instance = new PayCenter();
        }
        instance.applyMetaData(params);
        return instance;
    }

    /**
     * 返回结果
     */
    private void dispatchResult(SDKResultCode resultCode) {
        // The pay-way dialog is dismissed before the params check, so it closes even when nothing
        // is reported.
        PayCenterDialog.dismiss();
        if (params == null) return;
        switch (resultCode) {
            case COMMON_PAY_OK:
                // resultListener is used without a null check; toPay sets it before its own checks
                // dispatch anything.
                resultListener.onSuccess(resultCode, params);
                break;
            case COMMON_USER_CANCEL_ERR:
                resultListener.onCancel(params);
                break;
            default:
                resultListener.onFailure(params, resultCode);
                break;
        }
        // Clearing after the listener call means a second result for the same payment, such as a
        // late onActivityResult, finds params null and is ignored.
        clearState();
    }

    /**
     * 第三方支付
     */
    private void startPayStrategy(String orderInfo) {
        // The order id is taken from "orderId", else from "invoice", and saved so InvoiceNotifier
        // can report delivery later; bad JSON or neither key saves nothing new, and the payment
        // still goes ahead.
        String invoice = "";
        try {
            JSONObject jsonObject = new JSONObject(orderInfo);
            if (jsonObject.has("orderId")) {
                invoice = jsonObject.getString("orderId");
            } else if (jsonObject.has("invoice")) {
                invoice = jsonObject.getString("invoice");
            }

            if (!TextUtils.isEmpty(invoice))
                InvoiceNotifier.saveInvoice(invoice);
        } catch (Exception ignore) {

        }
        PayStrategyRunner payStrategyRunner = null;
        PayWay payWay = params.getPayWay();
        CallBack callBack = new CallBack() {
            @Override
            public void onCallBack(String resultMsg, SDKResultCode resultCode) {
                // Delivery is reported for every strategy result code, not just success; with no
                // saved invoice the notifier sends nothing.
                InvoiceNotifier.notifyInvoiceDelivery();
                dispatchResult(resultCode);
            }
        };
        // The W and A pay ways use the built-in H5 strategies and ignore strategyClass.
        switch (payWay) {
            case PAY_CHANNEL_W:
                payStrategyRunner = new PayStrategyRunner(new WeChatH5PayStrategy(params, orderInfo, callBack));
                break;
            case PAY_CHANNEL_A:
                payStrategyRunner = new PayStrategyRunner(new AliPayH5PayStrategy(params, orderInfo, callBack));
                break;
            // Any other pay way uses the class passed to toPay, which needs a public (PayParams,
            // String, CallBack) constructor. If reflection throws, no strategy runs and the pay
            // fails.
            default:
                try {
                    Constructor<? extends BasePayStrategy> cons = strategyClass.getConstructor(PayParams.class, String.class, CallBack.class);
                    BasePayStrategy payStrategy = cons.newInstance(params, orderInfo, callBack);
                    payStrategyRunner = new PayStrategyRunner(payStrategy);
                } catch (Exception e) {
                    e.printStackTrace();
                    dispatchResult(SDKResultCode.COMMON_PAY_ERR);
                }
                break;
        }
        // Null only after the reflection failure above, which has already dispatched a pay error.
        if (payStrategyRunner != null)
            payStrategyRunner.run();
    }

    /**
     * 请求支付后台生成订单信息
     */
    private void requestPayOrder() {
        PayRequest request = PayRequestFactory.create(params);
        // The listener hears onStart with COMMON_PAY_OK and the built request before the order is
        // sent.
        resultListener.onStart(SDKResultCode.COMMON_PAY_OK, request);
        NetworkAsyncTask.NetworkAsyncTaskCallBack callBack = new NetworkAsyncTask.NetworkAsyncTaskCallBack() {
            @Override
            public void onStart() {
                infoListener.onInfoRequestStart();
            }

            @Override
            public void onSuccess(String respResult) {
                BaseResponse response = new BaseResponse(respResult);
                String respCode = response.getCode();
                String orderInfo = response.getData();
                String respMsg = response.getMsg();
                // Code "0" means the order was created and data holds the order info given to the
                // strategy. Any other code ends the payment with a service error, and "1001" first
                // shows the server's message in a tips dialog.
                if ("0".equals(respCode)) {
                    infoListener.onInfoRequestSuccess();
                    PayCenterDialog.dismiss();
                    startPayStrategy(orderInfo);
                } else {
                    if ("1001".equals(respCode)) {
                        new TipsDialog(params.getActivity(), respMsg).show();
                    }
                    infoListener.onInfoRequestFailure();
                    dispatchResult(SDKResultCode.COMMON_PAY_SERVICE_ERR);
                }
            }

            @Override
            public void onFailure() {
                // A network failure, whatever its cause, is reported as a request time-out.
                infoListener.onInfoRequestFailure();
                dispatchResult(SDKResultCode.COMMON_REQUEST_TIME_OUT_ERR);
            }
        };
        NetworkAsyncTask task = new NetworkAsyncTask(params, request.toMap(), callBack);
        task.execute(params.getPayServiceHost() + "/xtgamespay/service/fastProcess/");
    }

    /**
     * 玩家选择支付方式
     */
    private void selectPayWay() {
        PayCenterDialog.show(params, new PayCenterDialog.PayCallback() {
            @Override
            public void onPayResult(PayWay payWay, SDKResultCode resultCode) {
                // The chosen pay way is stored even on cancel; only COMMON_PAY_OK goes on to
                // create an order.
                params.setPayWay(payWay);
                if (resultCode == SDKResultCode.COMMON_PAY_OK) {
                    requestPayOrder();
                } else {
                    dispatchResult(SDKResultCode.COMMON_USER_CANCEL_ERR);
                }
            }
        });
    }

    /**
     * 清除状态
     */
    private void clearState() {
        // Also drops the singleton, so getInstance returns null until the next newInstance.
        if (params == null) {
            return;
        }
        params = null;
        instance = null;
    }

    /**
     * 查询支付开关，决定先选择支付方式还是直接下单
     */
    private void checkPaySwitch() {
        PaySwitchRequest request = PaySwitchRequestFactory.create(params);
        NetworkAsyncTask.NetworkAsyncTaskCallBack callBack = new NetworkAsyncTask.NetworkAsyncTaskCallBack() {
            @Override
            public void onStart() {
                LoadingDialog.showLoadingDialog(params.getActivity());
            }

            @Override
            public void onSuccess(String respResult) {
                LoadingDialog.dismiss();
                // When the switch is on, the player picks a pay way first; when it is off, or the
                // query fails, the order is requested at once with the pay way already in params.
                if (ResponseUtil.isSwitchOn(respResult)) {
                    selectPayWay();
                } else {
                    requestPayOrder();
                }
            }

            @Override
            public void onFailure() {
                LoadingDialog.dismiss();
                requestPayOrder();
            }
        };
        NetworkAsyncTask task = new NetworkAsyncTask(params, request.toMap(), callBack);
        task.execute(params.getPayServiceHost() + "/service/paySwitch/");
    }

    /**
     * 获取实例
     */
    public static PayCenter getInstance() {
        return instance;
    }

    /**
     * 发起支付请求
     */
    public void toPay(Class<? extends BasePayStrategy> strategyClass,
                      OnInfoRequestListener infoListener, OnResultListener resultListener) {
        // Listeners are stored before any check, so each failure below can reach them through
        // dispatchResult.
        this.strategyClass = strategyClass;
        this.infoListener = infoListener;
        this.resultListener = resultListener;
        // Params are null here once a finished payment has cleared them; dispatchResult then
        // returns early, so this listener is not called.
        if (params == null) {
            Log.e(TAG, "---> 请正确设置支付参数 PayParams");
            dispatchResult(SDKResultCode.COMMON_USER_CANCEL_ERR);
            return;
        }
        if (params.getActivity() == null) {
            Log.e(TAG, "---> 请正确设置支付参数");
            dispatchResult(SDKResultCode.COMMON_PARAMS_ERR);
            return;
        }
        // 网络不可用
        if (!NetUtil.isNetworkAvailable(params.getActivity())) {
            dispatchResult(SDKResultCode.COMMON_NETWORK_NOT_AVAILABLE_ERR);
            return;
        }

        // 检查充值金额限制
        try {
            // reqFee is parsed as an int, so a null or non-numeric fee such as "12.5" throws and,
            // like a failed limit check, ends as a user cancel.
            boolean isOk = AuthSdk.getInstance().checkMoneyLimit(Integer.parseInt(params.getReqFee()));
            if (!isOk) {
                dispatchResult(SDKResultCode.COMMON_USER_CANCEL_ERR);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "---> error:" + e.getMessage());
            dispatchResult(SDKResultCode.COMMON_USER_CANCEL_ERR);
            return;
        }
        // 充值前检测读取手机状态权限
        PermissionUtils.newInstance().checkPermission(params.getActivity(), new PermissionUtils.PermissionsCallback() {
            @Override
            public void onPermissionsResult(boolean isAllow) {
                //判读时候授权
                if (isAllow) {
                    if (PayWay.PAY_CHANNEL_OTHER == params.getPayWay()) {
                        // PAY_CHANNEL_OTHER 时先查询支付开关
                        checkPaySwitch();
                    } else {
                        // 其余渠道直接选择支付方式
                        selectPayWay();
                    }
                }
                //权限不足
                else {
                    // A refused READ_PHONE_STATE permission shows a toast and is reported with the
                    // network-unavailable code.
                    Toast.makeText(params.getActivity(), "充值失败，请到设置中开启读取手机状态权限！！！", Toast.LENGTH_SHORT).show();
                    dispatchResult(SDKResultCode.COMMON_NETWORK_NOT_AVAILABLE_ERR);
                }
            }
        }, Manifest.permission.READ_PHONE_STATE);


    }

}
