/*
 * Update dialog that shows the new version's details, runs a DownloadManager task for the apk and
 * installs it when done. onCreate inflates the layout by resource name, finds the views, registers
 * the download listener, binds the buttons and then fills the views; click handlers and
 * updateViews need both the views and downloadManager. Listener callbacks switch the button labels
 * between download, pause, continue and install states. apkReady and apkFile decide whether the
 * positive button installs or downloads.
 */
package cn.midedor.checkupdate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.midedor.checkupdate.CheckUpdateOption;
import cn.midedor.checkupdate.service.DownloadServiceConnection;
import cn.midedor.core.download.DownloadListner;
import cn.midedor.core.download.DownloadManager;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.FileUtil;
import cn.midedor.core.utils.ViewUtil;
import cn.midedor.core.view.CompatTextView;
import cn.midedor.core.view.NumberProgressBar;
import cn.midedor.core.view.TipsDialog;

import java.io.File;
import java.util.Objects;

/**
 * 升级对话框
 *
 */

class UpdateDialog extends Dialog {

	/**
	 * Obtained by casting the constructor's context, so constructing with a non-Activity context
	 * throws ClassCastException.
	 */
	private Activity                activity;
	private CheckUpdateOption       option;
	//版本号，新版本大小，更新内容，更新内容标题
	private TextView                versionCodeView, versionSizeView, versionLogView, updateLogView;
	//应用名称、发布时间
	private TextView                appNameView, releaseDateView;
	//取消、确定
	private CompatTextView          negativeButton, positiveButton;
	//进度条
	private NumberProgressBar       progressBar;
	//上次点击确定的时间
	private long                    lastClickTime;
	//下载管理
	private DownloadManager         downloadManager;
	//apk文件
	private File                    apkFile;
	/**
	 * True once a complete apk is known, either from the cache check in updateViews or from
	 * onFinished. While true, the positive button installs apkFile instead of downloading.
	 */
	private boolean                 apkReady;

	/**
	 * 构造函数
	 *
	 * @param context   当前Activity
	 */
	UpdateDialog(Context context) {
		super(context, ViewUtil.findStyleByName(context, "XtSdkDialogStyle"));
		this.activity = (Activity) context;
	}

	/**
	 * 关闭对话框或退出应用
	 */
	private void exitOrDismiss() {
		// Forced updates cannot be skipped, so cancelling ends the process; otherwise the dialog
		// just closes.
		if (option.isForceUpdate()) {
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			dismiss();
		}
	}

	private void startDownload() {
		// A forced update disables the positive button and starts the in-dialog download. It skips
		// the start when the URL is empty or already downloading, so repeated taps do not queue
		// duplicates.
		if (option.isForceUpdate()) {
			positiveButton.setClickable(false);
			if (!TextUtils.isEmpty(option.getNewAppUrl()) && !downloadManager.isDownloading(option.getNewAppUrl())) {
				downloadManager.download(option.getNewAppUrl());
			}
		} else {
			if (!TextUtils.isEmpty(option.getNewAppUrl())) {
				new DownloadServiceConnection(activity, option).startUpdateCheck();
			}
			dismiss();
		}
	}

	/**
	 * 更新Views
	 */
	private void updateViews() {

		if (option.isForceUpdate()) {
			setCancelable(false);
			negativeButton.setText("退出应用"); //强制更新时，取消下载后退出应用
		}

		if (TextUtils.isEmpty(option.getNewAppVersionName())) {
			versionCodeView.setVisibility(View.GONE);
		} else {
			versionCodeView.setText("版本编号：" + option.getNewAppVersionName());
		}

		if (TextUtils.isEmpty(option.getNewAppSize())) {
			versionSizeView.setVisibility(View.GONE);
		} else {
			versionSizeView.setText("新版大小：" + option.getNewAppSize() + "M");
		}

		if (TextUtils.isEmpty(option.getNewAppUpdateDesc())) {
			versionLogView.setVisibility(View.GONE);
			updateLogView.setVisibility(View.GONE);
		} else {
			versionLogView.setText(option.getNewAppUpdateDesc());
		}

		if (TextUtils.isEmpty(option.getAppName())) {
			appNameView.setVisibility(View.GONE);
		} else {
			appNameView.setText(option.getAppName());
		}

		if (TextUtils.isEmpty(option.getNewAppReleaseTime())) {
			releaseDateView.setVisibility(View.GONE);
		} else {
			releaseDateView.setText("发布时间：" + option.getNewAppReleaseTime());
		}

		Log.e("Check", "---> " + option.getCacheTime());

		//检测文件的正确性
		if (FileUtil.checkNewApkExpires(option.getCacheTime(), option.getFilePath(), option.getFileName())) {
			// The cached apk passed FileUtil.checkNewApkExpires for the option's path, name and
			// cache time, so the dialog starts in install mode with a full bar.
			apkFile = new File(option.getFilePath(), option.getFileName());
			positiveButton.setText("点击安装");
			apkReady = true;
			positiveButton.setClickable(true);
			progressBar.setProgress(100);
		} else {
			// Cleanup runs before the cached progress is read, so the bar reflects the state left
			// after cleanup.
			if (FileUtil.checkTmpFileExpires(option.getCacheTime(), option.getFilePath(), option.getFileName())) {
				downloadManager.cleanCacheFile(option.getNewAppUrl());
				downloadManager.cleanTmpFile(option.getNewAppUrl());
			}
			Float cacheProgress = downloadManager.getCacheProgress(option.getNewAppUrl());
			// The cached fraction is scaled to a percentage and truncated, so 0.427 becomes 42.
			// Any non-zero fraction relabels the button as continue download.
			progressBar.setProgress((int) (cacheProgress * 100));
			if (!cacheProgress.equals(0F)) {
				positiveButton.setText("继续下载");
			}
		}
	}

