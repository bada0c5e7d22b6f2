package com.dalvoza.itbgp.thread;

/**
 * Sizes of a pool: core and maximum threads, idle time of extra threads in seconds, queue length.
 */
public class ThreadPoolConfig {
    public int corePoolSize;
    public int maxPoolSize;
    public long keepAliveTime;
    public int queueCapacity;
}
