package com.dalvoza.common.bus;

import com.blankj.rxbus.RxBus;

import io.reactivex.Scheduler;

/**
 * Subscribes a screen or service to the events that {@link EventBus} posts.
 */
public final class ActivityWatcher {

    private static final ActivityWatcher INSTANCE = new ActivityWatcher();

    public static ActivityWatcher getInstance() {
        return INSTANCE;
    }

    private ActivityWatcher() {
    }

    public <T> void subscribe(Object subscriber, Scheduler scheduler, RxBus.Callback<T> callback) {
        RxBus.getDefault().subscribe(subscriber, scheduler, callback);
    }
}
