/*
 * Base class for the app's Robolectric tests. Before each test it starts the GameServer, clears
 * the Lua call log, and launches AppActivity through setup(), so the application and the activity
 * run their normal lifecycle. Subclasses then wait with await or idleFor. Both advance the paused
 * main looper in 10 ms steps and sleep as long in real time, so background threads and the server
 * get to answer. The helpers find dialogs, views by id name and request counts, and feed
 * permission answers back into the activity.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the app as its users do (SdkApplication, then AppActivity from the manifest) beside
 * the stand-in server, and waits for the main looper and background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /**
     * These fields are set again before every test; a subclass may replace controller and activity
     * to relaunch.
     */
    protected GameServer server;
    protected Application app;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void launch() throws Exception {
        server = GameServer.start();
        app = RuntimeEnvironment.getApplication();
        // RECEIVED is static, so it is cleared before the launch, and the launch's own Lua calls
        // start the new log.
        Cocos2dxLuaJavaBridge.RECEIVED.clear();
        // setup() runs the whole startup lifecycle through resume and visible, so the splash and
        // SDK startup begin here.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds; fails after 15 s. */
    protected void await(Callable<Boolean> condition) throws Exception {
        // The deadline is measured in real time. A condition that never holds fails after about 15
        // s, roughly 1500 steps.
        long deadline = System.currentTimeMillis() + 15000;
        // The condition is checked before each step, so one that already holds returns without
        // advancing anything.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            step();
        }
    }

    /** Lets the game run for the given time (at least as long in real time). */
    protected void idleFor(long millis) throws Exception {
        // The time is taken in 10 ms steps, rounded up: idleFor(300) runs 30 steps and idleFor(5)
        // runs one.
        for (long run = 0; run < millis; run += 10) {
            step();
        }
    }

    protected static void step() throws InterruptedException {
        // Advancing the looper clock by 10 ms and then sleeping 10 ms keeps the main thread's
        // timers in step with background work in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    /** How often the stand-in was asked for this path. */
    protected int requests(String path) {
        // The list is copied before counting, so a request the server adds meanwhile does not
        // disturb the count.
        return Collections.frequency(new ArrayList<>(server.requests), path);
    }

    /** The newest dialog that is showing, or null. */
    protected static Dialog showingDialog() {
        Dialog showing = null;
        // Shown dialogs are kept in the order they were shown, so the last one still showing wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing = dialog;
            }
        }
        return showing;
    }

    /** The text of the view with this id name in the given dialog. */
    protected String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(id(idName))).getText().toString();
    }

    protected int id(String idName) {
        // Returns 0 for a name with no resource, and findViewById then gives null.
        return app.getResources().getIdentifier(idName, "id", app.getPackageName());
    }

    /** Answers the activity's last permission request as the player would, through the system's result. */
    protected void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Also granting in the shadow application makes later permission checks agree with the
            // answer.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Dispatching under this "who" string routes the result to the activity's permission
        // callback, as a system answer would be.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }
}
