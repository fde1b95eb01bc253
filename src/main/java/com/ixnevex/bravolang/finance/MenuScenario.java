/*
 * Menu activity that hosts MenuScenarioFragment and owns the app-wide in-app billing helper kept
 * in SharedClass. Each create disposes any previous IabHelper, builds a new one with
 * SharedClass.public_key and sets support_billing from the asynchronous setup result. That flag is
 * also saved and restored with the instance state. onActivityResult routes results to billing, to
 * the Facebook connector, and to unlocking a scenario whose list index equals the request code.
 * Back shows the close dialog unless a purchase is pending.
 */
package com.ixnevex.bravolang.finance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ixnevex.bravolang.finance.util.Base64;
import com.ixnevex.bravolang.finance.util.Base64DecoderException;
import com.ixnevex.bravolang.finance.util.IabHelper;
import com.ixnevex.bravolang.finance.util.IabResult;

public class MenuScenario extends FragmentActivity {
	boolean reload = false;

	@Override
	public void onResume() {
		super.onResume();
		SharedClass.appendLog("MenuScenario Resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedClass.appendLog("MenuScenario Pause ");
	}


	@Override
	public void onStart() {   
		super.onStart();
		SharedClass.appendLog("MenuScenario Start");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			SharedClass.appendLog( "From MenuScenario: Create");

			super.onCreate(savedInstanceState);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			reload = false;
			if (savedInstanceState != null) {
				reload = true;

				// After a restore, the static fields may be empty, so the billing flag, package
				// name and public key are rebuilt before the new IabHelper below uses the key.
				SharedClass.support_billing = savedInstanceState.getBoolean("support_billing",false);
				SharedClass.package_name = this.getPackageName();
				SharedClass.public_key = this.getResources().getString(R.string.public_key);
				try{
					// The resource holds the key in Base64; if decoding fails, the undecoded
					// resource string stays in public_key.
					SharedClass.public_key = new String(Base64.decode(SharedClass.public_key));
				}
				catch(Base64DecoderException e){ 			        		
				}	

				if(SharedClass.helper == null)
					SharedClass.helper = new DataHelper(getApplicationContext());
				SharedClass.dataInitialization(this);
				SharedClass.appendLog( "From Scenario: load Bundle");
			} else {
				SharedClass.appendLog( "From MenuScenario: NULL State");
				Fragment newFragment = new MenuScenarioFragment();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.main_fragment, newFragment);
				transaction.commit();
			}			

			setContentView(R.layout.main);
			// Only one helper is kept live: the old one is disposed before being replaced. On a
			// fresh create, the key is whatever SharedClass.public_key already holds.
			if(SharedClass.biller != null) SharedClass.biller.dispose();
			SharedClass.currentActivity = this;
			SharedClass.biller = new IabHelper(this,SharedClass.public_key);
			SharedClass.biller.enableDebugLogging(false);
			// Setup finishes asynchronously, so support_billing can briefly keep its restored or
			// earlier value until this callback sets it from the result.
			SharedClass.biller.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					
					if (!result.isSuccess()) {
						SharedClass.support_billing = false;
					}
					else{
						SharedClass.support_billing = true;
					}
				}
			});

		}
		catch(Exception e) {
			SharedClass.appendLog(e);
		}
	}   

	@Override
	public void onDestroy() {
		SharedClass.appendLog("MenuScenario Destroy ");
		super.onDestroy();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		SharedClass.appendLog("Return "+ requestCode +" "+ resultCode);
		// Only results with the purchase request code go to the billing helper.
		if (SharedClass.biller != null && requestCode == SharedClass.PURCHASE_RESULT){ 
			SharedClass.biller.handleActivityResult(requestCode, resultCode, data);
		}
		if (SharedClass.fb != null) {
			SharedClass.fb.facebook.authorizeCallback(requestCode, resultCode, data);
			if(requestCode == SharedClass.FB_SHARE && resultCode == RESULT_OK) {
				if(SharedClass.fb_params != null) {
					SharedClass.fb.publish(this,SharedClass.fb_params);
				}
			}
		}
		// A request code below the size of scenario_list is taken as that scenario's index; for
		// example, code 2 with five scenarios unlocks scenario_list.get(2). The product is
		// recorded as paid in the database and unlocked in memory, whatever the resultCode is.
		if(requestCode < SharedClass.scenario_list.size()) {
			Scenario cur_item = SharedClass.scenario_list.get(requestCode);
			SharedClass.helper.updatePaidProduct(cur_item.getFileName());
			cur_item.setUnlock(true);
			AlertDialog.Builder lv_Builder = new AlertDialog.Builder(this);
			lv_Builder.setTitle(getString(R.string.message));
			// The same string serves as both title and message template, with its % replaced by
			// the scenario name.
			lv_Builder.setMessage(getString(R.string.message).replace("%", cur_item.getName()));
			lv_Builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				} 
			});
			lv_Builder.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreate can restore the flag before the new billing setup reports back.
		outState.putBoolean("support_billing", SharedClass.support_billing);
	}


	@Override
	public void onBackPressed(){
		// super.onBackPressed is never called, so back never finishes the activity directly: while
		// a purchase is pending it does nothing, and otherwise SharedClass.openCloseDialog
		// decides.
		if(!SharedClass.pending){
			SharedClass.openCloseDialog(this);
		}
	}

}
