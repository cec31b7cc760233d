/*
 * Decides, when an update is offered, whether to prompt installation of an APK already downloaded
 * or to start a background download. startUpdateCheck either shows the install dialog or binds
 * DownloadService. onServiceConnected then hands the options and a callback to the service and
 * calls start(). Terminal download events unbind the activity, and a finished download opens the
 * same install dialog. The dialog's buttons write the promptTime and newAppVersionCode
 * preferences, which the next startUpdateCheck reads to decide whether to prompt again.
 */
package cn.midedor.checkupdate.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.midedor.checkupdate.CheckUpdateOption;
import cn.midedor.core.download.DownloadListner;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.FileUtil;
import cn.midedor.core.utils.MLog;
import cn.midedor.core.utils.PreferenceUtils;
import cn.midedor.core.view.TipsDialog;

import java.io.File;

/**
 * 下载服务连接实例
 */
public class DownloadServiceConnection implements ServiceConnection {

    private CheckUpdateOption options;
    private Activity activity;


    public DownloadServiceConnection(Activity activity, CheckUpdateOption options) {
        this.options = options;
        this.activity = activity;
    }


    /**
     * Later records the current time and the offered version code, so the next check waits out
     * options.getApkIPTime() before prompting again. Install resets both to 0, which the check
     * treats as no earlier prompt.
     */
    private void showInstallDialog(final File file) {
        final TipsDialog customDialog = new TipsDialog(activity, "稍后安装", "立即安装", options, new TipsDialog.OnTipsListener() {
            @Override
            public void onCancel() {
                PreferenceUtils.setPrefLong("promptTime", System.currentTimeMillis());
                PreferenceUtils.setPrefInt("newAppVersionCode", Integer.valueOf(options.getNewAppVersionCode()));
            }

            @Override
            public void onConfirm() {
                PreferenceUtils.setPrefLong("promptTime", 0L);
                PreferenceUtils.setPrefInt("newAppVersionCode", 0);
                AppUtil.installProcess(file, activity);
            }
        });
        customDialog.setDisappear(false);
        customDialog.show();
    }

    /**
     * Once no client remains bound, Android destroys the bound-only service, and its onDestroy
     * unregisters the network receiver and drops this connection's callback.
     */
    private void unbindFromService() {
        MLog.i("DownloadServiceManager", "---> 下载服务 unbindService()");
        activity.unbindService(DownloadServiceConnection.this);
    }


    public void startUpdateCheck() {
        Long promptTime = PreferenceUtils.getPrefLong("promptTime", 0l);
        Integer newAppVersionCode = PreferenceUtils.getPrefInt("newAppVersionCode", 0);
        File file = new File(options.getFilePath(), options.getFileName());
        //1.已记录过升级提示时间
        //2.且点击了稍后更新,升级的版本号保存了,并且和现在要升级的版本号相同
        //3.apk包缓存存在
        if (promptTime > 0 && newAppVersionCode > 0 && newAppVersionCode.equals(Integer.valueOf(options.getNewAppVersionCode())) && file.exists()) {
            //4.时间间隔超过了getApkIPTime()的值,开启弹框提示已经下载成功
            if (FileUtil.pastTimeHour(promptTime) >= options.getApkIPTime()) {
                // Example: with getApkIPTime() of 24, a FileUtil.pastTimeHour result of 10 shows
                // nothing and starts no download, since the cached APK is kept; at 24 or more the
                // dialog appears again.
                showInstallDialog(file);
            }
        } else {
            Intent intent = new Intent(activity, DownloadService.class);
            // Any mismatch, such as a different version code or a missing APK file, leads here.
            // BIND_AUTO_CREATE creates the service if needed, and onServiceConnected continues the
            // flow.
            activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        MLog.e("DownloadServiceManager", "---> 下载服务 onBindingDied()");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MLog.e("DownloadServiceManager", "---> 下载服务连接成功");
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
        //传递option字段
        binder.setOptions(this.options);
        DownloadService downloadService = binder.getService();
        downloadService.setCallback(new DownloadListner() {
            @Override
            public void onCancel() {
                MLog.i("DownloadServiceManager", "---> 后台 下载取消");
                unbindFromService();
            }

            @Override
            public void onFailure(String msg) {
                MLog.i("DownloadServiceManager", "---> 后台 下载失败 msg:" + msg);
                unbindFromService();
            }

            @Override
            public void onFinished(File apk) {
                MLog.i("DownloadServiceManager", "---> 后台 下载完成 apk:" + apk.getAbsolutePath());
                // The service is released before the dialog opens; the dialog needs only the
                // activity and the file.
                unbindFromService();
                showInstallDialog(apk);
            }

            @Override
            public void onPause() {
                MLog.e("DownloadServiceManager", "---> 后台 下载暂停");
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onStart() {
                MLog.i("DownloadServiceManager", "---> 后台 下载开始 已为你启动后台下载...");
            }
        });
        downloadService.start();
    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        MLog.e("DownloadServiceManager", "---> 下载服务断开连接");
    }


}
