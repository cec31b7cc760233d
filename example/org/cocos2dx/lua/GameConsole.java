/*
 * The start's example: launches the app under Robolectric (application and AppActivity from the
 * manifest) beside the stand-in server, then does the engine's part and the player's, one line of
 * standard input at a time:
 *   <LuaJavaBridge method> [args]   a bridge call as Lua makes it, e.g. "GetAppInfo x"
 *   tap <id name> [position]        tap a view of the showing dialog or the game (position: a list row)
 *   back                            press the back key
 *   allow | deny                    answer the last permission request
 *   result ok | result cancel       hand back the last started activity's result (a picked,
 *                                   photographed or cropped picture for ok)
 *   js <interface> <method> [arg]   the call a web page's script makes on an interface of its web view
 *   wait <seconds>                  let the game run for a while
 *   quit
 * After each line it prints what Lua received, toasts, the showing dialogs' texts and started intents.
 * It is run by JUnitCore (see README), not picked up by surefire.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.midedor.checkupdate.service.DownloadService;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sylerix.zjh.luaj.LuaJavaBridge;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads commands from standard input and plays them against the app, activity and controller that
 * GameTest supplies. It calls report once after start-up and again after every command, so each
 * printed block shows mostly what changed since the last one.
 */
public class GameConsole extends GameTest {

    /**
     * Action that a permission request's intent carries among the started activities;
     * handBackResult and report both skip intents with it, so a permission prompt is never taken
     * for a picker or printed as a started activity.
     */
    private static final String PERMISSIONS_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Index into the app's list of shown toasts up to which report has already printed; the list
     * only grows, so printing onward from here shows each toast once.
     */
    private int toastSeen;

    @Test
    public void play() throws Exception {
        // the system's part: bindService reaches the declared DownloadService
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // A bindService call for DownloadService's component now gets the binder of this directly
        // created service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        System.out.println("game started: " + app.getClass().getSimpleName() + " / " + activity.getClass().getSimpleName());
        // This first report prints what the game showed while starting, before any command is
        // read.
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without a report, so a script
            // piped into standard input can carry its own comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Both quit and end of input leave the loop and fall through to pausing, stopping and
            // destroying the activity.
            if (line.equals("quit")) {
                break;
            }
            try {
                // The first word picks the command, and everything after the first space is passed
                // on unsplit; e.g. "js Pay done a b" runs command js with rest "Pay done a b".
                run(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "");
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            report();
        }
        controller.pause().stop().destroy();
    }

