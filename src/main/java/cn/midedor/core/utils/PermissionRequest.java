/*
 * Holds the parameters of one permission request, namely the requesting Activity, the permission
 * names and the PermissionUtils callback, as plain fields that other code sets and reads back.
 */
package cn.midedor.core.utils;

import android.app.Activity;

public class PermissionRequest {

    private Activity activity;

    private String[] permissions;

    private PermissionUtils.PermissionsCallback callback;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionUtils.PermissionsCallback callback) {
        this.callback = callback;
    }

    /**
     * The value is discarded, and the class keeps no request code to read back.
     */
    public void setRequestCode(Integer requestCode) {
        // 请求码不做保存
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public PermissionUtils.PermissionsCallback getCallback() {
        return callback;
    }
}
