/*
 * Runs an update download in the background and lets the network type drive it: the download runs
 * on Wi-Fi and pauses on mobile data or with no network. A client binds, sets the options through
 * DownloadBinder, sets a callback, then calls start(), in that order, because start() reads the
 * options at once. The service is itself the task's DownloadListner and relays each event to the
 * callback when one is set. It unregisters its network receiver on cancel, failure or finish, so a
 * download that has ended is no longer restarted by network changes.
 */
package cn.midedor.checkupdate.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import cn.midedor.checkupdate.CheckUpdateOption;
import cn.midedor.core.download.DownloadListner;
import cn.midedor.core.download.DownloadManager;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.NetBroadcastReceiver;
import cn.midedor.core.utils.NetUtil;
import cn.midedor.core.utils.NetworkType;

import java.io.File;

/**
 * 下载服务类(后台下载,WiFi下自动下载,非WiFi下暂停)
 */
public final class DownloadService extends Service implements NetBroadcastReceiver.NetChangedListener, DownloadListner {

    /**
     * Receives the relayed events; it is null before setCallback and after onDestroy, and events
     * are then dropped.
     */
    private DownloadListner callback;
    private CheckUpdateOption options;
    private DownloadManager manager;
    private NetBroadcastReceiver netReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    /**
     * Unbound by its activity (or the activity is gone): the network no longer drives the download,
     * and the activity's callback is no longer called.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is nulled after unregistering so that onDestroy and the three terminal
        // callbacks unregister it at most once; Android throws IllegalArgumentException for a
        // receiver that is not registered.
        if (netReceiver != null) {
            AppUtil.getAppContext().getApplicationContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        callback = null;
    }

    @Override
    public void onCancel() {
        if (netReceiver != null) {
            AppUtil.getAppContext().getApplicationContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onFailure(String msg) {
        if (netReceiver != null) {
            AppUtil.getAppContext().getApplicationContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        if (callback != null) {
            callback.onFailure(msg);
        }
    }

    @Override
    public void onFinished(File apk) {
        if (netReceiver != null) {
            AppUtil.getAppContext().getApplicationContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        if (callback != null) {
            callback.onFinished(apk);
        }
    }

    @Override
    public void onNetChanged(NetworkType type) {
        // Example: moving to mobile data while the task runs sets its pause flag; returning to
        // Wi-Fi calls download again, which resumes each chunk from its .cache record.
        switch (type) {
            case NETWORK_MOBILE:
            case NETWORK_NONE:
                // manager is only set in start(), which registers this listener afterwards, so it
                // is non-null whenever a broadcast arrives.
                if (manager.isDownloading(options.getNewAppUrl())) {
                    manager.pause(options.getNewAppUrl());
                }
                break;
            case NETWORK_WIFI:
                if (!manager.isDownloading(options.getNewAppUrl())) {
                    manager.download(options.getNewAppUrl());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pause leaves the receiver registered, unlike the terminal events, so a later Wi-Fi broadcast
     * can restart the task.
     */
    @Override
    public void onPause() {
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    public void onProgress(float progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public void setCallback(DownloadListner callback) {
        this.callback = callback;
    }

    public void start() {
        this.manager = DownloadManager.getInstance();
        this.manager.add(this.options.getCacheTime(),this.options.getNewAppUrl(), this.options.getFilePath(), this.options.getFileName(), this);
        // Off Wi-Fi the task is only registered here and waits for a Wi-Fi broadcast to start it.
        if (NetUtil.isWiFi(AppUtil.getAppContext())) {
            this.manager.download(this.options.getNewAppUrl());
        }
        netReceiver = new NetBroadcastReceiver();
        netReceiver.setOnNetChangedListener(this);
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppUtil.getAppContext().getApplicationContext().registerReceiver(netReceiver, netFilter);
    }

    class DownloadBinder extends Binder {

        DownloadService getService() {
            return DownloadService.this;
        }

        /**
         * Must be called before start(), which dereferences options immediately.
         */
        void setOptions(CheckUpdateOption options) {
            DownloadService.this.options = options;
        }
    }
}
