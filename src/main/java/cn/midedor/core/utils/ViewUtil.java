/*
 * Looks up resource IDs by name in the calling app's package and puts a window into a
 * hidden-navigation mode that reapplies itself. Each find method passes the name, a resource type
 * and context.getPackageName() to getIdentifier, which returns 0 when no such resource exists.
 * hideVirtualBuilding hides the navigation bar at once, then registers a listener that sets fuller
 * flags whenever the system UI visibility changes.
 */
package cn.midedor.core.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 视图工具类
 */

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class ViewUtil {

    public static int findAnimByName(Context context, String tag) {
        // The tag is the bare resource name, e.g. "slide_in" for R.anim.slide_in, with no type
        // prefix; a 0 result means no match and should be checked before use.
        return context.getResources().getIdentifier(tag, "anim", context.getPackageName());
    }

    public static int findArrayByName(Context context, String tag) {
        return context.getResources().getIdentifier(tag, "array", context.getPackageName());
    }

    public static int findColorByName(Context context, String tag) {
        return context.getResources().getIdentifier(tag, "color", context.getPackageName());
    }

    public static int findDrawableByName(Context context, String tag) {
        return context.getResources().getIdentifier(tag, "drawable", context.getPackageName());
    }

    public static int findIDByName(Context context, String tag) {
        return context.getResources().getIdentifier(tag, "id", context.getPackageName());
    }

    public static int findLayoutByName(Context context, String tag) {
        return context.getResources().getIdentifier(tag, "layout", context.getPackageName());
    }

    public static int findStringByName(Context context, String tag) {
        return context.getResources().getIdentifier(tag, "string", context.getPackageName());
    }

    public static int findStyleByName(Context context, String tag) {
        return context.getResources().getIdentifier(tag, "style", context.getPackageName());
    }

    /**
     * 隐藏虚拟按键
     *
     * @param window window
     */
    public static void hideVirtualBuilding(final Window window) {
        // The first call sets only SYSTEM_UI_FLAG_HIDE_NAVIGATION; the combined flags are applied
        // only after the first visibility change, such as a touch bringing the bar back. Setting
        // the listener replaces any earlier one on this decor view.
        View decorView = window.getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        decorView.setSystemUiVisibility(uiOptions);

        // 监听 虚拟按键 变化
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Below Jelly Bean the listener does nothing. From KitKat the flags include
                // IMMERSIVE_STICKY, so bars shown by a swipe hide again by themselves; earlier
                // versions use LOW_PROFILE instead, since the immersive flag starts at KitKat.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    int uiOptions;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    } else {
                        uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    }
                    // Re-reads the decor view from the window, the same view the listener was set
                    // on.
                    window.getDecorView().setSystemUiVisibility(uiOptions);
                }
            }
        });
    }
}
