/*
 * Stands in for the device and the platform around the clock-in code in Robolectric tests. start
 * brings up an in-memory Moquette broker on a free loopback port and puts its URL and a short fix
 * interval into system properties. It then connects an observer client to every topic and binds
 * Paho's MqttService. Robolectric only records startService and stopService, so runServices
 * creates, starts and destroys those services itself and lists them as running. idleUntil
 * alternates that with draining the main looper until a condition holds. Received messages go into
 * a list that awaitMessage and count read under its lock.
 */
package com.dalvoza.itbgp.clockIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalvoza.itbgp.attendance.ClockInFence;
import com.dalvoza.itbgp.clockIn.bean.ClockInArea;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.mqttlib.MQTTManager;
import com.dalvoza.mqttlib.MQTTService;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Test host for the clock-in jobs: Moquette on loopback (its URL in the itbgp.mqtt.url setting), a
 * client on it that records every message, and the host work that Robolectric leaves to a test:
 * creating the services that the app starts (and listing them as running), destroying those it
 * stops, and binding Paho's service.
 */
public class ClockInHost {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class name, with one controller for each service that has been started and
     * not yet stopped.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Each entry is {topic, payload}. Entries are written on the MQTT client's thread and read on
     * the test thread, so every access locks the list.
     */
    private final List<String[]> messages = new ArrayList<>();
    private Server broker;
    private MqttClient observer;

    /** Starts the broker and its client; the device is dev-4, with a fix every 200 ms. */
    public ClockInHost start() throws Exception {
        // Set as a system property before any service starts, so the location tracker's interval
        // is short in tests.
        System.setProperty("itbgp.location.intervalMs", "200");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MqttTopics.setDeviceNumber("dev-4");
        int port;
        // Binding port 0 and then closing the socket gives a free port number for the broker.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        // In memory and anonymous, so nothing is kept between tests and clients need no
        // credentials.
        props.setProperty("persistence_enabled", "false");
        props.setProperty("allow_anonymous", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
        String url = "tcp://127.0.0.1:" + port;
        // The code under test and AppStart read the broker URL from this property.
        System.setProperty("itbgp.mqtt.url", url);
        observer = new MqttClient(url, "observer-" + port, new MemoryPersistence());
        // the broker may still be coming up, or drop the connection just made (Connection lost):
        // connect and subscribe are tried again together
        for (int attempt = 1; ; attempt++) {
            try {
                if (!observer.isConnected()) {
                    observer.connect();
                }
                // Subscribes to "#", which is every topic, at QoS 1. The listener runs on the
                // client's thread.
                observer.subscribe("#", 1, (topic, message) -> {
                    synchronized (messages) {
                        messages.add(new String[]{topic, new String(message.getPayload(), StandardCharsets.UTF_8)});
                    }
                });
                break;
            } catch (MqttException e) {
                // After the third failure the last exception propagates; between attempts the loop
                // waits 200 ms.
                if (attempt == 3) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        // Robolectric does not bind services by itself, so the Paho service is created here and
        // its binder is returned for any bindService to it.
        MqttService paho = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), paho.onBind(new Intent()));
        return this;
    }

    /** As MainActivity does for setPointArea: the area config, then the service, until MQTT is connected. */
    public void startClockIn(String area, List<ClockInArea.BlueTooth> beacons) throws Exception {
        // A null area gives null points, which are passed as they are to both the manager and the
        // fence.
        JSONArray points = area == null ? null : new JSONArray(area);
        ClockInManager.getInstance().setAreaConfig(points, beacons);
        ClockInFence.parseFence(points);
        app.startService(new Intent(app, ClockInService.class));
        // Services that the app starts are created only when idleUntil calls runServices, so this
        // loop both drives them and waits for the connection.
        idleUntil("the MQTT connection", () -> {
            MQTTService service = MQTTManager.getInstance().getService();
            return service != null && service.isConnected();
        });
    }

    /** A satellite fix, once the tracker asks for one. */
    public void fix(double latitude, double longitude) throws Exception {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Waits until the GPS provider has a listener; a location simulated earlier would reach no
        // one.
        idleUntil("a location request", () -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    public void stop() throws Exception {
        // The stop is only recorded here. runServices then destroys ClockInService, and any other
        // services still held are destroyed after it.
        app.stopService(new Intent(app, ClockInService.class));
        runServices();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        // The observer disconnects before the broker stops, so its disconnect reaches a running
        // broker.
        observer.disconnect();
        observer.close();
        broker.stopServer();
    }

    /** Publishes as the platform would, e.g. a reply to the device. */
    public void publish(String topic, String payload) throws Exception {
        // The observer is subscribed to every topic, and an MQTT broker delivers to all matching
        // subscriptions, so this message may also come back into the record.
        observer.publish(topic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        // Null if the service has not been started through runServices or has since been stopped.
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        // Started services are processed before stopped ones, so a start and a stop recorded in
        // the same pass create the service and then destroy it.
        while ((intent = shadow.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Paho's service is skipped because start already set it up and bound it.
            if (name.equals(MqttService.class.getName())) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // The first start creates the service. Later starts of the same class reuse it and
                // only deliver onStartCommand again.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            // Every start is delivered with flags 0 and startId 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        // The running list is rebuilt from the services that remain, so a query to ActivityManager
        // sees exactly these.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            running.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
    }

    /** Runs the started services and the main looper until the condition holds (15 s at most). */
    public void idleUntil(String what, BooleanSupplier condition) throws Exception {
        // The 15 s deadline uses wall-clock time; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            runServices();
            // Runs everything queued on the main looper before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // A short pause lets work on other threads, such as the MQTT client, progress between
            // passes.
            Thread.sleep(20);
        }
    }

    /** Waits for the first message on the topic that holds part, takes it out of the record and returns it. */
    public String awaitMessage(String topic, String part) throws Exception {
        // The first lookup does not remove, so a timeout leaves the record as it was; the second
        // lookup then removes that same first match.
        idleUntil("a message on " + topic + " with " + part, () -> find(topic, part, false) != null);
        return find(topic, part, true);
    }

    public String awaitMessage(String topic) throws Exception {
        return awaitMessage(topic, "");
    }

    /** The messages recorded so far on the topic. */
    public int count(String topic) {
        // Messages already taken by awaitMessage are not counted.
        synchronized (messages) {
            int n = 0;
            for (String[] m : messages) {
                if (m[0].equals(topic)) {
                    n++;
                }
            }
            return n;
        }
    }

    private String find(String topic, String part, boolean remove) {
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                // The topic must match exactly and part is a substring of the payload; the
                // earliest recorded match wins.
                if (messages.get(i)[0].equals(topic) && messages.get(i)[1].contains(part)) {
                    return remove ? messages.remove(i)[1] : messages.get(i)[1];
                }
            }
            return null;
        }
    }
}
