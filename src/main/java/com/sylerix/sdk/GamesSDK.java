/*
 * Process-wide SDK entry point that keeps the current activity in static fields. initGamesSDK must
 * run first, because getInstance returns null until an activity is set. The avatar helper, loading
 * dialog and toast are built lazily on the current activity and dropped on each re-init. The other
 * methods start updates, show toasts or the exit dialog, and restart the app.
 */
package com.sylerix.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.sylerix.sdk.updatesdk.UpdateSdk;
import com.sylerix.sdk.utils.PhoneUtil;
import com.sylerix.sdk.view.ExitDialog;
import com.sylerix.sdk.view.ExitGamesCallback;
import com.sylerix.sdk.view.LoadingDialog;

public class GamesSDK {

	private final static String TAG = "xintu GamesSDK";
	private static GamesSDK instance;
	private static Activity mActivity;
	private static UpdateSdk updateSdk;
	private static Toast toast;
    private static LoadingDialog loadingDialog;
	private static AvatarUtil mAvatarUtil;

	private GamesSDK() {
	}

	public static boolean isDebug = false;

	public static void initGamesSDK(Activity activity, boolean isdebug) {
		GamesSDK.mActivity = activity;
		GamesSDK.isDebug = isdebug;
		// A new activity: the helper, loading dialog and toast built on the old one are not reused.
		mAvatarUtil = null;
		loadingDialog = null;
		toast = null;
		// 手机设备信息
		PhoneUtil.init(activity);
	}

	/**
	 * The singleton is created on first call, but null is returned, with a logged warning, for as
	 * long as initGamesSDK has not stored an activity.
	 */
	public static GamesSDK getInstance() {
		if (instance == null) {
			instance = new GamesSDK();
		}
		if (mActivity == null) {
				Log.e(TAG,"============================================================");
				Log.e(TAG,"\t\t\t no init  uninitialized  initGamesSDK()");
				Log.e(TAG,"GamesSDK() 没有初始化  请在主Activity 调用  GamesSDK.initGamesSDK()");
				Log.e(TAG,"=============================================================");
			return null;
		} else {
			return instance;
		}
	}
    /**
     * Built once with the activity current at first call and reused until initGamesSDK runs again.
     */
    public AvatarUtil getAvatarUtil(){
        if (mAvatarUtil==null){
            mAvatarUtil=new AvatarUtil(mActivity);
        }
        return mAvatarUtil;
    }

	/**
	 * 游戏更新
	 * 
	 * @param apkFileUrl
	 *            更新链接
	 * @param isForce
	 *            非 0 时显示下载进度框, 0 时只弹提示
	 */
	public void updateGame(String apkFileUrl, int isForce) {
		// Each call replaces the stored UpdateSdk, so onDestroy reaches only the latest one.
		updateSdk = new UpdateSdk();
		updateSdk.updateGame(mActivity, apkFileUrl, isForce);
	}

	/**
	 * Reuses one long toast, so a new message replaces the text shown rather than queuing;
	 * showToast below makes a fresh short toast each time.
	 */
	public void showSingToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(mActivity, msg, Toast.LENGTH_LONG);
		} else {
			toast.setText(msg);
		}

		toast.show();
	}

	public void showToast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}

	public LoadingDialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mActivity);
		}
		return loadingDialog;
	}

	/**
	 * Schedules this package's launch intent about 1000ms ahead through a one-shot AlarmManager
	 * RTC alarm, then kills its own process; the pending alarm outlives the process, so the app
	 * starts again.
	 */
	public void restartApplication() {

		Intent mStartActivity = mActivity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
		int mPendingIntentId = 0;
		PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity.getApplicationContext(), mPendingIntentId,
				mStartActivity, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Same restart sequence, but launches the named package instead of this one.
	 */
	public void restartApplication(String packageName) {

		Intent mStartActivity = mActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(packageName);
		int mPendingIntentId = 0;
		PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity.getApplicationContext(), mPendingIntentId,
				mStartActivity, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onDestroy() {
		if (updateSdk != null) {
			updateSdk.onDestroy();
		}
	}

	/**
	 * Builds a new ExitDialog on the stored activity for each call.
	 */
	public void ExitGames(String msg, ExitGamesCallback callback) {
		new ExitDialog(mActivity, msg, callback).show();
	}

}
