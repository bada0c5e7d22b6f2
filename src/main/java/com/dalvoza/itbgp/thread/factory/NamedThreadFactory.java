/*
 * Creates plain threads named with a prefix and a per-factory counter, for example "BaseThread
 * #1", then "BaseThread #2".
 */
package com.dalvoza.itbgp.thread.factory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A new thread factory
 * Thread prefix for thread naming
 * <p>
 */
public class NamedThreadFactory implements ThreadFactory {
    /**
     * Atomic, so concurrent newThread calls never get the same number.
     */
    protected final AtomicInteger threadCounter = new AtomicInteger(1);
    protected String namePrefix = "BaseThread";

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, namePrefix + " #" + threadCounter.getAndIncrement());
    }
}
