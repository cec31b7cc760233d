/*
 * Builds the two request strings: the sign source as key=value pairs joined by & in map order, and
 * the body as a JSON object of the map.
 */
package cn.midedor.sdk.v20.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class PayRequestDataUtil {

    /**
     * 待签名串: key1=value1&key2=value2..., 顺序即 map 的顺序
     */
    public static String getSignData(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // For example, the sorted map {appId=1, qn=x} gives "appId=1&qn=x"; an empty map gives
            // an empty string.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 请求体: 全部请求参数的 JSON
     */
    public static String computeReqBody(Map<String, String> map) {
        return JSON.toJSONString(map);
    }
}
