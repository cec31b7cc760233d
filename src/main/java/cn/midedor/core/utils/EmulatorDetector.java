/*
 * Reports whether the build properties look like an emulator; a single matching test is enough to
 * return true.
 */
package cn.midedor.core.utils;

import android.content.Context;
import android.os.Build;

/**
 * 根据系统构建信息判断是否运行在模拟器上
 */
public class EmulatorDetector {

    public static boolean isEmulator(Context context) {
        // These are plain prefix and substring tests on android.os.Build fields; e.g. a
        // fingerprint starting with "generic" is enough alone, while brand and device count only
        // when both start with "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
