/*
 * Downloads an APK in the background through HttpDownloader and, if that succeeds, opens the
 * system installer on the saved file; on failure it shows a long toast. UpdateSdk uses it on
 * systems below API 9.
 */
package com.sylerix.sdk.updatesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * 下载游戏任务
 *
 */
public class ApkDownDataTask extends AsyncTask<Void, Integer, Boolean> {
	/** apk下载地址 */
	private String apkFileUrl;
	private Activity mActivity;

	public ApkDownDataTask(Activity context, String _apkFileUrl) {
		apkFileUrl = _apkFileUrl;
		mActivity = context;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Progress is discarded here; only the return code matters, with 0 meaning the file was
		// fully written.
		int result = HttpDownloader.downApkFile(mActivity, apkFileUrl, new UpdateProcess() {
			@Override
			public void onProgressUpdate(long curSize, long totalSize) {
			}
		});
		if (result == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		/** 下载完毕后变换通知形式 */
		if (result) {
			File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			// The path is rebuilt the same way HttpDownloader names its file, public Downloads
			// plus the last URL segment, so both must change together; a URL ending in /a/game.apk
			// gives game.apk.
			String nameString = apkFileUrl.substring(apkFileUrl.lastIndexOf('/') + 1);
			String fileName = nameString;
			if (fileName == null || TextUtils.isEmpty(fileName)) {
				// HttpDownloader never writes a timestamp name, so this fallback only finds a file
				// that already exists; otherwise exists() is false and no installer opens.
				long time = System.currentTimeMillis();
				fileName = time + ".apk";
			}
			File file = new File(directory, fileName);
			if (file.exists()) {
				// 更新通知
				Utils.addNotificaction(mActivity);
				/** 下载完成，点击安装 */
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK lets the installer start as its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}
		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mActivity, "更新文件下载失败,请联系相关客服!", Toast.LENGTH_LONG).show();
				}
			});

		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

}
