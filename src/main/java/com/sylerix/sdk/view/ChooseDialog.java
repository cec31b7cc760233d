/*
 * Opens the avatar source dialog for an AvatarUtil and starts its camera or album flow on the
 * matching choice.
 */
package com.sylerix.sdk.view;

import android.app.Activity;

import cn.midedor.sdk.v20.view.AvatarChooseDialog;

import com.sylerix.sdk.AvatarUtil;

/**
 * 旧 SDK 的头像来源选择, 由 AvatarChooseDialog 显示
 */
public class ChooseDialog {

    private final Activity activity;
    private final AvatarUtil avatarUtil;

    public ChooseDialog(Activity activity, AvatarUtil avatarUtil) {
        this.activity = activity;
        this.avatarUtil = avatarUtil;
    }

    public void popSelectDialog() {
        // Cancelable is true, so the back key closes the dialog. Cancelling by key or button does
        // nothing further because onCancel is empty.
        AvatarChooseDialog.show(activity, true, new AvatarChooseDialog.OnChooseListener() {
            @Override
            public void onCamera() {
                avatarUtil.startCamera();
            }

            @Override
            public void onAlbum() {
                avatarUtil.startAlbum();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
