/*
 * Checks what creating HiARPlayerActivity leaves in its statics: hiarPlayer, cacheDirPath and the
 * pause flag, which is static and follows onPause and onResume. With no external cache dir,
 * cacheDirPath and the crash handler's crashLogPath fall back to the internal cache dir. The
 * default uncaught-exception handler is restored after each test, since creating the activity
 * replaces it.
 */
package com.drasarex.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drasarex.sdk.exception.HSUncaughtException;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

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

	@Test
	@Config(shadows = NoExternalStorage.class)
	public void createWithoutExternalStorageUsesTheCacheDir() {
		HiARPlayerActivity activity = Robolectric.buildActivity(HiARPlayerActivity.class).setup().get();

		assertEquals(activity.getCacheDir().getPath(), HiARPlayerActivity.cacheDirPath);
		// crashLogPath is read by reflection off the HSUncaughtException singleton and must join
		// the fallback dir with /crashLog.txt.
		assertEquals(activity.getCacheDir().getPath() + "/crashLog.txt", ReflectionHelpers.getField(HSUncaughtException.getInstance(), "crashLogPath"));
	}

	/** External storage that is unmounted: the context has no external cache dir. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class NoExternalStorage extends ShadowContextImpl {
		/**
		 * Returning null is the case the activity must meet by falling back to getCacheDir, as the
		 * test above expects.
		 */
		@Implementation
		protected File getExternalCacheDir() {
			return null;
		}
	}
}
