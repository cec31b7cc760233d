/*
 * Static entry points for Lua scripts running in the Cocos2d-x runtime. Each getter only writes
 * its string argument to the log, then returns device or app data from SystemUtil, AppUtil or
 * AaidHelper. Phone model, MAC, IMEI and IMSI fall back to "00" when empty. App info, channel
 * values and OS version are returned exactly as received.
 */
package cn.midedor;

import android.text.TextUtils;

import cn.midedor.core.utils.AaidHelper;
import cn.midedor.core.utils.AppUtil;
import cn.midedor.core.utils.MLog;
import cn.midedor.core.utils.SystemUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LuaJavaBridgeBase {

    /**
     * Holds the Lua function handle passed to onKeyDownRegister, whose luaParam is ignored; each
     * new registration overwrites the previous handle.
     */
    public static int onKeyDownLuaFunc;

    public static void onKeyDownRegister(String luaParam, int luaFunc) {
        onKeyDownLuaFunc = luaFunc;
    }

    public static String GetAppInfo(String luaParam) {
        MLog.i("LuaJavaBridgeBase  GetAppInfo", luaParam);
        return AaidHelper.getAppInfo(Cocos2dxActivity.app);
    }

    public static String getPhoneName(String luaParam) {
        MLog.i("LuaJavaBridgeBase  getPhoneName", luaParam);
        String model = SystemUtil.getSystemModel();
        // TextUtils.isEmpty covers both null and "", so Lua always receives a non-empty string,
        // for example "00" when the model is unavailable.
        if (TextUtils.isEmpty(model)) {
            model = "00";
        }
        return model;

    }

    public static String getChannelName(String luaParam) {
        MLog.i("LuaJavaBridgeBase  getChannelName", luaParam);
        return AppUtil.getChannelName();
    }

    public static String getChannelId(String luaParam) {
        MLog.i("LuaJavaBridgeBase  getChannelId", luaParam);
        return AppUtil.getChannelID();
    }

    public static String getChannelVer(String luaParam) {
        MLog.i("LuaJavaBridgeBase  getChannelVer", luaParam);
        return AppUtil.getVersionName();
    }

    public static String getPhoneMAC(String luaParam) {
        MLog.i("LuaJavaBridgeBase  getPhoneMAC", luaParam);
        String mac = SystemUtil.getMAC();
        if (TextUtils.isEmpty(mac)) {
            mac = "00";
        }
        return mac;
    }

    public static String getPhoneIMEI(String luaParam) {
        MLog.i("LuaJavaBridgeBase  getPhoneIMEI", luaParam);
        String imei = SystemUtil.getIMEI(Cocos2dxActivity.app);
        if (TextUtils.isEmpty(imei)) {
            imei = "00";
        }
        return imei;
    }

    public static String getPhoneIMSI(String luaParam) {
        MLog.i("LuaJavaBridgeBase  getPhoneIMSI", luaParam);
        String imsi = SystemUtil.getIMSI(Cocos2dxActivity.app);
        if (TextUtils.isEmpty(imsi)) {
            imsi = "00";
        }
        return imsi;
    }

    public static String getPhoneOSVersion(String luaParam) {
        MLog.i("LuaJavaBridgeBase  getPhoneOSVersion", luaParam);
        return SystemUtil.getSystemVersion();
    }


}
