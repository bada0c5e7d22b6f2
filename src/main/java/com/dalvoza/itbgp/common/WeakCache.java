/*
 * Process-wide singleton map from string keys to weakly held values, so cached objects can still
 * be garbage-collected and then read back as null.
 */
package com.dalvoza.itbgp.common;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakCache {

  private Map              cache           = new HashMap();

  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed instance
   * to other threads.
   */
  private static volatile WeakCache instance;

  public static String     KEY_BASE64_DATA = "keyBase64Data";
  public static String     KEY_TIMESTAMP   = "keyTimestamp";

  public static WeakCache getInstance() {
    if (instance == null) {
      synchronized (WeakCache.class) {
        if (instance == null) {
          instance = new WeakCache();
        }
      }
    }
    return instance;
  }

  public void put(String key, Object value) {
    WeakReference wr = new WeakReference(value);
    cache.put(key, wr);
  }

  public Object get(String key) {
    WeakReference wr = (WeakReference) cache.get(key);
    return wr != null ? wr.get() : null;
  }
}
