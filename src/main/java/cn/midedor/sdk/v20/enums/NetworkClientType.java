/*
 * Lists the network client kinds; HttpUrlConnection is the only constant.
 */
package cn.midedor.sdk.v20.enums;

public enum NetworkClientType {
    HttpUrlConnection
}
