/*
 * Entry point for showing an update. A forced update opens a ForceUpdateDialog on the activity's
 * support fragment manager, while an optional one is handed to DownloadServiceConnection.
 */
package cn.midedor.checkupdate;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import cn.midedor.checkupdate.dialog.BaseUpdateDialog;
import cn.midedor.checkupdate.dialog.ForceUpdateDialog;
import cn.midedor.checkupdate.service.DownloadServiceConnection;

public class CheckUpdateConter {


	public static final String TAG_NAME = "CheckUpdateConter";

	/**
	 * 显示升级对话框
	 *
	 * @param activity 上下文环境
	 * @param option   升级所需要的参数
	 */
	public static void show(FragmentActivity activity, CheckUpdateOption option) {

		FragmentManager fmg = activity.getSupportFragmentManager();

		// getFileName derives a name from the URL when none was set, so this logs only when that
		// also yields nothing. The flow continues either way.
		if (TextUtils.isEmpty(option.getFileName())) {
			Log.e(TAG_NAME, "---> File_Name is null 文件名称");
		}

		if (option.isForceUpdate()) {
			BaseUpdateDialog dialog = new ForceUpdateDialog();
			dialog.setOption(option);
			dialog.show(fmg, "---> CheckUpdateDialog");
		} else {
			new DownloadServiceConnection(activity, option).startUpdateCheck();
		}

	}


}
