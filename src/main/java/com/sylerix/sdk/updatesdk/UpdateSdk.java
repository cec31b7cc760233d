/*
 * Starts a game update from an APK URL, shows progress, and opens the installer when the download
 * completes. updateGame picks the path by API level: below 9 it runs ApkDownDataTask, otherwise it
 * enqueues the file with DownloadManager and registers a receiver for ACTION_DOWNLOAD_COMPLETE. In
 * both cases it shows a dialog or toast and registers DownloadChangeObserver, whose change
 * notifications drive queryDownloadStatus to refresh mCurrentProgress and the progress ring. The
 * receiver and observer stay registered until onDestroy removes them.
 */
package com.sylerix.sdk.updatesdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sylerix.sdk.GamesSDK;
import com.sylerix.sdk.ViewUtils;
import com.sylerix.sdk.view.TasksCompletedView;

public class UpdateSdk {
	private DownloadManager downloadManager;
	/**
	 * Returned by enqueue; the completion receiver and queryDownloadStatus both use it to pick
	 * this download out from all others.
	 */
	private long downloadId;
	private int mTotalProgress = 100;
	/**
	 * Percent from 0 to 100, written by queryDownloadStatus and read by the completion receiver,
	 * which opens the installer only when it is non-zero.
	 */
	private int mCurrentProgress = 0;
	private BroadcastReceiver receiver;
	private DownloadChangeObserver downloadObserver;
	/**
	 * Observed with descendants, so a change to any row under this URI calls onChange, not only
	 * changes to this download.
	 */
	private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
	private Activity mActivity;
	private String apkFileName;
	/** 进度圆环 */
	private TasksCompletedView mTasksView;
	private Dialog mDialog;

	private TextView titleTv;
	private TextView msgTv;