    private void run(String command, String rest) throws Exception {
        // An empty rest gives no words rather than one empty word, so args.length counts only real
        // arguments.
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (command) {
            case "tap":
                // Without a position, -1 is passed, so tap clicks the view itself even when it is
                // a list.
                tap(args[0], args.length > 1 ? Integer.parseInt(args[1]) : -1);
                break;
            case "back":
                // The key goes to the topmost showing dialog, which is the last one in
                // showingDialogs order, or to the activity when no dialog is showing.
                Object target = showingDialogs().isEmpty() ? activity : showingDialogs().get(showingDialogs().size() - 1);
                // A down event and then an up event are sent, the pair a real key press delivers.
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (target instanceof Dialog) {
                        ((Dialog) target).dispatchKeyEvent(event);
                    } else {
                        activity.dispatchKeyEvent(event);
                    }
                }
                break;
            case "allow":
            case "deny":
                answerPermissions(command);
                break;
            case "result":
                // Anything but "ok", including no argument at all, hands back a cancel with no
                // data.
                handBackResult(args.length > 0 && args[0].equals("ok"));
                break;
            case "js":
                // The optional argument is everything after the second word, kept whole with its
                // spaces; e.g. "js Pay onResult a b" gives args[0] "Pay", args[1] "onResult" and
                // the argument "a b".
                callScript(args[0], args[1], args.length > 2 ? rest.split("\\s+", 3)[2] : null);
                break;
            case "wait":
                // Seconds may be fractional; e.g. "wait 1.5" idles for 1500 ms.
                idleFor((long) (Double.parseDouble(args[0]) * 1000));
                break;
            default:
                // Any other first word is taken as a bridge method name, with the whole rest as
                // its arguments.
                callBridge(command, rest);
                break;
        }
    }

    /** Runs a static method of LuaJavaBridge (or its base) with the words of the line; the last String takes the rest. */
    private void callBridge(String name, String rest) throws Exception {
        // getMethods lists public methods, inherited ones included; the first one with a matching
        // name is used, so with overloads the pick follows reflection order. invoke with a null
        // target works only for static methods.
        for (Method method : LuaJavaBridge.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // The split is limited to the parameter count, so the last parameter takes the
            // remaining text with its spaces; e.g. for two String parameters and rest "a b c" the
            // values are "a" and "b c". A missing word becomes "", which then fails to parse for
            // an int or float parameter.
            String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+", types.length);
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = i < words.length ? words[i] : "";
                // Only int and float parameters are parsed; every other parameter type receives
                // the word as a String.
                values[i] = types[i] == int.class ? Integer.parseInt(word) : types[i] == float.class ? Float.parseFloat(word) : word;
            }
            Object result = method.invoke(null, values);
            // Void methods print nothing; a method that returns null prints "returned: null".
            if (method.getReturnType() != void.class) {
                System.out.println("returned: " + result);
            }
            return;
        }
        System.out.println("no such bridge call: " + name);
    }

    private void tap(String idName, int position) {
        // The name is resolved as an id resource in the app's own package.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : showingDialogs()) {
            // Each dialog is inserted at the front, so the most recently shown dialog is searched
            // first and the activity's window last; the first root holding the id wins.
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View view = root.findViewById(id);
            // A list with a position gets an item click, with the row view built through its
            // adapter; a list without a position gets a plain click, like any other view.
            if (view instanceof AdapterView && position >= 0) {
                AdapterView<?> list = (AdapterView<?>) view;
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                return;
            }
            if (view != null) {
                view.performClick();
                return;
            }
        }
        System.out.println("no view " + idName + " is showing");
    }

    /** The system's part: the player's answer comes back as the permission request's result. */
    private void answerPermissions(String answer) {
        // The same request object comes back until another request is made, so comparing it with
        // lastPermissionAnswered stops one request from being answered twice.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == lastPermissionAnswered) {
            System.out.println("no permission request");
            return;
        }
        lastPermissionAnswered = request;
        // The boolean overload from GameTest hands the answer back; only "allow" counts as
        // granting.
        answerPermissions(answer.equals("allow"));
    }

    /**
     * The request answered most recently, compared by identity in answerPermissions.
     */
    private ShadowActivity.PermissionsRequest lastPermissionAnswered;

    /** The other app's part: a camera or crop writes a picture to EXTRA_OUTPUT, an album hands one back. */
    private void handBackResult(boolean ok) throws Exception {
        // Started-for-result entries are taken off in order, and permission requests among them
        // are dropped, so the first real activity receives the result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        while (started != null && PERMISSIONS_ACTION.equals(started.intent.getAction())) {
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        if (started == null) {
            System.out.println("no activity is waiting for a result");
            return;
        }
        Intent data = null;
        if (ok) {
            Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A camera or crop intent names its output file in EXTRA_OUTPUT, and the picture is
            // written there; without one, as for an album pick, it goes to picked.png in the cache
            // directory. Either way the file's Uri becomes the result data.
            File picture = output != null ? new File(output.getPath()) : new File(app.getCacheDir(), "picked.png");
            writePicture(picture);
            data = new Intent().setData(Uri.fromFile(picture));
        }
        // The result is delivered against the very intent that was started, so it reaches the
        // request that started it.
        shadowOf(activity).receiveResult(started.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private static void writePicture(File file) throws Exception {
        // Writes a 100 by 100 PNG in which every pixel gets the same RGB value.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                image.setRGB(x, y, 0x2E7D32);
            }
        }
        // The parent folders are created first, since EXTRA_OUTPUT can point into a directory that
        // does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The PNG is encoded with the JVM's javax.imageio, not with Android's bitmap code.
            javax.imageio.ImageIO.write(image, "png", out);
        }
    }

    private void callScript(String name, String method, String arg) throws Exception {
        // Only showing dialogs are searched, in the order they were first shown; the first one
        // whose web view has an interface registered under the name receives the call.
        for (Dialog dialog : showingDialogs()) {
            WebView webView = findWebView(dialog.getWindow().getDecorView());
            Object bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface(name);
            if (bridge != null) {
                if (arg == null) {
                    // With no argument, a method without parameters is looked up, otherwise one
                    // taking a single String. getMethod sees only public methods, and a miss
                    // throws, which the play loop prints.
                    bridge.getClass().getMethod(method).invoke(bridge);
                } else {
                    bridge.getClass().getMethod(method, String.class).invoke(bridge, arg);
                }
                return;
            }
        }
        System.out.println("no page with the interface " + name + " is showing");
    }

    /**
     * Searches depth first and returns the first WebView in child order, or null when there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        // The shown-dialog list can still hold dialogs that were dismissed, and it repeats a
        // dialog that was shown again; only dialogs now showing are kept, each once, in
        // first-shown order.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !showing.contains(dialog)) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /** Lets the main looper and background work settle, then prints what the game showed. */
    private void report() throws Exception {
        // The loop steps the game until 600 ms pass with no change in the combined count, or until
        // 15 s have passed in all; e.g. a toast arriving at 400 ms restarts the quiet period, so
        // the loop ends no earlier than 1000 ms.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        // -1 is never a real count, so the first step always counts as a change and starts the
        // quiet period.
        int seen = -1;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 600) {
            step();
            // Only counts are compared, so a change that adds no entry, such as new text in a
            // dialog already counted, does not extend the wait.
            int now = Cocos2dxLuaJavaBridge.RECEIVED.size() + shadowOf(app).getShownToasts().size() + ShadowDialog.getShownDialogs().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastSeen < toasts.size(); toastSeen++) {
            System.out.println("toast: " + toastText(toasts.get(toastSeen)));
        }
        // Each showing dialog's texts are printed on every report, not only when they are new.
        for (Dialog dialog : showingDialogs()) {
            List<String> texts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + texts);
        }
        Intent intent;
        // Started activities are drained from the queue, so each one is printed once; permission
        // intents are dropped here, and the check below announces the request instead.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (PERMISSIONS_ACTION.equals(intent.getAction())) {
                continue;
            }
            System.out.println("started: " + intent.getAction() + " " + intent.getData() + (intent.getType() != null ? " " + intent.getType() : ""));
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The identity check against lastPermissionShown prints each request once, even though it
        // stays the last requested.
        if (request != null && request != lastPermissionShown) {
            lastPermissionShown = request;
            System.out.println("permission asked: " + Arrays.toString(request.requestedPermissions) + " (allow or deny)");
        }
    }

    private ShadowActivity.PermissionsRequest lastPermissionShown;

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids whose top byte is 0x7f are looked up by name; any other id gives an
        // empty name.
        String idName = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        // A web view shows up as its last loaded url, and a text view with text as name=text or as
        // the bare text. A leaf view with a named id but no text shows up by its name alone, so it
        // can still be tapped.
        if (view instanceof WebView) {
            texts.add("page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((idName.isEmpty() ? "" : idName + "=") + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup) && !idName.isEmpty()) {
            texts.add(idName);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String toastText(Toast toast) throws Exception {
        // The toast's text is read from a private field named text on its shadow, by reflection;
        // the read throws if the shadow has no such field.
        Object shadow = Shadow.extract(toast);
        Field text = shadow.getClass().getDeclaredField("text");
        text.setAccessible(true);
        return String.valueOf(text.get(shadow));
    }
}
