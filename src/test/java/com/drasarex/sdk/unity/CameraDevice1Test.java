/*
 * Exercises CameraDevice1 on Robolectric's camera shadow: finding cameras by facing, opening one
 * at the largest 16:9 preview size in device mode 2, handing preview frames to NativeInterface
 * only between startPreview and stopPreview, and reopening with restartCamera.
 */
package com.drasarex.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.drasarex.sdk.base.NativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraDevice1Test {
	private final CameraDevice1 device = new CameraDevice1();

	@Test
	public void findsCamerasByFacing() {
		// No camera info is registered yet, so both lookups return -1.
		assertEquals(-1, device.FindBackCamera());
		assertEquals(-1, device.FindFrontCamera());

		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		assertEquals(1, device.FindBackCamera());
		assertEquals(0, device.FindFrontCamera());
	}

	@Test
	public void previewsTheLargest16by9SizeAndFeedsFramesOnlyWhilePreviewing() {
		// Mode 2 takes the largest 16:9 size, so of the three offered the preview width becomes
		// 1920.
		CameraDeviceTest.offerPreviewSizes(1, 1280, 720, 1920, 1080, 640, 360);
		device.setCameraDirection(1);
		device.setDeviceMode(2);
		assertTrue(device.openCamera(new SurfaceTexture(0)));
		device.startPreview();

		Camera camera = ReflectionHelpers.getField(device, "camera");
		assertEquals(1920, camera.getParameters().getPreviewSize().width);
		byte[] frame = shadowOf(camera).getAddedCallbackBuffers().get(0);
		// 1920 × 1080 × 3 / 2 = 3110400 bytes, one and a half bytes per pixel.
		assertEquals(3110400, frame.length);
		// Result ignored: this only drains a frame still pending, so the next true comes from the
		// callback below.
		NativeInterface.hiarProcessFrame();
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(NativeInterface.hiarProcessFrame());

		device.stopPreview();
		// stopPreview releases the camera, and a frame passed straight to onPreviewFrame
		// afterwards does not reach the tracker.
		assertTrue(shadowOf(camera).isReleased());
		device.onPreviewFrame(frame, camera);
		assertFalse(NativeInterface.hiarProcessFrame());

		assertTrue(device.restartCamera(new SurfaceTexture(0)));
		Camera reopened = ReflectionHelpers.getField(device, "camera");
		assertNotNull(reopened);
		assertFalse(shadowOf(reopened).isReleased());
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}
}
