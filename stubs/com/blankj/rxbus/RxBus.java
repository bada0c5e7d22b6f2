/*
 * Stand-in for blankj RxBus (com.blankj:rxbus), which no registry serves: an event bus over RxJava 2.
 * Only the members that the app calls. A callback receives the events of its type argument.
 */
package com.blankj.rxbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Posted events go through one serialized subject to each callback whose type argument the event
 * is an instance of, on that callback's scheduler; a type argument that is not a plain class falls
 * back to Object, so that callback gets every event; unregister disposes all subscriptions kept
 * for that subscriber.
 */
public final class RxBus {

    private static final RxBus DEFAULT = new RxBus();

    private final Subject<Object> subject = PublishSubject.create().toSerialized();
    private final Map<Object, List<Disposable>> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> void subscribe(Object subscriber, Scheduler scheduler, final Callback<T> callback) {
        Class<T> type = callback.eventType();
        Disposable d = subject.ofType(type).observeOn(scheduler).subscribe(callback::onEvent);
        synchronized (subscriptions) {
            List<Disposable> list = subscriptions.get(subscriber);
            if (list == null) {
                list = new ArrayList<>();
                subscriptions.put(subscriber, list);
            }
            list.add(d);
        }
    }

    public void unregister(Object subscriber) {
        List<Disposable> list;
        synchronized (subscriptions) {
            list = subscriptions.remove(subscriber);
        }
        if (list != null) {
            for (Disposable d : list) {
                d.dispose();
            }
        }
    }

    public abstract static class Callback<T> {

        public abstract void onEvent(T t);

        @SuppressWarnings("unchecked")
        Class<T> eventType() {
            Type type = getClass().getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
            }
            return (Class<T>) Object.class;
        }
    }
}
