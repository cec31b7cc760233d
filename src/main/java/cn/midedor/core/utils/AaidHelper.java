/*
 * Gathers device and app identifiers into static fields and serializes them as one JSON string.
 * init runs first: it reads ANDROID_ID and a cached "oaid" preference at once, fills the IMEI,
 * IMSI, MAC and emulator fields only when READ_PHONE_STATE is granted, and asks MdidSdkHelper for
 * OAID, VAID and AAID, which arrive later in a callback. getAppInfo reads oaid, vaid, aaid and
 * androidid from these fields and looks up the phone values, app details and system details again
 * itself. A call before the callbacks have run sends whatever values are present at that moment.
 */
package cn.midedor.core.utils;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class AaidHelper {

    private static String logTag = "AaidHelper";

    /**
     * Start empty and are overwritten by init or its callbacks; oaid starts from the cached
     * preference and is replaced once the identifier SDK reports a supplier.
     */
    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";
    public static String androidid = "";
    public static String imei = "";
    public static String imei2 = "";
    public static String imsi = "";
    public static String mac = "";
    /**
     * Stays false unless phone-state permission is granted; getAppInfo sends it as 1 or 0.
     */
    public static Boolean isSimulator = false;

    /**
     * Any exception from a lookup discards the whole object and returns null, so callers must
     * handle a null result.
     */
    public static String getAppInfo(Activity ctx) {
        JSONObject params = new JSONObject();
        try {
            params.put("oaid", oaid);
            params.put("vaid", vaid);
            params.put("aaid", aaid);
            params.put("androidid", androidid);
            // IMEI, IMEI2, IMSI and MAC are read fresh here rather than taken from the fields init
            // fills.
            params.put("imei", SystemUtil.getIMEI(ctx));
            params.put("imei2", SystemUtil.getIMEI2(ctx));
            params.put("imsi", SystemUtil.getIMSI(ctx));
            params.put("mac", SystemUtil.getMAC());

            params.put("appName", AppUtil.getAppName());
            params.put("packageName", AppUtil.getPackageName());
            params.put("versionName", AppUtil.getVersionName());
            params.put("versionCode", AppUtil.getVersionCode());
            params.put("channelName", AppUtil.getChannelName());
            params.put("channelId", AppUtil.getChannelID());

            params.put("phoneBrand", SystemUtil.getDeviceBrand());
            params.put("phoneName", SystemUtil.getSystemModel());
            params.put("osModel", "Android");
            params.put("osVersion", SystemUtil.getSystemVersion());
            params.put("apkSignMD5", SystemUtil.getApkSignMD5(ctx));
            params.put("isSimulator", (isSimulator ? 1 : 0));
            return params.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void init(final Activity ctx) {
        androidid = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        oaid = PreferenceUtils.getPrefString("oaid", "");
        // The result may arrive after init has returned. Without permission the phone fields keep
        // their previous values, and the log lines run either way.
        PermissionUtils.newInstance().checkPermission(ctx, new PermissionUtils.PermissionsCallback() {
            @Override
            public void onPermissionsResult(boolean allPermissionsGranted) {
                if (allPermissionsGranted) {
                    //执行业务逻辑
                    MLog.e("---> Permission S");
                    imei = SystemUtil.getIMEI(ctx);
                    imei2 = SystemUtil.getIMEI2(ctx);
                    imsi = SystemUtil.getIMSI(ctx);
                    mac = SystemUtil.getMAC();
                    isSimulator = EmulatorDetector.isEmulator(ctx);
                }
                Log.i(logTag, "---> imei       :" + imei);
                Log.i(logTag, "---> imei2      :" + imei2);
                Log.i(logTag, "---> imsi       :" + imsi);
                Log.i(logTag, "---> mac        :" + mac);

                Log.i(logTag, "---> appName    :" + AppUtil.getAppName());
                Log.i(logTag, "---> packageName:" + AppUtil.getPackageName());
                Log.i(logTag, "---> versionName:" + AppUtil.getVersionName());
                Log.i(logTag, "---> versionCode:" + AppUtil.getVersionCode());
                Log.i(logTag, "---> channelName:" + AppUtil.getChannelName());
                Log.i(logTag, "---> channelId  :" + AppUtil.getChannelID());

                Log.i(logTag, "---> phoneBrand :" + SystemUtil.getDeviceBrand());
                Log.i(logTag, "---> phoneName  :" + SystemUtil.getSystemModel());
                Log.i(logTag, "---> osModel    :" + "Android");
                Log.i(logTag, "---> osVersion  :" + SystemUtil.getSystemVersion());
                Log.i(logTag, "---> apkSignMD5 :" + SystemUtil.getApkSignMD5(ctx));
                Log.i(logTag, "---> isSimulator:" + isSimulator);
            }
        }, Manifest.permission.READ_PHONE_STATE);
        try {
            Log.i(logTag, "---> oaid start :" + oaid);
            // Class.forName never returns null; it throws ClassNotFoundException when the
            // identifier library is absent at runtime, and the catch then skips the OAID step.
            if (Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener") != null) {

                MdidSdkHelper.InitSdk(ctx, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        Log.i(logTag, "---> oaid OnSupport :" + oaid);
                        // With no supplier, oaid keeps the cached preference value and vaid and
                        // aaid keep their previous values.
                        if (idSupplier == null) {
                            Log.i(logTag, "---> oaid no supplier :" + oaid);
                        } else {
                            oaid = idSupplier.getOAID();
                            vaid = idSupplier.getVAID();
                            aaid = idSupplier.getAAID();
                            Log.i(logTag, "---> oaid:" + oaid);
                            Log.i(logTag, "---> vaid:" + vaid);
                            Log.i(logTag, "---> aaid:" + aaid);
                        }

                    }
                });
            }
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "---> Exception :" + e.getMessage());
        }

    }
}
