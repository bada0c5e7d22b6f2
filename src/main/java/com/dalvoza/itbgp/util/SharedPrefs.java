/*
 * Wraps the single preferences file itbgp_prefs. Each getInstance or get call builds a new wrapper
 * around that same file. Every put writes with apply and returns the wrapper, so calls can chain.
 */
package com.dalvoza.itbgp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-wide preferences, one file; {@link #getInstance} and {@link #get} reach the same store.
 */
public final class SharedPrefs {

    private static final String FILE = "itbgp_prefs";

    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        // The application context keeps no activity alive, and MODE_PRIVATE limits the file to
        // this app.
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(Context context) {
        return new SharedPrefs(context);
    }

    public static SharedPrefs get(Context context) {
        return getInstance(context);
    }

    public SharedPrefs putString(String key, String value) {
        // apply commits to memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        prefs.edit().putString(key, value).apply();
        return this;
    }

    public SharedPrefs put(String key, String value) {
        return putString(key, value);
    }

    public String getString(String key) {
        // An absent key reads as an empty string, not null.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public SharedPrefs putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        return this;
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public SharedPrefs putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return this;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
