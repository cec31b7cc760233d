/*
 * Wraps android.util.Log with a static debug switch that starts off and changes only through
 * setDebugModel, which reads app meta-data; until then every d, e, i and w call returns without
 * logging. The one-argument forms log under the fixed TAG, the two-argument forms under the
 * caller's tag, and null or empty messages are always dropped.
 */
package cn.midedor.core.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具类
 */
public class MLog {

    // 日志标识
    private static String TAG = "SampleStudioLog";

    // 调试模式开关
    private static Boolean debug = false;

    /**
     * Private, so setDebugModel is the only way to change the flag from outside this class.
     */
    private static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (!debug) return;
        if (TextUtils.isEmpty(msg)) return;
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (!debug) return;
        if (TextUtils.isEmpty(msg)) return;
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        if (!debug) return;
        if (TextUtils.isEmpty(msg)) return;
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (!debug) return;
        if (TextUtils.isEmpty(msg)) return;
        Log.e(tag, msg);
    }

    /**
     * Stays false until setDebugModel has run with a matching value.
     */
    public static boolean getDebug() {
        return debug;
    }

    public static void i(String msg) {
        if (!debug) return;
        if (TextUtils.isEmpty(msg)) return;
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (!debug) return;
        if (TextUtils.isEmpty(msg)) return;
        Log.i(tag, msg);
    }

    public static void setDebugModel() {
        final String metaDataForName = AppUtil.getMetaDataForName("MIDEDOR_DEBUG_MODEL");
        // Debug turns on only when the MIDEDOR_DEBUG_MODEL meta-data equals "true", ignoring case.
        // A missing value or any other value turns it off.
        setDebug(!TextUtils.isEmpty(metaDataForName) && "true".equalsIgnoreCase(metaDataForName));
    }

    public static void w(String msg) {
        if (!debug) return;
        if (TextUtils.isEmpty(msg)) return;
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (!debug) return;
        if (TextUtils.isEmpty(msg)) return;
        Log.w(tag, msg);
    }
}
