/*
 * Thread pool that discards the oldest queued task instead of rejecting the new one. Its threads
 * come from an IoThreadFactory, so they are named with the IOThread prefix.
 */
package com.dalvoza.itbgp.thread.pool;

import com.dalvoza.itbgp.thread.ThreadPoolConfig;
import com.dalvoza.itbgp.thread.factory.IoThreadFactory;
import com.dalvoza.itbgp.thread.factory.NamedThreadFactory;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Discarded the oldest task internal thread pool class in the work queue, from class ThreadPoolBase inheritance, which is responsible for creating the thread pool.
 * <p>
 */
public class DiscardOldestPool extends ThreadPoolBase {

    protected DiscardOldestPool(ThreadPoolConfig config) {
        super(config);
    }

    @Override
    RejectedExecutionHandler createRejectionHandler() {
        // When threads and queue are both full, the JDK policy removes the head of the queue and
        // retries the new task; after shutdown, the new task is dropped silently.
        return new ThreadPoolExecutor.DiscardOldestPolicy();
    }

    @Override
    NamedThreadFactory createThreadFactory() {
        return new IoThreadFactory();
    }
}
