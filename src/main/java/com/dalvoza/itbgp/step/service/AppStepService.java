package com.dalvoza.itbgp.step.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.step.StepController;

/**
 * Counts steps from the step sensor for {@link StepController}. With the step counter (mode 2, a
 * running total since boot) {@link #refresh} hands over the steps since the last refresh; with the
 * step detector (mode 1, one event a step) each step raises the pending count, and
 * {@link #refreshWithSteps} takes the reported steps off it.
 */
public class AppStepService extends Service implements SensorEventListener {

    public static final int MODE_DETECTOR = 1;
    public static final int MODE_COUNTER = 2;

    private SensorManager sensorManager;
    private int mode;
    private float counterBase = -1;
    private float counterLast = -1;
    private int detectedSteps;

    public static void start(Context context) {
        context.startService(new Intent(context, AppStepService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, AppStepService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mode = MODE_COUNTER;
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            mode = MODE_DETECTOR;
        }
        if (sensor == null) {
            Logger.e("AppStepService", "no step sensor");
        } else {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        StepController.getInstance().setMode(mode);
        StepController.getInstance().setStepService(this);
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            counterLast = event.values[0];
            if (counterBase < 0) {
                counterBase = counterLast;
            }
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            detectedSteps++;
            StepController.getInstance().setPendingSteps(detectedSteps);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Step counter: hands the steps since the last refresh to the controller. */
    public synchronized void refresh() {
        if (counterBase < 0) {
            return;
        }
        StepController.getInstance().setPendingSteps((int) (counterLast - counterBase));
        counterBase = counterLast;
    }

    /** Step detector: the controller reports steps, which leave the pending count. */
    public synchronized void refreshWithSteps(int steps) {
        detectedSteps = Math.max(0, detectedSteps - steps);
    }
}
