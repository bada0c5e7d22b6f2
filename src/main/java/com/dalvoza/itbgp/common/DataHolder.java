/*
 * Process-wide key-value store, created lazily as one shared instance, that holds each value only
 * through a weak reference, so a stored value can disappear once nothing else refers to it.
 */
package com.dalvoza.itbgp.common;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DataHolder {
    public static String KEY_BASE_64_DATA = "keyBase64Data";
    /**
     * Plain HashMap with no locking; each entry holds a WeakReference, and the shown code never
     * removes keys.
     */
    private Map dataList = new HashMap();
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private volatile static DataHolder instance = null;

    /**
     * The check is repeated inside the lock, so two racing first calls share one instance.
     */
    public static DataHolder getInstance() {
        if (instance == null) {
            synchronized (DataHolder.class) {
                if (instance == null) {
                    instance = new DataHolder();
                }
            }
        }
        return instance;
    }

    public void setData(String key, Object value) {
        WeakReference<Object> weakReference = new WeakReference<>(value);
        dataList.put(key, weakReference);
    }

    /**
     * Returns null both for an unknown key and for a value that has already been collected.
     */
    public Object getData(String key) {
        Object value = null;

        WeakReference weakValue = (WeakReference<Object>) dataList.get(key);

        if (null != weakValue) {
            value = weakValue.get();
        }

        return value;
    }

}
