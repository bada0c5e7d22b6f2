/*
 * Robolectric tests that drive the clock-in flow through a ClockInHost. Each test starts clock-in
 * with an optional area, feeds location fixes or EventBus events, and then idles the looper until
 * MQTT publishes arrive or services go away. setUp and tearDown bracket every test, so clock-in is
 * stopped through the ClockInSettings singleton before the host stops and nothing carries over
 * into the next test. Assertions read Robolectric shadows of the foreground notification, the
 * LocationManager listeners, the BLE scanner, the SoundPool and TextToSpeech.
 */
package com.dalvoza.itbgp.clockIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.media.SoundPool;

import com.dalvoza.common.bus.EventBus;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.attendance.ClockInFence;
import com.dalvoza.itbgp.clockIn.bean.ClockInArea;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.itbgp.clockIn.sound.SoundPlayer;
import com.dalvoza.itbgp.gaode.VirtualAreaService;
import com.dalvoza.mqttlib.MQTTManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClockInServiceTest {

    /** A square around (30.5, 120.5). */
    private static final String AREA = "[{\"latitude\":30.0,\"longitude\":120.0},{\"latitude\":30.0,\"longitude\":121.0},"
            + "{\"latitude\":31.0,\"longitude\":121.0},{\"latitude\":31.0,\"longitude\":120.0}]";

    /**
     * A new host is created for each test in setUp and stopped in tearDown.
     */
    private ClockInHost host;

    @Before
    public void setUp() throws Exception {
        host = new ClockInHost().start();
    }

    @After
    public void tearDown() throws Exception {
        // ClockInSettings is reached through getInstance, so its state outlives the test instance;
        // clock-in is stopped here before the host stops.
        ClockInSettings.getInstance().stopClockIn();
        host.stop();
    }

    @Test
    public void fixInsideTheAreaIsPublishedAsUploadGps() throws Exception {
        // The square spans latitudes 30 to 31 and longitudes 120 to 121, and the second argument
        // is an empty list.
        host.startClockIn(AREA, Collections.emptyList());
        assertNotNull("foreground notification while connected",
                shadowOf(host.service(ClockInService.class)).getLastForegroundNotification());

        // The first fix, (40.0, 116.0), is outside the square and the second is inside it, so the
        // upload-GPS payload awaited below must carry 30.5 and 120.5.
        host.fix(40.0, 116.0);
        host.fix(30.5, 120.5);

        // The awaited payload is JSON; identify names the call and params.value carries the fix
        // and the device number.
        JSONObject report = new JSONObject(host.awaitMessage(MqttTopics.uploadGpsTopic()));
        assertEquals("UploadGPS", report.getString("identify"));
        JSONObject value = report.getJSONObject("params").getJSONObject("value");
        assertEquals(30.5, value.getDouble("latitude"), 1e-9);
        assertEquals(120.5, value.getDouble("longitude"), 1e-9);
        assertEquals("dev-4", value.getString("deviceNumber"));
    }

    @Test
    public void stopClockInStopsThePublishing() throws Exception {
        // With a null area, the fix at (22.0, 113.0) is still expected to be published, because
        // the test waits for it.
        host.startClockIn(null, Collections.emptyList());
        ClockInService service = host.service(ClockInService.class);
        host.fix(22.0, 113.0);
        host.awaitMessage(MqttTopics.uploadGpsTopic());
        // Publishes counted so far; the same count must hold after clock-in stops and a second has
        // passed.
        int published = host.count(MqttTopics.uploadGpsTopic());

        ClockInSettings.getInstance().stopClockIn();
        // Stopping clock-in must take down the MQTT service, which is seen as MQTTManager
        // reporting no service.
        host.idleUntil("the MQTT service to stop", () -> MQTTManager.getInstance().getService() == null);
        assertTrue("foreground notification removed", shadowOf(service).isForegroundStopped());

        // Waits a further second of wall-clock time, so a late location fix or scan result would
        // have had time to publish before the listeners and the count are checked.
        long end = System.currentTimeMillis() + 1000;
        host.idleUntil("a second", () -> System.currentTimeMillis() > end);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        assertTrue("no location requests", shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue("no BLE scan", shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertEquals(published, host.count(MqttTopics.uploadGpsTopic()));
    }

    @Test
    public void fenceServiceStopsItsFixesAtDestroy() throws Exception {
        // The fence is parsed from the same square before the service is created; the test then
        // waits until the service has registered location listeners.
        ClockInFence.parseFence(new JSONArray(AREA));
        ServiceController<VirtualAreaService> fence = Robolectric.buildService(VirtualAreaService.class).create();
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        host.idleUntil("the fence's location requests", () -> !shadowOf(lm).getLocationUpdateListeners().isEmpty());

        fence.destroy();
        // The condition already holds, so this call only gives queued main-looper work a chance to
        // run before the listeners are checked.
        host.idleUntil("the fence removed", () -> true);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void beaconBeforeSpeechIsReadyPlaysTheSound() throws Exception {
        host.startClockIn(null, Collections.emptyList());
        // A beacon hit is modelled as a ClockInArea.BlueTooth with a label, posted on the
        // EventBus.
        ClockInArea.BlueTooth point = new ClockInArea.BlueTooth();
        point.setLabelName("西门");
        EventBus.getInstance().post(point);
        host.idleUntil("the event", () -> true);

        // SoundPlayer keeps its SoundPool in a private field named pool, which is read by
        // reflection so the shadow can report whether R.raw.alert was played.
        SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(), "pool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alert));
        // No text may be spoken, because the event arrives before speech is ready; only the alert
        // sound plays.
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
