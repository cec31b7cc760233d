/*
 * Reads and writes single values in the app's default SharedPreferences, using the context from
 * AppUtil.
 */
package cn.midedor.core.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认 SharedPreferences 的读写
 */
public class PreferenceUtils {

    private static SharedPreferences prefs() {
        // The preferences are looked up again on every call rather than kept in a field.
        return PreferenceManager.getDefaultSharedPreferences(AppUtil.getAppContext());
    }

    public static String getPrefString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setPrefString(String key, String value) {
        // apply writes to disk in the background, but later reads see the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    public static long getPrefLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void setPrefLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getPrefInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setPrefInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
