package com.dranomex.android_sdk;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

public class DranomexHelper {

    /**
     * The object as a query string, key=value pairs joined with '&', each key and value URL-encoded
     * as UTF-8. Nested arrays and objects are sent as their JSON text.
     */
    public static String urlEncodeUTF8(JSONObject jsonObject) {
        StringBuilder query = new StringBuilder();
        // Pair order follows the iteration order of keys(), not insertion order.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (query.length() > 0) {
                query.append('&');
            }
            // A missing or JSON null value is sent as the text "null". URLEncoder turns a space
            // into '+': {"a":"x y"} becomes "a=x+y".
            query.append(urlEncodeUTF8(key)).append('=').append(urlEncodeUTF8(String.valueOf(jsonObject.opt(key))));
        }
        return query.toString();
    }

    private static String urlEncodeUTF8(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
