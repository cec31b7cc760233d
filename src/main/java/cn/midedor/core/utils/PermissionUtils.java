/*
 * Handles runtime permissions. checkPermission answers at once when every permission is already
 * held; otherwise it requests only the missing ones under a fresh request code and parks the
 * callback in a static map. The activity must pass its onRequestPermissionsResult on to the static
 * method here, which removes the parked request and reports whether everything asked for was
 * granted.
 */
package cn.midedor.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限: 已全部授予时立即回调, 否则发起请求, 结果由 Activity 的 onRequestPermissionsResult 交回
 */
public class PermissionUtils {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Pending requests by request code, shared by all instances; an entry stays until its result
     * arrives.
     */
    private static final Map<Integer, PermissionRequest> pending = new HashMap<>();
    /**
     * Codes start at 1000 and grow by one per request, so two requests open at once never share a
     * callback.
     */
    private static int nextRequestCode = 1000;

    public static PermissionUtils newInstance() {
        return new PermissionUtils();
    }

    /**
     * 合并多个权限组
     */
    public static String[] multigroup(String[]... groups) {
        // Duplicates across groups are kept; e.g. multigroup(CAMERA, STORAGE) gives three
        // permissions.
        List<String> all = new ArrayList<>();
        for (String[] group : groups) {
            for (String permission : group) {
                all.add(permission);
            }
        }
        return all.toArray(new String[0]);
    }

    public void checkPermission(Activity activity, PermissionsCallback callback, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When nothing is missing, the callback runs on the caller's thread before checkPermission
        // returns, and nothing is parked.
        if (denied.isEmpty()) {
            callback.onPermissionsResult(true);
            return;
        }
        int requestCode = nextRequestCode++;
        PermissionRequest request = new PermissionRequest();
        request.setActivity(activity);
        request.setCallback(callback);
        request.setRequestCode(requestCode);
        request.setPermissions(denied.toArray(new String[0]));
        pending.put(requestCode, request);
        ActivityCompat.requestPermissions(activity, request.getPermissions(), requestCode);
    }

    /**
     * 由 Activity.onRequestPermissionsResult 调用; 全部授予才算通过
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A code that is unknown or already answered is ignored.
        PermissionRequest request = pending.remove(requestCode);
        if (request == null) {
            return;
        }
        // An empty result array counts as denied, as does any single denial; e.g. results
        // {GRANTED, DENIED} give false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        request.getCallback().onPermissionsResult(granted);
    }

    public interface PermissionsCallback {
        void onPermissionsResult(boolean allPermissionsGranted);
    }
}
