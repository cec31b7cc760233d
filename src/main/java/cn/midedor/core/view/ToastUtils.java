/*
 * Shows a short toast with the context from AppUtil, so callers need no activity.
 */
package cn.midedor.core.view;

import android.widget.Toast;

import cn.midedor.core.utils.AppUtil;

public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(AppUtil.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
