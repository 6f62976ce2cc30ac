/*
 * Checks CameraDevice at its default size: it previews at 1280x720 when offered, queues five
 * callback buffers, hands each frame to the tracker once and gives its buffer back, and after
 * stopPreview neither feeds nor requeues. offerPreviewSizes is also used by CameraDevice1Test.
 */
package com.drasarex.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.drasarex.sdk.base.NativeInterface;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraDeviceTest {
	/** Gives camera id the preview sizes given as width, height pairs. */
	static void offerPreviewSizes(int id, int... dimensions) {
		// Pairs are read width then height, so an odd count of dimensions would index past the end
		// of the array.
		Camera camera = Camera.open(id);
		ShadowCamera.ShadowParameters params = shadowOf(camera.getParameters());
		params.initSupportedPreviewSizes();
		for (int i = 0; i < dimensions.length; i += 2) {
			params.addSupportedPreviewSize(dimensions[i], dimensions[i + 1]);
		}
		camera.release();
	}

	@Test
	public void previewsAt1280x720AndFeedsEachFrameToTheTracker() {
		offerPreviewSizes(0, 1920, 1080, 1280, 720, 640, 360);
		CameraDevice device = new CameraDevice();
		assertTrue(device.open(0));
		device.startPreview(0);

		Camera camera = ReflectionHelpers.getField(device, "mCamera");
		assertEquals(1280, camera.getParameters().getPreviewSize().width);
		assertEquals(720, camera.getParameters().getPreviewSize().height);
		List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
		assertEquals(5, buffers.size());
		for (byte[] buffer : buffers) {
			// 1280 × 720 × 3 / 2 = 1382400 bytes per buffer.
			assertEquals(1382400, buffer.length);
		}

		// Result ignored: the call only empties anything pending; the true then false below show
		// one frame is handed over once.
		NativeInterface.hiarProcessFrame();
		byte[] frame = buffers.get(0);
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(NativeInterface.hiarProcessFrame());
		assertFalse(NativeInterface.hiarProcessFrame());
		// The callback returns its buffer, so the list grows to six with the same array last.
		assertEquals(6, buffers.size());
		assertSame(frame, buffers.get(5));

		device.stopPreview();
		device.onPreviewFrame(buffers.get(1), camera);
		// After stopPreview a frame is neither requeued nor handed to the tracker.
		assertEquals(6, buffers.size());
		assertFalse(NativeInterface.hiarProcessFrame());

		device.closeCamera();
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(device.open(0));
		device.closeCamera();
	}
}
