/*
 * Robolectric tests of the clock-in flow, driven through ClockInHost. The first test covers a
 * configured beacon found by a BLE scan: it is announced by text-to-speech, carried in the next
 * GPS report published over MQTT, and posted as a ClockInBlueTooth event. The second shows that a
 * beacon seen with no beacon list is still reported. The third shows that GPS reports the platform
 * never acknowledges are resent on the history topic, while acknowledged ones are not. Each test
 * starts a fresh host and ends by stopping clock-in and then the host.
 */
package com.dalvoza.itbgp.clockIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.blankj.rxbus.RxBus;
import com.dalvoza.common.bus.ActivityWatcher;
import com.dalvoza.common.bus.EventBus;
import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.clockIn.bean.BluetoothBean;
import com.dalvoza.itbgp.clockIn.bean.ClockInArea;
import com.dalvoza.itbgp.clockIn.bean.ClockInBlueTooth;
import com.dalvoza.itbgp.clockIn.ble.BleBeaconEvent;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Here ClockInManager and the beacon event read the time from Robolectric's clock, so that a test
 * can let a report grow old.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalvoza.itbgp.clockIn.ClockInManager", "com.dalvoza.itbgp.clockIn.ble"})
public class ClockInManagerTest {

    private ClockInHost host;

    @Before
    public void setUp() throws Exception {
        host = new ClockInHost().start();
    }

    @After
    public void tearDown() throws Exception {
        // Clock-in is stopped before the host, so its services stop while the broker is still
        // running.
        ClockInSettings.getInstance().stopClockIn();
        host.stop();
    }

    /** An iBeacon advertisement with the clock-in UUID from the device at address. */
    private static ScanResult beacon(String address) {
        // Raw advertisement bytes, parsed by ScanRecord the way a real scan would deliver them.
        byte[] ad = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
                0x76, 0x61, 0x6e, 0x6b, 0x65, 0x20, 0x73, 0x65, 0x72, 0x76, 0x69, 0x63, 0x65, 0x00, 0x00, 0x00,
                0x00, 0x01, (byte) 0xff, (byte) 0xfe, (byte) 0xc5};
        // Signal strength of -60 and the current elapsed time as the scan timestamp.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(ad), -60, SystemClock.elapsedRealtimeNanos());
    }

    @Test
    public void configuredBeaconIsPublishedPostedAndSpoken() throws Exception {
        String address = "AA:BB:CC:DD:EE:01";
        List<String> posted = new ArrayList<>();
        // mainThread delivers on the main looper, which only idleUntil drains, hence the wait for
        // the event further down.
        ActivityWatcher.getInstance().subscribe(this, AndroidSchedulers.mainThread(), new RxBus.Callback<ClockInBlueTooth>() {
            @Override
            public void onEvent(ClockInBlueTooth blueTooth) {
                posted.add(blueTooth.getLabelCode());
            }
        });
        ClockInArea.BlueTooth point = new ClockInArea.BlueTooth();
        // The label code is set to the scanned address, and the report later carries it as
        // pointId.
        point.setLabelCode(address);
        point.setLabelName("东门");
        host.startClockIn(null, Collections.singletonList(point));
        // Chinese is made available, and then onInit is delivered by hand, because Robolectric
        // does not call it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Every scan callback that the app registered gets the same beacon result.
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(1, beacon(address));
        }
        // The announcement is the label name followed by a fixed suffix.
        host.idleUntil("the announcement", () -> "东门已打卡".equals(shadowOf(tts).getLastSpokenText()));
        // The beacon is sent with a GPS report, so a fix is needed before the upload appears.
        host.fix(22.0, 113.0);

        // Takes the upload whose payload contains the address.
        JSONObject value = new JSONObject(host.awaitMessage(MqttTopics.uploadGpsTopic(), address))
                .getJSONObject("params").getJSONObject("value");
        assertEquals(address, value.getJSONArray("bluetooth").getJSONObject(0).getString("pointId"));
        host.idleUntil("the ClockInBlueTooth event", () -> posted.contains(address));
        // Removes the subscription made with this test as its key.
        EventBus.getInstance().unregister(this);
    }

    private Set<Double> latitudes(JSONArray gps) throws Exception {
        Set<Double> set = new HashSet<>();
        for (int i = 0; i < gps.length(); i++) {
            set.add(gps.getJSONObject(i).getDouble("latitude"));
        }
        return set;
    }

    /** A fix, and the id of its report. */
    private String report(double latitude) throws Exception {
        host.fix(latitude, 100.0);
        // The trailing comma stops a latitude from matching a longer value that begins with the
        // same digits.
        return new JSONObject(host.awaitMessage(MqttTopics.uploadGpsTopic(), "\"latitude\":" + latitude + ",")).getString("id");
    }

    /** The beacon's event runs here, as the scan's thread runs it. */
    @Test
    public void beaconSeenWithNoBeaconListIsReported() throws Exception {
        // No beacon list at all: null rather than empty.
        host.startClockIn(null, null);
        BluetoothBean seen = new BluetoothBean();
        seen.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02"));
        // run is called directly on the test thread, not through a scanner.
        new BleBeaconEvent(seen).run();
        host.fix(22.0, 113.0);
        host.awaitMessage(MqttTopics.uploadGpsTopic(), "AA:BB:CC:DD:EE:02");
    }

    @Test
    public void unackedReportIsResentAsHistoryAndAnAckedOneIsNot() throws Exception {
        // An empty beacon list, so the reports carry only GPS.
        host.startClockIn(null, Collections.emptyList());
        // twice: the second resend shows that the first one ended, and takes the report (40) that
        // was still young at the first reply
        for (int round = 0; round < 2; round++) {
            double unacked = 10 + round;
            double acked = 20 + round;
            report(unacked);
            // Moves Robolectric's clock on 21 s before the next two reports, so at the reply the
            // first report is old and the others are young.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
            String ackedId = report(acked);
            report(40 + round);

            // Acknowledges only the middle report, by its id, as the platform's reply would.
            host.publish(MqttTopics.uploadGpsReplyTopic(), "{\"id\":\"" + ackedId + "\"}");
            // Waits until the manager has something queued to resend.
            host.idleUntil("the unacked report in the cache", () -> GpsQueueManager.getInstance().needUpload());
            // One more fix is given before the resend is awaited.
            host.fix(30.0, 100.0);

            JSONObject history = new JSONObject(host.awaitMessage(MqttTopics.uploadHistoryGpsTopic()));
            assertEquals("UploadHistoryGPS", history.getString("identify"));
            Set<Double> resent = latitudes(history.getJSONObject("params").getJSONObject("value").getJSONArray("gps"));
            assertTrue(resent.contains(unacked));
            assertFalse(resent.contains(acked));
            // Report 40 from round 0 is still young at the first reply. After round 1's 21 s
            // advance it is old and unacknowledged, so only the second resend holds it.
            assertEquals(round == 1, resent.contains(40.0));
        }
    }
}
