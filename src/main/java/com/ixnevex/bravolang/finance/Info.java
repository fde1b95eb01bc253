/*
 * Full-screen activity that places a fresh InfoFragment into R.id.main_fragment and passes along
 * the launching intent's "target" extra as the fragment argument that picks the page to show. Each
 * lifecycle callback only writes a line to SharedClass's log.
 */
package com.ixnevex.bravolang.finance;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class Info extends FragmentActivity {

	@Override
	public void onResume() {
		super.onResume();
		SharedClass.appendLog("Info Resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedClass.appendLog("Info Pause ");
	}


	@Override
	public void onStart() {   
		super.onStart();
		SharedClass.appendLog("Info Start");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			SharedClass.appendLog( "From Setting: Create");

			super.onCreate(savedInstanceState);

			// The layout must be set before the transaction runs, because it provides the
			// main_fragment container.
			setContentView(R.layout.main);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			if (savedInstanceState != null) {
				SharedClass.appendLog( "From Setting: load Bundle");
			} else {
				SharedClass.appendLog( "From Setting: NULL State");
			}			

			// The fragment is replaced on every create, including a recreate from saved state, so
			// the target argument is always taken from the current intent.
			Fragment newFragment = new InfoFragment();
			Bundle args = new Bundle();
			args.putString("target", getIntent().getStringExtra("target"));
			newFragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.main_fragment, newFragment);
			transaction.commit();
		}
		catch(Exception e) {
			// Any failure during setup is logged and swallowed, which can leave the activity
			// without its fragment.
			SharedClass.appendLog(e);
		}
	}   

	@Override
	public void onDestroy() {
		SharedClass.appendLog("Info Destroy ");
		super.onDestroy();
	}


}
