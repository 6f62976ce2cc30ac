package com.drasarex.sdk.unity;

import android.os.Bundle;

import com.drasarex.sdk.exception.HSUncaughtException;
import com.drasarex.sdk.utils.LogUtil;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.File;

public class HiARPlayerActivity extends UnityPlayerNativeActivity {
	final protected String TAG = "HiARSDK";

	public static String cacheDirPath;

	public static boolean pause=false;

	public static HiARPlayerActivity hiarPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cacheDirPath and hiarPlayer stay null until the first onCreate. hiarPlayer then holds
		// the most recently created activity. Without external storage, the app's own cache dir.
		File cacheDir=getExternalCacheDir();
		cacheDirPath=(cacheDir!=null?cacheDir:getCacheDir()).getPath();
		HSUncaughtException.getInstance().init(this);//崩溃日志采集
		hiarPlayer=this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pause is true only between onPause and the next onResume.
		pause=false;
		LogUtil.Logi("onResume");

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.Logi("onPause");
		pause=true;

	}

}
