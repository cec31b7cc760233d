/*
 * Turns each broadcast it receives into one NetworkType for the registered listener: none when no
 * network is available, wifi when the active network is connected Wi-Fi, and mobile otherwise.
 */
package cn.midedor.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化广播(CONNECTIVITY_ACTION), 转为 NetworkType 通知监听者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetChangedListener listener;

    public void setOnNetChangedListener(NetChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the broadcast is ignored.
        if (listener == null) {
            return;
        }
        if (!NetUtil.isNetworkAvailable(context)) {
            listener.onNetChanged(NetworkType.NETWORK_NONE);
        } else if (NetUtil.isWiFi(context)) {
            listener.onNetChanged(NetworkType.NETWORK_WIFI);
        } else {
            // Any available network that isWiFi rejects is reported as mobile.
            listener.onNetChanged(NetworkType.NETWORK_MOBILE);
        }
    }

    public interface NetChangedListener {
        void onNetChanged(NetworkType type);
    }
}
