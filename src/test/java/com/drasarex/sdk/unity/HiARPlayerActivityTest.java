package com.drasarex.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HiARPlayerActivityTest {
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	@Test
	public void createRecordsCacheDirAndPauseHoldsOnlyUntilResume() {
		ActivityController<HiARPlayerActivity> controller = Robolectric.buildActivity(HiARPlayerActivity.class).setup();
		HiARPlayerActivity activity = controller.get();

		assertSame(activity, HiARPlayerActivity.hiarPlayer);
		assertEquals(activity.getExternalCacheDir().getPath(), HiARPlayerActivity.cacheDirPath);
		assertFalse(HiARPlayerActivity.pause);
		controller.pause();
		assertTrue(HiARPlayerActivity.pause);
		controller.resume();
		assertFalse(HiARPlayerActivity.pause);
	}
}
