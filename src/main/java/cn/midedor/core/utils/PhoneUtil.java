/*
 * Deprecated placeholder with no members and no behaviour.
 */
package cn.midedor.core.utils;

@Deprecated
public class PhoneUtil {
}
