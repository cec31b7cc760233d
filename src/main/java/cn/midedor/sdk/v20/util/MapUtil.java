/*
 * Turns an object's fields into string maps for requests. objectToMap collects every non-static,
 * non-null field by name, and buildRequestMap narrows that to the sorted set used for signing.
 */
package cn.midedor.sdk.v20.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MapUtil {

    /**
     * 对象的非空字段转为请求参数
     */
    public static Map<String, String> objectToMap(Object obj) {
        Map<String, String> map = new HashMap<>();
        // getDeclaredFields returns only this class's own fields, so fields inherited from a
        // superclass are never included.
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value != null) {
                    map.put(field.getName(), value.toString());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 参与签名的参数: 按名称排序, 去掉空值以及 sign、reqBody
     */
    public static Map<String, String> buildRequestMap(Object obj) {
        Map<String, String> map = new TreeMap<>();
        for (Map.Entry<String, String> entry : objectToMap(obj).entrySet()) {
            String key = entry.getKey();
            // For example, {appId="1", qn="", sign="s"} yields {appId=1}. The empty check also
            // drops empty strings that objectToMap kept, and the TreeMap orders keys by name.
            if (!TextUtils.isEmpty(entry.getValue()) && !"sign".equals(key) && !"reqBody".equals(key)) {
                map.put(key, entry.getValue());
            }
        }
        return map;
    }
}
