/*
 * Checks the crash handler that building HiARPlayerActivity installs: uncaught exceptions whose
 * text mentions hiar are appended as JSON objects to crashLog.txt in the activity's external cache
 * dir, others add nothing, and every crash kills the process. Each test builds the activity in
 * @Before, throws on a fresh thread through crash, then parses the log with FileUtil, and the
 * JVM's own default handler is put back afterwards.
 */
package com.drasarex.sdk.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.drasarex.sdk.unity.HiARPlayerActivity;
import com.drasarex.sdk.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class HSUncaughtExceptionTest {
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
	private String crashLog;

	@Before
	public void installHandlerThroughActivity() {
		HiARPlayerActivity activity = Robolectric.buildActivity(HiARPlayerActivity.class).setup().get();
		crashLog = activity.getExternalCacheDir().getPath() + "/crashLog.txt";
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	@Test
	public void hiarCrashesAreAppendedAndEachKillsTheProcess() throws Exception {
		crash(new IllegalStateException("hiar tracker lost"));
		crash(new RuntimeException("hiar camera"));
		crash(new RuntimeException("unrelated"));

		// Two entries for three crashes: the unrelated one still kills the process, or crash would
		// fail, but is not logged. errorContent holds the stack trace, which names this class
		// through the throwing lambda.
		JSONArray entries = new JSONArray(FileUtil.readSdcardFile(crashLog));
		assertEquals(2, entries.length());
		JSONObject first = entries.getJSONObject(0);
		assertEquals("java.lang.IllegalStateException: hiar tracker lost", first.getString("errorName"));
		assertEquals("crash", first.getString("errerType"));
		assertTrue(first.getString("errorContent").contains("HSUncaughtExceptionTest"));
		assertEquals("java.lang.RuntimeException: hiar camera", entries.getJSONObject(1).getString("errorName"));
	}

	@Test
	public void aLogThatDoesNotParseStartsAFreshArray() throws Exception {
		// Content that does not parse is replaced rather than appended to: after one crash the
		// file holds a one-element array.
		FileUtil.writeSdcardFile(crashLog, "not json");
		crash(new RuntimeException("hiar"));

		assertEquals(1, new JSONArray(FileUtil.readSdcardFile(crashLog)).length());
	}

	/** Throws on a thread of its own and waits until the handler has killed the process. */
	private static void crash(RuntimeException error) throws InterruptedException {
		// Clears earlier kills so wasKilled reflects only this crash; the loop then polls every 10
		// ms and fails once 10 s pass without a kill.
		ShadowProcess.clearKilledProcesses();
		Thread thread = new Thread(() -> {
			throw error;
		});
		thread.start();
		thread.join();
		long deadline = System.currentTimeMillis() + 10_000;
		while (!ShadowProcess.wasKilled(Process.myPid())) {
			assertTrue("process not killed", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}
}
