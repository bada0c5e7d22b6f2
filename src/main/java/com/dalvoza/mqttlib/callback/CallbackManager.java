package com.dalvoza.mqttlib.callback;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands each service event on to every callback added through {@link com.dalvoza.mqttlib.MQTTManager#init};
 * a callback added twice is kept once.
 */
public class CallbackManager implements MessageCallback {

    private final CopyOnWriteArraySet<MessageCallback> callbacks = new CopyOnWriteArraySet<>();

    public void addCallback(MessageCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void clear() {
        callbacks.clear();
    }

    @Override
    public void onMessage(int type, String message, String topic) {
        for (MessageCallback callback : callbacks) {
            callback.onMessage(type, message, topic);
        }
    }
}
