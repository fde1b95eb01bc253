/*
 * Launch activity that prepares shared app state, starts in-app billing and then sends the user to
 * the scenario menu. onCreate resets flags in SharedClass, replaces any earlier IabHelper, loads
 * data and sets the layout. Once billing setup succeeds, the inventory listener brings each
 * scenario's unlock flag in line with the pro purchase and posts index messages to
 * SharedClass.updateDB_timeHandler. Window focus then picks the route: large screens host
 * MenuScenarioFragment in R.id.main_fragment, while other screens start MenuScenario and finish
 * this activity. onActivityResult forwards purchase and Facebook results and marks a bought
 * scenario as unlocked.
 */
package com.ixnevex.bravolang.finance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.ixnevex.bravolang.finance.util.Base64;
import com.ixnevex.bravolang.finance.util.Base64DecoderException;
import com.ixnevex.bravolang.finance.util.IabHelper;
import com.ixnevex.bravolang.finance.util.IabResult;
import com.ixnevex.bravolang.finance.util.Inventory;

import java.util.Timer;
import java.util.TimerTask;

public class ChinaFinance extends FragmentActivity {
	Handler launchHandler;
	/**
	 * reload becomes true once the menu fragment is in place or the activity was rebuilt from
	 * saved state, so onWindowFocusChanged adds the fragment at most once; create only records
	 * that focus has not been gained yet.
	 */
	private boolean reload,create;
	Intent menu_intent;
	// Syncs the unlock state of scenarios with the pro purchase found in the inventory
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Acts only when the inventory and SharedClass.pro disagree, and then flips pro to match,
		// so a repeated query with no change posts nothing. A failed query only logs and leaves
		// every flag as it was.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Scenario tmp_scenario;
			Message msg;
			Bundle data;
			
