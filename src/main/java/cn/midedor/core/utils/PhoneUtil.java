package cn.midedor.core.utils;

/**
 * Has no members; it is marked deprecated and left empty.
 */
@Deprecated
public class PhoneUtil {
}
