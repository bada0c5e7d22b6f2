package com.dalvoza.itbgp.thread;

/**
 * The kinds of work that {@link com.dalvoza.itbgp.thread.pool.ThreadPools#getPool} hands a pool for.
 */
public enum ThreadType {
    REAL_TIME_THREAD,
    SERIAL_THREAD
}
