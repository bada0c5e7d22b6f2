package com.dalvoza.itbgp.thread;

import com.dalvoza.itbgp.thread.pool.ThreadPools;

/**
 * Runs the app's background work on the shared pool of {@link ThreadPools}; while the pools are
 * disabled, a task runs on its own thread.
 */
public final class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    private ThreadManager() {
    }

    public void execute(Runnable task) {
        ThreadPools.getPool(ThreadType.REAL_TIME_THREAD).execute(task);
    }
}
