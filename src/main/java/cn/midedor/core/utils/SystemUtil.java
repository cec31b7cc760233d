/*
 * Reads device and app identity from Android system services: the MD5 of the signing certificate,
 * IMEI values through reflection on TelephonyManager, an IMSI through a chain of fallbacks, the
 * wlan0 hardware address, a carrier code from the IMSI prefix, and Build and Locale fields.
 * getSpType depends on getIMSI. Failures are swallowed and turned into fixed results: the string
 * "null" for the signature, "" for IMEI, "00" for IMSI and null for the MAC.
 */
package cn.midedor.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SystemUtil {

    public static String getApkSignMD5(Context context) {
        try {
            // Only the first signing certificate is hashed; any lookup or digest failure falls
            // through to the literal string "null", not a null reference.
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            final Signature[] signs = info.signatures;
            final Signature sign = signs[0];
            final MessageDigest md = MessageDigest.getInstance("md5");
            md.update(sign.toByteArray());
            final byte[] digest = md.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xff makes the byte unsigned and a single hex digit gets a leading
                // zero, so each byte yields two lowercase characters: e.g. byte 0x0A gives "a"
                // then "0a", for a 32-character result.
                int i = aDigest & 0xff;
                String tmp = Integer.toHexString(i);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                sb.append(tmp);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * 返回手机品牌信息
     *
     * @return String
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取双卡手机IMEI号
     *
     * @param context context
     * @return 手机的IMEI
     */
    public static String getIMEI(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getImei(int) is found by reflection and queried for slots 0 and 1; slot 0 wins when
            // non-empty, getDeviceId is used only when both are empty, and any failure, such as
            // the method being absent, returns "".
            Method method = tm.getClass().getMethod("getImei", int.class);
            final String imei = (String) method.invoke(tm, 0);
            final String imei1 = (String) method.invoke(tm, 1);
            if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(imei1)) {
                return tm.getDeviceId();
            }
            return TextUtils.isEmpty(imei) ? imei1 : imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取双卡手机IMEI号
     *
     * @param context context
     * @return 手机的IMEI
     */
    public static String getIMEI2(Context context) {
        final TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        try {
            Method method = tm.getClass().getMethod("getImei", int.class);
            final String imei = (String) method.invoke(tm, 0);
            final String imei1 = (String) method.invoke(tm, 1);
            if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(imei1)) {
                return tm.getDeviceId();
            }
            // Same lookup as getIMEI, but slot 1 is preferred, so on a dual-SIM phone the two
            // methods can return different values.
            return TextUtils.isEmpty(imei1) ? imei : imei1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断双卡手机IMSI 卡一定是在前面
     *
     * @param context context
     * @return IMSI
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Each later step runs only while imsi is still null or empty, and each reflective
            // step catches its own exceptions so a missing hidden method moves on to the next
            // fallback.
            String imsi = tm.getSubscriberId();
            if (null == imsi || "".equals(imsi)) {
                // getSimOperator gives the operator code, not a subscriber ID, so the result may
                // be that shorter value.
                imsi = tm.getSimOperator();
            }
            try {
                if (null == imsi || "".equals(imsi)) {
                    // Hidden per-slot getter, queried for slot 1.
                    Method method = tm.getClass().getDeclaredMethod("getSubscriberIdGemini", new Class[]{int.class});
                    method.setAccessible(true);
                    imsi = (String) method.invoke(tm, 1);
                }
            } catch (Exception e) {
            }
            try {
                if (null == imsi || "".equals(imsi)) {
                    Class phone = Class.forName("com.android.internal.telephony.PhoneFactory");
                    Method get = phone.getMethod("getServiceName", new Class[]{String.class, int.class});

                    String spone = "phone";
                    int index = 1;
                    // Asks PhoneFactory for the service name of the phone at index 1 and reads the
                    // subscriber ID from that TelephonyManager.
                    spone = (String) get.invoke(phone, new Object[]{spone, Integer.valueOf(index)});
                    TelephonyManager tm0 = ((TelephonyManager) context.getSystemService(spone));
                    imsi = tm0.getSubscriberId();
                }
            } catch (Exception e) {
            }
            try {
                if (null == imsi || "".equals(imsi)) {
                    // Last resort: the SIM serial number for slot 1, so the result may not be an
                    // IMSI at all.
                    Method method = tm.getClass().getDeclaredMethod("getSimSerialNumber", new Class[]{int.class});
                    method.setAccessible(true);
                    imsi = (String) method.invoke(tm, 1);
                }
            } catch (Exception e) {
            }
            if (null == imsi || "".equals(imsi)) {
                // "00" is returned when every source is empty and on any outer exception, so
                // callers never get null or "".
                imsi = "00";
            }
            return imsi;
        } catch (Exception e) {
        }
        return "00";
    }

    /**
     * 查找网络物理地址
     *
     * @return String
     */
    public static String getMAC() {
        try {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only the interface named wlan0, in any case, is used; without one, or when its
                // hardware address is null, the result is null.
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    final byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder mac = new StringBuilder();
                    for (byte macByte : macBytes) {
                        // Each byte becomes two uppercase hex digits plus a colon, and the
                        // trailing colon is removed afterwards: bytes 0x0A, 0x1B give "0A:1B:"
                        // then "0A:1B".
                        mac.append(String.format("%02X:", macByte));
                    }
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取sp类型
     *
     * @param context
     * @return 1移动、2联通、3电信、-1其他
     */
    public static String getSpType(Context context) {
        int spType = -1;
        String str = "";
        String imsi = SystemUtil.getIMSI(context);
        // getIMSI never returns "", so this check always passes; its "00" fallback matches no
        // prefix and ends as -1.
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {// 中国移动
                spType = 1;
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46010")) {// 中国联通
                spType = 2;
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {// 中国电信
                spType = 3;
            } else {
                spType = -1;
            }
        }
        // Concatenating with "" turns the int code into text, e.g. 2 becomes "2".
        return str + spType;
    }

    /**
     * 获取系统语言
     *
     * @return String
     */
    public static String getSystemLanguage() {
        final Locale locale = Locale.getDefault();
        // Only the language code of the default locale, without the country.
        return locale.getLanguage();
    }

    /**
     * 获取手机支持的语言
     *
     * @return 已知区域设置数据的locale数组
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取手机型号
     *
     * @return String
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 返回系统版本
     *
     * @return String
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

}
