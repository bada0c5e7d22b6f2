/*
 * Changes only the prefix, so threads are named "IOThread #1", "IOThread #2" and so on.
 */
package com.dalvoza.itbgp.thread.factory;

/**
 * Thread factory whose threads are named with the IOThread prefix
 * <p>
 */
public class IoThreadFactory extends NamedThreadFactory {

    public IoThreadFactory() {
        this.namePrefix = "IOThread";
    }
}
