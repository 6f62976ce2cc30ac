// Stand-in for Unity's UnityPlayerNativeActivity, which the Unity app that loads this library
// supplies: a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
