/*
 * Static entry points that Lua calls through the Cocos2d-x bridge to reach the platform SDKs for
 * web pages, avatars, payment, update prompts, exit and player reporting. Work that touches views
 * is posted to the UI thread of AppActivity.app. Results go back to Lua by calling a Lua function
 * handle and then releasing it, and editAvater queues those calls on the GL thread. Payment is
 * handed to XtPay with the channel ID added. The only shared state is restartFunc, which holds at
 * most one Lua handle between calls.
 */
package sylerix.zjh.luaj;

import android.util.Log;

import cn.midedor.LuaJavaBridgeBase;
import cn.midedor.analysis.XTAnalysisCenter;
import cn.midedor.checkupdate.CheckUpdateConter;
import cn.midedor.checkupdate.CheckUpdateOption;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.MLog;
import cn.midedor.core.view.ToastUtils;
import cn.midedor.sdk.v20.BaseSdkManage;
import cn.midedor.sdk.v20.HCenter;
import cn.midedor.sdk.v20.SdkManage;
import cn.midedor.sdk.v20.enums.SDKResultCode;

import com.sylerix.sdk.GamesSDK;
import com.sylerix.sdk.view.ExitGamesCallback;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class LuaJavaBridge extends LuaJavaBridgeBase {
    /**
     * Lua function handle kept by RegisterReStartGameFunc; 0 means none is held.
     */
    private static int restartFunc;

    public static void startH5(String url, int flag) {
        MLog.i("startH5  saveAvaterPath", url);
        // flag is boxed and compared with 1: flag 1 passes false to startH5, and any other value,
        // such as 0, passes true.
        HCenter.newInstance(AppActivity.app).startH5(url, !Integer.valueOf(1).equals(flag));
    }

    public static void saveAvaterPath(String path) {
        MLog.i("luaJavaBridge  saveAvaterPath", path);
        GamesSDK.getInstance().getAvatarUtil().setLocalPhotoPath(path);
    }

    public static void requestPay(String notifyUrl, int price, String transId, String subject, int flag, int luaFunc, int fun, int luaFuncSuccess) {
        MLog.i("luaJavaBridge  requestPay backEndUrl = ", notifyUrl);//服务器地址
        String qn = AppUtil.getChannelID();//渠道号
        // Arguments bind to XtPay.requestPay by position: price becomes reqFee, transId becomes
        // tradeDesc, subject tradeName, flag payerId, luaFunc payMode and fun addr, and the
        // sub-channel is always "0".
        XtPay.requestPay(notifyUrl, price, transId, subject, flag, qn, "0", luaFunc, fun, luaFuncSuccess);
    }

    public static void editAvater(int index, int small, String desc1, final String url, final int luaFunc) {
        MLog.i("luaJavaBridge  editAvater", url);
        // The avatar picker is started on the UI thread. The luaFunc handle stays live until
        // onSuccess, onFailure or onCancel queues its release; onStart leaves it untouched.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManage.getInstance().startAvatarChoose(AppActivity.app, url, new BaseSdkManage.SdkManageCallBack() {
                    // failure and cancel only release the Lua function, on the GL thread
                    final Runnable release = new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                        }
                    };

                    @Override
                    public void onStart(SDKResultCode sdkResultCode, Object o) {

                    }

                    @Override
                    public void onSuccess(SDKResultCode sdkResultCode, final String resultInfo) {
                        ToastUtils.showToast("修改头像成功！");
                        // Lua is called on the GL thread with the SDK's result text, and the
                        // handle is released right after, so it is used once.
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, resultInfo);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                            }
                        });
                    }

                    @Override
                    public void onFailure(SDKResultCode sdkResultCode, String s) {
                        ToastUtils.showToast("修改头像失败！");
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(release);
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showToast("修改头像已取消！");
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(release);
                    }
                });
            }
        });
    }

    public static void downloadAvatar(int id, int index, String avater, int luaFunc) {
        MLog.i("luaJavaBridge  downloadAvatar", avater);
        GamesSDK.getInstance().getAvatarUtil().downloadAvatar(avater);
        // The reply is the fixed string "success", sent on the calling thread as soon as
        // downloadAvatar returns; it does not depend on any result of the download.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "success");
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
    }

    public static void tipsWhithString(final String msg) {
        MLog.i("luaJavaBridge  tipsWhithString", msg);
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GamesSDK.getInstance().showSingToast(msg);
            }
        });
    }

    /**
     * showDialog and hidDialog act on the same SDK loading dialog; their flag argument is not
     * read.
     */
    public static void showDialog(String flag) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GamesSDK.getInstance().getLoadingDialog().popLoadingDialog();
            }
        });
    }

    public static void hidDialog(String flag) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GamesSDK.getInstance().getLoadingDialog().dialogDismiss();
            }
        });
    }

    public static void updateGame(final String appUrl, final int isForce) {
        MLog.e(appUrl);
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CheckUpdateOption.Builder updataManagerBuilder = new CheckUpdateOption.Builder();
                updataManagerBuilder.setAppName(AppUtil.getAppName() + " 更新");
                updataManagerBuilder.setFileName("thdzUpdate.apk");
                updataManagerBuilder.setNewAppUrl(appUrl);
                // Lua names no version code; 0 stands for none when "later" remembers it.
                updataManagerBuilder.setNewAppVersionCode("0");
                // Only isForce equal to 1 makes the update forced; any other value, such as 0 or
                // 2, gives a non-forced one.
                updataManagerBuilder.setIsForceUpdate(isForce == 1);
                CheckUpdateConter.show(AppActivity.app, updataManagerBuilder.build());
            }
        });
    }

    public static void exitGames(String exitInfo) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GamesSDK.getInstance().ExitGames("确定要退出游戏吗", new ExitGamesCallback() {
                    @Override
                    public void onAffirm() {
                        // Confirming finishes the activity and then ends the process with
                        // System.exit(0); cancelling does nothing here.
                        AppActivity.app.finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });


    }

    public static void showAd(String hoar, int index) {

    }

    public static void login(String usrId, int index) {

    }

    // 告知 Lua 需要上报的玩家信息字段
    public static void RegisterPlayerInfoFunc(int luaFunc) {
        // SendPlayerInfoToJAVA reads uid, name, vlevel and sex at indexes 0, 1, 2 and 5, which
        // matches this key order.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,
                "{\"key\":[\"uid\", \"name\", \"vlevel\", \"rmb\", \"money\", \"sex\", \"moneyLv\"]}");
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
    }

    public static void SendPlayerInfoToJAVA(String info, int type) {
        MLog.e("SendPlayerInfoToJAVA 统计玩家信息:", info);
        MLog.e("SendPlayerInfoToJAVA 查询类函数 type", "" + type);
        // 去掉首尾括号后按逗号分割出各字段
        String substring = info.substring(0, info.length() - 1);
        String[] fields = substring.substring(1, substring.length()).split(",");
        String uid = fields[0];
        String name = fields[1];
        Integer vlevel = Integer.valueOf(fields[2]);
        String sex = fields[5];
        // Only types 1 and 2 pass the parsed values on, first to AppActivity.loginAuthUid and then
        // to XTAnalysisCenter.
        if (type == 1 || type == 2) {
            AppActivity.loginAuthUid(uid);
            XTAnalysisCenter.getInstance().setAccount(uid, name, sex, vlevel);
        }
    }

    public static void RegisterReStartGameFunc(final int luaFunc) {
        MLog.e("重启游戏 RegisterReStartGameFunc ");
        // Only the latest handle is kept; the earlier one is released. It is stored without being called.
        if (restartFunc != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(restartFunc);
        }
        restartFunc = luaFunc;
    }

    public static int SearchFunction(String functionName) {
        Log.i("SearchFunction查询类函数 ", "" + functionName);
        // Returns 2 when functionName equals one of these four names exactly, case included, and 1
        // otherwise. For example, "RegisterReStartGameFunc" gives 2 and "registerrestartgamefunc"
        // gives 1.
        String[] functionNames = {"RegisterPlayerInfoFunc","SendPlayerInfoToJAVA","SwitchAccout","RegisterReStartGameFunc"};
        int typeNum = 1;
        for (int i = 0; i< functionNames.length; i++) {
            String name = functionNames[i];
            // A null name ends the loop on the first pass with 1, before equals could be called on
            // it.
            if (functionName == null || functionName == "") {
                Log.i("SearchFunction不存在类函数 ","" + functionName);
                typeNum = 1;
                break;
            } else {
                Log.i("SearchFunction当前字符串 ",name);
                if (functionName.equals(name)) {
                    typeNum = 2;
                    break;
                }
            }
        }
        return typeNum;
    }

    public static int isLoginSdk(String userKey) {
        // Both answers are constants: isLoginSdk gives 1 and getAccountConfig gives 0 for any
        // userKey.
        return 1;
    }

    public static int getAccountConfig(String userKey) {
        return 0;
    }

}
