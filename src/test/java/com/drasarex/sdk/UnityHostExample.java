package com.drasarex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.drasarex.sdk.base.NativeInterface;
import com.drasarex.sdk.unity.CameraDevice;
import com.drasarex.sdk.unity.CameraDevice1;
import com.drasarex.sdk.unity.HiARMediaPlayer;
import com.drasarex.sdk.unity.HiARPlayerActivity;
import com.drasarex.sdk.utils.SensorUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the part of the Unity app that loads this library: Android starts the activity, then the
 * app's scripts create the library's classes and call them, as below. Robolectric plays Android
 * and the devices. Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		// 1. Android starts the activity.
		ShadowLog.stream = System.out;
		ActivityController<HiARPlayerActivity> activity = Robolectric.buildActivity(HiARPlayerActivity.class).setup();

		// 2. The device: a back camera with 16:9 preview sizes, and the head-tracking sensors.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera probe = Camera.open(0);
		shadowOf(probe.getParameters()).initSupportedPreviewSizes();
		shadowOf(probe.getParameters()).addSupportedPreviewSize(1920, 1080);
		shadowOf(probe.getParameters()).addSupportedPreviewSize(1280, 720);
		probe.release();
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.get().getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		sensors.addSensor(accelerometer);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		sensors.addSensor(rotation);

		// 3. Camera frames to the tracker.
		if (!NativeInterface.loadNativeLibrary()) {
			throw new IllegalStateException("native tracker not loaded");
		}
		CameraDevice camera = new CameraDevice();
		if (!camera.open(new CameraDevice1().FindBackCamera())) {
			throw new IllegalStateException("back camera not opened");
		}
		camera.startPreview(0);
		Camera device = ReflectionHelpers.getField(camera, "mCamera");
		shadowOf(device).invokePreviewCallback(shadowOf(device).getAddedCallbackBuffers().get(0));
		camera.stopPreview();
		camera.closeCamera();

		// 4. Head tracking to the tracker.
		SensorUtil headTracking = new SensorUtil();
		headTracking.startCarboard(0);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {0f, 0f, 0.3826834f}).build(), rotation);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.81f, 0f}).build(), accelerometer);
		Thread.sleep(100);
		headTracking.pauseCarboard();
		headTracking.StopCardboard();

		// 5. A video, whose events go back to Unity's "VideoPlayer" object.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("intro.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		HiARMediaPlayer player = new HiARMediaPlayer();
		player.setDataSource("intro.mp4");
		player.prepare();
		player.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		player.stopVideo();
		shadowOf(Looper.getMainLooper()).idle();

		// 6. The app goes to the background and comes back.
		activity.pause();
		activity.resume();
	}
}
