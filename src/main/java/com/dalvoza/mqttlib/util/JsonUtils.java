package com.dalvoza.mqttlib.util;

import com.google.gson.Gson;

/**
 * JSON text of the MQTT message beans.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
