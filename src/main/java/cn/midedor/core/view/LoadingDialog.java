package cn.midedor.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import cn.midedor.core.utils.ViewUtil;

public class LoadingDialog {
    private static Dialog dialog;

    public static void showLoadingDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One dialog is shared across calls, so repeated shows reuse it. It stays tied to
                // the first Activity passed until dismiss clears it.
                if (dialog == null) {
                    dialog = new Dialog(activity, ViewUtil.findStyleByName(activity, "loadingDialogStyle"));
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
     * This runs on the caller's thread, unlike show. Clearing the field makes the next show build
     * a new dialog for the current Activity.
     */
    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
