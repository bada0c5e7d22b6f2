package com.dalvoza.common.bus;

import com.blankj.rxbus.RxBus;

/**
 * Posts the app's events on the one bus that {@link ActivityWatcher} subscribes to.
 * A subscriber registers while it listens; unregister drops its subscriptions.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    private EventBus() {
    }

    public void register(Object subscriber) {
        // Subscriptions are made through ActivityWatcher; nothing to do until unregister.
    }

    public void unregister(Object subscriber) {
        RxBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        RxBus.getDefault().post(event);
    }
}
