package com.dalvoza.itbgp.clockIn.mqtt;

import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.clockIn.ClockInManager;
import com.dalvoza.itbgp.clockIn.bean.mq.GpsReplyBean;
import com.dalvoza.itbgp.util.GsonProvider;
import com.dalvoza.mqttlib.MQTTManager;
import com.dalvoza.mqttlib.MQTTService;
import com.dalvoza.mqttlib.callback.MessageCallback;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/**
 * The clock-in side of the MQTT library: publishes through the running {@link MQTTService}, tells
 * the adapter when the connection comes and goes, and hands the replies to GPS reports on to
 * {@link ClockInManager#removeAcknowledgedGps}.
 */
public class MqttManager implements MessageCallback {

    /**
     * Hears the broker connection come (connect) and go (disconnect).
     */
    public abstract static class MqttCallbackAdapter {
        public void connect() {
        }

        public void disconnect() {
        }
    }

    private static final MqttManager INSTANCE = new MqttManager();

    public static MqttManager getInstance() {
        return INSTANCE;
    }

    private volatile MqttCallbackAdapter adapter;

    private MqttManager() {
    }

    public void setCallbackAdapter(MqttCallbackAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Stops the MQTT service and tells the adapter that the connection is gone.
     */
    public void stop() {
        MQTTManager.getInstance().stop();
        MqttCallbackAdapter current = adapter;
        adapter = null;
        if (current != null) {
            current.disconnect();
        }
    }

    @Override
    public void onMessage(int type, String message, String topic) {
        MqttCallbackAdapter current = adapter;
        if (type == 0 && current != null) {
            current.connect();
        } else if (type == 2 && current != null) {
            current.disconnect();
        } else if (type == 1 && MqttTopics.uploadGpsReplyTopic().equals(topic)) {
            try {
                GpsReplyBean reply = GsonProvider.getGson().fromJson(message, GpsReplyBean.class);
                if (reply != null && reply.getId() != null) {
                    ClockInManager.getInstance().removeAcknowledgedGps(reply);
                }
            } catch (RuntimeException e) {
                Logger.e("MqttManager", "bad reply on " + topic + ": " + message);
            }
        }
    }

    /** Publishes at QoS 1; the listener hears whether the broker took it. */
    public void publishWithCallback(String topic, String message, IMqttActionListener listener) {
        MQTTService service = MQTTManager.getInstance().getService();
        if (service != null) {
            service.publishWithCallback(topic, message, 1, listener);
        } else {
            listener.onFailure(null, null);
        }
    }
}
