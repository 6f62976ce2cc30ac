/*
 * Pins the size choice of HiARUtil.getOptimalPreviewSize for a 16:9 target: mode 0 takes 1280x720,
 * mode 1 the smallest and mode 2 the largest 16:9 size, and with no 16:9 size or an unknown mode
 * the last size listed.
 */
package com.drasarex.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HiARUtilTest {
	/**
	 * Camera.Size is an inner class, so building sizes needs an open Camera instance.
	 */
	private final Camera camera = Camera.open(0);

	@Test
	public void modesPickDefaultSmallestAndQualitySizes() {
		List<Size> with = sizes(640, 480, 960, 540, 1920, 1080, 1280, 720, 640, 360);
		assertSize(1280, 720, HiARUtil.getOptimalPreviewSize(with, 16, 9, 0));
		assertSize(640, 360, HiARUtil.getOptimalPreviewSize(with, 16, 9, 1));
		assertSize(1920, 1080, HiARUtil.getOptimalPreviewSize(with, 16, 9, 2));

		List<Size> without = sizes(960, 540, 2560, 1440, 800, 600, 640, 360);
		// Without 1280x720, mode 0 gives 960x540 from the three 16:9 sizes.
		assertSize(960, 540, HiARUtil.getOptimalPreviewSize(without, 16, 9, 0));
		assertSize(2560, 1440, HiARUtil.getOptimalPreviewSize(without, 16, 9, 2));
	}

	@Test
	public void noMatchingRatioOrAnotherModeTakesTheLastSize() {
		assertSize(640, 480, HiARUtil.getOptimalPreviewSize(sizes(800, 600, 640, 480), 16, 9, 0));
		// Mode 3 passes over the matching 1280x720 and returns the last entry.
		assertSize(800, 600, HiARUtil.getOptimalPreviewSize(sizes(1280, 720, 800, 600), 16, 9, 3));
	}

	private List<Size> sizes(int... dimensions) {
		List<Size> sizes = new ArrayList<Size>();
		for (int i = 0; i < dimensions.length; i += 2) {
			sizes.add(camera.new Size(dimensions[i], dimensions[i + 1]));
		}
		return sizes;
	}

	private static void assertSize(int width, int height, Size size) {
		// Compared as WxH text so a failure shows both dimensions.
		assertEquals(width + "x" + height, size.width + "x" + size.height);
	}
}
