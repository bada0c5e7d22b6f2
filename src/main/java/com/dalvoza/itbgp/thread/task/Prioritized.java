package com.dalvoza.itbgp.thread.task;

import com.dalvoza.itbgp.thread.ThreadPriority;

/**
 * Abstract thread prioritization interface
 * will be a task that provides thread precedence assignment
 * base class implementation
 * <p>
 */
public interface Prioritized extends Comparable<Prioritized> {

    /**
     * Get thread priority
     *
     * @return the priority of this task
     */
    ThreadPriority getPriority();

}
