/*
 * Drives the update and download code end to end under Robolectric. Each test starts at
 * LuaJavaBridge.updateGame or at DownloadManager, serves files from GameServer, and checks
 * dialogs, saved files, request counts and started intents. The second updateGame argument is 1 in
 * the forced-flow tests and 0 in the optional-flow tests, which wait for Wi-Fi through
 * DownloadService. The package manager shadow outlives a single test, so the After method resets
 * the install permission.
 */
package cn.midedor.checkupdate;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import cn.midedor.checkupdate.service.DownloadService;
import cn.midedor.core.download.DownloadListner;
import cn.midedor.core.download.DownloadManager;
import cn.midedor.core.utils.PreferenceUtils;

import org.cocos2dx.lua.GameTest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.GameServer;
import sylerix.zjh.luaj.LuaJavaBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends GameTest {

    /**
     * The path the server serves the update apk at; requests(APK) is compared before and after to
     * tell whether a download reached the network.
     */
    private static final String APK = "/update/game.apk";
    private static final String URL = GameServer.HOST + APK;
    /**
     * One hour in milliseconds, 3,600,000; the long keeps products such as 48 * HOUR = 172,800,000
     * in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Where the update flow saves the apk; the install intent's path /files/update/thdzUpdate.apk
     * must name this same file.
     */
    private File apk() {
        return new File(app.getExternalFilesDir("update"), "thdzUpdate.apk");
    }

    /** Makes the given network type the active one and tells the app as the system does. */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast plus idling the main looper delivers the change to receivers before this
        // returns, so the next step already sees the new network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity with this action, skipping others (the launch's permission request). */
    private Intent started(String action) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when no started intent has the action.
        while (intent != null && !action.equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    @After
    public void withoutInstallPermission() {
        // the shadow keeps it across tests
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    @Test
    public void forcedUpdatePausesContinuesAndInstallsTheWholeApk() throws Exception {
        // Mode 1 shows the update dialog at once, and its positive button starts the download.
        LuaJavaBridge.updateGame(URL, 1);
        await(() -> showingDialog() != null);
        final Dialog dialog = showingDialog();
        assertEquals("棋牌游戏 更新", text(dialog, "check_update_app_name"));
        View positive = dialog.findViewById(id("check_update_positive"));
        positive.performClick();
        // paused at once, before the first bytes arrive
        dialog.findViewById(id("check_update_negative")).performClick();
        await(() -> "继续下载".equals(text(dialog, "check_update_positive")));
        assertFalse(apk().exists());

        idleFor(500); // taps within 500 ms of the last one are dropped
        positive.performClick();
        await(() -> apk().exists());
        // Resuming after the pause must still yield exactly the server's bytes and a progress bar
        // at 100.
        assertArrayEquals(server.file(APK), Files.readAllBytes(apk().toPath()));
        assertEquals(100, ((ProgressBar) dialog.findViewById(id("check_update_progress"))).getProgress());

        // a second later, without the install permission, the tips dialog leads to the settings screen
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // Idling the main looper for one second runs the delayed step that shows the tips dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog tips = showingDialog();
        assertEquals("去设置", text(tips, "check_update_positive"));
        tips.findViewById(id("check_update_positive")).performClick();
        // The settings intent carries the app's package as a package: URI, so the system opens
        // that app's install-sources page.
        assertEquals("package:qp.midedor.thdz", started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).getDataString());

        // with it, the install button hands the apk to the installer through the FileProvider
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once the permission is granted, the same positive button reads 点击安装 (tap to install);
        // the 500 ms idle keeps the next tap from being dropped.
        assertEquals("点击安装", text(dialog, "check_update_positive"));
        idleFor(500);
        positive.performClick();
        Intent install = started(Intent.ACTION_VIEW);
        // The intent must carry the apk MIME type and a content URI under the app's FileProvider
        // authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("qp.midedor.thdz.XtFileProvider", install.getData().getAuthority());
        assertEquals("/files/update/thdzUpdate.apk", install.getData().getPath());
    }

    @Test
    public void forcedUpdateThatCannotDownloadSaysWhy() throws Exception {
        // The server has no such file, so the download fails after the user confirms.
        LuaJavaBridge.updateGame(GameServer.HOST + "/update/missing.apk", 1);
        await(() -> showingDialog() != null);
        final Dialog dialog = showingDialog();
        dialog.findViewById(id("check_update_positive")).performClick();
        // A different dialog replaces the first one and reports the failure with the network-error
        // message.
        await(() -> showingDialog() != dialog);
        assertEquals("网络链接失败，请检查当前网络环境！！！", text(showingDialog(), "check_update_version_log"));
        // This tap only has to complete without an exception; nothing is asserted after it.
        showingDialog().findViewById(id("check_update_positive")).performClick();
    }

    @Test
    public void optionalUpdateDownloadsOnWifiOnlyAndOffersTheInstall() throws Exception {
        // Binding DownloadService through the shadow gives the optional flow a real service
        // instance to connect to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        PreferenceUtils.setPrefLong("promptTime", 1234L); // left by an earlier "later"
        // The request count before starting is the baseline; on mobile data the optional update
        // must not fetch anything within 300 ms.
        int before = requests(APK);
        network(ConnectivityManager.TYPE_MOBILE);
        LuaJavaBridge.updateGame(URL, 0);
        idleFor(300);
        assertEquals(before, requests(APK));

        // Wi-Fi comes and goes before the first bytes arrive: the download pauses
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_MOBILE);
        // Waiting until isDownloading is false confirms that the switch back to mobile stopped the
        // download.
        await(() -> !DownloadManager.getInstance().isDownloading(URL));
        assertFalse(apk().exists());

        network(ConnectivityManager.TYPE_WIFI);
        await(() -> showingDialog() != null);
        // With Wi-Fi back, the download completes on its own, and the file matches the server's
        // bytes before the offer dialog is read.
        assertArrayEquals(server.file(APK), Files.readAllBytes(apk().toPath()));
        Dialog offer = showingDialog();
        assertEquals("稍后安装", text(offer, "check_update_negative"));
        offer.findViewById(id("check_update_positive")).performClick();
        // Accepting resets promptTime to 0; the -1 default shows that the key was actually
        // written.
        assertEquals(0L, PreferenceUtils.getPrefLong("promptTime", -1L));
        // the install goes on as in the forced update, here to the install permission
        Dialog tips = showingDialog();
        assertEquals("去设置", text(tips, "check_update_positive"));
        tips.findViewById(id("check_update_negative")).performClick();
        // the offer stays; "later" remembers when it was put off
        offer.findViewById(id("check_update_negative")).performClick();
        // The stored value must be above 0, unlike the 0 written on accept, and the offer must
        // close.
        assertTrue(PreferenceUtils.getPrefLong("promptTime", 0L) > 0);
        assertFalse(offer.isShowing());
    }

    @Test
    public void aFinishedApkIsKeptOnlyWithinItsCacheTime() throws Exception {
        // A one-element array lets the anonymous listener store the finished file where the test
        // thread can read it.
        final File[] finished = new File[1];
        DownloadListner listener = new DownloadListner() {
            public void onStart() { }
            public void onProgress(float progress) { }
            public void onPause() { }
            public void onFinished(File file) { finished[0] = file; }
            public void onFailure(String reason) { }
            public void onCancel() { }
        };
        File dir = app.getExternalFilesDir("cached");
        File kept = new File(dir, "kept.apk");
        Files.write(kept.toPath(), "earlier".getBytes("UTF-8"));
        // The file is one hour old, inside a cache time of 24, so finishing must reuse it and its
        // content stays the text "earlier".
        kept.setLastModified(System.currentTimeMillis() - HOUR);
        int before = requests(APK);
        DownloadManager manager = DownloadManager.getInstance();
        manager.add(24, URL, dir.getPath(), "kept.apk", listener);
        manager.download(URL);
        await(() -> finished[0] != null);
        assertEquals("earlier", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));

        // with no cache time (as the splash downloads) it never expires
        finished[0] = null;
        // Now 48 hours old; registered without a cache time it is still reused, so the request
        // count still equals the baseline.
        kept.setLastModified(System.currentTimeMillis() - 48 * HOUR);
        manager.add(URL, dir.getPath(), "kept.apk", listener);
        manager.download(URL);
        await(() -> finished[0] != null);
        assertEquals(before, requests(APK));

        // two days old, past a cache time of 24 hours: fetched again
        finished[0] = null;
        // Only this run raises the request count, and the old text is overwritten with the full
        // apk bytes.
        manager.add(24, URL, dir.getPath(), "kept.apk", listener);
        manager.download(URL);
        await(() -> finished[0] != null);
        assertTrue(requests(APK) > before);
        assertArrayEquals(server.file(APK), Files.readAllBytes(kept.toPath()));
    }

    /** Records what a download tells its listener. */
    private static class Heard implements DownloadListner {
        /**
         * Volatile, so values written in callbacks are visible to await polling on the test
         * thread; failures counts calls to show that a failure is reported once.
         */
        volatile File finished;
        volatile String failure;
        volatile int failures;
        volatile boolean paused;
        public void onStart() { }
        public void onProgress(float progress) { }
        public void onPause() { paused = true; }
        public void onFinished(File file) { finished = file; }
        public void onFailure(String reason) { failure = reason; failures++; }
        public void onCancel() { }
    }

    @Test
    public void aPauseAfterOneHalfIsDoneKeepsTheOtherHalfsProgress() throws Exception {
        // an earlier run was paused with the first half all but done
        byte[] content = server.file(APK);
        // For example, with a 1,000-byte apk, half is 500: the .tmp file holds bytes 0 to 498, and
        // game.apk_0.cache records 499 as the first half's progress.
        int half = content.length / 2;
        File dir = app.getExternalFilesDir("resumed");
        Files.write(new File(dir, "game.apk.tmp").toPath(), Arrays.copyOf(content, half - 1));
        File first = new File(dir, "game.apk_0.cache");
        Files.write(first.toPath(), String.valueOf(half - 1).getBytes("UTF-8"));
        Heard heard = new Heard();
        DownloadManager manager = DownloadManager.getInstance();
        manager.add(URL, dir.getPath(), "game.apk", heard);
        manager.download(URL);
        // the player taps pause just after the first half is done, while the second half downloads
        File second = new File(dir, "game.apk_1.cache");
        // The helper thread spins until the first half's cache file is gone and the second half's
        // cache file has content, then pauses, so the pause lands while only the second half is
        // running.
        new Thread(() -> {
            while (first.exists() || second.length() == 0) {
                Thread.yield();
            }
            manager.pause(URL);
        }).start();
        await(() -> heard.paused);
        // the second half's progress is still there to continue from
        assertTrue(manager.getCacheProgress(URL) > 0);

        // Downloading again after the pause must still produce exactly the server's bytes.
        manager.download(URL);
        await(() -> heard.finished != null);
        assertArrayEquals(content, Files.readAllBytes(heard.finished.toPath()));
    }

    @Test
    public void aServerThatSendsOnlyWholeFilesFailsTheDownload() throws Exception {
        String url = GameServer.HOST + "/splash/config"; // answered whole with 200, asked for a range or not
        Heard heard = new Heard();
        DownloadManager manager = DownloadManager.getInstance();
        manager.add(url, app.getExternalFilesDir("whole").getPath(), "config.json", heard);
        manager.download(url);
        // The failure uses the same network-error message the update dialog shows, and the URL is
        // no longer marked as downloading.
        await(() -> heard.failure != null);
        assertEquals("网络链接失败，请检查当前网络环境！！！", heard.failure);
        assertFalse(manager.isDownloading(url));
        // The extra 300 ms gives a late second failure time to arrive before the count is checked.
        idleFor(300);
        assertEquals(1, heard.failures); // told once, though both halves failed
    }

    /** Binds the optional update's service as the system would, and returns it to end it as the system would. */
    private ServiceController<DownloadService> bindable() {
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.get().onBind(null));
        return service;
    }

    @Test
    public void aClosedGameNoLongerDownloadsOnWifi() throws Exception {
        ServiceController<DownloadService> service = bindable();
        int before = requests(APK);
        network(ConnectivityManager.TYPE_MOBILE);
        LuaJavaBridge.updateGame(URL, 0);
        // At this point the optional update is on mobile data and has made no request.
        idleFor(300);
        // the player closes the game: the system unbinds the service and ends it
        controller.pause().stop().destroy();
        // Destroying the service controller ends the service, so the Wi-Fi that follows must bring
        // no new request within 300 ms.
        service.destroy();
        network(ConnectivityManager.TYPE_WIFI);
        idleFor(300);
        assertEquals(before, requests(APK));
    }

    @Test
    public void anUpdateThatLandsAfterTheGameClosedOffersNothing() throws Exception {
        ServiceController<DownloadService> service = bindable();
        network(ConnectivityManager.TYPE_WIFI);
        LuaJavaBridge.updateGame(URL, 0);
        // The game closes while the download is running; the file still finishes, but no dialog
        // may appear afterwards.
        await(() -> DownloadManager.getInstance().isDownloading(URL));
        controller.pause().stop().destroy();
        service.destroy();
        await(() -> apk().exists());
        idleFor(300);
        assertNull(showingDialog());
    }
}
