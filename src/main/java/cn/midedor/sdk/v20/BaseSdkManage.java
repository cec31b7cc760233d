/*
 * Entry point for login, pay and avatar change. Each method drives a center class and maps its
 * listener calls onto a SdkManageCallBack. Login and pay run on the UI thread of the activity
 * taken from their params, and that activity is kept for the loading dialog shown during info
 * requests. A static canStartPay flag allows one pay flow at a time across all instances. It is
 * cleared when pay starts, then set again on each pay outcome and when an info request ends.
 */
package cn.midedor.sdk.v20;

import android.app.Activity;

import cn.midedor.core.utils.MLog;
import cn.midedor.core.utils.PermissionUtils;
import cn.midedor.core.view.LoadingDialog;
import cn.midedor.core.view.ToastUtils;
import cn.midedor.sdk.v20.callback.OnInfoRequestListener;
import cn.midedor.sdk.v20.callback.OnResultListener;
import cn.midedor.sdk.v20.entity.BaseParams;
import cn.midedor.sdk.v20.entity.LoginParams;
import cn.midedor.sdk.v20.entity.PayParams;
import cn.midedor.sdk.v20.entity.PayRequest;
import cn.midedor.sdk.v20.enums.SDKResultCode;
import cn.midedor.sdk.v20.login.BaseLoginStrategy;
import cn.midedor.sdk.v20.pay.BasePayStrategy;

/**
 * SDK管理
 */
public class BaseSdkManage implements OnInfoRequestListener {

    public static String TAG = "BaseSdkManage";
    /**
     * Null until login or pay runs; onInfoRequestStart uses it for the loading dialog.
     */
    private Activity activity;
    /**
     * While it is false, another pay call shows a toast and returns without calling its callback
     * at all.
     */
    private static boolean canStartPay = true;

