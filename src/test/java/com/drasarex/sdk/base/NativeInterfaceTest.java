/*
 * Only checks that the native tracker library loads under Robolectric, which the frame and sensor
 * tests need.
 */
package com.drasarex.sdk.base;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
	@Test
	public void loadsTheTracker() {
		assertTrue(NativeInterface.loadNativeLibrary());
	}
}
