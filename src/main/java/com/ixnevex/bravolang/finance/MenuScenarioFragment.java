/*
 * Builds a paged grid of scenario cards inside a ViewPager, sized from the screen once the
 * fragment's layout has been measured. It also fills a footer row of app icons that either launch
 * an installed app or open its store page. Tapping a card opens an unlocked scenario, or offers a
 * purchase, follow or share dialog for a locked one. The billing listeners change the shared
 * scenario list and SharedClass.pro, post "paid" or "refunded" messages to
 * SharedClass.updateDB_timeHandler, and post a result text to purchaseresult_timeHandler, which
 * shows it in a dialog. onCreate must create create_menu_Handler before the layout listener
 * registered in onCreateView fires, because that listener posts to it.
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
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnevex.bravolang.finance.util.IabHelper;
import com.ixnevex.bravolang.finance.util.IabResult;
import com.ixnevex.bravolang.finance.util.Inventory;
import com.ixnevex.bravolang.finance.util.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MenuScenarioFragment extends Fragment{
	ViewPager menu_wrapper;
	/**
	 * Receives result messages from the billing listeners, each carrying a "message" string in its
	 * data Bundle, and shows that text in a dialog.
	 */
	Handler purchaseresult_timeHandler;
	/**
	 * One inflated page view per ViewPager page, filled by create_menu_Handler and handed to
	 * PageAdapter.
	 */
	ArrayList<View> menu_list;
	/**
	 * Root of the inflated layout, kept so create_menu_Handler can read the measured heights of
	 * the header and footer after layout.
	 */
	View parent_view;
	Dialog share_dialog,follow_dialog;
	/**
	 * Shared by several click listeners, each of which overwrites it before starting an activity.
	 */
	Intent intent;
	ShareAdapter share_adapter;
	FollowAdapter follow_adapter;
	Animation anim_left,anim_right;
	/**
	 * Both are created in onCreate; animateHandler lets the timer thread scroll the ViewPager
	 * through a Handler instead of touching the view from that thread.
	 */
	Handler create_menu_Handler, animateHandler;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * result messages are handled there.
	 */
	public MenuScenarioFragment() { 
		purchaseresult_timeHandler = new Handler(){
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				Bundle extra = msg.getData();
				//set pending to false
				if(SharedClass.scenario_list!=null){
					for(int i=0;i<SharedClass.scenario_list.size();i++){
						SharedClass.scenario_list.get(i).setPending(false);
					}
				}
				
				// The dialog is built inside a try with an empty catch, so if getActivity()
				// returns null because the fragment is detached, the resulting exception is
				// swallowed and no dialog appears.
				try{
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
					
					String message = extra.getString("message"); 
		           
		            AlertDialog.Builder rate_dialog = new AlertDialog.Builder(getActivity());
					rate_dialog.setView(dialoglayout);
					
					((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.purchase_result);
					((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(message);
					
					rate_dialog.setNeutralButton(getActivity().getResources().getString(R.string.ok),new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dia, int which) {
							dia.dismiss();
						}
					});	
					AlertDialog alertDialog = rate_dialog.create();
					try{
						// Inflating R.layout.large serves as the screen-size test: a non-null
						// result gives the dialog a fixed width of 450 pixels, and an exception
						// during inflation falls back to full width.
						if (inflater.inflate(R.layout.large, null)!=null) {
							alertDialog.getWindow().setLayout(450,LayoutParams.WRAP_CONTENT);
						}else{
							
							alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
						}
					}catch(Exception e){
						alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					}
					
					alertDialog.show();
					
				}catch(Exception e){}
					
			}// handleMessage
		};
		
	}//end of constructor
	
	public void onResume(){
		super.onResume();
		SharedClass.appendLog("MenuScenario Resume");
	}
	
	public void onPause(){
		super.onPause();
		SharedClass.appendLog("MenuScenario Pause ");
	}
	
	public void onStart() {
		super.onStart();
		SharedClass.appendLog("MenuScenario Start");
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
	}
	
	/**
	 * Inflates the layout, registers a one-shot layout listener that triggers grid building, and
	 * wires up the search bar and the info and favourites buttons.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflate the layout for this fragment
		final View v = inflater.inflate(R.layout.menu_scenario, container, false);	
		parent_view = v;
		
		ViewTreeObserver vto = v.getViewTreeObserver();
		// Header and footer heights are zero until the first layout pass, and create_menu_Handler
		// subtracts them. The listener removes itself after its first call, so the grid is built
		// once per view.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	create_menu_Handler.sendMessage(new Message());
		    	
		        ViewTreeObserver obs = parent_view.getViewTreeObserver();
		        obs.removeGlobalOnLayoutListener(this);
		    }

		});
		

		// The search bar and its text view have separate click listeners that do the same thing,
		// so a tap on either one starts a search.
		View search_bar = parent_view.findViewById(R.id.search_bar);
		
		search_bar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				onSearchRequested();
			}
		});
		TextView search_bar_text = (TextView)parent_view.findViewById(R.id.search_bar_text);
		search_bar_text.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				onSearchRequested();
			}
		});
		
		
		View header = parent_view.findViewById(R.id.menu_header);
		
		View btn_info = header.findViewById(R.id.btn_info);
		btn_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// Large screens swap SettingFragment into main_fragment and add the change to the
				// back stack, so Back returns to the menu; other screens start the Setting
				// activity instead.
				if(SharedClass.isLargeScreen(getActivity())){
					Fragment newFragment = new SettingFragment();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.main_fragment, newFragment);
					transaction.addToBackStack(null);
					transaction.commit();
				}else{
					intent = new Intent(getActivity(), Setting.class);
					getActivity().startActivity(intent);
				}
			}
			
	    });
		
		View btn_fav = header.findViewById(R.id.btn_favourite);
		
		
		// On large landscape screens the favourites and info buttons become invisible but keep
		// their space, while the search bar is removed from the layout entirely.
		if(SharedClass.isLandscape(getActivity()) &&
				SharedClass.isLargeScreen(getActivity())){
			
			btn_fav.setVisibility(View.INVISIBLE);
			btn_info.setVisibility(View.INVISIBLE);
			search_bar.setVisibility(View.GONE);
		}
		
		
		menu_wrapper = (ViewPager)parent_view.findViewById(R.id.menu_wrapper);
		// Created here, before the layout callback fires, because create_menu_Handler appends
		// pages to this list.
		menu_list = new ArrayList<View>();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int heightPixels = displaymetrics.heightPixels;
		float density = getResources().getDisplayMetrics().density;
		
		btn_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A favourites count of zero shows an explanatory dialog; any other count opens
				// Learner with the "favourite" flag set.
				if(SharedClass.helper.checkFavNum()==0){
					
					
					try{
						AlertDialog.Builder lv_Builder = new AlertDialog.Builder(getActivity());
						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
						lv_Builder.setView(dialoglayout);
						
						((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.no_favourite);
						((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(R.string.no_favourite_msg); 
						
						lv_Builder.setNeutralButton(getActivity().getResources().getString(R.string.ok),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dia, int which) {
								dia.dismiss();
							}
						});	
						AlertDialog alertDialog = lv_Builder.create();
						
						// Large screens get a fixed dialog width of 450 pixels; other screens get
						// full width.
						if(SharedClass.isLargeScreen(getActivity())){
							alertDialog.getWindow().setLayout(450,LayoutParams.WRAP_CONTENT);
						}else{
							alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
						}
						alertDialog.show();
					}catch(Exception e){}
					
				}else{
					if(SharedClass.isLargeScreen(getActivity())){
						Fragment newFragment = new LearnerFragment();
						Bundle args = new Bundle();
						args.putBoolean("favourite", true);
						// Set Fragment to arguments
						newFragment.setArguments(args);
						
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.main_fragment, newFragment);
						transaction.addToBackStack(null);
						transaction.commit();
					}else{
						intent = new Intent(getActivity(), Learner.class);
						intent.putExtra("favourite", true);
						getActivity().startActivity(intent);
					}
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Creates the two handlers that onCreateView and the grid timer depend on. The whole body,
	 * including super.onCreate, runs inside a try whose catch only logs the exception.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try{
			SharedClass.appendLog("From MenuScenario: Create");
			
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				SharedClass.appendLog("From MenuScenario: NULL State");
			}
			
			
			
			create_menu_Handler = new Handler(){
				
				public void handleMessage(Message msg) {
					// The message may arrive after the fragment is detached or removed, so nothing
					// is built unless the activity is present, not finishing, and the fragment is
					// not being removed.
					if(getActivity()!=null &&
							!getActivity().isFinishing()  &&
							!isRemoving()){
						
						LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						// These values are written to shared static fields. Large screens use 4
						// columns with 16 cards per page, large landscape screens show 12 per
						// page, and other screens keep whatever SharedClass already holds.
						if(SharedClass.isLargeScreen(getActivity())){
							SharedClass.col_no = 4;
							SharedClass.max_menu_item = 16;
						}
						
						if(SharedClass.isLargeScreen(getActivity()) && SharedClass.isLandscape(getActivity())){
							SharedClass.max_menu_item = 12;
						}
						DisplayMetrics displaymetrics = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
						float phoneDensity = getResources().getDisplayMetrics().density;
						
						int ht = displaymetrics.heightPixels;
						int w = displaymetrics.widthPixels;
						
						// In large landscape the fragment shares the screen, so its own measured
						// width is used instead of the display width.
						if(SharedClass.isLargeScreen(getActivity()) && SharedClass.isLandscape(getActivity())){
							w = parent_view.getWidth();
						}
						
						Rect rect = new Rect();
						Window win = getActivity().getWindow();
						win.getDecorView().getWindowVisibleDisplayFrame(rect);
						int statusBarHeight = rect.top;
						
						int padding = (int)(15*phoneDensity);
						// Space left for the grid is the display height minus the header, footer
						// and status bar. Example: 1280 − 100 − 150 − 50 = 980; with 16 items over
						// 4 columns there are 4 rows, so card_h = 980/4 = 245.
						int max_h = ht - parent_view.findViewById(R.id.menu_header).getHeight() - parent_view.findViewById(R.id.footer_menu).getHeight() - statusBarHeight;
						
						int card_w = w/SharedClass.col_no;
						int card_h = max_h/(SharedClass.max_menu_item/SharedClass.col_no);
						
						// Cards are square, so their side is the smaller of the column width and
						// the row height. Example: w = 800 gives card_w = 200, smaller than 245.
						// At density 2 the padding is 30, leaving card_distance = 200 − 60 = 140
						// and card_h = 245 − 60 = 185.
						int card_distance = card_w;
						if(card_w>card_h){
							card_distance = card_h;
						}
						card_distance = card_distance - (padding*2);
						card_h = card_h - (padding*2);
						
						if(SharedClass.isLargeScreen(getActivity()) && SharedClass.isLandscape(getActivity())){
							// Large landscape rows get 10 dp of extra height on top of the
							// computed row height.
							card_h = (int)(card_h + 10*phoneDensity);
						}
						
						SharedClass.appendLog(w+" "+displaymetrics.widthPixels+" "+card_h+" "+card_distance+" "+max_h+" "+statusBarHeight);
						
						int count = 0;
						
						menu_wrapper.setVisibility(View.INVISIBLE);
						
						if(SharedClass.scenario_list!=null){
							
							// Page count is the list size divided by the cards per page, rounded
							// up; for example, 20 scenarios at 16 per page gives 2 pages. A null
							// list builds no pages at all.
							for(int i=0;i<Math.ceil((double)SharedClass.scenario_list.size()/SharedClass.max_menu_item);i++){
								View menu = li.inflate(R.layout.menu_page, null);
								TableLayout menu_view = (TableLayout)menu.findViewById(R.id.menu);
								
								// A row is added to the table only when the next row starts or
								// after the item loop ends. The row created here is the one
								// pending when the first row break fires.
								TableRow tr = new TableRow(getActivity());
								tr.setPadding(0,0,0,0);
								
								for(int item=i*SharedClass.max_menu_item;
										item<(i+1)*SharedClass.max_menu_item && item<SharedClass.scenario_list.size();
										item++){
									
									// When count reaches a multiple of col_no, the row built so
									// far is added to the table and a new row is started.
									// Resetting count to 0 keeps the modulo valid after col_no
									// changes.
									if(count%SharedClass.col_no==0){
										count=0;
										menu_view.addView(tr, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
										tr = new TableRow(getActivity());
										tr.setPadding(0,0,0,0);
										
										// From the second card onward on large screens, each row
										// break flips col_no between 4 and 3, so rows alternate
										// between 4 and 3 cards. The change is written back to the
										// shared static field.
										if(item>0 && SharedClass.isLargeScreen(getActivity())){
											if(SharedClass.col_no==4){
												SharedClass.col_no = 3;
											}else if(SharedClass.col_no==3){
												SharedClass.col_no = 4;
											}
										}
									}
									
									View v = li.inflate(R.layout.scenario, null);
									
									RelativeLayout ll = (RelativeLayout)v.findViewById(R.id.item_size);
									// The card itself is a card_distance square, while its table
									// cell is card_h tall.
									ll.setLayoutParams(new LinearLayout.LayoutParams(card_distance,card_distance));
									
									View click_v = v.findViewById(R.id.item_withicon);
									// item is the index into the whole scenario_list, not the
									// position on the page, and the listener uses it to look up
									// the Scenario.
									click_v.setOnClickListener(new ScenarioClickListener(item));
									
									ImageView iv = (ImageView)v.findViewById(R.id.item_icon);
									iv.setImageResource(SharedClass.scenario_list.get(item).getImage());
									
									tr.addView(v, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,card_h));
									count++;
								}//end of single menu
								
								// Pads the last row with blank cards, which have no icon and no
								// click listener, until the row's child count is a multiple of the
								// current col_no. For example, a row of 2 cards with col_no 4 gets
								// 2 blanks.
								if(tr.getChildCount()%SharedClass.col_no!=0){
									do{
										View v = li.inflate(R.layout.scenario, null);
										RelativeLayout ll = (RelativeLayout)v.findViewById(R.id.item_size);
										ll.setLayoutParams(new LinearLayout.LayoutParams(card_distance,card_distance));
										
										tr.addView(v, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,card_h));
									}while(tr.getChildCount()%SharedClass.col_no!=0);
									
								}
								
								menu_view.addView(tr, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
								
								menu_list.add(menu);
							}
							
							menu_wrapper.setFadingEdgeLength(0);
							
							PageAdapter adapter = new PageAdapter(menu_list);
							menu_wrapper.setAdapter(adapter);
							// The pager opens on its last page without animation. After 500 ms the
							// timer posts to animateHandler, which scrolls smoothly back to page
							// 0. The TimerTask runs on the timer's own thread, which is why it
							// goes through the Handler.
							menu_wrapper.setCurrentItem(menu_list.size()-1, false);
							menu_wrapper.setVisibility(View.VISIBLE);
							
							Timer launchTimer = new Timer();
							launchTimer.schedule(new TimerTask()
							{
								public void run() {
									if(getActivity()!=null &&
											!getActivity().isFinishing()){
										
										animateHandler.sendMessage(new Message());
									}
								}
							}, 500);

						}
						
						View footer_menu = parent_view.findViewById(R.id.footer_menu);
						LinearLayout adv_panel = (LinearLayout)footer_menu.findViewById(R.id.adv_panel);
						
						// The two arrays are read in parallel by index i, so the logo array needs
						// at least as many entries as the package array.
						String[] sell_items_package = getResources().getStringArray(R.array.sell_apps_package);
						String[] sell_items_logo = getResources().getStringArray(R.array.sell_apps_logo);
						
						int num = sell_items_package.length;
						
						if(num>0){
							// Each footer slot gets an equal share of the width minus 6 pixels;
							// for example, w = 720 with 3 apps gives 234.
							int per_width = w/num - 6;
							
							for(int i=0;i<sell_items_package.length;i++){
								
								View adv = li.inflate(R.layout.sell_item, null);
								
								// The package name is stored as the view's tag, and both click
								// listeners read it back from there.
								adv.setTag(sell_items_package[i]);
								
								if(isExist(sell_items_package[i])){
									adv.setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View view) {
											PackageManager pm=getActivity().getPackageManager();
											Intent appStartIntent = pm.getLaunchIntentForPackage((String) view.getTag());
											if (null != appStartIntent){
												getActivity().startActivity(appStartIntent);
											}
										}
										
									});
								}else{
									adv.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View view) {
											String url = "market://details?id="+view.getTag();
											intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											// The request code scenario_list.size() is one past
											// the last scenario index, so it cannot match any
											// scenario.
											startActivityForResult(intent, SharedClass.scenario_list.size());
										}
									});
								}
								
								LinearLayout wrapper = (LinearLayout)adv.findViewById(R.id.wrapper);
								wrapper.setLayoutParams(new LinearLayout.LayoutParams(per_width, LayoutParams.WRAP_CONTENT));
								
								ImageView icon = (ImageView)adv.findViewById(R.id.icon);
								icon.setImageResource(SharedClass.getResource(getActivity(), sell_items_logo[i], "drawable"));
								
								
								// Icon size is 50, 60 or 70 dp for normal, large and extra-large
								// screens. If per_width is below that number, the icon is
								// per_width pixels square; otherwise it is adv_height times
								// density, for example 60 × 2 = 120 pixels.
								int adv_height = 50;
								if(SharedClass.isExtraLargeScreen(getActivity())){
									adv_height = 70;
								}else if(SharedClass.isLargeScreen(getActivity())){
									adv_height = 60;
								}
								
								if(per_width<adv_height){
									((ImageView)adv.findViewById(R.id.icon)).setLayoutParams(new TableLayout.LayoutParams(per_width,per_width));
								}else{
									((ImageView)adv.findViewById(R.id.icon)).setLayoutParams(new TableLayout.LayoutParams((int)(adv_height*phoneDensity),(int)(adv_height*phoneDensity)));
								}
								adv_panel.addView(adv);
							}
							
						}
						
					}
					super.handleMessage(msg);
				}// handleMessage
			};
			
			
			animateHandler = new Handler(){

				public void handleMessage(Message msg) {
					// Runs 500 ms after the pages are built and scrolls smoothly to the first
					// page, completing the slide from the last page.
					menu_wrapper.setCurrentItem(0, true);
					super.handleMessage(msg);
				}
			};

		}catch(Exception e){ SharedClass.appendLog(e); }
		
		
	}
	
	/**
	 * Large screens replace main_fragment with a LearnerFragment that has the "search" argument
	 * and add it to the back stack; other screens start Learner with a "search" extra. It returns
	 * true in both cases.
	 */
	public boolean onSearchRequested(){
		
		if(SharedClass.isLargeScreen(getActivity())){
			Fragment newFragment = new LearnerFragment();
			Bundle args = new Bundle();
			args.putBoolean("search", true);
			// Set Fragment to arguments
			newFragment.setArguments(args);
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.main_fragment, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}else{
			intent = new Intent(getActivity(),Learner.class);
			intent.putExtra("search", true);
	    	startActivity(intent);
		}
			
    	return true;
    }
	  
	
	@Override
	public void onDestroy() {
		SharedClass.appendLog("MenuScenario Destroy ");
		
		// A non-null list has its pending flags cleared so no item stays blocked; a null list
		// finishes the host activity before super.onDestroy runs.
		if(SharedClass.scenario_list!=null){
			//set pending to false
			for(int i=0;i<SharedClass.scenario_list.size();i++){
				SharedClass.scenario_list.get(i).setPending(false);
			}
		}else{
			getActivity().finish();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Shows a dialog with three fixed rows: pro, facebook and twitter. The two social rows open
	 * Info with the matching "target". When unlock is true the request code is the scenario index;
	 * otherwise it is scenario_list.size(). On large screens the fragment path is used instead,
	 * and it carries no request code.
	 */
	public void follow(String subject, String desc, final int index, final boolean unlock){
		follow_dialog = new Dialog(getActivity());
		follow_dialog.setContentView(R.layout.share_dialog);
		follow_dialog.setTitle(subject);
		
		((TextView)follow_dialog.findViewById(R.id.share_text)).setText(desc);
		
		ListView list = (ListView)follow_dialog.findViewById(R.id.share_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				
				// Defaults to one past the last scenario index, so follows not tied to unlocking a
				// scenario cannot be mistaken for one.
				int target = SharedClass.scenario_list.size();
				
				if(follow_adapter.getItem(position).equals("facebook")){
					
					if(unlock==true){
						target = index;
					}
					
					if(SharedClass.isLargeScreen(getActivity())){
						Fragment newFragment = new InfoFragment();
						Bundle args = new Bundle();
						args.putString("target", "facebook");
						// Set Fragment to arguments
						newFragment.setArguments(args);
						
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.main_fragment, newFragment);
						transaction.addToBackStack(null);
						transaction.commit();
					}else{
						
						Intent intent = new Intent(getActivity(), Info.class);
						intent.putExtra("target", "facebook");
						getActivity().startActivityForResult(intent,target);
					}
					
				}else if(follow_adapter.getItem(position).equals("twitter")){
					
					if(unlock==true){
						target = index;
					}
					
					if(SharedClass.isLargeScreen(getActivity())){
						Fragment newFragment = new InfoFragment();
						Bundle args = new Bundle();
						args.putString("target", "twitter");
						// Set Fragment to arguments
						newFragment.setArguments(args);
						
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.main_fragment, newFragment);
						transaction.addToBackStack(null);
						transaction.commit();
					}else{
						
						Intent intent = new Intent(getActivity(), Info.class);
						intent.putExtra("target", "twitter");
						getActivity().startActivityForResult(intent,target);
					}
					
				}else if(follow_adapter.getItem(position).equals("pro")){
					// Opens the purchase flow with this fragment's two billing listeners, which
					// later report through purchaseresult_timeHandler.
					SharedClass.openInAppDialog(getActivity(), mPurchaseFinishedListener, mGotInventoryListener);
				} 
				 
				follow_dialog.dismiss();
			}
		});
		
		ArrayList<String> name_list = new ArrayList<String>();
		name_list.add("pro");
		name_list.add("facebook");
		name_list.add("twitter");
		
		follow_adapter = new FollowAdapter(name_list);
		list.setAdapter(follow_adapter);
		
		follow_dialog.show();
	}
	
	/**
	 * The list starts with two fixed rows, purchase at position 0 and Facebook at position 1.
	 * After them come the installed ACTION_SEND handlers whose package name equals the fb_name or
	 * twit_name string resource.
	 */
	public void share(String subject, String text, String desc, final int index){
		
		share_dialog = new Dialog(getActivity());
		share_dialog.setContentView(R.layout.share_dialog);
		share_dialog.setTitle(subject);
		
		((TextView)share_dialog.findViewById(R.id.share_text)).setText(desc);
		
		ListView list = (ListView)share_dialog.findViewById(R.id.share_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				
				// Positions above 1 send the share text as text/plain straight to the chosen
				// component, with index as the request code. Position 1 publishes the Facebook
				// parameters only when SharedClass.fb is non-null.
				if(position>1) {
					ResolveInfo launchable = share_adapter.getItem(position);
					ActivityInfo activity = launchable.activityInfo;
					ComponentName name = new ComponentName(activity.applicationInfo.packageName,activity.name);
					
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					
					i.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_twitter) + " " + getActivity().getString(R.string.share_link));
					i.setComponent(name);
					
					getActivity().startActivityForResult(i,index);
				}else if(position==0){
					SharedClass.openInAppDialog(getActivity(), mPurchaseFinishedListener, mGotInventoryListener);
				}else if(position==1){
					if(SharedClass.fb!=null){
						//share to facebook
						SharedClass.fb_params = new Bundle();
						SharedClass.fb_params.putString("caption", " ");
						SharedClass.fb_params.putString("name", getActivity().getString(R.string.share_fb_title));
						SharedClass.fb_params.putString("description", getActivity().getString(R.string.share_fb_word));
						SharedClass.fb_params.putString("picture", getActivity().getString(R.string.share_icon));
						SharedClass.fb_params.putString("link", getActivity().getString(R.string.share_link));
						SharedClass.fb.publish(getActivity(), SharedClass.fb_params);
					}
				}
				
				share_dialog.dismiss();
			}
		});
		
		final PackageManager pm = getActivity().getPackageManager();
		
		Intent main = new Intent(Intent.ACTION_SEND, null);
		main.setType("text/plain");
		
		List<ResolveInfo> launchables = pm.queryIntentActivities(main,0);
		
		ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();
		// The two nulls hold positions 0 and 1 so that both the adapter and the click listener can
		// treat those rows as fixed entries.
		apps.add(null);//full version
		apps.add(null);//fb
		
		ResolveInfo item = null;
		for(int i=0;i<launchables.size();i++){
			item = launchables.get(i); 
			String package_name = item.activityInfo.packageName;
					
			if(package_name.equals(getActivity().getString(SharedClass.getResource(getActivity(), "fb_name", "string"))) || 
					package_name.equals(getActivity().getString(SharedClass.getResource(getActivity(), "twit_name", "string")))
					){
				apps.add(item);
			}
		}
		
		if(apps.size()>0){
			Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));
			share_adapter = new ShareAdapter(pm,apps);
			list.setAdapter(share_adapter);
			share_dialog.show();
		}else{
			Intent share_intent = new Intent(Intent.ACTION_SEND);
			share_intent.setType("text/plain");
			share_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			share_intent.putExtra(Intent.EXTRA_TEXT, text);
			startActivityForResult(Intent.createChooser(share_intent, subject), index);
		}
		
	}
	
	/**
	 * Rows 0 and 1 use fixed labels and drawables; later rows read the ResolveInfo for their label
	 * and icon.
	 */
	class ShareAdapter extends ArrayAdapter<ResolveInfo> {
		private PackageManager pm=null;
		List<ResolveInfo> apps;
		
		public ShareAdapter(PackageManager pm, List<ResolveInfo> apps) {
			super(getActivity(), R.layout.share_row, apps);
			
			this.pm=pm;
			this.apps = apps;
		}
		/**
		 * Reuses convertView when the list supplies one and inflates a new row only when it is
		 * null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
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
			
			String name = "";
			
			// Past the fixed rows, only the package named by twit_name gets a label (tweet text
			// plus the app's label); any other matching package shows an empty label next to its
			// icon.
			if(position>1){
				if(getItem(position).activityInfo.packageName.equals(
						getActivity().getString(SharedClass.getResource(getActivity(), "twit_name", "string")))){
					
					name = getActivity().getResources().getString(R.string.tweet)+getActivity().getResources().getString(R.string.ixnevex)+" "+getItem(position).loadLabel(pm);
				}
				
				label.setText(name);
				icon.setImageDrawable(getItem(position).loadIcon(pm));
				
			}else if(position==0){
				label.setText(getActivity().getResources().getString(R.string.purchase_title));
				icon.setImageResource(R.drawable.logo);
			}else if(position==1){
				label.setText(getActivity().getResources().getString(R.string.facebook));
				icon.setImageResource(R.drawable.facebook);
			}
		}
	}
	
	/**
	 * Maps the strings "facebook", "twitter" and "pro" to a label and drawable; any other string
	 * leaves the label empty and the image resource at -1.
	 */
	class FollowAdapter extends ArrayAdapter<String> {
		List<String> apps;
		
		public FollowAdapter(List<String> apps) {
			super(getActivity(), R.layout.share_row, apps);
			
			this.apps = apps;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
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
			
			String name = "";
			int img = -1;
			
			if(getItem(position).equals("facebook")){
				name = getActivity().getResources().getString(R.string.like_fb);
				img = R.drawable.facebook;
			}else if(getItem(position).equals("twitter")){
				name = getActivity().getResources().getString(R.string.follow_twitter);
				img = R.drawable.twitter;
			}else if(getItem(position).equals("pro")){
				name = getActivity().getResources().getString(R.string.purchase_title);
				img = R.drawable.logo;
			}
			
			label.setText(name);
			icon.setImageResource(img);
			
		}
	}
	
	// Listener that opens an unlocked scenario or offers a way to unlock a locked one
	class ScenarioClickListener implements View.OnClickListener {
		/**
		 * Index into SharedClass.scenario_list for the card this listener is attached to.
		 */
		int index = -1;
		
		public ScenarioClickListener(int index) {
			this.index = index;
		}
		
		/**
		 * Unlocked items open Learner with their file name and name, using a fragment on large
		 * screens and an activity otherwise. In landscape the side menu in menu_fragment is also
		 * told to switch, and any exception from that step is ignored. Locked items act only while
		 * they are not pending, choosing the dialog by type.
		 */
		public void onClick(View v) {
			
			if(SharedClass.scenario_list!=null){
				Scenario cur_item = SharedClass.scenario_list.get(index);
				
				if(cur_item.getUnlock()==true){
					
					if(SharedClass.isLargeScreen(getActivity())){
						Fragment newFragment = new LearnerFragment();
						Bundle args = new Bundle();
						args.putString("filename", cur_item.getFileName());
						args.putString("name", cur_item.getName());
						// Set Fragment to arguments
						newFragment.setArguments(args);
						
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.main_fragment, newFragment);
						transaction.addToBackStack(null);
						transaction.commit();
					}else{
						intent = new Intent(getActivity(), Learner.class);
						intent.putExtra("filename", cur_item.getFileName());
						intent.putExtra("name", cur_item.getName());
						getActivity().startActivity(intent);
					}
					
					if(SharedClass.isLandscape(getActivity())){
						try{
							LeftMenuScenarioFragment fragment = (LeftMenuScenarioFragment) getFragmentManager().findFragmentById(R.id.menu_fragment);
							fragment.changeScenario(index);
						}catch(Exception e){}
					}
						
				}else{
					
					// if this is a upgrade item
					if(cur_item.getType().equals("upgrade")){
						if(cur_item.getPending()==false){
							SharedClass.openInAppDialog(getActivity(), mPurchaseFinishedListener, mGotInventoryListener);
						}
					}else if(cur_item.getType().equals("follow")){
						if(cur_item.getPending()==false){
							// Passes unlock = true, so a follow started from this card reports
							// back with the card's index as the request code.
							follow("Follow or Like", cur_item.getName()+" is a locked item. Get it if you",index,true);
						}
					}else if(cur_item.getType().equals("share")){
						if(cur_item.getPending()==false){
							share("Share or Tweet", "I'm using " + getActivity().getResources().getString(R.string.app_name) + " app created by " + getActivity().getString(SharedClass.getResource(getActivity(), "share_link", "string")), cur_item.getName()+" is a locked item. Get it if you",index);
						}
					}
				}
			}
		}
	}
		
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * leaves the result false.
	 */
	private boolean isExist(String package_name){
		PackageManager packageManager = getActivity().getPackageManager();
		
		boolean app_installed = false;
		  try {
		    packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
		    app_installed = true;
		  }
		  catch (PackageManager.NameNotFoundException e) {
		  }
		  
		return app_installed;
	}
	
	
	/**
	 * Restores a purchase. A failed query posts the error text, and owning the pro item while
	 * SharedClass.pro is false unlocks items and posts a success message. Not owning it posts the
	 * restore-failure text, and owning it while pro is already true posts nothing.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	    	SharedClass.appendLog("Query inventory finished.");
	    	
	        if (result.isFailure()) {
	        	// handle error
	        	Log.i("ec-dict","Failed to query inventory: " + result);
	        	Message msg = new Message(); 
				Bundle data = new Bundle(); 
				data.putString("message", ""+result.getMessage()); 
				data.putString("action", "error"); 
				msg.setData(data);
				
				if(purchaseresult_timeHandler!=null){
					purchaseresult_timeHandler.sendMessage(msg);
				}
	        	
	        	return;
	        }else if(inventory.hasPurchase(SharedClass.pro_id) && 
	        		SharedClass.pro==false){
	        	
	        	SharedClass.appendLog("Query inventory got.");
	        	
	        	if(SharedClass.scenario_list!=null){
	        		for(int i=0;i<SharedClass.scenario_list.size();i++){
	        			Scenario target = SharedClass.scenario_list.get(i);
						// One message per scenario goes to the database handler. Only the items
						// changed here carry action "paid", with their index.
						Bundle data = new Bundle();  
						Message msg = new Message(); 
						
						//unlock every locked item that is not of type "unlock"
						if(!target.getType().equals("unlock") && !target.getUnlock()){
							// Unlocks every locked item except those of type "unlock", and clears
							// their pending flags.
							target.setUnlock(true);
							target.setPending(false);
							
							data.putString("action", "paid"); 
							data.putInt("index", i);
						}
						msg.setData(data);
						if(SharedClass.updateDB_timeHandler!=null){
							SharedClass.updateDB_timeHandler.sendMessage(msg);
						}
					}//end of for loop
					// Marks pro as owned, so a later query does not repeat the unlock and database
					// updates.
					SharedClass.pro = true;
					
					String result_msg = "";
					
					if(getActivity()!=null){
						result_msg = result_msg + getActivity().getResources().getString(R.string.purchase_result_success_restore);
					}else{
						result_msg = result_msg + "Purchase is restored";
					}
					
					Message msg = new Message(); 
					Bundle data = new Bundle(); 
					data.putString("action", "paid"); 
					data.putString("message", ""+result_msg); 
					msg.setData(data);
					if(purchaseresult_timeHandler!=null){
						purchaseresult_timeHandler.sendMessage(msg);
					}
					
					return;
				}
			}else if(!inventory.hasPurchase(SharedClass.pro_id)){
				String result_msg = "";
				result_msg = result_msg + getResources().getString(R.string.purchase_result_fail_restore);
				
				Message msg = new Message(); 
				Bundle data = new Bundle(); 
				data.putString("action", "error"); 
				data.putString("message", ""+result_msg); 
				msg.setData(data);
				if(purchaseresult_timeHandler!=null){
					purchaseresult_timeHandler.sendMessage(msg);
				}
				return;
			}
	    }
	};
	
	/**
	 * Handles the result of a purchase. A failure posts the error text; a purchase of another SKU
	 * does nothing. For the pro SKU, states 0, 1 and 2 are handled as purchased, cancelled and
	 * refunded.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase){
	    	if (result.isFailure()) {
				SharedClass.appendLog("Error purchasing: " + result);
				
				try{
					Message msg = new Message(); 
					Bundle data = new Bundle(); 
					data.putString("message", ""+result.getMessage()); 
					data.putString("action", "error"); 
					msg.setData(data);
						
					if(purchaseresult_timeHandler!=null){
						purchaseresult_timeHandler.sendMessage(msg);
					}
				}catch(Exception e){}
				
				return;
	    	}
	    	else if (purchase.getSku().equals(SharedClass.pro_id)) {
	    		
	    		SharedClass.appendLog("purchase state "+purchase.getPurchaseState()); 
	    		
	    		String result_msg = "";
				Message msg = new Message(); 
				Bundle data = new Bundle(); 
				
				switch(purchase.getPurchaseState()){
				// Unlocks every locked item whose type is not "unlock" and sends a "paid" message
				// with its index to the database handler. The success message is sent only when
				// the list is non-null.
				case 0:
					// if purchased OK.
					if(SharedClass.scenario_list!=null){
						for(int i=0;i<SharedClass.scenario_list.size();i++){
							
							Scenario target = SharedClass.scenario_list.get(i);
							//unlock every locked item that is not of type "unlock"
							if(target.getType().equals("unlock") || target.getUnlock()){
								continue;
							}else{
								Bundle data1 = new Bundle();  
								Message msg1 = new Message(); 
								
								target.setUnlock(true);
								target.setPending(false);
								
								//update the database
								data1.putString("action", "paid"); 
								data1.putInt("index", i); 
								msg1.setData(data1);
								if(SharedClass.updateDB_timeHandler!=null){
									SharedClass.updateDB_timeHandler.sendMessage(msg1);
								}
							}
						}//end of for loop
						
						SharedClass.pro = true;
						
						if(getActivity()!=null){
							result_msg = result_msg + getActivity().getResources().getString(R.string.purchase_result_success);
						}else{
							result_msg = result_msg + "Purchase is successful! Thank you!"; 
						}
						
						data.putString("action", "paid"); 
						data.putString("message", ""+result_msg);
						msg.setData(data);
						if(purchaseresult_timeHandler!=null){
							purchaseresult_timeHandler.sendMessage(msg);
						}
						
					}
					break;
				case 1:
					
					// A cancelled purchase clears pro but leaves every item's lock state
					// unchanged.
					SharedClass.pro = false;
					
					if(getActivity()!=null){
						result_msg = result_msg + getActivity().getResources().getString(R.string.purchase_result_cancel);
					}else{
						result_msg = result_msg + "Purchase cancelled!"; 
					}
					
					data.putString("action", "cancel"); 
					data.putString("message", ""+result_msg);
					msg.setData(data);
					if(purchaseresult_timeHandler!=null){
						purchaseresult_timeHandler.sendMessage(msg);
					}
					 
					break;
				case 2:
					
					if(SharedClass.scenario_list!=null){
						for(int i=0;i<SharedClass.scenario_list.size();i++){
							Scenario target = SharedClass.scenario_list.get(i);
							
							//lock upgrade and mission items again
							if(target.getType().equals("upgrade") || target.getType().equals("mission")){
								if(target.getUnlock()){
									Bundle data1 = new Bundle();  
									Message msg1 = new Message(); 
									
									target.setUnlock(false);
									target.setPending(false);
									
									//update the database
									data1.putString("action", "refunded"); 
									data1.putInt("index", i); 
									msg1.setData(data1);
									if(SharedClass.updateDB_timeHandler!=null){
										SharedClass.updateDB_timeHandler.sendMessage(msg1);
									}
								}
							}
						}//end of for loop
						
						SharedClass.pro = false;
						if(getActivity()!=null){
							result_msg = result_msg + getActivity().getResources().getString(R.string.purchase_result_refund);
						}else{
							result_msg = result_msg + "Purchase refunded!";
						}
						
						data.putString("action", "refunded"); 
						data.putString("message", ""+result_msg);
						msg.setData(data);
						if(purchaseresult_timeHandler!=null){
							purchaseresult_timeHandler.sendMessage(msg);
						}
						
					}//end of if
					break;
				}
		    }
	    }
	};
}