	private void startDownloadTask() {

		// Uses the manager singleton and registers the URL with its target path, name and cache
		// time. The listener below updates this dialog's views as the task changes state.
		downloadManager = DownloadManager.getInstance();
		//添加更新下载任务
		downloadManager.add(option.getCacheTime(), option.getNewAppUrl(), option.getFilePath(), option.getFileName(), new DownloadListner() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onFailure(String msg) {
				new TipsDialog(activity,msg ,new TipsDialog.OnTipsListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
					}
				}).show();
			}

			@Override
			public void onFinished(File file) {
				positiveButton.setClickable(true);
				negativeButton.setText("退出应用");
				apkFile = file;
				positiveButton.setText("点击安装");
				apkReady = true;
				positiveButton.setClickable(true);
				//延迟启动安装
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs one second after the finish labels are shown, installing the
						// downloaded file.
						AppUtil.installProcess(apkFile, activity);
					}
				}, 1000);
			}

			@Override
			public void onPause() {
				positiveButton.setClickable(true);
				positiveButton.setText("继续下载");
				negativeButton.setText("退出应用");
			}

			@Override
			public void onProgress(float value) {
				progressBar.setProgress((int) (value * 100));
			}

			@Override
			public void onStart() {
				positiveButton.setText("正在下载...");
				negativeButton.setText("暂停下载");
			}
		});
	}

	private void bindListeners() {

		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// When nothing is downloading, the negative button exits or dismisses. During a
				// download it only pauses, and onPause then relabels the buttons.
				if (!downloadManager.isDownloading(option.getNewAppUrl())) {
					exitOrDismiss();
				} else {
					downloadManager.pause(option.getNewAppUrl());
				}
			}
		});

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps less than 500 ms after the last accepted tap are ignored and do not move
				// lastClickTime. For example, a tap accepted at 1000 makes one at 1300 ignored and
				// one at 1600 accepted.
				if ((System.currentTimeMillis() - lastClickTime) < 500) {
					return;
				}
				lastClickTime = System.currentTimeMillis();
				//有本地缓存
				if (apkReady) {
					AppUtil.installProcess(apkFile, activity);
				} else {
					startDownload();
				}
			}
		});

	}

	private void findViews() {
		versionCodeView = (TextView) findViewById(ViewUtil.findIDByName(activity,"check_update_version_code"));
		versionSizeView = (TextView) findViewById(ViewUtil.findIDByName(activity,"check_update_version_size"));
		versionLogView = (TextView) findViewById(ViewUtil.findIDByName(activity,"check_update_version_log"));
		progressBar = (NumberProgressBar) findViewById(ViewUtil.findIDByName(activity,"check_update_progress"));
		negativeButton = (CompatTextView) findViewById(ViewUtil.findIDByName(activity,"check_update_negative"));
		positiveButton = (CompatTextView) findViewById(ViewUtil.findIDByName(activity,"check_update_positive"));
		appNameView = (TextView) findViewById(ViewUtil.findIDByName(activity,"check_update_app_name"));
		releaseDateView = (TextView) findViewById(ViewUtil.findIDByName(activity,"check_update_date"));
		updateLogView = (TextView) findViewById(ViewUtil.findIDByName(activity,"check_update_log"));
	}

	/**
	 * 设置配置参数
	 *
	 * @param option 参数集合
	 */
	void setOption(CheckUpdateOption option) {
		// Must run before the dialog is created, since onCreate dereferences option in
		// startDownloadTask and updateViews. A null option fails here with "option==null".
		Objects.requireNonNull(option, "option==null");
		this.option = option;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(getContext()).inflate(ViewUtil.findLayoutByName(activity,"xt_dialog_check_update_layout"), null));
		ViewUtil.hideVirtualBuilding(getWindow());

		findViews();
		startDownloadTask();
		bindListeners();
		updateViews();
	}
}
