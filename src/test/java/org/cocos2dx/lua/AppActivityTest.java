/*
 * Checks how AppActivity's launch is wired and how it handles the back key. The first test checks
 * that the application, AuthSdk and Cocos2dxActivity all point to the launched instances. It also
 * checks that the OAID arrives from the background and that the ImageView splash is gone after
 * about two seconds. The second test shows that with function 0 registered, the back key finishes
 * the activity; otherwise the key goes to the registered Lua function as "back".
 */
package org.cocos2dx.lua;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.midedor.core.utils.AaidHelper;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.api.SdkApplication;
import cn.midedor.qipai.auth.AuthSdk;

import com.sylerix.sdk.GamesSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;

import sylerix.zjh.luaj.LuaJavaBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AppActivityTest extends GameTest {

    private int splashViews() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        // Every ImageView among the direct children is counted, so another image added there would
        // count as a splash.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            count += child instanceof ImageView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void launchSetsTheSdkLayersGoingAndRemovesTheSplash() throws Exception {
        assertTrue(app instanceof SdkApplication);
        assertSame(app, AppUtil.getAppContext());
        assertSame(activity, Cocos2dxActivity.app);
        assertNotNull(GamesSDK.getInstance());
        assertSame(activity, AuthSdk.getInstance().getContext());
        await(() -> !AaidHelper.oaid.isEmpty());
        assertEquals(1, splashViews());
        // 2100 ms of looper and real time is long enough for the splash's removal to run.
        idleFor(2100);
        assertEquals(0, splashViews());
    }

    @Test
    public void backKeyGoesToTheRegisteredLuaFunctionOnly() throws Exception {
        // With function 0 registered, the key is not sent to Lua and the activity finishes.
        LuaJavaBridge.onKeyDownRegister("", 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // The finishing activity is replaced, and controller and activity are reassigned so later
        // steps use the new one.
        controller = org.robolectric.Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        LuaJavaBridge.onKeyDownRegister("", 42);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // RECEIVED records each call to Lua as "function=argument".
        await(() -> org.cocos2dx.lib.Cocos2dxLuaJavaBridge.RECEIVED.contains("42=back"));
        assertFalse(activity.isFinishing());
        // The registration is static, so it is reset to 0 to keep later tests from sending the key
        // to 42.
        LuaJavaBridge.onKeyDownRegister("", 0);
    }
}
