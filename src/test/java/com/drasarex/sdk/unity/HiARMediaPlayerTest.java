/*
 * Checks that HiARMediaPlayer reports player events to Unity's VideoPlayer object, read back from
 * the log the UnityPlayer stub writes under the tag Unity as object.method(message). The clip
 * lasts 2000 ms with no prepare delay, so how long the main looper idles decides which events
 * fire.
 */
package com.drasarex.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HiARMediaPlayerTest {
	@Test
	public void playerEventsReachUnityAndStopLeavesItPausedAtZero() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		HiARMediaPlayer player = new HiARMediaPlayer();
		player.setDataSource("clip.mp4");
		player.prepare();
		player.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// Stopping at 500 ms comes before the end, so no completion yet; the test expects position
		// 0 and the seek-complete message second in the list below.
		player.stopVideo();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isPlaying());
		assertEquals(0, player.getCurrentPosition());

		player.start();
		player.pauseVideo();
		assertFalse(player.isPlaying());
		player.start();
		// 2500 ms passes the 2000 ms clip, so this play gives the first completion; the error with
		// what 1 is then expected to be followed by a second one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		shadowOf(player).invokeErrorListener(1, 0);

		assertEquals(Arrays.asList(
				"VideoPlayer.onMediaPlayerPrepared(onPrepared)",
				"VideoPlayer.onMediaPlayerSeekComplete(onSeekComplete)",
				"VideoPlayer.onMediaPlayerCompletion(onCompletion)",
				"VideoPlayer.onMediaPlayerError(what: 1)",
				"VideoPlayer.onMediaPlayerCompletion(onCompletion)"), unityMessages());
	}

	private static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
