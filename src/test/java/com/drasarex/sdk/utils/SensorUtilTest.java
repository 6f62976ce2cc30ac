/*
 * Checks SensorUtil's head-tracking run: after startCarboard it keeps writing a 12-float
 * sensorData array, three rows of three head-view entries plus one acceleration component, and
 * stops writing while the activity or the run is paused and after a restart or stop. Each test
 * first builds the activity and registers four sensors; the rotation event feeds the head tracker
 * stub, whose head view is that vector's rotation matrix. sensorData is read by reflection and
 * polled, since ticks arrive asynchronously.
 */
package com.drasarex.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.drasarex.sdk.base.NativeInterface;
import com.drasarex.sdk.unity.HiARPlayerActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorUtilTest {
	/**
	 * Fixed rotation vector; its matrix, computed with SensorManager in the test, gives the
	 * expected head view.
	 */
	private static final float[] ROTATION = {0.1f, 0.2f, 0.3f};
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
	private ActivityController<HiARPlayerActivity> controller;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private Sensor rotation;

	@Before
	public void startActivityWithSensors() {
		controller = Robolectric.buildActivity(HiARPlayerActivity.class).setup();
		// Fails early if the native tracker does not load.
		assertTrue(NativeInterface.loadNativeLibrary());
		sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		sensors.addSensor(accelerometer);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		sensors.addSensor(rotation);
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	@Test
	public void sendsHeadViewColumnsAsRowsWithTheAccelerometer() throws Exception {
		float[] h = new float[16];
		SensorManager.getRotationMatrixFromVector(h, ROTATION);
		float[] a = {1f, 2f, 3f};

		// Orientation 0: row i is head-view column i, (h[i], h[i+4], h[i+8]), then acceleration
		// a[i].
		assertSends(0, a, new float[] {h[0], h[4], h[8], a[0], h[1], h[5], h[9], a[1], h[2], h[6], h[10], a[2]});
		// Orientation 1: row 0 takes column 1, row 1 the negated column 0, row 2 column 2;
		// acceleration stays at places 3, 7 and 11.
		assertSends(1, a, new float[] {h[1], h[5], h[9], a[0], -h[0], -h[4], -h[8], a[1], h[2], h[6], h[10], a[2]});
	}

	@Test
	public void sendsNothingWhilePausedAndGoesOnAfterResume() throws Exception {
		SensorUtil util = start(0, new float[] {1f, 2f, 3f});
		awaitSent(util, 3, 1f);

		// Pausing the activity alone holds the run, and resuming it lets the 5 through without a
		// new start.
		controller.pause();
		accelerate(5f);
		assertStays(util, 1f);
		controller.resume();
		awaitSent(util, 3, 5f);

		// pauseCarboard and resumeCarboard hold and release the run the same way.
		util.pauseCarboard();
		accelerate(7f);
		assertStays(util, 5f);
		util.resumeCarboard();
		awaitSent(util, 3, 7f);
		util.pauseCarboard();
		util.StopCardboard();
	}

	@Test
	public void restartOrStopEndsTheEarlierRun() throws Exception {
		SensorUtil util = start(0, new float[] {1f, 2f, 3f});
		awaitSent(util, 3, 1f);

		// A new tracker's head view is the identity: row 0 is (1, 0, 0) for orientation 0, (0, 1, 0) for 1.
		util.startCarboard(1);
		// Place 1 reads 1 under the new orientation-1 run; it must keep reading 1 for about 200 ms
		// after the earlier run's last possible tick.
		awaitSent(util, 1, 1f);
		Thread.sleep(40);
		for (int i = 0; i < 40; i++) {
			assertTrue("earlier run still sends", sensorData(util)[1] == 1f);
			Thread.sleep(5);
		}

		util.StopCardboard();
		assertFalse(sensors.hasListener(util));
		// After StopCardboard no tick may run: the live array is overwritten with -1 and must keep
		// it.
		Thread.sleep(40);
		((float[]) ReflectionHelpers.getField(util, "sensorData"))[3] = -1f;
		assertStays(util, -1f);

		util.startCarboard(0);
		accelerate(4f);
		awaitSent(util, 3, 4f);
		util.StopCardboard();
	}

	/**
	 * Polls up to 5 s for the expected layout, then pauses the run so the exact final comparison
	 * sees a settled array.
	 */
	private void assertSends(int orientation, float[] acceleration, float[] expected) throws Exception {
		SensorUtil util = start(orientation, acceleration);
		long deadline = System.currentTimeMillis() + 5000;
		while (!Arrays.equals(expected, sensorData(util)) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		util.pauseCarboard();
		assertArrayEquals(expected, sensorData(util), 0f);
	}

	private SensorUtil start(int orientation, float[] acceleration) {
		SensorUtil util = new SensorUtil();
		util.startCarboard(orientation);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, ROTATION).build(), rotation);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, acceleration).build(), accelerometer);
		return util;
	}

	private void accelerate(float x) throws InterruptedException {
		// Lets a tick that passed its pause check before the pause finish first.
		Thread.sleep(40);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0f, 0f}).build(), accelerometer);
	}

	private static void awaitSent(SensorUtil util, int place, float x) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		// Polls every 20 ms and fails once 5 s pass without place holding x.
		while (sensorData(util)[place] != x) {
			assertTrue("no tick sent " + x, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	private static void assertStays(SensorUtil util, float x) throws Exception {
		// Waits 200 ms, then expects place 3, the first acceleration component, still unchanged.
		Thread.sleep(200);
		assertTrue("sent while paused", sensorData(util)[3] == x);
	}

	private static float[] sensorData(SensorUtil util) {
		// A copy, so each comparison works on one snapshot rather than on an array a tick may be
		// writing.
		return ((float[]) ReflectionHelpers.getField(util, "sensorData")).clone();
	}
}
