/*
 * The three network states NetBroadcastReceiver reports to its listener.
 */
package cn.midedor.core.utils;

public enum NetworkType {
    NETWORK_WIFI, NETWORK_MOBILE, NETWORK_NONE
}
