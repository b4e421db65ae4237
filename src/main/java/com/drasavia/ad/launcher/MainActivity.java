/*
 * Hooks a Unity player activity into the ad SDK. onCreate updates the online config, initializes
 * AdvSDK, lays out a bottom-centered banner and shows a full-screen ad. Each lifecycle callback
 * forwards to the matching AdvSDK call after the superclass call.
 */
package com.drasavia.ad.launcher;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dorrafen.adlib.AdBannerType;
import com.dorrafen.adlib.AdvSDK;
import com.dorrafen.adlib.DebugUtil;
import com.dorrafen.adlib.dialog.OnExitListener;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		
		AdvSDK.onCreate(this);
		AdvSDK.setupBannerLayout(this, AdBannerType.CENTER_BOTTOM);
		AdvSDK.showFullScreen(this);
		DebugUtil.Log("Main activity onCreate called!", DebugUtil.TAG_ZIP);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AdvSDK.onDestroy(this);
	}
	
	@Override protected void onResume(){
		super.onResume();
		AdvSDK.onResume(this);
	}
	
	@Override protected void onPause(){
		super.onPause();
		AdvSDK.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (AdvSDK.isAllowShowExtDialog())
			{
				// The exit listener kills the whole process when it fires; super.onKeyDown still
				// runs for every key, Back included, whether or not the dialog was shown.
				AdvSDK.exitGame(this,new OnExitListener(){
					@Override
					public void onExitEvent() {
						android.os.Process.killProcess(android.os.Process.myPid());	
					}});
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
