/*
 * Calls the static LuaJavaBridge methods that Lua uses and checks their effect on Android under
 * Robolectric. The methods cover app and device info given as JSON or plain strings, toasts, the
 * loading and exit dialogs, and the Lua callback calls, whose values are recorded in
 * Cocos2dxLuaJavaBridge.RECEIVED. The arguments "x" and "" are passed where the tests never vary
 * the argument. The exit test catches System.exit with a temporary security manager so that the
 * JVM survives the test.
 */
package sylerix.zjh.luaj;

import android.app.Dialog;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;

import cn.midedor.core.utils.AaidHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LuaJavaBridgeTest extends GameTest {

    @Test
    public void deviceAndAppInfoForLua() throws Exception {
        // The OAID is filled from the identifier SDK's own thread, so the test waits for it before
        // reading GetAppInfo.
        await(() -> !AaidHelper.oaid.isEmpty());
        JSONObject info = JSON.parseObject(LuaJavaBridge.GetAppInfo("x"));
        assertEquals("qp.midedor.thdz", info.getString("packageName"));
        assertEquals("6.0.0", info.getString("versionName"));
        assertEquals(600, info.getIntValue("versionCode"));
        assertEquals("91010463", info.getString("channelId"));
        assertEquals("official", info.getString("channelName"));
        assertEquals("棋牌游戏", info.getString("appName"));
        assertEquals(AaidHelper.oaid, info.getString("oaid"));
        assertEquals(Build.MODEL, info.getString("phoneName"));

        assertEquals(Build.MODEL, LuaJavaBridge.getPhoneName("x"));
        assertEquals("91010463", LuaJavaBridge.getChannelId("x"));
        assertEquals("official", LuaJavaBridge.getChannelName("x"));
        assertEquals("6.0.0", LuaJavaBridge.getChannelVer("x"));
        assertEquals(Build.VERSION.RELEASE, LuaJavaBridge.getPhoneOSVersion("x"));
        // without READ_PHONE_STATE the identifiers are empty, and Lua gets "00"
        assertEquals("00", LuaJavaBridge.getPhoneIMEI("x"));
        assertEquals("00", LuaJavaBridge.getPhoneIMSI("x"));
    }

    @Test
    public void toastAndLoadingDialog() throws Exception {
        LuaJavaBridge.tipsWhithString("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // The loading dialog is known by its progress_iv view, and hidDialog must dismiss that
        // same instance.
        LuaJavaBridge.showDialog("");
        Dialog loading = showingDialog();
        assertNotNull(loading.findViewById(id("progress_iv")));
        LuaJavaBridge.hidDialog("");
        assertFalse(loading.isShowing());
    }

    @Test
    public void exitDialogCancelKeepsTheGameAndConfirmEndsIt() throws Exception {
        LuaJavaBridge.exitGames("");
        Dialog exit = showingDialog();
        assertEquals("确定要退出游戏吗", text(exit, "midedor_msg"));
        // Cancel dismisses the dialog and leaves the activity running.
        exit.findViewById(id("btn_cancel")).performClick();
        assertNull(showingDialog());
        assertFalse(activity.isFinishing());

        LuaJavaBridge.exitGames("");
        View sure = showingDialog().findViewById(id("btn_sure"));
        // Confirm ends in System.exit. checkExit turns that call into an exception that carries
        // the status, and checkPermission allows everything else, including the restore in
        // finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            sure.performClick();
            fail("confirm should end the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity is already finishing, so finish runs before the exit call that the
        // exception stopped.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void luaHelperCalls() {
        // Registering sends the key list to the given function id at once; it is expected as the
        // first RECEIVED entry.
        LuaJavaBridge.RegisterPlayerInfoFunc(5);
        assertEquals("5={\"key\":[\"uid\", \"name\", \"vlevel\", \"rmb\", \"money\", \"sex\", \"moneyLv\"]}",
                Cocos2dxLuaJavaBridge.RECEIVED.get(0));
        // SearchFunction answers 2 for this name and 1 for the others tried, including an empty
        // name.
        assertEquals(2, LuaJavaBridge.SearchFunction("SendPlayerInfoToJAVA"));
        assertEquals(1, LuaJavaBridge.SearchFunction("SwitchAccount"));
        assertEquals(1, LuaJavaBridge.SearchFunction(""));
    }

    @Test
    public void aNewGameActivityShowsTheLoadingDialogOnItself() throws Exception {
        LuaJavaBridge.showDialog("");
        // The loading dialog from the destroyed activity is left behind, and the next showDialog
        // must build a new dialog on the new activity.
        controller.pause().stop().destroy();
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        LuaJavaBridge.showDialog("");
        Dialog loading = showingDialog();
        assertSame(next, ((ContextThemeWrapper) loading.getContext()).getBaseContext());
        LuaJavaBridge.hidDialog("");
        assertFalse(loading.isShowing());
    }
}