	/**
	 * 
	 * @param activity 上下文
	 * @param apkFileUrl 下载地址
	 */
	public void updateGame(final Activity activity, String apkFileUrl, final int isForce) {
		// Null or empty inputs do nothing: no download, no dialog and no observer.
		if (activity != null && apkFileUrl != null && !TextUtils.isEmpty(apkFileUrl)) {
			mActivity = activity;
			// The file name is the text after the last '/', e.g. a URL ending in /pkg/game.apk
			// gives game.apk; a URL ending in '/' gives an empty name and falls back to the
			// current millisecond time plus .apk.
			String nameString = apkFileUrl.substring(apkFileUrl.lastIndexOf("/") + 1);
			apkFileName = nameString;
			// GINGERBREAD is API 9, so if reading SDK_INT failed, the DownloadManager path is
			// chosen.
			int sdkversion = Build.VERSION_CODES.GINGERBREAD;
			try {
				String fileName = nameString;
				if (fileName == null || TextUtils.isEmpty(fileName)) {
					long time = System.currentTimeMillis();
					fileName = time + ".apk";
					apkFileName = fileName;
				}
				sdkversion = Build.VERSION.SDK_INT;
			} catch (Exception e) {

			}
			// 系统版本低于9时自行实现下载功能,从网络上下载保存本地
			if (sdkversion < Build.VERSION_CODES.GINGERBREAD) {
				ApkDownDataTask dataTask = new ApkDownDataTask(activity, apkFileUrl);
				dataTask.execute();
			} else {
				// 系统版本不低于9
				// 获取系统的下载服务
				downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(apkFileUrl);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
				// setMimeType replaces the server's content type for this download; the install
				// intent below sets the APK type on its own.
				request.setVisibleInDownloadsUi(false);
				request.allowScanningByMediaScanner();
				request.setVisibleInDownloadsUi(false);
				request.setMimeType("application/cn.trinea.download.file");
				// The file goes to the app-specific external Downloads directory under
				// apkFileName, not to the public one HttpDownloader uses.
				request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, apkFileName);
				downloadId = downloadManager.enqueue(request);
				// 注册广播接收者，监听下载状态
				IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
						// This broadcast arrives for every completed download, so the ID is
						// compared before acting.
						if (downloadId == id) {
							Utils.addNotificaction(activity);
							// 下载完成,跳转界面
							if (mCurrentProgress != 0) {
								// 打开系统的安装界面
								Intent install = new Intent(Intent.ACTION_VIEW);
								// getUriForDownloadedFile returns null for a download that did not
								// succeed.
								Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);
								install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
								install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(install);
							}
						}
					}
				};
				// 注册广播
				activity.registerReceiver(receiver, filter);
			}
			showProgressDialog("已启动后台进行游戏更新，下载完请点击消息安装", isForce);
			// With a null handler, onChange is delivered on whichever thread sends the
			// notification rather than on the main thread.
			downloadObserver = new DownloadChangeObserver(null);
			activity.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);

		}
	}

	/**
	 * Inner class so it can reach this UpdateSdk's state; each change notification triggers a
	 * fresh query of the download row.
	 */
	class DownloadChangeObserver extends ContentObserver {
		/**
		 * Creates a content observer.
		 * 
		 * @param handler The handler to run {@link #onChange} on, or null if
		 *            none.
		 */
		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		/*
		 * 当所监听的Uri发生改变时，就会回调此方法
		 * 
		 * @see android.database.ContentObserver#onChange(boolean)
		 */
		@Override
		public void onChange(boolean selfChange) {
			queryDownloadStatus();
		}
	}

	/**
	 * 查询下载状态
	 */
	private void queryDownloadStatus() {
		// Reads the single row for downloadId; a null or empty cursor changes nothing.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		if (c != null && c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			int size_all = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			int size_current = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			// 获取文件总大小
			long size = c.getLong(size_all);
			// 计算当前下载的百分比 (总大小未知时为 0 或 -1, 保留上次进度)
			if (size > 0) {
				// Example: 3145728 of 12582912 bytes gives 3145728*100/12582912 = 25; multiplying
				// before dividing keeps whole percents in long arithmetic.
				mCurrentProgress = (int) (c.getLong(size_current) * 100 / size);
			}
			Log.d("queryDownloadStatus", "当前进度数:" + mCurrentProgress);
			// 非强制更新时没有进度弹框
			if (mCurrentProgress <= mTotalProgress && mTasksView != null) {
				mTasksView.setProgress(mCurrentProgress);
			}

			switch (status) {
				// PAUSED and PENDING have no break, so a paused download logs all three lines and
				// a pending one logs two; none of these cases changes state.
				case DownloadManager.STATUS_PAUSED:
					Log.v("queryDownloadStatus", "暂停下载");
				case DownloadManager.STATUS_PENDING:
					Log.v("queryDownloadStatus", "等待下载");
				case DownloadManager.STATUS_RUNNING:
					Log.v("queryDownloadStatus", "正在下载");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Log.v("queryDownloadStatus", "下载完成");
					break;
				case DownloadManager.STATUS_FAILED:
					Log.v("queryDownloadStatus ", "清除已下载的内容");
					// A failed download's entry and any partial file are removed from
					// DownloadManager, while mCurrentProgress keeps its last value.
					downloadManager.remove(downloadId);
					break;
			}
		}
		if (c != null) {
			c.close();
		}
	}

	private void showProgressDialog(final String msg, final int isForce) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A non-zero isForce builds a dialog that Back and outside touches cannot close;
				// zero passes msg to GamesSDK's showToast instead.
				if (isForce != 0) {
					// Style, layout and view IDs are looked up by name, so a missing resource name
					// yields 0 rather than a compile error.
					mDialog = new Dialog(mActivity, ViewUtils.findStyleByName(mActivity, "loadingDialogStyle"));
					mDialog.setContentView(ViewUtils.findLayoutByName(mActivity, "progress_dialog"));
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.setCancelable(false);
					mTasksView = (TasksCompletedView) mDialog.findViewById(ViewUtils.findIDByName(mActivity, "tasks_view"));
					titleTv = (TextView) mDialog.findViewById(ViewUtils.findIDByName(mActivity, "gamesutil_update_dialog_title_tv"));
					msgTv = (TextView) mDialog.findViewById(ViewUtils.findIDByName(mActivity, "gamesutil_update_dialog_msg_tv"));
					titleTv.setText("请稍等");

					Window dialogWindow = mDialog.getWindow();
					WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取LayoutParams对象
					dialogWindow.setGravity(Gravity.BOTTOM | Gravity.RIGHT); // 设置右下角显示
					// Offsets count from the bottom-right corner because of the gravity above; at
					// density 1.5, 86dp is 86*1.5+0.5 = 129.5, truncated to 129px.
					params.x = dip2px(10);
					params.y = dip2px(86);
					params.width = dip2px(290);
					params.height = dip2px(105);

					dialogWindow.setAttributes(params);
					msgTv.setText(msg);
					// setCancelable(false) stops Back from cancelling, so this runs only if
					// cancel() is called in code; it then closes the Activity and ends the
					// process.
					mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// 监听弹框取消事件
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							mActivity.finish();
							System.exit(0);
						}
					});
					mDialog.show();
				} else {
					GamesSDK.getInstance().showToast(msg);
				}
			}
		});
	}

	/**
	 * 根据分辨率从dp转化成Px
	 * 
	 * @param dips
	 */
	public int dip2px(float dips) {
		float density = mActivity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: at density 1.5, 105dp gives 157.5 +
		// 0.5 = 158px.
		return (int) (dips * density + 0.5f);
	}

	/**
	 * 根据分辨率从Px转化成dp
	 * 
	 * @param pixels
	 */
	public int px2dip(float pixels) {
		float density = mActivity.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 158px at density 1.5 gives 105.33 + 0.5, truncated to 105dp.
		return (int) (pixels / density + 0.5f);
	}

	public void onDestroy() {
		// receiver is only set on the DownloadManager path, and both registrations happen in
		// updateGame, so call this once, after updateGame has run with valid input.
		mActivity.unregisterReceiver(receiver);
		mActivity.getContentResolver().unregisterContentObserver(downloadObserver);
	}
}
