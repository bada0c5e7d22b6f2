package com.dalvoza.mqttlib.callback;

/**
 * Receives what {@link com.dalvoza.mqttlib.MQTTService} hands on: type 0 when the connection is made
 * (message holds the connection's credentials as JSON), 1 for a message that arrived on topic, 2 when
 * the connection is lost.
 */
public interface MessageCallback {

    void onMessage(int type, String message, String topic);
}
