/*
 * Names the two HTTP methods, GET and POST, as a plain enum.
 */
package cn.midedor.sdk.v20.enums;

public enum HttpType {
    GET, POST
}
