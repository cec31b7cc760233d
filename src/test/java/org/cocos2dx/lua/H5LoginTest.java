/*
 * Covers two web paths: LuaJavaBridge.startH5, queued on the GL thread, and SdkManage's login,
 * which posts to /sdk/login and reports through a callback. The callback appends one string per
 * outcome to results, so a test can compare the whole sequence and see that nothing extra arrived.
 * Counts of /sdk/login requests taken before and after show when a failure happened without
 * anything being sent.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.midedor.core.encrypt.MD5;
import cn.midedor.sdk.v20.BaseSdkManage;
import cn.midedor.sdk.v20.SdkManage;
import cn.midedor.sdk.v20.entity.LoginParams;
import cn.midedor.sdk.v20.enums.SDKResultCode;

import com.alibaba.fastjson.JSON;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.GameServer;
import sylerix.zjh.luaj.LuaJavaBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class H5LoginTest extends GameTest {

    private static final String PAGE = GameServer.HOST + "/pay/page?orderId=h5";
    private static final String LOGIN = GameServer.HOST + "/sdk/login";

    /**
     * Synchronized because callbacks may be added from background threads while the test reads the
     * list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    private final BaseSdkManage.SdkManageCallBack callBack = new BaseSdkManage.SdkManageCallBack() {
        @Override
        public void onStart(SDKResultCode code, Object obj) {
        }

        @Override
        public void onSuccess(SDKResultCode code, String msg) {
            // A success keeps its code and message, which are split on the first space later; a
            // failure keeps only the code's name.
            results.add(code + " " + msg);
        }

        @Override
        public void onFailure(SDKResultCode code, String msg) {
            results.add(code.name());
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };

    private void login(String action) {
        // Only the action varies between tests; the URL and "p1" are fixed.
        SdkManage.getInstance().startLogin(new LoginParams(activity, LOGIN, action, "p1"), callBack);
    }

    @Test
    public void startH5OpensTheBrowserForFlagOneAndTheGamesPageOtherwise() throws Exception {
        // Intents started during the launch are drained, so the next one read comes from startH5.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the launch's permission request
        }
        // queueEvent runs the call on the GL thread, the thread Lua calls from.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> LuaJavaBridge.startH5(PAGE, 1));
        // peek leaves the intent in place for the get below.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());
        assertNull(showingDialog());

        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> LuaJavaBridge.startH5(PAGE, 0));
        await(() -> showingDialog() != null);
        Dialog dialog = showingDialog();
        // The WebView is the dialog content's first child.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        // The page is loaded with no extra HTTP headers.
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Pressing back closes the dialog.
        dialog.onBackPressed();
        assertNull(showingDialog());
    }

    @Test
    public void aLoginPostsItsParamsAndHandsBackTheLoginInfo() throws Exception {
        login("login");
        await(() -> !results.isEmpty());
        String[] result = results.get(0).split(" ", 2);
        assertEquals("LOGIN_SUCCESS", result[0]);
        // The expected uid is the first 8 characters of the MD5 of "p1", the same value passed as
        // the last LoginParams argument.
        assertEquals(MD5.md5("p1").substring(0, 8), JSON.parseObject(result[1]).getJSONObject("data").getString("uid"));
        assertNull(showingDialog());
    }

    @Test
    public void aFailedLoginRequestFailsAndALoginWithoutActionSendsNothing() throws Exception {
        // With action "bind", the login ends in a single LOGIN_FAILURE and no dialog.
        login("bind");
        await(() -> !results.isEmpty());
        assertEquals("[LOGIN_FAILURE]", results.toString());
        assertNull(showingDialog());

        int before = requests("/sdk/login");
        // A null action fails with COMMON_PARAMS_ERR before any request, so the request count
        // stays the same.
        login(null);
        idleFor(300);
        assertEquals(before, requests("/sdk/login"));
        assertEquals("[LOGIN_FAILURE, COMMON_PARAMS_ERR]", results.toString());
    }

    @Test
    public void aLoginWithoutNetworkOrStrategyFailsOnceAndSendsNothing() throws Exception {
        int before = requests("/sdk/login");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, startLogin fails once with COMMON_NETWORK_NOT_AVAILABLE_ERR.
        shadowOf(network).setActiveNetworkInfo(null);
        login("login");
        idleFor(300);
        assertEquals("[COMMON_NETWORK_NOT_AVAILABLE_ERR]", results.toString());

        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back on, calling login directly with null as the second argument fails
        // with LOGIN_FAILURE.
        SdkManage.getInstance().login(new LoginParams(activity, LOGIN, "login", "p1"), null, callBack);
        idleFor(300);
        assertEquals("[COMMON_NETWORK_NOT_AVAILABLE_ERR, LOGIN_FAILURE]", results.toString());
        // Neither attempt reached the server.
        assertEquals(before, requests("/sdk/login"));
        assertNull(showingDialog());
    }
}
