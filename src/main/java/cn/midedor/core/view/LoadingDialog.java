package cn.midedor.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import cn.midedor.core.utils.ViewUtil;

public class LoadingDialog {
    private static Dialog dialog;

    public static void showLoadingDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One dialog is shared across calls, so repeated shows reuse it. A show for another
                // Activity builds a new one, so a dialog of a finished Activity is never shown.
                if (dialog == null || dialog.getOwnerActivity() != activity) {
                    dialog = new Dialog(activity, ViewUtil.findStyleByName(activity, "loadingDialogStyle"));
                    dialog.setOwnerActivity(activity);
                    dialog.setContentView(ViewUtil.findLayoutByName(activity, "xt_loading_dialog"));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        ViewUtil.hideVirtualBuilding(window);
                    }
                }
                dialog.show();
            }
        });
    }

    /**
     * Like show, this runs on the UI thread: at once when called there, else posted after a show
     * posted before it. Clearing the field makes the next show build a new dialog.
     */
    public static void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
