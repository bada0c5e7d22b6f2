package com.dalvoza.itbgp.thread;

/**
 * Default pool sizes from the number of processors.
 */
public final class ThreadDefaults {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    public static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private ThreadDefaults() {
    }
}
