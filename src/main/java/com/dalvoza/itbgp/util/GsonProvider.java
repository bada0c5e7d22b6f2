/*
 * Holds one Gson instance, built at class load and shared app-wide.
 */
package com.dalvoza.itbgp.util;

import com.google.gson.Gson;

/**
 * The app's one Gson instance.
 */
public final class GsonProvider {

    private static final Gson GSON = new Gson();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
