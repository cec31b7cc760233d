/*
 * Builds and shows the alert on the UI thread with a single OK button and no cancel by back or
 * outside touch, so that button is the only way out. The fields are package-visible because
 * OkClickListener reads activity, callback and finishOnOk from this object when the button is
 * pressed.
 */
package cn.midedor.qipai.auth;

import android.app.Activity;
import android.app.AlertDialog;

final class DialogRunnable implements Runnable {
    final Activity activity;
    final String title;
    final String message;
    final DialogHelper.ConfirmCallback callback;
    final int finishOnOk;

    DialogRunnable(Activity activity, String title, String message, DialogHelper.ConfirmCallback callback, int finishOnOk) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.callback = callback;
        this.finishOnOk = finishOnOk;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("知道了", new OkClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }
}
