/*
 * Application subclass whose startup runs only BaseApplication's onCreate.
 */
package cn.midedor.api;

import cn.midedor.sdk.v20.BaseApplication;

public class SdkApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
