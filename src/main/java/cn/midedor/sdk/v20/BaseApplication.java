/*
 * Application class that hands itself to AppUtil.initApplication when the process creates it.
 */
package cn.midedor.sdk.v20;

import android.app.Application;

import cn.midedor.core.utils.AppUtil;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.initApplication(this);
    }
}
