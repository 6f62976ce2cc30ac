/*
 * Picks a camera preview size for the screen. Only sizes whose width/height ratio equals the
 * screen ratio as an exact float are kept. They are sorted from largest to smallest area, and mode
 * then picks one: 0 default, 1 speed, 2 quality. If no size matches, or mode is any other value,
 * the last entry of the input list is returned.
 */
package com.drasarex.sdk.utils;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HiARUtil {
	public static Size getOptimalPreviewSize(List<Size> sizes, int screenWidth, int screenHeight, int mode) {
		float ratio = (float)screenWidth/screenHeight;
		List<Size> suitSize = new ArrayList<Size>();
		for (Size size : sizes) {
			float r = (float)size.width/size.height;
			// Exact float equality: on a 1920x1080 screen a 1280x720 size matches, because both
			// divide to the same float, but 1280x768 does not.
			if (r == ratio) {
				suitSize.add(size);
				LogUtil.Logi("suitSize width: " + size.width + " suitSize height: " + size.height);
			}
		}

		// Largest first, smallest last
		Collections.sort(suitSize, new Comparator<Camera.Size>(){
			public int compare(Size o1, Size o2) {
				// Orders by area, so 1920x1080 (2073600) sorts before 1280x720 (921600).
				return o2.width*o2.height - o1.width*o1.height;
			}
		});

		Size prevSize = sizes.get(sizes.size() - 1);
		if (suitSize.size() > 0) {
			switch (mode) {
				case 0:
					prevSize = getDefaultSize(suitSize);
					break;
				case 1:
					prevSize = getSpeedSize(suitSize);
					break;
				case 2:
					prevSize = getQualitySize(suitSize);
					break;
			}
		}
		return prevSize;

	}

	public static Size getDefaultSize(List<Size> suitSize) {
		for (Size size : suitSize) {
			if (size.width == 1280 && size.height == 720) {
				return size;
			}
		}
		// With no 1280x720 entry, takes the middle of the sorted list, for example index 1 of 3.
		return suitSize.get(suitSize.size()/2);
	}

	public static Size getQualitySize(List<Size> suitSize) {
		for (Size size : suitSize) {
			if (size.width == 1920 && size.height == 1080) {
				return size;
			}
		}
		// With no 1920x1080 entry, falls back to index 0, the largest area.
		return suitSize.get(0);

	}

	public static Size getSpeedSize(List<Size> suitSize) {
		// The smallest area, because the list is sorted largest first.
		return suitSize.get(suitSize.size() - 1);
	}
	


}
