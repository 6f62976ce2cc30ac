/*
 * Feeds head orientation and accelerometer readings to native code. The constructor registers
 * accelerometer, magnetic and gyroscope listeners. startCarboard creates a HeadTracker and a
 * Timer. Every 20 ms, while isRuning is true and the player activity is not paused, the timer task
 * reads the tracker's head view, packs it with the latest accelerometer values into sensorData and
 * hands that to NativeInterface.hiarInputSensorData. onSensorChanged and the timer task run on
 * different threads, and sensorDataLock covers the accelerometer array swap and the packing.
 */
package com.drasarex.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;
import com.drasarex.sdk.base.NativeInterface;
import com.drasarex.sdk.unity.HiARPlayerActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class SensorUtil implements SensorEventListener {

    private SensorManager sensorManager = null;
    private Sensor accelerometer;
    private Sensor magnetic;
    private Sensor gyroscope;

    private HeadTracker mHeadTracker = null;

    private Timer mTimer = null;
    /**
     * 4x4 head-view matrix that getRotationMatrix overwrites at the start of each tick.
     */
    public float[] mHeadView = new float[16];
    public float[] mAngles = new float[3];

    public ReentrantLock sensorDataLock = new ReentrantLock();
    /**
     * Three rows of four floats, rebuilt in place on every tick and sent as one array.
     */
    private float[] sensorData = new float[12];
    private Context mContext = null;
    /**
     * Replaced as a whole array by onSensorChanged, never written element by element.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];
    private float[] gyroValues = new float[3];

    private boolean isRuning = false;

    /**
     * HiARPlayerActivity.hiarPlayer must already be set, since its context supplies the
     * SensorManager.
     */
    public SensorUtil() {
        LogUtil.Logi("SensorUtil");
        mContext = HiARPlayerActivity.hiarPlayer;
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // Readings start arriving now, so accelerometerValues holds data before the first timer
        // tick.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Must run before pause/resume matter and before StopCardboard. Each call stops the earlier
     * run and creates a new tracker and a new timer. oritation 0–3 selects the row layout. Any
     * other value sends sensorData unchanged.
     */
    public void startCarboard(final int oritation) {
        LogUtil.Logi("startCarboard");

        if (mTimer != null) {
            StopCardboard();
        }
        // StopCardboard unregisters this listener, so it is registered again here. On the first
        // call this repeats the constructor's registration.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        StartCardboard(mContext);
        // A cancelled Timer can't schedule new tasks, so each start needs a fresh one before
        // setTimerTask.
        mTimer = new Timer();
        setTimerTask(oritation);

        isRuning = true;
    }

    public void pauseCarboard() {
        // Only gates the timer task; the timer, the tracker and the listeners keep running.
        isRuning = false;
    }

    public void resumeCarboard() {
        isRuning = true;
    }

    // Every 20 ms, sends the head rotation (remapped for the screen orientation)
    // together with the accelerometer values to the native side as a 3x4 matrix.
    private void setTimerTask(final int oritation) {
        // The first run comes after 20 ms, and each later run 20 ms after the previous one, at
        // about 50 sends per second.
        mTimer.schedule(new TimerTask() {
            public void run() {
                // Either the activity's static pause flag or pauseCarboard is enough to stop
                // sending.
                if (!HiARPlayerActivity.pause && isRuning) {
                    getRotationMatrix();
                    sensorDataLock.lock();
                    // Columns 0 to 2 of each row take head-view elements and column 3 takes
                    // accelerometer x, y or z. Case 0 copies elements 0,4,8, then 1,5,9, then
                    // 2,6,10 unchanged. The third row is the same in every case.
                    if (oritation == 0) {
                        sensorData[0] = mHeadView[0];
                        sensorData[1] = mHeadView[4];
                        sensorData[2] = mHeadView[8];
                        sensorData[3] = accelerometerValues[0];
                        sensorData[4] = mHeadView[1];
                        sensorData[5] = mHeadView[5];
                        sensorData[6] = mHeadView[9];
                        sensorData[7] = accelerometerValues[1];
                        sensorData[8] = mHeadView[2];
                        sensorData[9] = mHeadView[6];
                        sensorData[10] = mHeadView[10];
                        sensorData[11] = accelerometerValues[2];
                    } else if (oritation == 1) {
                        sensorData[0] = mHeadView[1];
                        sensorData[1] = mHeadView[5];
                        sensorData[2] = mHeadView[9];
                        sensorData[3] = accelerometerValues[0];
                        sensorData[4] = -mHeadView[0];
                        sensorData[5] = -mHeadView[4];
                        sensorData[6] = -mHeadView[8];
                        sensorData[7] = accelerometerValues[1];
                        sensorData[8] = mHeadView[2];
                        sensorData[9] = mHeadView[6];
                        sensorData[10] = mHeadView[10];
                        sensorData[11] = accelerometerValues[2];
                    } else if (oritation == 2) {
                        sensorData[0] = -mHeadView[1];
                        sensorData[1] = -mHeadView[5];
                        sensorData[2] = -mHeadView[9];
                        sensorData[3] = accelerometerValues[0];
                        sensorData[4] = mHeadView[0];
                        sensorData[5] = mHeadView[4];
                        sensorData[6] = mHeadView[8];
                        sensorData[7] = accelerometerValues[1];
                        sensorData[8] = mHeadView[2];
                        sensorData[9] = mHeadView[6];
                        sensorData[10] = mHeadView[10];
                        sensorData[11] = accelerometerValues[2];
                    } else if (oritation == 3) {
                        sensorData[0] = -mHeadView[0];
                        sensorData[1] = -mHeadView[4];
                        sensorData[2] = -mHeadView[8];
                        sensorData[3] = accelerometerValues[0];
                        sensorData[4] = -mHeadView[1];
                        sensorData[5] = -mHeadView[5];
                        sensorData[6] = -mHeadView[9];
                        sensorData[7] = accelerometerValues[1];
                        sensorData[8] = mHeadView[2];
                        sensorData[9] = mHeadView[6];
                        sensorData[10] = mHeadView[10];
                        sensorData[11] = accelerometerValues[2];
                    }
                    // With isDebug on, these four lines are logged on every tick, about 200 log
                    // lines per second.
                    LogUtil.Logi("oritation: " + oritation + String.format(" %f %f %f %f", sensorData[0], sensorData[1], sensorData[2], sensorData[3]));
                    LogUtil.Logi("oritation: " + oritation + String.format(" %f %f %f %f", sensorData[4], sensorData[5], sensorData[6], sensorData[7]));
                    LogUtil.Logi("oritation: " + oritation + String.format(" %f %f %f %f", sensorData[8], sensorData[9], sensorData[10], sensorData[11]));
                    LogUtil.Logi("-------------------------------------");

                    sensorDataLock.unlock();
                    // Layout is row by row: indices 0 to 3, 4 to 7, then 8 to 11.
                    NativeInterface.hiarInputSensorData(sensorData);
                }
            }
        }, 20, 20);
    }

    /**
     * getRotationMatrix and StopCardboard use the tracker made here, so this must run before
     * either of them.
     */
    public void StartCardboard(Context cont) {
        mHeadTracker = HeadTracker.createFromContext(cont);
        mHeadTracker.startTracking();
    }

    /**
     * Requires an earlier startCarboard, which creates mHeadTracker. Also stops the timer and the
     * sensor listeners; startCarboard starts them again.
     */
    public void StopCardboard() {
        mHeadTracker.stopTracking();
        mTimer.cancel();
        // A single call unregisters all three sensors.
        sensorManager.unregisterListener(this);
    }

    public void getRotationMatrix() {
        // Copies the tracker's latest 16-float head view into mHeadView, starting at offset 0.
        mHeadTracker.getLastHeadView(mHeadView, 0);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            sensorDataLock.lock();
            // Cloned and swapped in under the lock, so the timer task reads either the old array
            // or the new one, never a mix of both.
            accelerometerValues = event.values.clone();
            sensorDataLock.unlock();
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticFieldValues = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            gyroValues = event.values;
        }
    }


}
