package com.dalvoza.itbgp.thread;

/**
 * The priority of a {@link com.dalvoza.itbgp.thread.task.PrioritizedTask}; tasks order by the value.
 */
public enum ThreadPriority {
    LOW(1);

    private final int priorityValue;

    ThreadPriority(int priorityValue) {
        this.priorityValue = priorityValue;
    }

    public int getPriorityValue() {
        return priorityValue;
    }
}
