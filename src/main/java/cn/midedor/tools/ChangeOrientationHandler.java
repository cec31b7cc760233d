/*
 * Turns a message with code 888 and an angle in arg1 into a landscape orientation request on the
 * activity passed to the constructor.
 */
package cn.midedor.tools;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

/**
 * 重力感应横竖屏切换
 */
public class ChangeOrientationHandler extends Handler {

    private Activity activity;

    public ChangeOrientationHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 strictly between 70 and 135 gives reverse landscape, and strictly between 225 and
        // 290 gives landscape. 135 to 225 and the exact bounds change nothing, e.g. 100 flips the
        // screen and 180 leaves it as it is.
        if (msg.what == 888) { // 设置横竖屏
            if (msg.arg1 > 70 && msg.arg1 < 135) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); // 向左翻转
            } else if (msg.arg1 > 135
                    && msg.arg1 < 225) {
            } else if (msg.arg1 > 225 && msg.arg1 < 290) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 向右翻转
            }
        }

        super.handleMessage(msg);
    }


}
