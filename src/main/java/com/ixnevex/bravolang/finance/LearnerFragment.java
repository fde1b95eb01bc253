/*
 * Shows vocabulary terms in one of three modes: one scenario's terms grouped by category, the
 * favourites list, or search results across unlocked scenarios. Worker threads build term list
 * blocks through TermListAdapter and post them to Handlers, which append each block to parent_view
 * only if the fragment is still in the mode that produced it. The scenario name, the fav flag and
 * the search generation counter searched decide whether a block still matches. The mode comes from
 * the arguments on first creation or from saved state, and onResume reloads the list or re-applies
 * the saved query. One SoundPool is shared with every adapter, and the context menu copies the
 * static word, translate and pinyin strings to the clipboard.
 */
package com.ixnevex.bravolang.finance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class LearnerFragment extends Fragment {
	
	/**
	 * Created in onCreate with room for one stream and passed to every adapter built here; onPause
	 * and onDestroy stop the opened term's sound, and onDestroy releases the pool.
	 */
	SoundPool sp;	
	LayoutInflater inflater;
	/**
	 * Name of the scenario on screen; worker threads compare it with the name they started with
	 * and stop or drop their blocks when it has changed. It is reset to empty by newSearch.
	 */
	String scenario="";
	EditText keyword_view;
	TextView header;
	ScrollView scroll_view;
	LinearLayout parent_view;
	View parent;
	/**
	 * Adapter of the favourites block. Only the favourites branch of updateList assigns it and the
	 * scenario branch nulls it; the edit button acts only while it is set.
	 */
	TermListAdapter fav_adapter; 
	/**
	 * Set through setOpenedTerm; its id is written to saved state under "opened" and looked up
	 * again in onResume.
	 */
	Term opened_term;	
	ProgressDialog progressDialog;	
	/**
	 * Id restored from the "opened" key, used only on the first onResume after onCreate.
	 */
	String last_term_id="";
	/**
	 * Read by the context menu: item 0 copies word, item 1 copies translate and item 2 copies
	 * pinyin.
	 */
	public static String word="",translate="",pinyin=""; 
	View btn_edit,btn_clear_all;	
	/**
	 * edit mirrors whether favourites edit mode is on; it is saved across recreation so that
	 * addTermHandler can click btn_edit again once the reloaded favourites block is added.
	 */
	boolean keep=true,edit=false;	
	// Incremented for every new search so that results of older searches are dropped
	int searched=0;
	
    boolean search=false;    	
    boolean fav=false;
	/**
	 * True from onCreate until the end of the first onResume, so the opened term is restored only
	 * once.
	 */
	boolean start=false;	
    public String getScenario() {
		return scenario;
	}	
	
    /**
     * Query whose results were last posted; it is saved under "keyword" and put back into the
     * search field in onResume.
     */
    String searchKeywords="";
    
    /**
     * Switches this fragment to a scenario or to favourites without recreating it, then reloads on
     * a worker thread. Search results still in flight cannot show afterwards, because
     * addTermHandler accepts them only while search is true.
     */
    public void updateView(String scenario,boolean fav)    {
    	this.search=false;
    	this.fav=fav;
    	this.scenario=scenario;
    	searchKeywords="";
        searched=0;
        if(fav)
        {
        	header.setText(getActivity().getResources().getString(R.string.fav));
        	btn_edit.setVisibility(View.VISIBLE);
        	((TextView)btn_edit.findViewById(R.id.btn_edit_text)).setText(R.string.edit);
        }
        else
        {
        	header.setText(scenario+"");
        	setHasOptionsMenu(false);
        	btn_edit.setVisibility(View.GONE);        	
        }
        btn_clear_all.setVisibility(View.GONE);
    	updateList();
    }
    
    /**
     * Enters search mode and starts a new search generation. For example, if searched goes from 3
     * to 4, a worker started with id 3 fails its id==searched checks and posts nothing. A blank
     * word only clears the results.
     */
    public void newSearch(String word)
    {
    	this.search=true;
    	this.fav=false;
    	this.scenario="";
    	setHasOptionsMenu(false);
    	searched++;
        if(word.trim().length()>0)
        	startSearch(word);
        else
        	parent_view.removeAllViews();
    }
    
    public boolean isFavourite()
    {
    	return this.fav;
    }
    
    public boolean isSearch()
    {
    	return this.search;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All of the restore work is inside one try, so a failure is logged and leaves the
		// remaining fields at their defaults.
		try{
		super.onCreate(savedInstanceState);
		start=true;		
		this.last_term_id="";
		this.edit=false;
		if(savedInstanceState==null)
			{
			SharedClass.appendLog("From Learner: NULL State");
			// On first creation the arguments must be set; without them getArguments() is null and
			// the exception is caught below.
			scenario=getArguments().getString("name");
			search=getArguments().getBoolean("search",false);
        	fav=getArguments().getBoolean("favourite",false);	
        	searchKeywords=getArguments().getString("keyword");
        	if(searchKeywords==null)
        		searchKeywords="";
			}
		else
		{
			SharedClass.appendLog("From Learner: NOT NULL State");
			search=savedInstanceState.getBoolean("search",false);
			fav=savedInstanceState.getBoolean("favourite",false);
			edit=savedInstanceState.getBoolean("edit", false);
			searchKeywords=savedInstanceState.getString("keyword");
			if(searchKeywords==null)
        		searchKeywords="";
			this.last_term_id=savedInstanceState.getString("opened");
			if(this.last_term_id==null)
        		this.last_term_id="";
			// The scenario is restored only in scenario mode and stays empty for favourites or
			// search.
			if(!fav&&!search)
			scenario=savedInstanceState.getString("scenario");
			
			SharedClass.appendLog("From Learner: load Bundle");
		}
		this.fav_adapter=null;
		this.keep=false;
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		searched=0;
		inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}catch(Exception e){ SharedClass.appendLog(e);}
	}
	
    @Override
    public void onPause()
    {    	
    	// A positive getMP() is treated as a sound id in sp that has to be stopped and released
    	// before leaving.
    	if(opened_term!=null)
    	{
    		if(opened_term.getMP()>0)
    		{
    	sp.stop(opened_term.getMP());
        opened_term.releaseMP(sp);
    		}
    	}
    	SharedClass.appendLog("Learner Pause "+scenario);
    	super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
    	if(opened_term!=null)
    	{
    		if(opened_term.getMP()>0)
    		{
    	sp.stop(opened_term.getMP());
        opened_term.releaseMP(sp);
    		}
    	}
    	// Search results are dropped on destroy, while other modes keep their views.
    	if(search)
    	{
    	search=false;
    	if(parent_view!=null)
    	parent_view.removeAllViews();
    	}
    	
    	// The SoundPool is released on its own thread so onDestroy does not wait for it; any
    	// exception from the release is ignored.
    	class releaseRunnable implements Runnable
    	{
    		@Override
			public void run() {
				try{
		sp.release();}catch(Exception e){}
			}
    	}	
    	Thread t=new Thread(new releaseRunnable());
    	t.start();
    	SharedClass.appendLog("Learner Destroy "+scenario);
    	super.onDestroy();
    }
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the fragment, and views are touched only there. A message with a "scenario" key
     * is shown only in scenario mode with a matching name. Messages without the key, from
     * favourites or search, are shown in favourites mode, or in search mode when msg.what equals
     * the current searched. For example, a block posted with what=2 after searched became 3 is
     * discarded.
     */
    Handler addTermHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {    
        	try{
        	if((getActivity()!=null)&&(!getActivity().isFinishing()&&(!isRemoving()))){
        	if(msg.obj!=null)
    		{
    		View new_terms=(View)msg.obj;
    		String cur_s=msg.getData().getString("scenario");
    		boolean show=false;
    		if(cur_s!=null)
    		{
    		if((!fav)&&(!search)&&cur_s.equals(scenario))
    			show=true;
    		}
    		else
            {
    			if(fav)
    			show=true;
    			else
    			if(search&&(msg.what==searched))
    			show=true;
            }
    		if(new_terms!=null&&show)
    		{
    		parent_view.addView(new_terms);
        	// The favourites list was rebuilt, so clicking btn_edit puts the new adapter back into
        	// edit mode when edit is set.
        	if(fav&&fav_adapter!=null)
        	{
        		if(edit)
        	btn_edit.performClick();
        	}
        	}
    	}
    	}
        	}
        	catch(Exception e){}
            super.handleMessage(msg);
        }
 
    };
    
    /**
     * Empties the list before a reload; it shares the Looper queue with addTermHandler, so this
     * clear runs before blocks posted after it.
     */
    Handler clearTermHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
        	try{
        	if((getActivity()!=null)&&(!getActivity().isFinishing()&&(!isRemoving()))){
        	parent_view.removeAllViews();
        	}}
        	catch(Exception e){ SharedClass.appendLog(e.getMessage());}
            super.handleMessage(msg);
        }
    };
    
    /**
     * Same clearing step, used at the start of each search worker.
     */
    Handler clearsearchTermHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
        	try{
        	if((getActivity()!=null)&&(!getActivity().isFinishing()&&(!isRemoving()))){
        	parent_view.removeAllViews();
        	}}
        	catch(Exception e){ SharedClass.appendLog(e);}
            super.handleMessage(msg);
        }
    };
    
    /**
     * Dismisses progressDialog outside search mode; any exception is logged.
     */
    Handler closeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
        	try{
        	if(!search)
        		progressDialog.dismiss();
        	}
        	catch(Exception e){ SharedClass.appendLog(e);}
            super.handleMessage(msg);
        }
    };
            
    /**
     * Loads the list on a new thread for the scenario name captured when the call is made.
     * Scenario mode yields one block per run of equal categories, and favourites mode yields a
     * single block.
     */
    public void updateList()			
	{    	
    	class loadRunnable implements Runnable
    	{
    		String cur_scenario;
    		public loadRunnable(String name)
    		{
    			this.cur_scenario=name;
    		}
    		@Override
			public void run() {
    			if((getActivity()!=null)&&(!getActivity().isFinishing()&&(!isRemoving())))
    			{
    			// Sent first so that the blocks posted below are not appended after the previous
    			// ones.
    			clearTermHandler.sendMessage(new Message());
    			
    			if(!fav)
    			{
    				fav_adapter=null;
    				Term cur_term=null;    		
        			View termView=null;
        			LinearLayout term_listview;
        			TermListAdapter adapter=null;
        			int count_subscenario=0;
        			
        			// Stops if there is no data for the scenario, or if the fragment switched
        			// scenario after the thread started.
        			if(!SharedClass.data_term_list.containsKey(cur_scenario)||!scenario.equals(cur_scenario))        			
            			return;
        			
        			Iterator<Term> itr=SharedClass.data_term_list.get(cur_scenario).iterator();
        			
        			String current_subScenario="";
        			if(itr==null)
        				return;
        			while(itr.hasNext())
            		{
        				// Checked on every term so that a mode switch ends the loop early.
        				if(!scenario.equals(cur_scenario))        			
                			return;
        				cur_term=itr.next();
        				
        					// A block starts whenever the category differs from the previous
        					// term's category, so the list must be grouped by category. For
        					// example, categories A, A, B, A give three blocks, with A shown
        					// twice.
        					if(!cur_term.getScenario().equals(cur_scenario))
        	    					continue;
        	    				else
        	    				{
        	    					// A new category starts: hand the finished one to the UI and start a new list
        	    					if(!current_subScenario.equals(cur_term.getCategory()))
        	        				{
        	                    			// The finished block is posted when the next category
        	                    			// begins, and count_subscenario counts the blocks
        	                    			// posted so far.
        	                    			if(adapter!=null)
        	                    			if(termView!=null)
        	                    			{
        	                    			count_subscenario++;
        	                    		    if(scenario.equals(cur_scenario))
        	        						{
        	                    		    	Message msg= new Message();
        	                    		    	Bundle data = new Bundle();
        	                    		    	data.putString("scenario", cur_scenario);
        	                    		    	msg.obj=termView;
        	        			   	
        	                    		    	// what=-1 is never compared in scenario mode; only
        	                    		    	// the scenario name decides.
        	                    		    	msg.what=-1;
        	                    		    	msg.setData(data);
        	        							addTermHandler.sendMessage(msg);
        	        						}
        	                    			}
        	                    	
        	        				current_subScenario=cur_term.getCategory();
        	                    	// Each category gets a fresh layout and term list; the title
        	                    	// is shown here and may be hidden after the loop.
        	                    	termView=inflater.inflate(R.layout.term_list, null);
        	            			TextView subscenario_title=(TextView)termView.findViewById(R.id.category_title);
        	            			term_listview=(LinearLayout) termView.findViewById(R.id.term_list);
        	            			ArrayList<Term> term_list=new ArrayList<Term>();
        	            			
        	 						subscenario_title.setText(current_subScenario);
        	 						subscenario_title.setVisibility(View.VISIBLE);
        							// The adapter is replaced only while the fragment is attached.
        							if(((getActivity()!=null)&&(!getActivity().isFinishing()&&(!isRemoving()))))
        	            			adapter= new TermListAdapter(getActivity(),R.layout.term_list_item, term_list,inflater,term_listview,false,sp,LearnerFragment.this);
        	        				}
        	        				}
        				if(adapter!=null)
        				{
        				// Adds cur_term.duplicate() rather than the term object kept in
        				// data_term_list.
        				adapter.addTerm(cur_term.duplicate());
        				}
        				else
        					return;
            		}
        			// Posts the last block. With one category, count_subscenario goes from 0 to 1,
        			// so the title and shading are hidden; with two categories the first post made
        			// it 1, the increment gives 2 and the titles stay.
        			if(adapter!=null&&termView!=null)
        			{
        				// A single category needs no title of its own
        				if(++count_subscenario==1)
        				{
        					(termView.findViewById(R.id.category_title)).setVisibility(View.GONE);
        					(termView.findViewById(R.id.shading)).setVisibility(View.GONE);
        				}
        				if(scenario.equals(cur_scenario))
        				{
				   		Message msg= new Message();
				   		Bundle data = new Bundle();
				   		data.putString("scenario", cur_scenario);
				   		msg.obj=termView;
			   	
				   		msg.setData(data);
						addTermHandler.sendMessage(msg);
        				}
        			}
    			}
    			else
    			{
    				// Favourites mode: one block whose title is the favourites label followed by
    				// checkFavNum() in parentheses.
    				try{
        			View termView=inflater.inflate(R.layout.term_list, null);
        			if(termView!=null)
        			{
        				LinearLayout term_listview=(LinearLayout) termView.findViewById(R.id.term_list);
           			    ArrayList<Term> term_list=new ArrayList<Term>();
        				TermListAdapter adapter= new TermListAdapter(getActivity(),R.layout.term_list_item, term_list,inflater,term_listview,fav,sp,LearnerFragment.this);
        			
        				// The helper is given the adapter to fill before the block is published.
        				SharedClass.helper.retrivalFavourite(adapter);        				
        				((TextView)termView.findViewById(R.id.category_title)).setText(getActivity().getResources().getString(R.string.fav)+" ("+SharedClass.helper.checkFavNum()+")");
        				adapter.notifyDataSetChanged();
        				// Assigned on this worker thread; the edit button reads it on the UI
        				// thread.
        				fav_adapter=adapter;        				
						if(((getActivity()!=null)&&(!getActivity().isFinishing()&&(!isRemoving()))))
						{
							// The message has no scenario data and what=-1, so addTermHandler
							// shows it only in favourites mode.
							Message msg= new Message();
	        				msg.obj=termView;
	        				msg.what=-1;
							addTermHandler.sendMessage(msg);
						}
        			}
    				}catch(Exception e){}
    			}
    			
    			keep=true;}
				
			}
    	}
    	// The thread gets scenario as it is now; the scenario checks inside the runnable compare
    	// later values against it.
    	Thread thread = new Thread(new loadRunnable(scenario));
        thread.start();
	}
    
    @Override
	public View onCreateView(LayoutInflater view_inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflates the shared layout, then shows or hides controls by mode; parent_view is
        // assigned further down and is used by the handlers and the text watcher.
        View v=view_inflater.inflate(R.layout.main_interface, container,false);
        parent=v;
        keyword_view=(EditText)v.findViewById(R.id.search_keyword);
        header=(TextView) v.findViewById(R.id.scenario_title);
        btn_clear_all=v.findViewById(R.id.btn_clear_all);
        // Asks for confirmation. On yes it deletes all favourites and clears the list, then in
        // portrait goes back, and in landscape switches the left menu with changeScenario(-2) and
        // clears the back stack.
        btn_clear_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{
					DialogInterface.OnClickListener listener_yes=new DialogInterface.OnClickListener() 
			    	{				
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{					
							if(SharedClass.helper!=null)
	            									{
	            									SharedClass.helper.deleteAllFav();
	            									clearTermHandler.sendMessage(new Message());
	        										try{
	        						                    	if(!SharedClass.isLandscape(getActivity()))
	        						                    		getActivity().onBackPressed();
	        						                    	else
	        						                    	{
	        						                    		((LeftMenuScenarioFragment)getFragmentManager().findFragmentById(R.id.menu_fragment)).changeScenario(-2);
	        						                    		// Any failure while navigating is ignored, after the
	        						                    		// favourites are already deleted.
	        						                    		SharedClass.clearBackStack(getFragmentManager());
	        		            						}
	        						                    	}
	        						            		catch(Exception e){}	
	            									}	                                
							dialog.cancel();
						}
			    	};
		    		
			    	DialogInterface.OnClickListener listener_no=new DialogInterface.OnClickListener() 
			    	{	    		    		
			    		@Override
						public void onClick(DialogInterface dialog, int id) 
						{						
			    			dialog.cancel();
						}
			    	};
			    	
					AlertDialog.Builder lv_Builder = new AlertDialog.Builder(getActivity());		    		
		    		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    		View dialoglayout=inflater.inflate(R.layout.center_dialog, null);			    		
		    		lv_Builder.setView(dialoglayout);		    		
		    		dialoglayout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		    		dialoglayout.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);			    		
		    		((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(getString(R.string.del_all_his)+"?");			            				    		    	
			    	
			    	lv_Builder.setPositiveButton(getActivity().getResources().getString(R.string.yes),listener_yes);
			    	lv_Builder.setNegativeButton(getActivity().getResources().getString(R.string.no),listener_no);
			    	
			    	AlertDialog alertDialog = lv_Builder.create();			    	
			    	// Large screens get a 450-pixel-wide dialog; other screens get a full-width
			    	// dialog.
			    	if(SharedClass.isLargeScreen(getActivity()))
			    	alertDialog.getWindow().setLayout(450, ViewGroup.LayoutParams.WRAP_CONTENT);
			    	else
			    	alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			    	
			    	alertDialog.show();
				}catch(Exception e){}
			}
        });
        
        btn_edit=v.findViewById(R.id.btn_edit);
        // Toggles favourites edit mode and keeps the button label, the clear-all button and edit
        // in step with fav_adapter.getEditable().
        btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(fav_adapter!=null)
				{
				if(fav_adapter.getEditable())
				{				
					((TextView)btn_edit.findViewById(R.id.btn_edit_text)).setText(R.string.edit);
					fav_adapter.hideEdit();
					btn_clear_all.setVisibility(View.GONE);
					edit=false;
				}
				else
				{
					((TextView)btn_edit.findViewById(R.id.btn_edit_text)).setText(R.string.done);
					fav_adapter.showEdit();
					btn_clear_all.setVisibility(View.VISIBLE);
					edit=true;
				}}
			}
        });
        final View btn_fav=v.findViewById(R.id.btn_favourite_main);
    	// With no favourites it shows an information dialog. Otherwise, on large screens it
    	// replaces main_fragment with a favourites LearnerFragment on the back stack, and on other
    	// screens it starts the Learner activity with the "favourite" extra.
    	btn_fav.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View arg0) {
					keep=false;
					if(SharedClass.helper.checkFavNum()==0)
					{	
					try
    				{
    				AlertDialog.Builder lv_Builder = new AlertDialog.Builder(getActivity());				    		
		    		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    		View dialoglayout=inflater.inflate(R.layout.center_dialog, null);			    		
		    		lv_Builder.setView(dialoglayout);		    		
		    		((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.no_favourite);
		    		((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(R.string.no_favourite_msg);
		    		
		    		lv_Builder.setNeutralButton(getActivity().getResources().getString(R.string.ok),  new DialogInterface.OnClickListener() {
		    	         @Override
		    	         public void onClick(DialogInterface dialog, int which) {
		    	            dialog.dismiss();
		    	         }
		    	      });
		    		
		    		AlertDialog alertDialog = lv_Builder.create();
		    		if(SharedClass.isLargeScreen(getActivity()))
		        	alertDialog.getWindow().setLayout(450, ViewGroup.LayoutParams.WRAP_CONTENT);
		        	else
		    		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);    		
		    							    		
		    		alertDialog.show();
    				}
    				catch(Exception e){}
    			}
					else
					{
			if(SharedClass.isLargeScreen(getActivity()))
			{
				Fragment newFragment = new LearnerFragment();    	
				
	            if(opened_term!=null)
	            {
	            	// Only logs the opened term; nothing about it is passed to the new fragment.
	            	SharedClass.appendLog("From Learner: onSaveInstanceState "+opened_term.getTranslate());
	            }
	            Bundle args = new Bundle();
	    		args.putBoolean("favourite", true);
	    		newFragment.setArguments(args);

	            FragmentTransaction transaction = getFragmentManager().beginTransaction();
	            transaction.replace(R.id.main_fragment, newFragment);
	            transaction.addToBackStack(null);
				transaction.commit();
			}
			else
			{
				Intent intent = new Intent(getActivity(), Learner.class);	    		
	    		intent.putExtra("favourite", true);
	    		getActivity().startActivity(intent);
			}
					}
			}
    	});
    	scroll_view=(ScrollView) v.findViewById(R.id.scroll_view);
    	registerForContextMenu(scroll_view);
    	scroll_view.setFadingEdgeLength(0);
    	// In landscape, search uses the header title and the left menu's search field, which
    	// onResume fills. In portrait the fragment shows its own search_view and watches its text.
    	if(search)
    	{
    		btn_edit.setVisibility(View.GONE);
    		if(SharedClass.isLandscape(getActivity()))
    		{
    			header.setText(getActivity().getResources().getString(R.string.search));
    			btn_fav.setVisibility(View.INVISIBLE);
    		}
    		else
    		{
    			btn_fav.setVisibility(View.GONE);
    			v.findViewById(R.id.left_spacer).setVisibility(View.GONE);
    			((LinearLayout)v.findViewById(R.id.category_view_inner)).setPadding(0, 0, 0, 0);
    			header.setVisibility(View.GONE);
    			v.findViewById(R.id.search_view).setVisibility(View.VISIBLE);
    			
	            keyword_view.addTextChangedListener(new TextWatcher() {

	                @Override
	                public void beforeTextChanged(CharSequence s, int start, int count,
	                        int after) {
	                }

	                @Override
	                public void onTextChanged(CharSequence s, int start, int before,
	                        int count) {
	                }

	                @Override
	                public void afterTextChanged(Editable s) {
	                // Every edit starts a new generation so that a still-running worker for the
	                // previous text posts nothing; blank text just empties the list.
	                searched++;
	                if(s.toString().trim().length()>0)
	                {
	                	SharedClass.appendLog("From Learner: search "+s.toString()+" "+searched);
	                startSearch(s.toString());
	                }
	                else
	                {
	                	parent_view.removeAllViews();
	                }
	                }

	            });
	            
	            // Touching the results hides the soft keyboard
	            scroll_view.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                    	// Returns false so the scroll view still handles the touch after the
                    	// keyboard is hidden.
                    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    	imm.hideSoftInputFromWindow(keyword_view.getWindowToken(),0);
                        return false;
                    }
                });
    		}
    	}
    	else
    	if(fav)
    	{
    		btn_fav.setVisibility(View.GONE);
    		btn_edit.setVisibility(View.VISIBLE);
    	}
    	if(!search)
    	{
    		if(fav)
    		{
    			header.setText(getActivity().getResources().getString(R.string.fav));
    		}
    		else
    		{
    		header.setText(scenario+"");
    		if(SharedClass.isLandscape(getActivity()))
        	{
    			if(SharedClass.isLargeScreen(getActivity()))
				btn_fav.setVisibility(View.GONE);
        	}
    		}
    	}
    	parent_view=(LinearLayout) v.findViewById(R.id.term_content);
    	
    	// An ad banner is loaded only when SharedClass.pro is false and the fragment is not in
    	// search mode.
    	if(!SharedClass.pro&&!search)
		{
		LinearLayout adView=(LinearLayout)v.findViewById(R.id.footer_main).findViewById(R.id.adView);
		
		// Before layout the width is 0, so it is estimated from the display. For example, 1280 px
		// at density 2 in landscape on a large screen gives 1280-320*2=640; on an extra-large
		// screen 468 dp are subtracted instead.
		if(adView.getWidth()==0)
		{
			// Not laid out yet: estimate the banner width from the screen, minus the side menu in landscape
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			float w=displaymetrics.widthPixels;
			if(SharedClass.isLandscape(getActivity()))
			{
       		 if(SharedClass.isExtraLargeScreen(getActivity()))
       			 w-=468*displaymetrics.density;
       		 else
       		 if(SharedClass.isLargeScreen(getActivity()))
       			 w-=320*displaymetrics.density;
       		 }
		SharedClass.loadAdMobBanner(getActivity(), adView, w);
		}
		else
		SharedClass.loadAdMobBanner(getActivity(), adView);
		}
    	// Tapping the category header scrolls the terms back to the top.
    	v.findViewById(R.id.category_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				scroll_view.smoothScrollTo(0, 0);
				}
		});
        return v;
    }
	
	public void setOpenedTerm(Term inputTerm)
	{
		this.opened_term=inputTerm;
	}
	
	public Term getOpenedTerm()
	{
		return this.opened_term;
	}
	
	@Override
	public void onResume() {
    	// Resets the edit label and hides clear-all, but keeps edit so that a reloaded favourites
    	// block re-enters edit mode through addTermHandler.
    	if(fav)
    	{
    		((TextView)btn_edit.findViewById(R.id.btn_edit_text)).setText(R.string.edit);
    		btn_clear_all.setVisibility(View.GONE);
    	}
		// Restores the opened term only on the resume that follows onCreate, and only when an id
		// was saved.
		if(start&&!last_term_id.equals(""))
		this.opened_term=SharedClass.retrivalTerm(last_term_id);
		SharedClass.appendLog("Learn resume");
		// Scenario and favourites modes reload on every resume.
		if(!search)
    	updateList();
		else
		{
    	SharedClass.appendLog("Search "+searchKeywords);
        // Re-applies a saved query. In landscape it goes to the left menu fragment, and if that
        // throws it falls back to this fragment's field. In portrait, setting the field fires the
        // text watcher, which starts the search. The cursor is moved to the end of the text.
        if(searchKeywords.trim().length()>0)
     	{
    	if(SharedClass.isLandscape(getActivity()))
    	{
    		try{
    			LeftMenuScenarioFragment fragment = (LeftMenuScenarioFragment)getFragmentManager().findFragmentById(R.id.menu_fragment);
    				fragment.setSearchText(searchKeywords);
    		}
	catch(Exception e)
	{
  	keyword_view.setText(searchKeywords);
  	int position = keyword_view.length();
  	Editable etext = keyword_view.getText();
  	Selection.setSelection(etext, position);
	}
		
    	}
    	else
    	{
    		keyword_view.setText(searchKeywords);
  		  int position = keyword_view.length();
  		  Editable etext = keyword_view.getText();
  		  Selection.setSelection(etext, position);
    	}
     }
		}
		if(SharedClass.fb!=null)
	   		 SharedClass.fb.extendToken();
		// Cleared after the first resume so later resumes don't reload the opened term.
		start=false;
        super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Written before the search field is cleared, because clearing fires the watcher, which
	    // empties the results and bumps searched.
	    outState.putString("scenario", scenario);
	    outState.putString("keyword",searchKeywords);		
	    outState.putBoolean("edit",edit);	
	    if(keyword_view!=null)
	        keyword_view.setText("");
	    if(opened_term!=null)
	    {
	    	outState.putString("opened",opened_term.getId());  
	    }
	    
	    outState.putBoolean("search",search);
	    outState.putBoolean("favourite",fav);
	    SharedClass.appendLog("From Learner: onSaveInstanceState "+scenario+" "+searchKeywords);
	  }
	
	/**
	 * Does nothing outside search mode. It searches on a new thread whose id is the value of
	 * searched at call time, and each block is posted with that id as msg.what.
	 */
	public void startSearch(final String word) {
		if(!search)
			return;
class searchRunnable implements Runnable
    	{
    		String word=null;
    		int id=-1;
    		public searchRunnable(int search_id,String key)
    		{
    			word=key;     		
        		id=search_id;
    		}
    	 @Override
    	 public void run() {
    		 // A newer search has started if searched changed before the thread ran, so this one
    		 // does nothing.
    		 if(id==searched)
    		 {
    		 if((getActivity()!=null)&&(!getActivity().isFinishing()))
    		 {
    			 boolean removing=isRemoving();
    		 try{
    		 if(!removing){
    			clearsearchTermHandler.sendMessage(new Message());
    			int counter=0;
    			View termView=null;
    			int tempcounter=0;
    			LinearLayout term_listview;
    			TermListAdapter adapter=null;			    			    			
    			// Unlocked scenarios are searched in scenario_list order until max_search_no terms
    			// are found. Each scenario with matches gets one block titled "name (count)".
    			for(int i=0;i<SharedClass.scenario_list.size()&&counter<SharedClass.max_search_no;i++)
    			{
    				Scenario cur_scenario=SharedClass.scenario_list.get(i); 
    				if(cur_scenario.getUnlock())
    				{
    					// Unlocked scenarios without loaded data are skipped.
    					if(!SharedClass.data_term_list.containsKey(cur_scenario.getName()))
            			continue;
    				Iterator<Term> itr=SharedClass.data_term_list.get(cur_scenario.getName()).iterator();
					if(itr==null)
						continue;
					tempcounter=0;
					ArrayList<Term> term_list=new ArrayList<Term>();
					termView=null;
					adapter=null;
					while(itr.hasNext())
					{
						Term cur_term=itr.next();
						if(cur_term.containWord(word))
						{
    					// A scenario's block is created at its first match, so scenarios with no
    					// matches post nothing.
    					if(tempcounter==0)
    					{
    					termView=inflater.inflate(R.layout.term_list, null);
    					term_listview=(LinearLayout) termView.findViewById(R.id.term_list);
    	    			   adapter= new TermListAdapter(getActivity(),R.layout.term_list_item, term_list,inflater,term_listview,fav,sp,LearnerFragment.this);
    					}
    					tempcounter++;
    						adapter.addTerm(cur_term.duplicate());
    						   counter++;
    					}
    			    	   // counter runs across all scenarios. With max_search_no 50, a scenario
    			    	   // with 30 matches followed by one with 25 gives blocks of 30 and 20,
    			    	   // and the search stops.
    			    	   if(counter>=SharedClass.max_search_no)
    	            		break;
    					}
    				   
    			// The title is the scenario name and the adapter's count, such as "name (20)".
    			if((tempcounter>0)&&(getActivity()!=null)&&(!isRemoving()))
    			{
    				((TextView)termView.findViewById(R.id.category_title)).setText(cur_scenario.getName()
    						+" ("+adapter.getCount()+")");
			    	   adapter.notifyDataSetChanged();
			    	   // Checked again before each post; searchKeywords changes only when a block
			    	   // is posted, so a query with no matches keeps the earlier value.
			    	   if(id==searched)
    		 {
		    	   searchKeywords=word;
		    	   Message msg= new Message();
		    	   msg.obj=termView;
		    	   msg.what=id;
				addTermHandler.sendMessage(msg);
    		 }}
    			}
    	}
    		 	        		  }
    		 }
    		 catch(Exception e)
    		 {
				 SharedClass.appendLog(e);
			 }
    		 }
    		 }
    	 }
    	}
    		
    	// searched is read here, so later calls invalidate this thread.
    	Thread thread = new Thread(new searchRunnable(searched,word));
        thread.start();
	}
	
