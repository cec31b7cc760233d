/*
 * Shows a non-cancelable dialog with a spinning image. The dialog is built lazily on each pop
 * after a dismiss and discarded on dismiss. Callers pair popLoadingDialog with a later
 * dialogDismiss.
 */
package com.sylerix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.sylerix.sdk.ViewUtils;

/**
 * Loading Dialog
 */
public class LoadingDialog {
	/**
	 * These fields are static, so all instances share one activity and one dialog. A new instance
	 * replaces the activity and drops the dialog built on the old one.
	 */
	private static Activity mActivity;
	private static Dialog mDialog;
	private static ImageView progress_iv;

	public LoadingDialog(Activity activity) {
		mActivity = activity;
		mDialog = null;
	}

	public void popLoadingDialog() {
		// If the dialog already exists, setDialog reuses it, so a second pop while showing only
		// calls show again.
		setDialog();
		mDialog.show();
	}

	private static void setDialog() {
		if (mDialog == null) {
			// The style, layout, window animation, image id and rotation animation are all
			// resolved by name from the activity's resources.
			mDialog = new Dialog(mActivity, ViewUtils.findStyleByName(mActivity, "loadingDialogStyle"));
			mDialog.setContentView(ViewUtils.findLayoutByName(mActivity, "loading_dialog"));

			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			mDialog.getWindow().setWindowAnimations(ViewUtils.findStyleByName(mActivity, "DialogAnimStyle"));
			progress_iv = (ImageView) mDialog.findViewById(ViewUtils.findIDByName(mActivity, "progress_iv"));
			Animation animation = AnimationUtils.loadAnimation(mActivity, ViewUtils.findAnimByName(mActivity, "widget_rotate"));
			LinearInterpolator lin = new LinearInterpolator();// 设置匀速rotate
			animation.setInterpolator(lin);
			progress_iv.setAnimation(animation);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Nulling the field here makes the next pop rebuild the dialog against
					// whatever mActivity is current.
					progress_iv.clearAnimation();
					mDialog = null;
				}
			});
		}
	}

	public void dialogDismiss() {
		// The null check makes a call before any pop, or after a dismissal, do nothing.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
