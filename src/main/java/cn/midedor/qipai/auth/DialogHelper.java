/*
 * Shows a one-button alert by posting it to the activity's UI thread, so callers need not be on
 * that thread. The callback may be null, and a finishOnOk of 1 makes the button finish the
 * activity.
 */
package cn.midedor.qipai.auth;

import android.app.Activity;

public class DialogHelper {

    public static interface ConfirmCallback {
        void onConfirm();
    }

    public static void showDialog(Activity activity, String title, String message,
                                    int finishOnOk) {
        showDialog(activity, title, message, finishOnOk, null);
    }
    public static void showDialog(Activity activity, String title, String message,
                            int finishOnOk, ConfirmCallback callback) {
        activity.runOnUiThread(new DialogRunnable(activity, title, message, callback, finishOnOk));
    }
}
