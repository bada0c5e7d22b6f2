/*
 * Tests the step pipeline on top of ClockInHost. Clock-in starts with no area, and one GPS fix is
 * awaited on MQTT before StepController starts the step service. Step-counter readings are sent
 * through the SensorManager shadow, and the test waits for a batch-property post that contains a
 * given StepCount fragment. tearDown stops the step service, then clock-in, then the host.
 */
package com.dalvoza.itbgp.step;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalvoza.itbgp.attendance.ClockInSettings;
import com.dalvoza.itbgp.clockIn.ClockInHost;
import com.dalvoza.itbgp.clockIn.mqtt.MqttTopics;
import com.dalvoza.itbgp.util.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StepControllerTest {

    private ClockInHost host;

    @Before
    public void setUp() throws Exception {
        host = new ClockInHost().start();
    }

    @After
    public void tearDown() throws Exception {
        StepController.getInstance().stopService();
        ClockInSettings.getInstance().stopClockIn();
        host.stop();
    }

    /** Clock-in runs with a fix (no area), then the step service starts, as MainActivity does. */
    private void startSteps() throws Exception {
        host.startClockIn(null, Collections.emptyList());
        host.fix(22.0, 113.0);
        // Waiting for the GPS publish shows that MQTT is already publishing before the step
        // service starts.
        host.awaitMessage(MqttTopics.uploadGpsTopic());
        StepController.getInstance().startService();
    }

    @Test
    public void aWalksStepsInOneReportAtTheDefaultIntervalArePublishedAsCounted() throws Exception {
        SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The step counter is added before the service starts, so the sensor is there when the
        // service registers its listener.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(counter);
        startSteps();
        host.idleUntil("the step sensor listener", () -> !shadowOf(sm).getListeners().isEmpty());

        // The counter is cumulative: readings of 1000 and then 1017 give 17 steps in one report,
        // and a later 1030 gives 13 in the next.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000}).build());
        // About 100 steps a minute, for one report at the default interval (10 s).
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1017}).build());

        host.awaitMessage(MqttTopics.batchPropertyPostTopic(), "\"StepCount\":[{\"value\":{\"Count\":17}");
        // and the next walk in the next report, an interval later
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1030}).build());
        host.awaitMessage(MqttTopics.batchPropertyPostTopic(), "\"StepCount\":[{\"value\":{\"Count\":13}");
    }

    @Test
    public void stepsCachedByAnEarlierRunAreRestoredAndSent() throws Exception {
        // A cached batch post is stored under step_key_cache before the start; the awaited
        // fragment must match its Count of 9 and its time exactly.
        SharedPrefs.getInstance(RuntimeEnvironment.getApplication()).putString("step_key_cache",
                "{\"id\":\"99999\",\"version\":\"1.0\",\"sys\":{\"ack\":0},\"method\":\"thing.event.property.batch.post\","
                        + "\"params\":{\"events\":{\"StepCount\":[{\"value\":{\"Count\":9},\"time\":1622018473971}]}}}");
        startSteps();

        host.awaitMessage(MqttTopics.batchPropertyPostTopic(), "{\"value\":{\"Count\":9},\"time\":1622018473971}");
    }
}
