/*
 * Activity that hosts LearnerFragment. On a fresh start it copies the intent's name, search,
 * keyword and favourite extras into the fragment arguments; on a recreate from saved state it adds
 * no fragment and instead rebuilds SharedClass's static data. It also forwards activity results to
 * the shared Facebook connector so that a share that needed a login can finish.
 */
package com.ixnevex.bravolang.finance;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class Learner extends FragmentActivity{
	/**
	 * True only when onCreate ran with saved state, which means the static data was rebuilt
	 * instead of a fragment being added.
	 */
	boolean reload = false;

	@Override
	public void onResume() {
		super.onResume();
		SharedClass.appendLog("Learner Resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedClass.appendLog("Learner Pause ");
	}


	@Override
	public void onStart() {   
		super.onStart();
		SharedClass.appendLog("Learner Start");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			SharedClass.appendLog( "From Setting: Create");
			super.onCreate(savedInstanceState);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			reload = false;
			if (savedInstanceState != null) {
				reload = true;
				// Static state may be gone after the process restarts, so the database helper is
				// created again before dataInitialization needs it.
				if(SharedClass.helper == null)
					SharedClass.helper = new DataHelper(getApplicationContext());
				SharedClass.dataInitialization(this);
				SharedClass.appendLog( "From Setting: load Bundle");
			} else {
				SharedClass.appendLog( "From Setting: NULL State");
				Fragment newFragment = new LearnerFragment();
				Bundle args = new Bundle();
				args.putString("name", getIntent().getStringExtra("name"));
				// Missing boolean extras default to false, and missing string extras become null
				// arguments.
				args.putBoolean("search", getIntent().getBooleanExtra("search", false));
				args.putString("keyword", getIntent().getStringExtra("keyword"));
				args.putBoolean("favourite", getIntent().getBooleanExtra("favourite", false));
				newFragment.setArguments(args);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.main_fragment, newFragment);
				transaction.commit();
			}		
			// The layout is set after the transaction; commit only schedules it, so the
			// main_fragment container exists by the time the replace runs.
			setContentView(R.layout.main);
		}
		catch(Exception e) {
			SharedClass.appendLog(e);
		}
	}   

	@Override
	public void onDestroy() {
		SharedClass.appendLog("Learner Destroy ");
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedClass.appendLog("code " + requestCode);
		// fb is null unless a share was started, and in that case Facebook results are not handled
		// here.
		if(SharedClass.fb != null){
			// Lets the SDK finish a login that FacebookConnector.authorize started, which runs its
			// listener and stores or clears the token.
			SharedClass.fb.facebook.authorizeCallback(requestCode, resultCode, data);
			// After a successful login for a share, the pending fb_params are posted; publish
			// reads the token back from preferences.
			if(requestCode == SharedClass.FB_SHARE && resultCode == RESULT_OK){
				if(SharedClass.fb_params != null){
					SharedClass.fb.publish(this,SharedClass.fb_params);
				}
			}
		}

	}	
	
}
