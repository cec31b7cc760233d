/*
 * Drives the real-name and play-limit flow that starts when Lua reports a player. AuthSdk asks
 * /api.php about the player, then marks him authenticated, shows AuthWebDialog for verification,
 * or leaves him unverified, and checkMoneyLimit and addMoneyLimit enforce limits by player type
 * and by day. The server's setPlayer, setChannelStatus, realNameReply and conf decide each answer,
 * and msg() reads the expected toast and dialog texts from the same conf. State lives on in the
 * AuthSdk and AntiAddictionManager singletons, which is why the @After hook clears the stored
 * reply. Page callbacks arrive through JsBridge on a separate thread.
 */
package cn.midedor.qipai.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sylerix.zjh.luaj.LuaJavaBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RealNameTest extends GameTest {

    /**
     * This is the singleton instance, so isAuth, playTime and resumeTime carry over from one test
     * to the next.
     */
    private final AuthSdk auth = AuthSdk.getInstance();

    /** Lua reports the player; the uid goes to the auth API, whose answer is awaited. */
    private void login(String uid) throws Exception {
        // Only the uid changes between tests; the other list items and the trailing 1 are passed
        // as they stand.
        LuaJavaBridge.SendPlayerInfoToJAVA("[" + uid + ",p" + uid + ",3,10,500,1,2]", 1);
        // Every report starts out unauthenticated: even a player who passed before is refused a
        // pay of 1 until the reply arrives.
        assertFalse(auth.checkMoneyLimit(1));
        // The wait ends on either outcome, authenticated or the page shown. A reply that gives
        // neither makes this time out after 15 s.
        await(() -> auth.isAuth || showingDialog() instanceof AuthWebDialog);
    }

    private String msg(String key) {
        // Expected texts come from the conf the server sends, so the assertions follow whatever
        // wording it holds.
        return server.conf.getJSONObject("code_msg").getString(key);
    }

    private static AlertDialog alert(String message) {
        // Returns the first showing AlertDialog whose message matches. Returning null lets await
        // keep polling until the dialog appears.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The page's script calls the interface on its own thread, as a web view does. */
    private static void fromPage(Runnable call) throws Exception {
        // Joining makes the call finish before the test goes on, while the bridge still runs off
        // the main thread.
        Thread thread = new Thread(call, "JavaBridge");
        thread.start();
        thread.join();
    }

    /** Nothing the device log took down carries these (a player's real name and ID-card number). */
    private static void assertLogLeavesOut(String... secrets) {
        // Every log entry is checked against every secret. String.valueOf turns a null message
        // into "null" rather than throwing.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String secret : secrets) {
                assertFalse(item.msg, String.valueOf(item.msg).contains(secret));
            }
        }
    }

    /** The play timer's threads alive now. */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any thread whose name starts with "Timer-" counts, so another Timer in the process
            // would be counted too.
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    /** The rules live on in the singletons: leave them as a new app has them, so pays of later tests pass. */
    @After
    public void forgetThePlayer() {
        // The field is set by name, so renaming authResp in AntiAddictionManager breaks this hook
        // without a compile error.
        ReflectionHelpers.setField(AntiAddictionManager.getInstance(), "authResp", null);
    }

    @Test
    public void verifiedMinorGetsThePlayTimerAndTheLimitDialog() throws Exception {
        server.setPlayer("701", 1, 3);
        // put returns the previous value, which the finally block restores. A day time of 1 lets
        // the limit dialog appear within the await.
        Object dayTime = server.conf.put("juveniles_day_time", 1);
        try {
            login("701");
            assertTrue(auth.isAuth);
            assertTrue(server.requests.contains("/api.php"));
            assertLogLeavesOut("张701", "11010120000101701");
            await(() -> alert(msg("msg_4")) != null);
        } finally {
            server.conf.put("juveniles_day_time", dayTime);
        }
        // Its positive button must finish the activity.
        alert(msg("msg_4")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
    }

    @Test
    public void unverifiedPlayerGetsThePageWhoseConfirmApplies() throws Exception {
        // channel off: everyone passes unasked
        server.setPlayer("702", 0, 1);
        // The finally block turns the channel back on even if the login fails, so the later steps
        // see it on.
        server.setChannelStatus(0);
        try {
            login("702");
        } finally {
            server.setChannelStatus(1);
        }
        assertTrue(auth.isAuth);
        assertNull(showingDialog());

        // This second report comes with the channel on and the player unverified, so the page is
        // shown instead.
        login("702");
        AuthWebDialog page = (AuthWebDialog) showingDialog();
        assertFalse(auth.isAuth);
        WebView web = page.findViewById(id("webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the request as its param, with the uid as a quoted JSON string.
        assertTrue(url, url.startsWith("http://api.example/api.php?ver=activity&action=GameRealNameAction&param="));
        assertTrue(url, url.contains("\"uid\":\"702\""));
        final JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("submitlistner");
        // Closing without an answer leaves the player unverified, so a pay of 1 is still refused.
        fromPage(bridge::close);
        await(() -> !page.isShowing());
        assertFalse(auth.checkMoneyLimit(1));

        login("702");
        AuthWebDialog second = (AuthWebDialog) showingDialog();
        final JsBridge again = (JsBridge) shadowOf((WebView) second.findViewById(id("webview")))
                .getJavascriptInterface("submitlistner");
        // the page's answer: verified minor, with its own single-pay limit
        JSONObject conf = (JSONObject) server.conf.clone();
        conf.put("juveniles_one_pay", 30);
        JSONObject user = new JSONObject();
        user.put("uid", 702);
        user.put("status", 1);
        user.put("player_type", 3);
        user.put("real_name", "李四");
        user.put("id_card", "110101200801010702");
        JSONObject data = new JSONObject();
        data.put("channel_status", 1);
        data.put("user", user);
        data.put("conf", conf);
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("data", data);
        // The answer has the API reply's shape: code 0, with data holding channel_status, user and
        // conf.
        fromPage(() -> again.confirm(answer.toJSONString()));
        await(() -> auth.isAuth && !second.isShowing());
        // The limit comes from the page's conf: 31 is refused with msg_1's toast and 30 passes.
        assertFalse(auth.checkMoneyLimit(31));
        assertEquals(msg("msg_1"), ShadowToast.getTextOfLatestToast());
        assertTrue(auth.checkMoneyLimit(30));
        assertLogLeavesOut("李四", "110101200801010702");
    }

    @Test
    public void repliesWithoutThePlayerLeaveHimUnverified() throws Exception {
        server.setPlayer("705", 1, 3);
        try {
            // Neither a JSON null nor a code 1 reply carries a player, so each leaves a pay of 1
            // refused. The 300 ms idle lets the reply be handled before the check.
            for (String reply : new String[]{"null", "{\"code\":1,\"msg\":\"busy\"}"}) {
                server.realNameReply = reply;
                int asked = requests("/api.php");
                LuaJavaBridge.SendPlayerInfoToJAVA("[705,p705,3,10,500,1,2]", 1);
                await(() -> requests("/api.php") > asked);
                idleFor(300);
                assertFalse(reply, auth.checkMoneyLimit(1));
            }
            // channel on, no record of the player: he is asked for his real name
            server.realNameReply = "{\"code\":0,\"data\":{\"channel_status\":1}}";
            login("705");
        } finally {
            server.realNameReply = null;
        }
        AuthWebDialog page = (AuthWebDialog) showingDialog();
        final JsBridge bridge = (JsBridge) shadowOf((WebView) page.findViewById(id("webview")))
                .getJavascriptInterface("submitlistner");
        // A failing answer from the page still closes it and leaves the player unverified.
        fromPage(() -> bridge.confirm("{\"code\":1,\"msg\":\"busy\"}"));
        await(() -> !page.isShowing());
        assertFalse(auth.checkMoneyLimit(1));
    }

    @Test
    public void onePlayTimerCountsEachSpanOnce() throws Exception {
        // -1 marks that no broadcast has arrived yet; the receiver overwrites it with each
        // broadcast's total.
        final long[] total = {-1};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                total[0] = intent.getLongExtra(AuthSdk.PLAY_TIME_EXTRA_MSG, 0);
            }
        }, new IntentFilter(AuthSdk.PLAY_TIME_ACTION));
        long begun = auth.resumeTime;
        long before = auth.playTime;
        server.setPlayer("706", 1, 3);
        login("706");
        // Reporting the same player twice must not start a second timer.
        login("706");
        int threads = timerThreads();
        // After 11 s of running, no more Timer threads may be alive than right after the logins.
        idleFor(11000);
        assertTrue(timerThreads() + " > " + threads, timerThreads() <= threads);

        // the player leaves the game a moment and comes back
        controller.pause().stop();
        controller.restart().start().resume();
        total[0] = -1;
        await(() -> total[0] >= 0);
        long played = System.currentTimeMillis() - begun;
        // each tick adds 5 s, so the total runs at most one tick ahead
        assertTrue(total[0] + " > " + played, total[0] <= before + played + 5000);
    }

    @Test
    public void payLimitsFollowThePlayerTypeAndTheDay() throws Exception {
        server.setPlayer("703", 1, 1);
        login("703");
        // This player type may not pay at all: even 1 is refused, with msg_6's toast.
        assertFalse(auth.checkMoneyLimit(1));
        assertEquals(msg("msg_6"), ShadowToast.getTextOfLatestToast());

        server.setPlayer("704", 1, 3);
        login("704");
        // The single pay limit is 50 here: 51 is refused with msg_1 and 50 passes.
        assertFalse(auth.checkMoneyLimit(51));
        assertEquals(msg("msg_1"), ShadowToast.getTextOfLatestToast());
        assertTrue(auth.checkMoneyLimit(50));
        // Recording 50 and then 110 gives 160 for the day. 40 more still passes and 41 is refused
        // with msg_2, so the day's total allowed here is 200.
        auth.addMoneyLimit(50);
        auth.addMoneyLimit(110);
        assertTrue(auth.checkMoneyLimit(40));
        assertFalse(auth.checkMoneyLimit(41));
        assertEquals(msg("msg_2"), ShadowToast.getTextOfLatestToast());

        // the next day's first check starts the day's total anew
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("limitDate", System.currentTimeMillis() - 24 * 3600 * 1000L)
                .putLong("playTime", 3600 * 1000L).commit();
        // The check at this login sees the older date and resets the day's total, so 50 passes
        // again despite the 160 recorded.
        login("704");
        assertTrue(auth.checkMoneyLimit(50));
        // the game is killed before it stops, then started again: yesterday's play time stays gone
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(0, auth.playTime);
    }
}
