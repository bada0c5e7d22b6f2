package com.dalvoza.itbgp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON replies for the page from parallel key and value arrays. Values go in as they are,
 * so a JSONObject value stays a nested object rather than a quoted string.
 */
public class JsonUtil {

    public static JSONObject toJsonObject(String[] keys, Object[] values) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keys.length; i++) {
            try {
                object.put(keys[i], values[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static String toJsonString(String[] keys, Object[] values) {
        return toJsonObject(keys, values).toString();
    }
}
