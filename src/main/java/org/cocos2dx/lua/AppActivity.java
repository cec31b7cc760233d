/*
 * Runs the game's main activity. onCreate starts the SDKs and shows a splash, and the other
 * methods forward lifecycle events, activity results, permission results and the back key to those
 * SDKs and to Lua. The splash is removed by a delayed task, and the orientation listener started
 * in onCreate is stopped in onDestroy.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.OrientationEventListener;

import cn.midedor.LuaJavaBridgeBase;
import cn.midedor.core.splash.SplashManager;
import cn.midedor.core.utils.AaidHelper;
import cn.midedor.core.utils.PermissionUtils;
import cn.midedor.qipai.auth.AuthSdk;
import cn.midedor.sdk.v20.AvatarCenter;
import cn.midedor.sdk.v20.PayCenter;
import cn.midedor.sdk.v20.SdkManage;
import cn.midedor.tools.ChangeOrientationHandler;

import com.sylerix.sdk.GamesSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import qp.midedor.thdz.BuildConfig;

/**
 * 游戏主界面: 启动各 SDK, 转发生命周期、返回键、权限与页面结果
 */
public class AppActivity extends Cocos2dxActivity {

    private OrientationEventListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BuildConfig.DEBUG passes the build's debug flag to GamesSDK; every SDK is started on the
        // main thread before the splash is shown.
        GamesSDK.initGamesSDK(this, BuildConfig.DEBUG);
        AuthSdk.getInstance().initSdk(this, 0);
        AaidHelper.init(this);
        SdkManage.getInstance().initSDK(this);
        SplashManager.getInstance().showSplash(this);
        // 引擎启动完成后移除 splash
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashManager.getInstance().dismissSplash(AppActivity.this);
            }
        }, 2000);

        final ChangeOrientationHandler orientationHandler = new ChangeOrientationHandler(this);
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Each change is passed on as a message carrying the angle in arg1, or -1 when the
                // device lies flat, for ChangeOrientationHandler to act on.
                orientationHandler.obtainMessage(888, orientation, 0).sendToTarget();
            }
        };
        orientationListener.enable();
    }

    /**
     * Static, so it can be called without an activity reference; it only asks AuthSdk for the
     * real-name state of the given uid.
     */
    public static void loginAuthUid(String uid) {
        AuthSdk.getInstance().getRealNameState(uid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AuthSdk.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AuthSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // The listener is disabled before super.onDestroy, so the sensor stops sending messages on
        // behalf of a destroyed activity.
        orientationListener.disable();
        AuthSdk.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both centers when they exist; a center whose getInstance is null is
        // skipped.
        if (AvatarCenter.getInstance() != null) {
            AvatarCenter.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (PayCenter.getInstance() != null) {
            PayCenter.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils receives each result after the framework's own handling.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A luaFunc of 0 means no Lua handler is registered, so the key falls through to the
        // default handling. The value is copied into a final local, so the queued runnable uses
        // the handler current at key-press time.
        final int luaFunc = LuaJavaBridgeBase.onKeyDownLuaFunc;
        if (keyCode == KeyEvent.KEYCODE_BACK && luaFunc != 0) {
            // Lua 运行在 GL 线程
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "back");
                }
            });
            // Returning true without calling super consumes the key, so the default back handling
            // does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
