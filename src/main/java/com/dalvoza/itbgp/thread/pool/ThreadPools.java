/*
 * Hands out one shared thread pool, built lazily from fixed settings the first time any caller
 * asks. getPool checks a process-wide enabled flag and then maps the requested type to a pool.
 * Every type maps to the same DiscardOldestPool instance, so tasks of all types compete for the
 * same threads and queue.
 */
package com.dalvoza.itbgp.thread.pool;

import com.dalvoza.itbgp.thread.ThreadDefaults;
import com.dalvoza.itbgp.thread.ThreadPoolConfig;
import com.dalvoza.itbgp.thread.ThreadType;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The pool management tool class.
 * It is responsible to create thread pool.
 * <p>
 */
public class ThreadPools {

    /**
     * Process-wide switch read on every getPool call; while it is false, callers get null and must
     * handle that.
     */
    private static AtomicBoolean enabled= new AtomicBoolean(true);
    /**
     * Get the pool of the specified type
     *
     * @param threadType The type of the thread pool
     * @return the shared pool, or null when pools are disabled
     */
    public static ThreadPoolBase getPool(final ThreadType threadType) {
        if(!enabled.get()){
            // disable
            return null;
        }
        ThreadPoolBase pool = null;
        switch (threadType) {
            case REAL_TIME_THREAD:
                pool = ThreadPools.PoolHolder.getInstance();
                break;
            case SERIAL_THREAD:
                pool = ThreadPools.PoolHolder.getInstance();
                break;
            default:
                pool = ThreadPools.PoolHolder.getInstance();
                break;
        }
        return pool;
    }

    /**
     * The static internal class Holder creates a singleton.
     */
    private static class PoolHolder {
        /**
         * Built once, when PoolHolder is first touched; JVM class initialization makes this
         * thread-safe without locks. While the pools are disabled, getPool never reaches
         * PoolHolder, so the pool is not created.
         */
        private static final DiscardOldestPool instance;

        static {
            instance = new DiscardOldestPool(createConfig());
        }

        private static ThreadPoolConfig createConfig() {
            ThreadPoolConfig threadPoolConfig = new ThreadPoolConfig();
            threadPoolConfig.corePoolSize = ThreadDefaults.CORE_POOL_SIZE;
            threadPoolConfig.keepAliveTime = 1;
            threadPoolConfig.maxPoolSize = ThreadDefaults.MAX_POOL_SIZE;
            // At most 64 tasks may wait; once the queue is full, the discard-oldest policy drops
            // the one that has waited longest.
            threadPoolConfig.queueCapacity = 64;
            return threadPoolConfig;
        }

        public static DiscardOldestPool getInstance() {
            return instance;
        }

    }

}
