// Small working replacement for the Cardboard head tracker, which no registry serves and the app
// that loads this library brings. The head view is the rotation matrix of Android's
// rotation-vector sensor; it is the identity until the first reading.
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public class HeadTracker implements SensorEventListener {
	private final SensorManager sensorManager;
	private final float[] headView = new float[16];

	private HeadTracker(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
		Matrix.setIdentityM(headView, 0);
	}

	public static HeadTracker createFromContext(Context context) {
		return new HeadTracker((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
	}

	public void startTracking() {
		Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopTracking() {
		sensorManager.unregisterListener(this);
	}

	public void getLastHeadView(float[] headView, int offset) {
		synchronized (this.headView) {
			System.arraycopy(this.headView, 0, headView, offset, 16);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (headView) {
			SensorManager.getRotationMatrixFromVector(headView, event.values);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
