/*
 * Runs a login in two stages. requestLoginInfo must come first, because it records the strategy
 * class and info listener that toLogin uses after checking params and network. A LOGIN_SUCCESS
 * from the strategy triggers a server request whose reply is stored in params before the result
 * listener is told. Every other outcome goes straight to the listener, on the activity's UI thread
 * when an activity is set.
 */
package cn.midedor.sdk.v20;

import android.util.Log;

import java.lang.reflect.Constructor;

import cn.midedor.core.utils.NetUtil;
import cn.midedor.sdk.v20.callback.CallBack;
import cn.midedor.sdk.v20.callback.OnInfoRequestListener;
import cn.midedor.sdk.v20.callback.OnResultListener;
import cn.midedor.sdk.v20.entity.LoginParams;
import cn.midedor.sdk.v20.entity.LoginRequest;
import cn.midedor.sdk.v20.enums.SDKResultCode;
import cn.midedor.sdk.v20.login.BaseLoginStrategy;
import cn.midedor.sdk.v20.network.NetworkAsyncTask;
import cn.midedor.sdk.v20.request.LoginRequestFactory;

/**
 * 登陆流程统一管理对象
 */
public class LoginCenter {
    private static String TAG = LoginCenter.class.getSimpleName();
    // 自己本身
    private static LoginCenter instance;
    // 参数
    private LoginParams params;
    // 结果监听器
    private OnResultListener resultListener;
    // 获取第三方登陆信息监听器
    private OnInfoRequestListener infoListener;
    // 登陆策略, toLogin 检查通过后创建
    private Class<? extends BaseLoginStrategy> strategyClass;

    private LoginCenter(LoginParams params) {
        this.params = params;
    }

    /**
     * A null params keeps the previous instance, which is null if none was ever built; any
     * non-null params replaces it with a fresh object whose listeners and strategy class are
     * unset.
     */
    public static LoginCenter newInstance(LoginParams params) {
        if (params != null) {
            instance = new LoginCenter(params);
        }
        return instance;
    }

    /**
     * 通知监听器结果
     */
    private void notifyResult(final SDKResultCode resultCode) {
        // Returns silently when there are no params. resultListener is used without a null check;
        // toLogin sets it before it starts the strategy or reports a check.
        if (params == null) return;
        Runnable notifyTask = new Runnable() {
            @Override
            public void run() {
                switch (resultCode) {
                    case LOGIN_SUCCESS:
                    case CHANGE_ACCOUNT_SUCCESS:
                    case CHANGE_ACCOUNT_FAILURE:
                        resultListener.onSuccess(resultCode, params);
                        break;
                    case LOGIN_CANCEL:
                        resultListener.onCancel(params);
                        break;
                    default:
                        resultListener.onFailure(params, resultCode);
                        break;
                }
            }
        };
        // 未设置 Activity 时直接在当前线程回调
        if (params.getActivity() == null) {
            notifyTask.run();
        } else {
            params.getActivity().runOnUiThread(notifyTask);
        }
    }

    /**
     * 请求SDK获取第三登陆方信息
     */
    private void fetchLoginInfo(String msg) {
        // msg is put into params before the factory runs, because the request is built from
        // params.
        params.setMsg(msg);
        LoginRequest request = LoginRequestFactory.create(params);
        NetworkAsyncTask.NetworkAsyncTaskCallBack callBack = new NetworkAsyncTask.NetworkAsyncTaskCallBack() {
            @Override
            public void onStart() {
                infoListener.onInfoRequestStart();
            }

            @Override
            public void onSuccess(String respMsg) {
                // The raw reply is stored in params first, so the listener that receives params in
                // onSuccess can read it.
                params.setResultInfo(respMsg);
                infoListener.onInfoRequestSuccess();
                notifyResult(SDKResultCode.LOGIN_SUCCESS);
            }

            @Override
            public void onFailure() {
                infoListener.onInfoRequestFailure();
                notifyResult(SDKResultCode.LOGIN_FAILURE);
            }
        };

        // Posted to params.getApiUrl(); the info listener sees start, then success or failure, and
        // the result listener hears LOGIN_SUCCESS or LOGIN_FAILURE right after it.
        NetworkAsyncTask task = new NetworkAsyncTask(params, request.toMap(), callBack);
        task.execute(params.getApiUrl());
    }

    /**
     * Keeps the strategy class and the info listener; toLogin starts the strategy once its checks
     * pass. The strategy is built by reflection, so strategyClass needs a public (LoginParams,
     * CallBack) constructor. When the strategy reports LOGIN_SUCCESS, the login info is fetched
     * from the server before the result listener sees it. Any other code is passed straight to
     * the listener.
     */
    public LoginCenter requestLoginInfo(Class<? extends BaseLoginStrategy> strategyClass, OnInfoRequestListener listener) {
        // With no action set neither field is stored, and toLogin later stops at its own action
        // check with COMMON_PARAMS_ERR.
        if (this.params.getAction() == null) {
            Log.e(TAG, "====>请设置Action方式");
            return this;
        }
        this.infoListener = listener;
        this.strategyClass = strategyClass;
        return this;
    }

    public void toLogin(OnResultListener resultListener) {
        // Stored before the checks, so a parameter or network failure still reaches this listener.
        this.resultListener = resultListener;
        if (params.getActivity() == null || params.getAction() == null) {
            Log.e(TAG, "====>请正确设置登陆参数");
            notifyResult(SDKResultCode.COMMON_PARAMS_ERR);
            return;
        }
        if (!NetUtil.isNetworkAvailable(params.getActivity())) {
            notifyResult(SDKResultCode.COMMON_NETWORK_NOT_AVAILABLE_ERR);
            return;
        }
        CallBack callBack = new CallBack() {
            @Override
            public void onCallBack(String msg, SDKResultCode result) {
                // Only a successful strategy result moves on to fetching login info, and the
                // strategy's message becomes the request's msg.
                if (result == SDKResultCode.LOGIN_SUCCESS) {
                    fetchLoginInfo(msg);
                } else {
                    notifyResult(result);
                }
            }
        };

        // If requestLoginInfo was never called, strategyClass is null and getConstructor throws;
        // that ends here as LOGIN_FAILURE, as does a missing constructor or an exception from
        // doLogin.
        try {
            Constructor constructor = strategyClass.getConstructor(LoginParams.class, CallBack.class);
            BaseLoginStrategy strategy = (BaseLoginStrategy) constructor.newInstance(params, callBack);
            strategy.doLogin();
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(SDKResultCode.LOGIN_FAILURE);
        }
    }


}
