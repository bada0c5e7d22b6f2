/*
 * Base for runnable tasks that carry a changeable priority, starting at LOW, and that order
 * against other Prioritized objects by the numeric value of that priority.
 */
package com.dalvoza.itbgp.thread.task;

import com.dalvoza.itbgp.thread.ThreadPriority;

/**
 * Thread priority abstract class
 * <p>
 */
public abstract class PrioritizedTask implements Runnable, Prioritized {

    private ThreadPriority priority = ThreadPriority.LOW;

    /**
     * Set task thread priority
     *
     * @param threadPriority the new priority
     */
    public void setPriority(ThreadPriority threadPriority) {
        this.priority = threadPriority;
    }

    @Override
    public ThreadPriority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals must also hold, so two distinct tasks are never equal, even with the same
        // priority; only the same instance matches.
        return (obj instanceof Prioritized) && ((Prioritized) obj).getPriority() == getPriority() && super.equals(obj);
    }

    @Override
    public int compareTo(Prioritized another) {
        // A null argument sorts before this task.
        if (another == null) {
            return 1;
        }
        // Positive when this task's value is larger: values 5 and 2 give 3, so this task sorts
        // after the other.
        return this.getPriority().getPriorityValue() - another.getPriority().getPriorityValue();
    }

}