			SharedClass.appendLog("Query inventory finished.");
			if (result.isFailure()) {
				Log.i("ec-dict","Failed to query inventory: " + result);
			} else {
				if (inventory.hasPurchase(SharedClass.pro_id)
						&& SharedClass.pro == false) {
					SharedClass.appendLog("Query inventory got.");
					// Returning here also skips setting pro, so a later query made after the list
					// is loaded does the unlock again.
					if(SharedClass.scenario_list==null) return;
					for (int i = 0; i < SharedClass.scenario_list.size(); i++) {
						tmp_scenario = SharedClass.scenario_list.get(i);
						// Scenarios of type "unlock" are never unlocked by the pro purchase. Each
						// newly unlocked scenario posts a "paid" message whose index is its
						// position in scenario_list; for example, if positions 2 and 5 are locked,
						// two messages are sent, one with index 2 and one with index 5.
						if (tmp_scenario.getType().equals(
								"unlock") == false
								&& tmp_scenario.getUnlock() == false) {
							data = new Bundle();
							msg = new Message();
							tmp_scenario.setUnlock(true);
							data.putString("action",
									"paid");
							data.putInt("index", i);
							msg.setData(data);
							// Without a handler the in-memory flag still changes, but no message
							// goes out.
							if (SharedClass.updateDB_timeHandler != null)
								SharedClass.updateDB_timeHandler.sendMessage(msg);
						}
					}
					SharedClass.pro=true;
				} else if (!inventory.hasPurchase(SharedClass.pro_id)
						&& SharedClass.pro) {
					SharedClass.appendLog("Query inventory none.");
					if(SharedClass.scenario_list==null) return;
					for (int i = 0; i < SharedClass.scenario_list.size(); i++) {
						tmp_scenario = SharedClass.scenario_list.get(i);
						data = new Bundle();
						msg = new Message();
						// When the pro purchase is gone, only "upgrade" and "mission" scenarios
						// are locked again. A message is still posted for every scenario, and
						// those not relocked carry an empty bundle with no action or index.
						if ((tmp_scenario.getType()
								.equals("upgrade") || tmp_scenario
								.getType().equals("mission"))
								&& tmp_scenario.getUnlock() == true) {
							tmp_scenario.setUnlock(false);
							data.putString("action",
									"refunded");
							data.putInt("index", i);
						}
						msg.setData(data);
						if (SharedClass.updateDB_timeHandler != null)
							SharedClass.updateDB_timeHandler.sendMessage(msg);
					}
					SharedClass.pro=false;
				}
			}

		}
	};
	
	/**
	 * The old billing helper is disposed and the billing flags are reset before a new IabHelper is
	 * created. currentActivity and package_name are set before billing setup and data loading run.
	 */
	public void onCreate(final Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
		
			SharedClass.first_load = false;
			SharedClass.support_billing = false;
			SharedClass.pending=false;
			reload=false;
			create=true;
			if (SharedClass.biller != null) {
				SharedClass.biller.dispose();
			}
			
			SharedClass.currentActivity = this;
			SharedClass.package_name = this.getPackageName();
			SharedClass.public_key = getResources().getString(
					R.string.public_key);
			// If decoding fails, public_key keeps the undecoded resource string.
			try {
				SharedClass.public_key = new String(
						Base64.decode(SharedClass.public_key));
			} catch (Base64DecoderException e) {

			}
			SharedClass.search_scenario = "";
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
			// A restored state keeps the billing flag written by onSaveInstanceState and sets
			// reload, so focus does not add a second menu fragment over the one the fragment
			// manager restores.
			if (savedInstanceState == null) {
				
				SharedClass.first_load = false;
				SharedClass.support_billing = false;
	
			} else {
				SharedClass.support_billing = savedInstanceState.getBoolean(
						"support_billing", false);
				reload=true;
			}
			
		
			// Setup runs asynchronously; support_billing stays false until the listener reports
			// success, and only then is the inventory queried.
			SharedClass.biller = new IabHelper(this, SharedClass.public_key);
			SharedClass.biller.enableDebugLogging(false);
			SharedClass.biller
					.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							if (!result.isSuccess()) {
								SharedClass.support_billing = false;
							} else {
								SharedClass.biller
										.queryInventoryAsync(mGotInventoryListener);
								Log.i("ec-dict","get purchase");
								SharedClass.support_billing = true;

							}
						}
					});
			
			// One DataHelper is created and shared; it is given the application context rather
			// than this activity.
			if (SharedClass.helper == null) {
				SharedClass.helper = new DataHelper(getApplication()
						.getApplicationContext());
			}
			
			menu_intent = new Intent(this, MenuScenario.class);
			
			// Handles a launch message: large screens get the menu fragment (only on a fresh
			// start) plus sensor orientation, and small screens start MenuScenario and finish this
			// activity. CreateRunnable's timer sends the message.
			launchHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					SharedClass.pending = false;
					SharedClass.appendLog("set");
	
					if (SharedClass.isLargeScreen(ChinaFinance.this)) {
		
						
						if (savedInstanceState == null) {
							Fragment newFragment = new MenuScenarioFragment();
							FragmentTransaction transaction = getSupportFragmentManager()
									.beginTransaction();
							transaction.replace(R.id.main_fragment, newFragment);
							transaction.commit();
						}
						ChinaFinance.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	
					} else {
						startActivity(menu_intent);
						ChinaFinance.this.finish();
					}
					
				}
			};
			
			SharedClass.appendLog("Run Thread");
			// pending stops dataInitialization from being entered twice. It is cleared right
			// afterwards unless the activity is finishing; in that case it stays true and
			// onBackPressed ignores back presses.
			if (!SharedClass.pending) {
				SharedClass.pending = true;
				SharedClass.appendLog("Thread");
				SharedClass.dataInitialization(this);
	
				if (!ChinaFinance.this.isFinishing()) {
					SharedClass.pending = false;
					SharedClass.appendLog("set");
				}
				
			}
			
			setContentView(R.layout.main);
		}catch(Exception e){
			SharedClass.appendLog(e);
		}
	}
	
    /**
     * Background form of the loading done in onCreate. After dataInitialization, a zero-delay
     * Timer messages launchHandler, so the routing runs on the handler's thread and not on the
     * timer's.
     */
    class CreateRunnable implements Runnable{
    	public void run(){
    		try{
    			SharedClass.appendLog("Run Thread");
    			if (!SharedClass.pending) {
    				SharedClass.pending = true;
    				SharedClass.appendLog("Thread");
    				SharedClass.dataInitialization(ChinaFinance.this);
    
    				if (!ChinaFinance.this.isFinishing()) {
    					
	    					Timer launchTimer = new Timer();
	    					launchTimer.schedule(new TimerTask() {
	    						@Override
	    						public void run() {
	    							if (!ChinaFinance.this.isFinishing()) {
	
	    								Message msg = new Message();
	    								
	    								ChinaFinance.this.launchHandler.sendMessage(msg);
	    								
	    							}
	    						}
	    					}, 0);
    					
    				}
    			}
    		}catch(Exception e){
    			SharedClass.appendLog(e);
    		}
    	}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// first_load is saved, but onCreate restores only support_billing from the bundle.
		outState.putBoolean("first_load", SharedClass.first_load);
		outState.putBoolean("support_billing", SharedClass.support_billing);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			
			if(create==true) create = false;
			
			// Every focus gain runs the routing again. On small screens that means starting
			// MenuScenario and finishing; on large screens the fragment is added only while reload
			// is false, and reload is then set.
			if (SharedClass.isLargeScreen(this)) {
			
				SharedClass.appendLog("can rotate");
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				if (!reload) {
					Fragment newFragment = new MenuScenarioFragment();
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.main_fragment, newFragment);
					transaction.commit();
					reload=true;
				}
			}else{
				startActivity(menu_intent);
				this.finish();
			}
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedClass.appendLog("code " + requestCode);
		// Only PURCHASE_RESULT goes to the billing helper. Facebook gets every result, and a share
		// is posted only for FB_SHARE with RESULT_OK and saved params.
		if (SharedClass.biller != null
				&& requestCode == SharedClass.PURCHASE_RESULT) {
			SharedClass.biller.handleActivityResult(requestCode, resultCode,
					data);
		}
		if (SharedClass.fb != null) {
			SharedClass.fb.facebook.authorizeCallback(requestCode, resultCode,
					data);
			if (requestCode==SharedClass.FB_SHARE&&resultCode == Activity.RESULT_OK && SharedClass.fb_params != null) {
				SharedClass.fb.publish(this, SharedClass.fb_params);
			}
		}
		// Any other successful request code that falls within scenario_list is taken as a scenario
		// index. The purchase is stored by file name, the scenario is unlocked in memory and a
		// dialog names it; for example, code 3 with 10 scenarios unlocks the fourth entry.
		if (resultCode == Activity.RESULT_OK && requestCode >= 0
				&& requestCode < SharedClass.scenario_list.size()) {
			final Scenario cur_item = SharedClass.scenario_list
					.get(requestCode);

			SharedClass.helper.updatePaidProduct(cur_item
					.getFileName());
			cur_item.setUnlock(true);

			AlertDialog.Builder lv_Builder = new AlertDialog.Builder(this);
			lv_Builder.setTitle(getString(R.string.message));
			// The "%" in the message string is replaced by the scenario name.
			lv_Builder.setMessage(getString(R.string.message).replace(
					"%", cur_item.getName()));
			lv_Builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			lv_Builder.show();
		}

	}

	@Override
	public void onBackPressed() {
		// Back is ignored while data is loading. In landscape, or on a large screen with an empty
		// back stack, it opens SharedClass.openCloseDialog instead of leaving; otherwise default
		// handling pops a fragment or closes the activity.
		if(!SharedClass.pending){
		
			Configuration config = getResources().getConfiguration();
			
		    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    	SharedClass.openCloseDialog(this);
		    }else if(SharedClass.isLargeScreen(this)){
	    	
		    	if(getSupportFragmentManager().getBackStackEntryCount()==0){
					SharedClass.openCloseDialog(this);
				}else{
					super.onBackPressed();
				}
		    }else 
		    	super.onBackPressed();
    	
		}
	}
	
}
