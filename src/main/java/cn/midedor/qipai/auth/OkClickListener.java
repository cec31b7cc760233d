/*
 * Handles the alert's OK button. The confirm callback runs first, clearing flags such as
 * AntiAddictionManager's popupShowing, and then the activity is finished when finishOnOk is 1.
 */
package cn.midedor.qipai.auth;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

    final DialogRunnable runnable;

    OkClickListener(DialogRunnable runnable) {
        this.runnable = runnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        DialogHelper.ConfirmCallback callback = runnable.callback;
        if (callback != null) {
            callback.onConfirm();
        }
        if (runnable.finishOnOk == 1) {
            runnable.activity.finish();
        }
    }
}
