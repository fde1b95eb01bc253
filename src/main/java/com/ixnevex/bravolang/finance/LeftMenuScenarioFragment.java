/*
 * Builds the left menu: a favourites row followed by one row per scenario in
 * SharedClass.scenario_list, a search field and an info button. The menu opens favourites,
 * scenarios, search results or settings in the main fragment on large screens, or starts a
 * separate activity on other screens. The menu also handles locked scenarios by offering follow,
 * share or in-app purchase dialogs. Purchase and inventory callbacks unlock or relock scenarios,
 * post one message per changed scenario to SharedClass.updateDB_timeHandler, and report the
 * outcome through purchaseresult_timeHandler, which shows a dialog. select_index ties the chosen
 * menu row to what the main area shows, and it survives recreation through the saved state.
 */
package com.ixnevex.bravolang.finance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevex.bravolang.finance.util.IabHelper;
import com.ixnevex.bravolang.finance.util.IabResult;
import com.ixnevex.bravolang.finance.util.Inventory;
import com.ixnevex.bravolang.finance.util.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public class LeftMenuScenarioFragment extends Fragment {
	/**
	 * Reused for each activity this fragment starts; it keeps only the most recent Intent.
	 */
	Intent intent;
	View parent_view;
	/**
	 * Child 0 is the favourites row and child k is the row for scenario_list index k-1, so
	 * select_index can be used directly as a child index.
	 */
	LinearLayout menu_view;
	View search_bar;
	EditText search_bar_text;
	TextWatcher text_watcher;
	int flag=0;
	
	//selected menu row: 0 is favourites, scenarios start at 1, -1 is none
	int select_index = -1;
	/**
	 * Read by the text watcher. It is false from onCreate until onResume, so text changes before
	 * then do not start a search.
	 */
	boolean allowSearch;
	
	/**
	 * Kept as fields so the dialog click listeners can map a tapped position back to an item
	 * through getItem.
	 */
	ShareAdapter share_adapter;
	Dialog share_dialog;
	Dialog follow_dialog;
	FollowAdapter follow_adapter;
	
	//runs after purchase process
	Handler purchaseresult_timeHandler = new Handler() { 
		// Receives every purchase outcome posted by the two billing listeners. It clears the
		// pending flag on all scenarios and shows the bundle's "message" in a dialog. The "action"
		// key is not read here.
		public void handleMessage(Message msg) {   
			super.handleMessage(msg);
			Bundle data =  msg.getData();
			
			// Runs before the dialog code, so scenarios are released from pending even when the
			// dialog cannot be shown.
			if(SharedClass.scenario_list != null){
				for(int i=0; i<SharedClass.scenario_list.size(); i++){
					SharedClass.scenario_list.get(i).setPending(false);
				}
			}
			// Any exception here is swallowed, so no dialog appears. For example, getActivity()
			// returns null after the fragment is detached, which makes the first line throw.
			try{
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
				
				// Set by both billing listeners. Failure paths carry the IabResult message and
				// success paths carry a localized result string.
				String message = data.getString("message");
				
				AlertDialog.Builder rate_dialog = new AlertDialog.Builder(getActivity());
				rate_dialog.setView(dialoglayout);
				((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.purchase_result);
				((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(message);
	    	    
	    	    rate_dialog.setNeutralButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	dialog.dismiss();
					}
		    	});
		    	
		    	// The window size is set on the created dialog before show(). Width 450 is used
		    	// when inflating R.layout.large returns a view. Otherwise, or if that inflate
		    	// throws, the dialog fills the parent's width.
		    	final AlertDialog alertDialog = rate_dialog.create();
		    	try {
		    		if(inflater.inflate(R.layout.large, null) != null){
		    			alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
					}
		    		else{
					    alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					}
				} catch (Exception e) {
					alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				}
			    alertDialog.show();
			}catch(Exception ex){
			}
		}};
		
		// Listener that's called when we finish querying the items and subscriptions we own
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		    // Handles the answer to an inventory query, which restores an earlier pro purchase.
		    // There are three outcomes: a failed query reports an error; pro_id owned while
		    // SharedClass.pro is still false unlocks the scenarios; pro_id not owned reports a
		    // failed restore. If pro_id is owned and pro is already true, the method returns
		    // without posting anything.
		    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		    	SharedClass.appendLog("Query inventory finished.");

		        // Is it a failure?
		        if (result.isFailure()) {
		        	Log.i("ec-dict", "Failed to query inventory: " + result);
		        	
			    	// The raw IabResult message is forwarded with action "error", so the dialog
			    	// shows the billing library's text.
			    	Message msg = new Message();
		    		Bundle data = new Bundle();
		    		data.putString("message", result.getMessage()+"");
					data.putString("action", "error");
		    		msg.setData(data);
		    		
		    		if(purchaseresult_timeHandler != null) {
		    			purchaseresult_timeHandler.sendMessage(msg);
			        }
		    		
		            return;
		        }
		        else if(inventory.hasPurchase(SharedClass.pro_id) && SharedClass.pro == false){
		    		// The unlocking and the restore message are both inside the null check. With
		    		// no scenario list loaded, pro stays false and no dialog is posted.
		    		SharedClass.appendLog("Query inventory got.");
		    		if(SharedClass.scenario_list != null){
		    			
		    			for(int i=0; i<SharedClass.scenario_list.size(); i++){
		    				Scenario target = SharedClass.scenario_list.get(i);
		    				Bundle data = new Bundle();
		    				Message msg = new Message();
		    				
		    				// Every scenario produces a message. Those not unlocked here post a
		    				// bundle without an action; the others carry their index.
		    				if(!target.getType().equals("unlock") && target.getUnlock() == false){
		    					target.setUnlock(true);
		    					target.setPending(false);
		    					data.putString("action", "paid");
		    					data.putInt("index", i);
		    				}
		    				
		    				// The message is sent even when the bundle is empty. For example, with
		    				// three scenarios of which one has type "unlock", three messages go
		    				// out and one of them has neither "action" nor "index".
		    				msg.setData(data);
			    			if(SharedClass.updateDB_timeHandler != null) {
							       SharedClass.updateDB_timeHandler.sendMessage(msg);
							 }
		    			}
		    			
		    			// Set only after every scenario is processed. A later query then takes the
		    			// already-pro case and posts nothing.
		    			SharedClass.pro = true;
			    		String result_msg = "";
			    		// The fallback English text is used when the fragment has no activity, so
			    		// a message can still be built while detached.
			    		if(getActivity() != null)
			    			result_msg+=getActivity().getResources().getString(R.string.purchase_result_success_restore);
			    		else
			    			result_msg+="Purchase is restored";
			    		
			    		Message msg = new Message();
			    		Bundle data = new Bundle();
			    		data.putString("action", "paid");
						data.putString("message", result_msg+"");
			    		msg.setData(data);
			    		
			    		if(purchaseresult_timeHandler != null) {
			    			purchaseresult_timeHandler.sendMessage(msg);
				        }
		    		}
		            return;
		        }
		        else if(!inventory.hasPurchase(SharedClass.pro_id)){
		        	// Unlike the branches above, this reads resources through the fragment
		        	// directly, without a getActivity() null check.
		        	String result_msg = "";
		    		result_msg+=getResources().getString(R.string.purchase_result_fail_restore);
		    		
		    		Message msg = new Message();
		    		Bundle data = new Bundle();
		    		data.putString("action", "error");
					data.putString("message", result_msg+"");
		    		msg.setData(data);
		    		
		    		if(purchaseresult_timeHandler != null) {
		    			purchaseresult_timeHandler.sendMessage(msg);
			        }
		        }
		    }
		};
		
		// Callback for when a purchase is finished
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		    // Handles the result of a purchase flow. A failed flow is reported as an error. A
		    // purchase whose SKU equals SharedClass.pro_id is then handled by its purchase state,
		    // and any other SKU is ignored.
		    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		    	if (result.isFailure()) {
		    		SharedClass.appendLog("Error purchasing: " + result);
		    		
		    		// Building and sending the error message is wrapped so that nothing thrown
		    		// from here reaches the billing helper.
		    		try{
			    		Message msg = new Message();
			    		Bundle data = new Bundle();
			    		data.putString("message", result.getMessage()+"");
						data.putString("action", "error");
			    		msg.setData(data);
			    		
			    		if(purchaseresult_timeHandler != null) {
			    			purchaseresult_timeHandler.sendMessage(msg);
				        }
		    		} catch(Exception ex){
		    		}
		            return;
		        }
		        else if (purchase.getSku().equals(SharedClass.pro_id) ) {
		        	SharedClass.appendLog("purchase state "+purchase.getPurchaseState());
		        	String result_msg = "";
		        	
		        	Message msg = new Message();
		    		Bundle data = new Bundle();
		    		switch(purchase.getPurchaseState()){
		    			// State 0 is handled as a completed purchase. It unlocks every locked
		    			// scenario whose type is not "unlock" and sends that scenario's index with
		    			// action "paid" to updateDB_timeHandler, so the change can be stored.
		    			case 0:
		    				if(SharedClass.scenario_list != null){
				    			for(int i=0; i<SharedClass.scenario_list.size(); i++){
				    				Scenario target = SharedClass.scenario_list.get(i);
				    				if(!target.getType().equals("unlock") && target.getUnlock() == false){
		    		    				Bundle data2 = new Bundle();
				    					Message msg2 = new Message();
				    					
						    			target.setUnlock(true);
						    			target.setPending(false);
						    			
						    			data2.putString("action", "paid");
						    			data2.putInt("index", i);
				    		    		msg2.setData(data2);
						    			if(SharedClass.updateDB_timeHandler != null) {
								    	    SharedClass.updateDB_timeHandler.sendMessage(msg2);
								        }
				    				}
				    			}
				    			
				    			// As in the inventory listener, pro and the success dialog are set
				    			// only when scenario_list is non-null.
				    			SharedClass.pro = true;
				    			if(getActivity() != null)
				    				result_msg+=getActivity().getResources().getString(R.string.purchase_result_success);
				    			else
				    				result_msg+="Purchase is successful! Thank you!";
				    			
				    			
						    	data.putString("action", "paid");
								data.putString("message", result_msg+"");
					    		msg.setData(data);
					    		if(purchaseresult_timeHandler != null) {
					    			purchaseresult_timeHandler.sendMessage(msg);
						        }
				    		}
		    				break;
		    			// State 1 clears pro and reports action "cancel". It does not touch the
		    			// scenarios, so their unlock flags stay as they were.
		    			case 1:
		    				SharedClass.pro = false;
						    if(getActivity() != null)
						    	result_msg+=getActivity().getResources().getString(R.string.purchase_result_cancel);
				    		else
				    			result_msg+="Purchase cancelled!";
						    data.putString("action", "cancel");
							data.putString("message", result_msg+"");
				    		msg.setData(data);
				    		if(purchaseresult_timeHandler != null) {
				    			purchaseresult_timeHandler.sendMessage(msg);
					        }
		    				break;
		    			// State 2 reverses a purchase. It relocks only unlocked scenarios of type
		    			// "upgrade" or "mission" and sends each index with action "refunded".
		    			// Scenarios of other types keep their unlock flag.
		    			case 2:
		    				if(SharedClass.scenario_list != null){
				    			for(int i=0; i<SharedClass.scenario_list.size(); i++){
				    				Scenario target = SharedClass.scenario_list.get(i);
				    				if((target.getType().equals("upgrade") || target.getType().equals("mission")) && target.getUnlock() == true){
				    					Bundle data2 = new Bundle();
				    					Message msg2 = new Message();
						    			target.setUnlock(false);
						    			target.setPending(false);
						    			
						    			data2.putString("action", "refunded");
						    			data2.putInt("index", i);
				    		    		msg2.setData(data2);
						    			if(SharedClass.updateDB_timeHandler != null) {
								    	    SharedClass.updateDB_timeHandler.sendMessage(msg2);
								        }
				    				}
				    			}
				    			
				    			// Like the purchase case, pro and the dialog message are updated
				    			// only inside the scenario_list null check.
				    			SharedClass.pro = false;
				    			if(getActivity() != null)
				    				result_msg+=getActivity().getResources().getString(R.string.purchase_result_refund);
				    			else
				    				result_msg+="Purchase refunded!";
				    			
				    			data.putString("action", "refunded");
				    			data.putString("message", result_msg+"");
				    			msg.setData(data);
				    			if(purchaseresult_timeHandler != null) {
				    				purchaseresult_timeHandler.sendMessage(msg);
				    	        }
		    				}
		    				break;
		    			default:
		    				break;
		    		}
		    	}
		    }
		};
		
		/**
		 * Attaches the watcher here and detaches it in onSaveInstanceState, so typing only starts
		 * searches while the fragment is resumed.
		 */
		public void onResume(){
			super.onResume();
		    SharedClass.appendLog("Left MenuScenario Resume");
		    //load the text watcher
		    search_bar_text.addTextChangedListener(text_watcher);
		    // Both the watcher and allowSearch must be in place before setSearchText. Setting the
		    // text fires afterTextChanged, which reruns the search for text kept in the field.
		    allowSearch = true;
			
			//set up search
			if(search_bar_text.getText().toString().trim().length() > 0){
				// The trimmed text is written back, so the cursor ends up after the last kept
				// character. For example, " cat " becomes "cat" with the cursor at 3.
				setSearchText(search_bar_text.getText().toString().trim());
			}
		}
		
		@Override
		public void onPause() {   
			super.onPause();
			SharedClass.appendLog("Left MenuScenario Pause ");
			
		}
		
		@Override
		public void onStart() {   
			super.onStart();
			SharedClass.appendLog("Left MenuScenario Start");
		}
		
		public void onActivityCreated(Bundle savedInstanceState) {
		    super.onActivityCreated(savedInstanceState);
		}
		
		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Builds the view tree and stores the search field and menu in fields, because the
			// listeners and later calls such as changeScenario and hideKeyboard read them.
			View v = inflater.inflate(R.layout.menu_left, container, false);
			parent_view = v;
			search_bar = parent_view.findViewById(R.id.search_bar_left);
			search_bar_text = (EditText)parent_view.findViewById(R.id.search_bar_text_left);
			search_bar_text.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
			
			//set up header
			View header = parent_view.findViewById(R.id.menu_header_left);
			
			View btn_info = header.findViewById(R.id.btn_info);
			btn_info.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Tapping info removes the menu highlight. Settings is not a menu row, so
					// select_index becomes -1.
					if(select_index > -1){
						menu_view.getChildAt(select_index).setSelected(false);
				    }
				    select_index = -1;
					// On large screens settings are shown in main_fragment. If the back stack has
					// more than one entry, the top one is popped first.
					if(SharedClass.isLargeScreen(getActivity())){
						
						if(getFragmentManager().getBackStackEntryCount() > 1 ){
							getFragmentManager().popBackStackImmediate();
						}
						
						// The cast only detects whether settings are already shown. If the
						// fragment is not a SettingFragment, the cast throws and a new one
						// replaces it. A null fragment casts without error, so nothing is replaced
						// in that case.
						try{
							SettingFragment fragment = (SettingFragment)
						    getFragmentManager().findFragmentById(R.id.main_fragment);	
						}
						catch(ClassCastException e){
							// The back stack is cleared before the replace, so it holds only the
							// settings entry afterwards.
							SharedClass.clearBackStack(getFragmentManager());
							
							//Create new setting fragment
							Fragment newFragment = new SettingFragment();
							
							//Navigate to the new fragment
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							transaction.replace(R.id.main_fragment, newFragment);
							transaction.addToBackStack(null);
							transaction.commit();
							
						}
					}
					else{
						// On other screens settings open as a separate Setting activity.
						intent = new Intent(getActivity(), Setting.class);
						getActivity().startActivity(intent);
					}
				}
			});
			
			//set up menu
			menu_view = (LinearLayout)v.findViewById(R.id.menu);
			
			View new_v;
			
			// The favourites row is added first, so it becomes child 0. Its listener gets index
			// -1, which ScenarioClickListener maps to select_index 0.
			new_v = inflater.inflate(R.layout.scenario_left, null);
			TextView tv = (TextView)new_v.findViewById(R.id.item_text);
			tv.setText(getActivity().getResources().getString(R.string.fav));
			ImageView iv = (ImageView)new_v.findViewById(R.id.item_icon);
			iv.setImageResource(R.drawable.add_like);
			new_v.setOnClickListener(new ScenarioClickListener(-1));
			menu_view.addView(new_v);
			// select_index may already be set by onCreate from saved state or from the main
			// fragment, so the matching row is highlighted as it is built.
			if(select_index == 0){
				new_v.setSelected(true);
			}
			// Each scenario row is child i+1. For example, scenario 2 is child 3 and is
			// highlighted when select_index is 3, which is why the comparison uses select_index-1.
			for(int i=0; i<SharedClass.scenario_list.size(); i++){
				Scenario s = SharedClass.scenario_list.get(i);
				
				new_v = inflater.inflate(R.layout.scenario_left, null);
				TextView tv1 = (TextView)new_v.findViewById(R.id.item_text);
				tv1.setText(s.getName());
				ImageView iv1 = (ImageView)new_v.findViewById(R.id.item_icon);
				iv1.setImageResource(s.getImage());
				new_v.setOnClickListener(new ScenarioClickListener(i));
				menu_view.addView(new_v);
				if(i == select_index-1){
					new_v.setSelected(true);
				}
			}
			
			View btn_favourite = header.findViewById(R.id.btn_favourite);
			btn_favourite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			
			// The view is not laid out yet, so its width is normally 0 here. In that case the
			// banner width is computed from the display.
			LinearLayout adView = (LinearLayout)v.findViewById(R.id.adView);
	        if(adView.getWidth() == 0){
	            DisplayMetrics displaymetrics = new DisplayMetrics();
	            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

	            int w = displaymetrics.widthPixels; 
	            
	            // In landscape on large screens, the left menu's width is fixed in dp: 468 on
	            // extra-large screens and 320 on large ones. With density 1.5, the 320 case passes
	            // 480.0 to the banner loader. Otherwise the display width in pixels is multiplied
	            // by the density.
	            if(SharedClass.isLandscape(getActivity())){
	            	if(SharedClass.isExtraLargeScreen(getActivity())){
	            		w = 468;
	            	}
	            	else if (SharedClass.isLargeScreen(getActivity())){
	            		w = 320;
	            	}
	            }
	            
	            SharedClass.loadAdMobBanner(getActivity(), adView, w*displaymetrics.density);
	        }
	        else{
	        	// Reached only if the view already has a width. The two-argument overload is
	        	// called, with no width computed here.
	        	SharedClass.loadAdMobBanner(getActivity(), adView);
	        }
			
			return v;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Everything in onCreate is inside one try block. A failure is logged, and the
			// fragment keeps whatever state was set before the exception.
			try {
				SharedClass.appendLog("From Left MenuScenario: Create");
				
				super.onCreate(savedInstanceState);
				
				// Reset first, so a fresh instance with no saved state and no matching main
				// fragment starts with no row selected.
				select_index = -1;
				allowSearch = false;
				
				if(savedInstanceState == null){
					SharedClass.appendLog("From MenuScenario: NULL State");
				}
				else{
					// -1 is the default when the key was never written by onSaveInstanceState.
					select_index = savedInstanceState.getInt("selected_scenario", -1);
			    }
				
				/*****************************
				Restore current status
				*******************************/
				try{
					// The main fragment's state overrides the saved index. If there is none yet, or
					// it is not a LearnerFragment, no row is selected.
					LearnerFragment fragment = (LearnerFragment)getFragmentManager().findFragmentById(R.id.main_fragment);

					// Favourites map to row 0 and search maps to no row. Otherwise the scenario
					// whose file name equals the fragment's scenario in lower case is selected.
					// For example, "Food" matches the file name "food" at list index 2, which
					// gives select_index 3.
					if(fragment.isFavourite()){
						select_index = 0;
					}
					else if(fragment.isSearch()){
						select_index = -1;
					}
					else if(fragment.getScenario().length() > 0){
						for(int i=0; i<SharedClass.scenario_list.size(); i++){
							Scenario cur_s = SharedClass.scenario_list.get(i);
							// If no file name matches, select_index keeps the value restored from
							// the saved state.
							if(cur_s.getFileName().equals(fragment.getScenario().toLowerCase())){
								select_index = i+1;
								break;
							}
						}
					}
				}catch(ClassCastException | NullPointerException e){
					// A NullPointerException from a missing fragment, or from an unloaded scenario
					// list, also ends here.
					select_index = -1;
				}
				
				// Built once in onCreate, so onResume and onSaveInstanceState add and remove the
				// same watcher instance.
				text_watcher  = new  TextWatcher()   {   
					@Override   
					public   void beforeTextChanged(CharSequence  s, int  start, int  count, int  after)   {}   
				

					@Override   
					public   void onTextChanged(CharSequence  s, int  start, int  before, int  count)   {}   
				

					@Override   
					public   void afterTextChanged(Editable  s)   {
						// Text that is not blank after trimming starts a search with the untrimmed
						// text. Blank text clears the results only if the main fragment is already
						// a search LearnerFragment.
						if(allowSearch){
							if(s.toString().trim().length() > 0)
							{
								onSearchRequested(s.toString());
							}
							else{
								try{
									LearnerFragment fragment = (LearnerFragment)getFragmentManager().findFragmentById(R.id.main_fragment);
									if(fragment.isSearch()){
										fragment.newSearch("");
									}
								}catch(Exception ex){
									SharedClass.appendLog("ex");
								}
							} 
						}
					}
				};
			}
			catch(Exception e) {
				SharedClass.appendLog(e);
			}
		}
		
		/**
		 * Leaves the menu with no selection and shows the search. Large screens reuse a search
		 * LearnerFragment through newSearch, or else replace main_fragment after clearing the back
		 * stack. Other screens start Learner with "search" set and the keyword. Always returns true.
		 */
		public boolean onSearchRequested(String  word)   {
			if(select_index > -1){
				menu_view.getChildAt(select_index).setSelected(false);
			}
			select_index = -1;
			
			// Clearing the selection again here has no further effect, because select_index is
			// already -1.
			if(SharedClass.isLargeScreen(getActivity())){
				if(select_index > -1){
					menu_view.getChildAt(select_index).setSelected(false);
				}
				select_index = -1;
				
				// Pops only one entry, and only when more than one exists, so a base entry stays
				// below the search.
				if(getFragmentManager().getBackStackEntryCount() > 1 ){
					getFragmentManager().popBackStackImmediate();
				}
				
				// An existing search fragment is reused through newSearch, which keeps the back
				// stack. Any other LearnerFragment is replaced with a new search fragment.
				try{
					LearnerFragment fragment = (LearnerFragment)
			        getFragmentManager().findFragmentById(R.id.main_fragment);
					if(fragment.isSearch()){
						fragment.newSearch(word);
					}
					else{
						SharedClass.clearBackStack(getFragmentManager());
						//Create a search fragment with the keyword
						LearnerFragment newFragment = new LearnerFragment();
						Bundle args = new Bundle();
						args.putBoolean("search", true);
						args.putString("keyword", word);
						newFragment.setArguments(args);
						
						//Navigate to the new fragment
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.main_fragment, newFragment);
						transaction.addToBackStack(null);
						transaction.commit();
					}
				}
				catch(ClassCastException e){
					// Reached when main_fragment holds some other fragment type. A new search
					// fragment is then created the same way as in the else branch above.
					SharedClass.clearBackStack(getFragmentManager());
					//Create a search fragment with the keyword
					LearnerFragment newFragment = new LearnerFragment();
					Bundle args = new Bundle();
					args.putBoolean("search", true);
					args.putString("keyword", word);
					newFragment.setArguments(args);
					
					//Navigate to the new fragment
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.main_fragment, newFragment);
					transaction.addToBackStack(null);
					transaction.commit();
					
				}
			}
			else{
				// On other screens each search starts a new Learner activity, which receives the
				// same "search" and "keyword" values as the fragment arguments.
				intent = new Intent(getActivity(), Learner.class);
				intent.putExtra("search", true);
				intent.putExtra("keyword", word);
				startActivity(intent);
			}
			
			return  true;
		}
		
		/**
		 * Releases every scenario from pending, so a purchase, follow or share left unfinished
		 * does not block the next tap. If no scenario list is loaded, the host activity is
		 * finished.
		 */
		@Override
		public void onDestroy(){
			
			SharedClass.appendLog("Left MenuScenario Destroy ");
			
			if(SharedClass.scenario_list != null){
				for(int i=0; i<SharedClass.scenario_list.size(); i++){
					SharedClass.scenario_list.get(i).setPending(false);
				}
			}
			else{
				//no scenario list loaded, close the activity
				getActivity().finish();
			}
	        
			super.onDestroy();
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {   
			super.onSaveInstanceState(outState);
			// The watcher is removed before the field is cleared. Otherwise setText("") would fire
			// afterTextChanged and could reset a search fragment with an empty query.
			search_bar_text.removeTextChangedListener(text_watcher);
			
			search_bar_text.setText("");
			// Read back in onCreate as the starting selection. onCreate may then replace it from
			// the main fragment.
			outState.putInt("selected_scenario", select_index);
		}
		
		/**
		 * Shows a dialog listing "pro", "facebook" and "twitter". "pro" opens the in-app purchase
		 * dialog with this fragment's listeners. The other two open an InfoFragment or an Info
		 * activity with the matching target. When unlock is true, index is used as the activity
		 * request code.
		 */
		public void follow(String subject, String desc, final int index, final boolean unlock){
			follow_dialog = new Dialog(getActivity());
			follow_dialog.setContentView(R.layout.share_dialog);
			
			follow_dialog.setTitle(subject);
			
			TextView tv2 = (TextView) follow_dialog.findViewById(R.id.share_text);
			tv2.setText(desc);
        
			final ListView list=(ListView)follow_dialog.findViewById(R.id.share_list);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> listview, View view,
                    int position, long id) 
                {
                	// The default request code is the list size, which is never a valid scenario
                	// index. For example, with 5 scenarios and unlock false, the request code is
                	// 5.
                	int target = SharedClass.scenario_list.size();
                    if(follow_adapter.getItem(position).equals("facebook")){
                    	if(unlock)
                    		target = index;
                    	if(SharedClass.isLargeScreen(getActivity())){
            				//Create info fragment for the selected target
            				InfoFragment newFragment = new InfoFragment();
            				Bundle args = new Bundle();
            				args.putString("target", "facebook");
            				newFragment.setArguments(args);
            				
            				//Navigate to the new fragment
            				FragmentTransaction transaction = getFragmentManager().beginTransaction();
            				transaction.replace(R.id.main_fragment, newFragment);
            				transaction.addToBackStack(null);
        					transaction.commit();
            			}
            			else{
            				Intent intent = new Intent(getActivity(), Info.class);
            				intent.putExtra("target", "facebook");
            				// The Info activity is started from the host activity, so its result
            				// goes to the activity's onActivityResult with the scenario index as
            				// the request code. The fragment-based path on large screens does not
            				// use target.
            				getActivity().startActivityForResult(intent, target);
            			}
                    }
                    else if(follow_adapter.getItem(position).equals("twitter")){
                    	if(unlock)
                    		target = index;
                    	if(SharedClass.isLargeScreen(getActivity())){
                    		//Create info fragment for the selected target
            				InfoFragment newFragment = new InfoFragment();
            				Bundle args = new Bundle();
            				args.putString("target", "twitter");
            				newFragment.setArguments(args);
            				
            				//Navigate to the new fragment
            				FragmentTransaction transaction = getFragmentManager().beginTransaction();
            				transaction.replace(R.id.main_fragment, newFragment);
            				transaction.addToBackStack(null);
        					transaction.commit();
            			}
            			else{
            				Intent intent = new Intent(getActivity(), Info.class);
            				intent.putExtra("target", "twitter");
            				getActivity().startActivityForResult(intent, target);
            			}
                    }
                    else if(follow_adapter.getItem(position).equals("pro")){
                    	SharedClass.openInAppDialog(getActivity(), mPurchaseFinishedListener, mGotInventoryListener);
                    }
                    
                    // Every tap closes the dialog, whichever row was chosen.
                    follow_dialog.dismiss();
               }
            });
    
        	// The order of this list sets the row positions that FollowAdapter renders and the
        	// click listener reads back.
        	ArrayList<String> name_list = new ArrayList<String>();
        	name_list.add("pro");
        	name_list.add("facebook");
        	name_list.add("twitter");
        	
            follow_adapter=new FollowAdapter(name_list);
            list.setAdapter(follow_adapter);
            
	    follow_dialog.show();
		}
		
		/**
		 * Shows a dialog whose first two rows are fixed: position 0 starts a purchase and position
		 * 1 posts through SharedClass.fb. Later rows are installed share targets whose package
		 * matches the fb_name or twit_name string. index is passed as the request code of the
		 * started activity.
		 */
		public void share(String subject, final String text, String desc, final int index){
			share_dialog = new Dialog(getActivity());
			share_dialog.setContentView(R.layout.share_dialog);
			
			share_dialog.setTitle(subject);
			
			TextView tv = (TextView) share_dialog.findViewById(R.id.share_text);
			tv.setText(desc);
        
			final ListView list=(ListView)share_dialog.findViewById(R.id.share_list);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> listview, View view,
                    int position, long id) 
                {
                	// Rows after position 1 come from the query below. Their text is the
                	// share_twitter and share_link strings, sent straight to the chosen component
                	// instead of the text parameter.
                	if(position > 1){
	                	ResolveInfo launchable = share_adapter.getItem(position); 
	                    ActivityInfo activity=launchable.activityInfo; 
	                    ComponentName name=new ComponentName(activity.applicationInfo.packageName, 
	                    		activity.name);     
	                    Intent i=new Intent(Intent.ACTION_SEND);
	                    i.setType("text/plain");
	                    i.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.share_twitter)+ " "+
	                    		getActivity().getString(R.string.share_link));
	                    i.setComponent(name);
	                    getActivity().startActivityForResult(i, index);
                    }
                	else if(position == 0){
                		SharedClass.openInAppDialog(getActivity(), mPurchaseFinishedListener, mGotInventoryListener);
                	}
                	else if(position == 1 && SharedClass.fb != null){
	                	SharedClass.fb_params = new Bundle();
		            	SharedClass.fb_params.putString("caption", " ");
		            	SharedClass.fb_params.putString("name", getActivity().getString(R.string.share_fb_title));
		            	SharedClass.fb_params.putString("description", getActivity().getString(R.string.share_fb_word));
		            	SharedClass.fb_params.putString("picture", getActivity().getString(R.string.share_icon));
		            	SharedClass.fb_params.putString("link", getActivity().getString(R.string.share_link));
		            	SharedClass.fb.publish(getActivity(), SharedClass.fb_params);
	                }
                    
                    share_dialog.dismiss();
               }
            });
            
            // Lists every activity that handles plain-text ACTION_SEND, then keeps only those from
            // the two configured packages.
            PackageManager pm = getActivity().getPackageManager();
            Intent main=new Intent(Intent.ACTION_SEND, null);
            main.setType("text/plain");
            List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
            
            // Two null entries take positions 0 and 1, so the purchase and Facebook rows line up
            // with the adapter positions that the click listener and bindView treat as fixed.
            ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();
            
            //placeholders for the purchase and facebook rows
            apps.add(null);
            apps.add(null);
            
            for(ResolveInfo app:launchables) {
                String package_name = app.activityInfo.packageName;
                if(package_name.equals(getActivity().getString(SharedClass.getResource(getActivity(), "fb_name", "string"))) || 
                        package_name.equals(getActivity().getString(SharedClass.getResource(getActivity(), "twit_name", "string")))){
                    apps.add(app);
                }
            }
            
            // The two placeholder entries make the size at least 2, so the dialog path is taken.
            if(apps.size() > 0){
	            Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));
	            
	            share_adapter=new ShareAdapter(pm, apps);
	            list.setAdapter(share_adapter);
	            
	            share_dialog.show();
            }
            else{
            	//Fall back to the system chooser
	            final Intent intent = new Intent(Intent.ACTION_SEND);
	            intent.setType("text/plain");
	    		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    		intent.putExtra(Intent.EXTRA_TEXT, text);
	    		// The chooser result goes to this fragment's onActivityResult with index as the
	    		// request code. text is used only here.
	    		startActivityForResult(Intent.createChooser(intent, subject), index);
            }
		}
		
		/**
		 * Reports whether a package is installed: getPackageInfo succeeds for an installed package
		 * and throws NameNotFoundException for a missing one.
		 */
		private boolean isExist(String package_name){
			PackageManager packageManager = getActivity().getPackageManager();
			boolean app_installed = false;
			try {
			    packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
				app_installed = true;
			}
			catch (PackageManager.NameNotFoundException e) {
			    app_installed = false;
			}  
			
			return app_installed;
		}
		
		/**
		 * One instance per menu row. index -1 stands for favourites and index k for
		 * scenario_list.get(k), so index+1 is always the row's child position.
		 */
		class ScenarioClickListener implements OnClickListener{
			int index = -1;
			public ScenarioClickListener(int index){
				this.index = index;
			}
				
			@Override
			public void onClick(View v) {
				if(SharedClass.scenario_list != null){
					// Tapping the row that is already selected does nothing, so the main fragment
					// is not rebuilt.
					if(select_index != index+1){
						hideKeyboard();
						if(SharedClass.isLargeScreen(getActivity())){
							SharedClass.appendLog("Count Before "+getFragmentManager().getBackStackEntryCount());
							// On large screens the top back-stack entry is popped, for example an
							// open settings or info fragment, before the new content is shown.
							if(getFragmentManager().getBackStackEntryCount() > 1 ){
								getFragmentManager().popBackStackImmediate();
							}
							SharedClass.appendLog("Count After "+getFragmentManager().getBackStackEntryCount());
						}
						if(index == -1){
							// With no favourites saved, a dialog is shown and the selection stays
							// where it was.
							if(SharedClass.helper.checkFavNum() == 0){
								try{
									AlertDialog.Builder lv_Builder = new AlertDialog.Builder(getActivity());
									LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									
									View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
							    	lv_Builder.setView(dialoglayout);
							    	((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.no_favourite);
							    	((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(R.string.no_favourite_msg);
				    		
							    	lv_Builder.setNeutralButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int id) {
							            	dialog.dismiss();
										}
							    	});
							    	
							    	final AlertDialog alertDialog = lv_Builder.create();
								    if(SharedClass.isLargeScreen(getActivity()))
								    	alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
								    else{
								    	alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
									}
								    alertDialog.show();
								}catch(Exception e){
								}
							}
							else{
								// The old row is unhighlighted before select_index moves, because
								// select_index is the child position of the current highlight.
								if(select_index > -1){
									menu_view.getChildAt(select_index).setSelected(false);
								}
								select_index = index+1;
								v.setSelected(true);
								
								// A non-search LearnerFragment is switched to favourites in place
								// through updateView. A search fragment, or any fragment that
								// fails the cast, is replaced by a new LearnerFragment with
								// "favourite" set.
								if(SharedClass.isLargeScreen(getActivity())){
									try{
										LearnerFragment fragment = (LearnerFragment)
								        getFragmentManager().findFragmentById(R.id.main_fragment);	
										if(!fragment.isSearch()){
								        	fragment.updateView("", true);
								        	SharedClass.appendLog("Fav Load "+getFragmentManager().getBackStackEntryCount());
										}
										else{
											//Create a favourites fragment
											SharedClass.clearBackStack(getFragmentManager());
											Fragment newFragment = new LearnerFragment();
											SharedClass.appendLog("Fav Clicked "+getFragmentManager().getBackStackEntryCount());
											Bundle args = new Bundle();
											args.putBoolean("favourite", true);
											
											newFragment.setArguments(args);
											
											//Navigate to the new fragment
											FragmentTransaction transaction = getFragmentManager().beginTransaction();
											transaction.replace(R.id.main_fragment, newFragment);
											transaction.addToBackStack(null);
											transaction.commit();
										}
									}
									catch(ClassCastException e){
										SharedClass.clearBackStack(getFragmentManager());
										
										//Create a favourites fragment
										Fragment newFragment = new LearnerFragment();
										SharedClass.appendLog("Fav Clicked 2 "+getFragmentManager().getBackStackEntryCount());
										Bundle args = new Bundle();
										args.putBoolean("favourite", true);
										
										newFragment.setArguments(args);
										
										//Navigate to the new fragment
										FragmentTransaction transaction = getFragmentManager().beginTransaction();
										transaction.replace(R.id.main_fragment, newFragment);
										transaction.addToBackStack(null);
										transaction.commit();
										
									}
								}
								else{
									intent = new Intent(getActivity(), Learner.class);
									intent.putExtra("favourite", true);
									getActivity().startActivity(intent);
								}
							}
							SharedClass.appendLog("Final "+getFragmentManager().getBackStackEntryCount());
						}
						else{
							// Only unlocked scenarios change the selection. Locked ones open a
							// follow, share or purchase flow and leave the highlight unchanged.
							Scenario cur_item = SharedClass.scenario_list.get(index);
							
							if(cur_item.getUnlock()){
								if(select_index > -1){
									menu_view.getChildAt(select_index).setSelected(false);
								}
								select_index = index+1;
								v.setSelected(true);
								
								// As with favourites, an existing non-search LearnerFragment is
								// updated in place. Otherwise a new one is created with the
								// scenario's file name and display name.
								if(SharedClass.isLargeScreen(getActivity())){
									try{
										LearnerFragment fragment = (LearnerFragment)
								        getFragmentManager().findFragmentById(R.id.main_fragment);	
										if(!fragment.isSearch()){
								        	fragment.updateView(cur_item.getName(), false);
										}
										else{
											//Create a fragment for the selected scenario
											SharedClass.clearBackStack(getFragmentManager());
											Fragment newFragment = new LearnerFragment();
											Bundle args = new Bundle();
											args.putString("filename", cur_item.getFileName());
											args.putString("name", cur_item.getName());
											newFragment.setArguments(args);
											
											//Navigate to the new fragment
											FragmentTransaction transaction = getFragmentManager().beginTransaction();
											transaction.replace(R.id.main_fragment, newFragment);
											transaction.addToBackStack(null);
											transaction.commit();
										}
									}
									catch(ClassCastException e){
										SharedClass.clearBackStack(getFragmentManager());
										
										Fragment newFragment = new LearnerFragment();
										Bundle args = new Bundle();
										args.putString("filename", cur_item.getFileName());
										args.putString("name", cur_item.getName());
										newFragment.setArguments(args);
										
										//Navigate to the new fragment
										FragmentTransaction transaction = getFragmentManager().beginTransaction();
										transaction.replace(R.id.main_fragment, newFragment);
										transaction.addToBackStack(null);
										transaction.commit();
										
									}
								}
								else{
									// Small screens start Learner with the same "filename" and
									// "name" values that the fragment arguments use.
									intent = new Intent(getActivity(), Learner.class);
									intent.putExtra("filename",cur_item.getFileName());
									intent.putExtra("name", cur_item.getName());
									getActivity().startActivity(intent);
								}
							}
							else if(cur_item.getType().equals("follow") && !cur_item.getPending()){
								// A locked "follow" scenario opens the follow dialog with unlock
								// true, so its index becomes the request code. The "%" in lock_msg
								// is replaced with the scenario name, then follow_msg is appended.
								// Scenarios with the pending flag set are skipped.
								follow(getActivity().getResources().getString(R.string.follow_title), 
										getActivity().getResources().getString(R.string.lock_msg).replace("%", 
												cur_item.getName())+getActivity().getResources().getString(R.string.follow_msg), index, true);
							}
							else if(cur_item.getType().equals("share") && !cur_item.getPending()){
								// The share text uses lock_msg with the app name in place of "%",
								// plus the share_link string. The description uses the same
								// scenario-specific text as the follow dialog.
								share(getActivity().getResources().getString(R.string.share_title), 
										getActivity().getResources().getString(R.string.lock_msg)
										.replace("%", getActivity().getResources().getString(R.string.app_name))+ " "+
										getActivity().getString(SharedClass.getResource(getActivity(), "share_link", "string")), 
										getActivity().getResources().getString(R.string.lock_msg).replace("%", 
												cur_item.getName())+getActivity().getResources().getString(R.string.follow_msg), index);
							}
							else if(cur_item.getType().equals("upgrade") && !cur_item.getPending()){
								// A locked "upgrade" scenario goes straight to the purchase
								// dialog. Its unlock then arrives through
								// mPurchaseFinishedListener or mGotInventoryListener.
								SharedClass.openInAppDialog(getActivity(), mPurchaseFinishedListener, mGotInventoryListener);
								
							}
						}
					}
				}
			} 
		}
		
		/**
		 * Renders the rows of the share dialog. Positions 0 and 1 hold null and get fixed labels
		 * and icons. Later positions show the label and icon of a resolved activity.
		 */
		class ShareAdapter extends ArrayAdapter<ResolveInfo> {
			 private PackageManager pm=null;
			 List<ResolveInfo> apps;
			 
			 public ShareAdapter(PackageManager pm, List<ResolveInfo> apps) {
			   super(getActivity(), R.layout.share_row, apps);
			   this.pm=pm;
			   this.apps = apps;
			 }
			 
			 @Override
			 public View getView(int position, View convertView, ViewGroup parent) {
			   // Recycled rows are rebound by bindView without being inflated again.
			   if (convertView==null) {
			     convertView=newView(parent);
			   }
			   
			   bindView(position, convertView);
			 
			   return(convertView);
			 }
			 
			 private View newView(ViewGroup parent) {
			   return(getActivity().getLayoutInflater().inflate(R.layout.share_row, parent, false));
			 }
			 
			 private void bindView(int position, View row) {
			   TextView label=(TextView)row.findViewById(R.id.name);
			   ImageView icon=(ImageView)row.findViewById(R.id.icon);
			   String name="";
			   
			   // Only rows from the twit_name package get a label, built from the tweet and
			   // ixnevex strings and the app label. Other packages get an empty label but keep
			   // their icon.
			   if(position > 1){
				   if(apps.get(position).activityInfo.packageName.equals(getActivity().getString(SharedClass.getResource(getActivity(), "twit_name", "string")))){
					   name+=getActivity().getResources().getString(R.string.tweet)+getActivity().getResources().getString(R.string.ixnevex)+" "
							   +getItem(position).loadLabel(pm);
				   }
				   
				   label.setText(name);
				   icon.setImageDrawable(getItem(position).loadIcon(pm));
			   }
			   else if (position == 0){
				   label.setText(getActivity().getResources().getString(R.string.purchase_title));
				   icon.setImageResource(R.drawable.logo);
			   }
			   else if (position == 1){
				   label.setText(getActivity().getResources().getString(R.string.facebook));
				   icon.setImageResource(R.drawable.facebook);
			   }
		   }
		 }
		
		/**
		 * Lets other code move the highlight to match the main area. s is a scenario index, so its
		 * row is s+1. For example, changeScenario(4) highlights child 5. -2 clears the selection
		 * instead.
		 */
		public void changeScenario(int s){
			if(menu_view != null){
		    	if(s == -2){
		    		if(select_index > -1){
		    			menu_view.getChildAt(select_index).setSelected(false);
		    		}
					select_index = -1;
		    	}
		    	else if(menu_view.getChildCount() > s){
		    		if(select_index > -1){
		    			menu_view.getChildAt(select_index).setSelected(false);
		    		}
					select_index = s+1;
					menu_view.getChildAt(s+1).setSelected(true);
		    	}
			}
		}
		
		/**
		 * Hides the soft keyboard for the search field's window and hides the cursor.
		 * ScenarioClickListener calls it before changing content, so the keyboard does not stay
		 * open.
		 */
		public void hideKeyboard(){
			//Hide keyboard
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			//Remove keyboard after search
		    imm.hideSoftInputFromWindow(search_bar_text.getWindowToken(), 0, new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {}
			});
		    
		    search_bar_text.setCursorVisible(false);
		}
		
		/**
		 * Reverses hideKeyboard: asks for the keyboard on the search field and shows the cursor
		 * again.
		 */
		@SuppressWarnings("unused")
		private void showKeyboard(){
			//Show keyboard
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(search_bar_text, InputMethodManager.SHOW_IMPLICIT);
		    
		    search_bar_text.setCursorVisible(true);
		}
		
		/****************************************************
		Set Search Text
		****************************************************/
		public void setSearchText(String text){
			// Any attached watcher fires on this call. The selection is then moved to the end, for
			// example to 3 for "cat", so further typing appends.
			search_bar_text.setText(text);
			int position = search_bar_text.length();
			Editable etext = search_bar_text.getText();
			Selection.setSelection(etext, position);
		}
		
		/**
		 * Renders the follow dialog rows from their string keys, with a label and an icon for
		 * each.
		 */
		class FollowAdapter extends ArrayAdapter<String> {
			List<String> apps;
			 
			 public FollowAdapter(List<String> apps) {
			   super(getActivity(), R.layout.share_row, apps);
			   this.apps = apps;
			 }
			 
			 @Override
			 public View getView(int position, View convertView, ViewGroup parent) {
			   if (convertView==null) {
			     convertView=newView(parent);
			   }
			   
			   bindView(position, convertView);
			 
			   return(convertView);
			 }
			 
			 private View newView(ViewGroup parent) {
			   return(getActivity().getLayoutInflater().inflate(R.layout.share_row, parent, false));
			 }
			 
			 private void bindView(int position, View row) {
			   TextView label=(TextView)row.findViewById(R.id.name);
			   ImageView icon=(ImageView)row.findViewById(R.id.icon); 
			   
			   String name="";
			   int img = -1;
			   // A key other than "facebook", "twitter" or "pro" leaves the label empty and the
			   // image resource at -1.
			   if(getItem(position).equals("facebook")){
				   name+=getActivity().getResources().getString(R.string.like_fb);
				   img = R.drawable.facebook;
			   }
			   else if(getItem(position).equals("twitter")){
				   name+=getActivity().getResources().getString(R.string.follow_twitter);
				   img = R.drawable.twitter;
			   }
			   else if(getItem(position).equals("pro")){
				   name+=getActivity().getResources().getString(R.string.purchase_title);
				   img = R.drawable.logo;
			   }
			   
			   //set the image and text
			   label.setText(name);
			   icon.setImageResource(img);
			   
		   }
		 }
}
