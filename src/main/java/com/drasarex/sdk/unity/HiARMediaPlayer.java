/*
 * A MediaPlayer subclass that registers itself as its own prepared, error, completion and seek
 * listener and forwards each event to the Unity object "VideoPlayer" through UnitySendMessage.
 * stopVideo rewinds to the start and leaves the player paused.
 */
package com.drasarex.sdk.unity;

import android.media.MediaPlayer;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class HiARMediaPlayer extends MediaPlayer implements
		MediaPlayer.OnErrorListener,

		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener
{
	public HiARMediaPlayer(){
		super();

		setOnErrorListener(this);
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnSeekCompleteListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		UnityPlayer.UnitySendMessage("VideoPlayer", "onMediaPlayerPrepared", "onPrepared");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		UnityPlayer.UnitySendMessage("VideoPlayer", "onMediaPlayerError", "what: " + what);
		// Returning false leaves the error unhandled, so MediaPlayer goes on to call onCompletion
		// as well.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		UnityPlayer.UnitySendMessage("VideoPlayer", "onMediaPlayerCompletion", "onCompletion");
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		UnityPlayer.UnitySendMessage("VideoPlayer", "onMediaPlayerSeekComplete", "onSeekComplete");

	}


	public void stopVideo(){
		// On API 23 and later, the player is started if needed and seeks to 0 before it is paused.
		// Below that, it pauses first and then seeks to 0.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!isPlaying()) {
				start();
			}
			seekTo(0);
		}
		if (isPlaying()) {
			pause();
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			seekTo(0);
		}
	}
	public void pauseVideo(){
		if (isPlaying()) {
			pause();
		}
	}

}
