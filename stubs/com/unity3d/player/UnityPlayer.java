// Stand-in for Unity's UnityPlayer, which the Unity app that loads this library supplies.
// It only logs each message under the tag "Unity", so a run shows what was sent.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