@Override
public void onCreateContextMenu(ContextMenu contextMenu, View view,
		ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(contextMenu, view, menuInfo);
	// Adds items whose ids are 1 for translate, 0 for word and 2 for pinyin, each labelled with
	// the copy string followed by the text.
	if((getActivity()!=null)&&(!getActivity().isFinishing()&&(!isRemoving())))
	{
	contextMenu.add(0, 1, 0, getActivity().getResources().getString(R.string.copy)+translate);
    contextMenu.add(0, 0, 0, getActivity().getResources().getString(R.string.copy)+word);
    contextMenu.add(0, 2, 0, getActivity().getResources().getString(R.string.copy)+pinyin);
	}
}

@Override
public boolean onContextItemSelected(MenuItem item) {
	// Maps the item ids from onCreateContextMenu back to their strings; other ids go to the
	// superclass.
	switch (item.getItemId()) {
    case 0:
        copyClipboard(word);
        break;
    case 1:
        copyClipboard(translate);
        break;
    case 2:
        copyClipboard(pinyin);
        break;
    default:
        return super.onContextItemSelected(item);
}
return true;
}

/**
 * Copies through android.text.ClipboardManager only while attached. The toast replaces every "%"
 * in the clipboard message with the copied text.
 */
private void copyClipboard(String text) {
	if((getActivity()!=null)&&(!getActivity().isFinishing()&&(!isRemoving())))
	{
	ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
			Context.CLIPBOARD_SERVICE);
	clipboard.setText(text);
	Toast.makeText(getActivity(),
			getActivity().getResources().getString(R.string.clipboard).replace("%", text),
			Toast.LENGTH_SHORT).show();
	}
}

}
