/*
 * Declares the native calls into the HiARWrapper library for sensor data, camera frames and frame
 * processing, and a loader that reports success as a boolean.
 */
package com.drasarex.sdk.base;

public class NativeInterface {

	private static final String LIBRARY_NAME = "HiARWrapper";
	
	public static native void hiarInputSensorData(float [] sensorData);
	public static native boolean hiarObtainCameraImage(byte []imageData, int width, int height);
	public static native boolean hiarProcessFrame();
	
	/**
	 * Returns false instead of throwing when the library cannot be found or linked, so callers can
	 * go on without it.
	 */
	public static boolean loadNativeLibrary() {
		try {
			System.loadLibrary(LIBRARY_NAME);
			return true;
		} catch (Exception | UnsatisfiedLinkError e) {
			return false;
		}
	}
	
}
