/*
 * Posts a notification saying the update package finished downloading, titled with the app's label
 * and shown with the app's icon.
 */
package com.sylerix.sdk.updatesdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class Utils {

    /**
     * 通知栏提示更新包下载完成
     */
    public static void addNotificaction(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(activity)
                .setSmallIcon(activity.getApplicationInfo().icon)
                .setContentTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setContentText("更新包下载完成")
                .build();
        // The fixed id 1 means a later call replaces this notification instead of adding a second
        // one.
        manager.notify(1, notification);
    }
}