    /**
     * 登陆
     *
     * @param loginParams
     * @param loginStrategyClass
     * @param callBack
     */
    public void login(final LoginParams loginParams, final Class<? extends BaseLoginStrategy> loginStrategyClass, final SdkManageCallBack callBack ) {
        // loginParams and its activity must be non-null, or a NullPointerException is thrown
        // before anything runs.
        this.activity = loginParams.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passing this as the info request listener brings up the loading dialog while
                // login info is fetched.
                LoginCenter.newInstance(loginParams).requestLoginInfo(loginStrategyClass, BaseSdkManage.this).toLogin(new OnResultListener() {

                    /**
                     * 登陆失败
                     */
                    @Override
                    public void onFailure(BaseParams parm, SDKResultCode code) {
                        MLog.i(TAG, "onLoginFailure：" +code.getMsg());
                        // Login failure and start always pass an empty message.
                        callBack.onFailure(code, "");
                    }

                    /**
                     * 登陆开始
                     */
                    @Override
                    public void onStart(SDKResultCode code, PayRequest request) {
                        callBack.onStart(code, "");
                    }

                    /**
                     * 登陆成功
                     */
                    @Override
                    public void onSuccess(SDKResultCode code, BaseParams parm) {
                        // The cast requires the login center to pass a LoginParams; any other
                        // BaseParams throws ClassCastException.
                        LoginParams param = (LoginParams) parm;
                        MLog.i(TAG, "onLoginSuccess ResultInfo：" + param.getResultInfo());
                        callBack.onSuccess(code, param.getResultInfo());
                    }

                    /**
                     * 登陆过程中取消
                     */
                    @Override
                    public void onCancel(BaseParams parm) {
                        MLog.i(TAG, "onLoginCancel 登陆流程被用户中途取消");
                        callBack.onCancel();
                    }
                });
            }
        });
    }

    @Override
    public void onInfoRequestFailure() {
        MLog.e(TAG, "onInfoRequestFailure");
        LoadingDialog.dismiss();
        // Ending an info request, by success or failure, also re-opens pay, because this is the
        // same static flag.
        canStartPay = true;
    }

    @Override
    public void onInfoRequestStart() {
        MLog.e(TAG, "onInfoRequestStart");
        LoadingDialog.showLoadingDialog(activity);
    }

    @Override
    public void onInfoRequestSuccess() {
        MLog.e(TAG, "onInfoRequestSuccess");
        LoadingDialog.dismiss();
        canStartPay = true;
    }

    /**
     * 支付
     *
     * @param payParams
     * @param payStrategyClass
     * @param callBack
     */
    public void pay(final PayParams payParams, final Class<? extends BasePayStrategy> payStrategyClass, final SdkManageCallBack callBack ) {
        MLog.e(TAG, "start Pay isStartPay:"+canStartPay);
        // The flag is set back to true in every outcome listener below, so pay re-opens after
        // success, failure or cancel.
        if (canStartPay) {
            canStartPay = false;
            this.activity = payParams.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayCenter.newInstance(payParams).toPay(payStrategyClass, BaseSdkManage.this, new OnResultListener() {

                        @Override
                        public void onSuccess(SDKResultCode code, BaseParams parm) {
                            MLog.e(TAG, "onPaySuccess");
                            // The caller gets a fixed success text, not the data in parm.
                            callBack.onSuccess(code, "支付成功");
                            canStartPay = true;
                        }

                        @Override
                        public void onStart(SDKResultCode code, PayRequest request) {
                            // Unlike login, pay's start passes the PayRequest as the object.
                            callBack.onStart(code, request);
                        }

                        @Override
                        public void onFailure(BaseParams parm, SDKResultCode code) {
                            MLog.e(TAG, "onPayFailure："+code.getMsg());
                            callBack.onFailure(code, "");
                            canStartPay = true;
                            // 非支付服务错误时提示联系客服
                            if (code != SDKResultCode.COMMON_PAY_SERVICE_ERR ) {
                                ToastUtils.showToast("购买失败，如果支付成功，请联系我们的客服！");
                            }

                        }

                        @Override
                        public void onCancel(BaseParams parm) {
                            MLog.e(TAG, "onPayCancel 支付被用户中途取消");
                            callBack.onCancel();
                            canStartPay = true;

                        }
                    });
                }
            });
        } else {
            ToastUtils.showToast("购买项目正在进行中，请等待！！！");
        }
    }

    /**
     * 更新头像
     */
    public void startAvatarChoose(final Activity activity, final String uploadUrl, final SdkManageCallBack callBack) {
        // Asks for the camera and storage groups. On denial only a toast is shown and callBack is
        // never called.
        PermissionUtils.newInstance().checkPermission(activity, new PermissionUtils.PermissionsCallback() {
            @Override
            public void onPermissionsResult(boolean isPass) {
                if (isPass) {
                    updateAvatar(activity, uploadUrl, callBack);
                } else {
                    ToastUtils.showToast("修改头像失败！请开启相机权限");
                }
            }
        }, PermissionUtils.multigroup(PermissionUtils.CAMERA, PermissionUtils.STORAGE));
    }

    /**
     * 更改头像流程
     *
     * @param activity
     */
    private void updateAvatar(Activity activity, String uploadUrl, final SdkManageCallBack callBack) {
        // Maps avatar outcomes to SDK codes. Success carries the string returned by the upload;
        // failure carries AVATAR_UPDATE_FAILURE with an empty message.
        AvatarCenter.newInstance(activity, uploadUrl).toAvatarChoose(new AvatarCenter.AvatarCenterCallBack() {
            /**
             * 成功
             */
            @Override
            public void onSuccess(String url) {
                callBack.onSuccess(SDKResultCode.AVATAR_UPDATE_SUCCESS, url);
            }

            /**
             * 失败
             */
            @Override
            public void onFailure() {
                callBack.onFailure(SDKResultCode.AVATAR_UPDATE_FAILURE, "");
            }

            /**
             * 取消
             */
            @Override
            public void onCancel() {
                callBack.onCancel();
            }
        });
    }

    /**
     * SDK流程回调顶级接口
     */
    public interface SdkManageCallBack {
        /**
         * The obj argument is "" for login and a PayRequest for pay. The avatar flow never calls
         * onStart.
         */
        public void onStart(SDKResultCode code, Object obj);
        public void onSuccess(SDKResultCode code, String msg);
        public void onFailure(SDKResultCode code, String msg);
        public void onCancel();
    }

}
