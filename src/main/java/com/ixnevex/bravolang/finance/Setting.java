/*
 * Activity that shows SettingFragment in the main_fragment container of the main layout and logs
 * each lifecycle step through SharedClass.appendLog. When it is recreated from saved state, it
 * reloads preferences through SharedClass.getPreferences and sets reload. It also passes activity
 * results to the shared Facebook object and, after a successful FB_SHARE request, publishes the
 * parameters a share row stored earlier.
 */
package com.ixnevex.bravolang.finance;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class Setting extends FragmentActivity  {

	boolean reload = false;
	
	@Override
	public void onResume() {
		super.onResume();		
		SharedClass.appendLog("Setting Resume");		
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		SharedClass.appendLog("Setting Pause ");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		SharedClass.appendLog("Setting Start");
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try {
			SharedClass.appendLog("From Setting: Create");
			super.onCreate(savedInstanceState);
			
			// The hardware volume keys adjust the music stream while this activity is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			reload=false;
			
			if (savedInstanceState == null)				
				SharedClass.appendLog("From Setting: NULL State");			
			else {
				SharedClass.getPreferences(this);
				reload = true;
				SharedClass.appendLog("From Setting: load Bundle");
			}
	
			// The layout must be set before the transaction, because replace targets
			// R.id.main_fragment inside it.
			setContentView(R.layout.main);
			
			SettingFragment newFragment = new SettingFragment();		
			FragmentTransaction transaction = this.getSupportFragmentManager()
					.beginTransaction();
			
			transaction.replace(R.id.main_fragment, newFragment);		
			transaction.commit();
					
		} catch (Exception e) {
			// Any failure during creation, including one from super.onCreate, is logged here and
			// not rethrown.
			SharedClass.appendLog(e);
		}
	}

	@Override
	public void onDestroy() {
		SharedClass.appendLog("Setting Destroy ");
		super.onDestroy();
	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		SharedClass.appendLog("code "+requestCode);
		if(SharedClass.fb != null){
			// Every result goes to the Facebook object's authorizeCallback first, whatever its
			// request code.
			SharedClass.fb.facebook.authorizeCallback(requestCode, resultCode, data);
			// Publishing needs a successful FB_SHARE result and parameters left in
			// SharedClass.fb_params, which the Facebook share row sets just before its own publish
			// attempt.
			if(requestCode == SharedClass.FB_SHARE && resultCode == RESULT_OK && SharedClass.fb_params != null){
				SharedClass.fb.publish(this, SharedClass.fb_params);

			}				
		}

	}
}
