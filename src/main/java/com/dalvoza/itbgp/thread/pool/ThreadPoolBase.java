package com.dalvoza.itbgp.thread.pool;

import com.dalvoza.itbgp.thread.ThreadPoolConfig;
import com.dalvoza.itbgp.thread.factory.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool built from a {@link ThreadPoolConfig}; a subclass gives the thread factory and what
 * happens to a task when threads and queue are full.
 */
public abstract class ThreadPoolBase {

    private final ThreadPoolExecutor executor;

    protected ThreadPoolBase(ThreadPoolConfig config) {
        executor = new ThreadPoolExecutor(config.corePoolSize, config.maxPoolSize, config.keepAliveTime,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(config.queueCapacity),
                createThreadFactory(), createRejectionHandler());
    }

    abstract RejectedExecutionHandler createRejectionHandler();

    abstract NamedThreadFactory createThreadFactory();

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
