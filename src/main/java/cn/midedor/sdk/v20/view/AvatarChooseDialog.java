/*
 * Shows a dialog offering camera, album or cancel and reports the choice to a listener; the caller
 * decides whether the back key may close it.
 */
package cn.midedor.sdk.v20.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import cn.midedor.core.utils.ViewUtil;

/**
 * 头像来源选择: 拍照 / 相册 / 取消
 */
public class AvatarChooseDialog {

    public interface OnChooseListener {
        void onCamera();

        void onAlbum();

        void onCancel();
    }

    /**
     * @param cancelable 返回键能否关闭(关闭即取消)
     */
    public static void show(final Activity activity, boolean cancelable, final OnChooseListener listener) {
        final Dialog dialog = new Dialog(activity, ViewUtil.findStyleByName(activity, "ChoiceDialog"));
        dialog.setContentView(ViewUtil.findLayoutByName(activity, "xt_avatar_choose_dialog"));
        dialog.setCancelable(cancelable);
        // Runs only when the dialog is cancelled, as by the back key. dismiss() in the click
        // handler does not trigger it, so the cancel button reaches onCancel through the else
        // branch instead.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is gone whatever the listener does next. Any
                // view other than the camera and album ids, including avatar_cancel, counts as
                // cancel.
                dialog.dismiss();
                if (v.getId() == ViewUtil.findIDByName(activity, "avatar_camera")) {
                    listener.onCamera();
                } else if (v.getId() == ViewUtil.findIDByName(activity, "avatar_album")) {
                    listener.onAlbum();
                } else {
                    listener.onCancel();
                }
            }
        };
        // One shared handler serves all three buttons and tells them apart by id, so the layout
        // must contain all three ids.
        for (String id : new String[]{"avatar_camera", "avatar_album", "avatar_cancel"}) {
            dialog.findViewById(ViewUtil.findIDByName(activity, id)).setOnClickListener(onClick);
        }
        dialog.show();
    }
}
