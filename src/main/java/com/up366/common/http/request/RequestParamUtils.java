/*
 * Builds form-encoded text such as the POST bodies of HttpMgrV10.send.
 */
package com.up366.common.http.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestParamUtils {

    /**
     * {a=1, b=x y} gives "a=1&b=x+y" (UTF-8); an empty map gives "".
     */
    public static String encodeStringParts(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as empty: {a=null} gives "a=".
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this catch only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
