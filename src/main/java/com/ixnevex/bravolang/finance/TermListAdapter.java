/*
 * Builds the rows of a term list and adds them straight into a LinearLayout, without any
 * recycling. getView inflates a row, addTerm appends it to the parent, and each Term keeps
 * references to its row and its translation panel. Tapping a row expands that term's panel and
 * collapses the term the fragment last recorded in opened_term. The panel carries icons for sound,
 * copy and sharing; sound goes through the shared SoundPool and the Term's own createMP and
 * playSound. showEdit and hideEdit switch the rows between normal mode and a delete mode that
 * removes favourites after the user confirms.
 */
package com.ixnevex.bravolang.finance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TermListAdapter extends ArrayAdapter<Term>{

	/**
	 * An Activity rather than a plain Context, because the adapter needs the window manager,
	 * context menus and isFinishing checks.
	 */
	private Activity mContext;
	/**
	 * The caller's list object itself; addTerm appends to it, and row index i in parent is
	 * expected to match terms.get(i).
	 */
	private ArrayList<Term> terms;
	/**
	 * True for the favourites list: the favourite toggle is hidden and the delete button is left
	 * for edit mode.
	 */
	private boolean fav = false;
	/**
	 * Container the rows are added to; showEdit and hideEdit walk its children by index.
	 */
	private LinearLayout parent;
	private LayoutInflater inflater;
	private boolean edittable = false;
	private SoundPool sp;
	/**
	 * Its opened_term field holds the term whose panel is treated as open, and every row click
	 * handler reads and updates it.
	 */
	private LearnerFragment f;
	
	public TermListAdapter(final Activity c, int textViewResourceId, ArrayList<Term> terms
				, LayoutInflater inflater, LinearLayout parent, boolean fav, SoundPool sp, LearnerFragment f) {
		// Only the resource id reaches ArrayAdapter, so its own item store stays empty; getCount
		// and getGroup read terms instead.
		super(c, textViewResourceId);
        this.terms = terms;
        mContext = c;
        this.inflater = inflater;
        this.parent = parent;
        this.fav = fav;
        this.sp = sp;
        edittable = false;
        this.f = f;
	}
	
    /**
     * Each group has a single child, so the child id is just the group position.
     */
    public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return 1;
    }
	
	public int getCount(){
		return terms.size();
	}
	
	/**
	 * Builds the translation panel for the term at position: the translated word with its pinyin,
	 * then a row of icons. Each icon is inserted at index 0 of icon_panel, so the final order is
	 * the reverse of the code order: facebook, twitter when installed, copy, then sound.
	 */
	public View getChildView(final int position, Term t){
		View v = inflater.inflate(R.layout.term_list_item_translate, null);
		if(t != null){
			LinearLayout chinese_view = (LinearLayout) v.findViewById(R.id.term_learn);
			// Records the word container as the term's child view; getView later overwrites this
			// with the whole panel returned here.
			terms.get(position).setChildView(chinese_view);
			String translate, translate_pinyin;
			
			translate = t.getTranslate();
			translate_pinyin = t.getTranslatePinYin();
			
			chinese_view.removeAllViews();
			
			View view_chinese_word = inflater.inflate(R.layout.chinese_word, null);
			TextView view_pinyin = (TextView) view_chinese_word.findViewById(R.id.pinyin);
			// A trailing space is appended before the italic span is applied over the whole
			// string.
			SpannableString str = SpannableString.valueOf(translate_pinyin+" ");
			str.setSpan(new StyleSpan(Typeface.ITALIC), 0, str.length(), 0);
			view_pinyin.setText(str);
			TextView view_word = (TextView) view_chinese_word.findViewById(R.id.word);
			view_word.setText(translate);
			chinese_view.addView(view_chinese_word);
			
			
			LinearLayout icon_panel = (LinearLayout) v.findViewById(R.id.icon_panel);
			LinearLayout icon_view = getIconClick(R.drawable.btn_sound);
			// Each icon handler reads the term's position back from its button's tag.
			icon_view.getChildAt(0).setTag(position);
			icon_view.getChildAt(0).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					Term open_target = getGroup(p);
					// When no sound exists yet (getMP() of zero or less), the first tap only calls
					// createMP. Later taps play only when isMPPrepared reports true. Load errors
					// are printed and otherwise ignored.
					if(open_target.getMP()<=0){
						try {
							open_target.createMP(mContext, sp);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						if(open_target.isMPPrepared()) {
							open_target.playSound(sp);
						}
					}
				}
			});
			icon_panel.addView(icon_view, 0);
			
			
			icon_view = getIconClick(R.drawable.btn_copy);
			icon_view.getChildAt(0).setTag(position);
			icon_view.getChildAt(0).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Does nothing while the activity is finishing.
					if(mContext != null && !mContext.isFinishing()){
						int p = (Integer) v.getTag();
						Term open_target = getGroup(p);
				        
						// The static fields hand the chosen term to whatever builds the context
						// menu, so they are set before openContextMenu. Registration lasts only
						// for this one call, so the button carries no menu listener afterwards.
						LearnerFragment.word = open_target.getTerm();
				    	LearnerFragment.translate = open_target.getTranslate();
				    	LearnerFragment.pinyin = open_target.getTranslatePinYin();
				    	mContext.registerForContextMenu(v);
				    	mContext.openContextMenu(v);
				    	mContext.unregisterForContextMenu(v);
					}
				}
			});
			icon_panel.addView(icon_view, 0);
			
			
			// The twitter icon is added only when the package named by R.string.twit_name is
			// installed; NameNotFoundException means it is absent.
			PackageManager pm = mContext.getPackageManager();
		    boolean app_installed = false;
		    try {
		        pm.getPackageInfo(mContext.getString(R.string.twit_name), PackageManager.GET_ACTIVITIES);
		        app_installed = true;
		    }
		    catch (PackageManager.NameNotFoundException e) {
		        app_installed = false;
		    }
		    if(app_installed){
	        	icon_view = getIconClick(R.drawable.twitter);
				icon_view.getChildAt(0).setTag(position);
				icon_view.getChildAt(0).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						int p = (Integer) v.getTag();
						Term open_target = getGroup(p);
						
						if(mContext != null && !mContext.isFinishing()){
							PackageManager pm = mContext.getPackageManager();
							
							Intent intent = new Intent(Intent.ACTION_SEND, null);
							intent.setType("text/plain");
							// Looks for that package's own ACTION_SEND activity so the intent can
							// target it explicitly; if none matches, nothing is started.
							List<ResolveInfo> launchables = pm.queryIntentActivities(intent, 0);

							for (ResolveInfo app : launchables) {
								String package_name = app.activityInfo.packageName;
								if(package_name.equals(mContext.getString(R.string.twit_name))){
									ComponentName name = new ComponentName(package_name, app.activityInfo.name);
									Intent i = new Intent(Intent.ACTION_SEND);
								    i.setType("text/plain");
								    i.setComponent(name);
	
								    String share_word = mContext.getString(R.string.shareword_twitter_word);
								    // Only the first three characters of main_lang are used, so
								    // that string needs at least three characters or substring
								    // throws.
								    share_word += "\""+open_target.getTranslate()+"\" ("+
								    	mContext.getString(R.string.pinyin)+": "+open_target.getTranslatePinYin()+
								    	" / "+mContext.getString(R.string.main_lang).substring(0, 3)+": "+open_target.getTerm()+")";
									// Caps the message at 140 characters including the link. The
									// limit is 140 minus the link length minus 4; the "..." (3
									// characters) and the space before the link (1) fill the rest.
									// Example: with a 30-character link the limit is 106, so a
									// 120-character text is cut to 106, and 106 + 3 + 1 + 30 =
									// 140.
									if(share_word.length()>(140-mContext.getString(R.string.share_link).length()-4))
										share_word = share_word.substring(0, 140-mContext.getString(R.string.share_link).length()-4)+"...";
									share_word += " "+mContext.getString(R.string.share_link);
									
								    i.putExtra(Intent.EXTRA_TEXT, share_word);//text show up in corresponding app
								    mContext.startActivity(i);
								    break;
								}
							}
						}
					}
				});
				icon_panel.addView(icon_view, 0);
		    }
			
		    
			
			icon_view = getIconClick(R.drawable.facebook);
			icon_view.getChildAt(0).setTag(position);
			icon_view.getChildAt(0).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					Term open_target = getGroup(p);
					
					if(mContext != null && !mContext.isFinishing()){
						// Sharing does nothing unless SharedClass.fb is set. A fresh Bundle
						// replaces fb_params on every tap, and this caption uses main_lang in
						// full.
						if(SharedClass.fb != null){
							SharedClass.fb_params = new Bundle();
							String caption = open_target.getTranslate()+" ("+
							    	mContext.getString(R.string.pinyin)+": "+open_target.getTranslatePinYin()+
							    	" / "+mContext.getString(R.string.main_lang)+": "+open_target.getTerm()+")";
							
					        SharedClass.fb_params.putString("caption", caption);
					        SharedClass.fb_params.putString("name", mContext.getString(R.string.shareword_fb_word));
					        SharedClass.fb_params.putString("description", mContext.getString(R.string.shareword_fb_title));
					        SharedClass.fb_params.putString("picture", mContext.getString(R.string.share_icon));//icon
					        SharedClass.fb_params.putString("link", mContext.getString(R.string.share_link));//app link
					        
					        SharedClass.fb.publish(mContext, SharedClass.fb_params);
					        
						}
				    	
					}
				}
			});
			icon_panel.addView(icon_view, 0);
		}
		return v;
	}
	
	/**
	 * Wraps an ImageButton in a vertical LinearLayout whose left padding spaces the icons apart.
	 * Sizes are dp scaled by display density: a 30dp button and 30dp padding by default, 35dp and
	 * 50dp on large screens, 40dp and 60dp on extra-large screens. At density 2.0 the default
	 * button is 60 by 60 pixels.
	 */
	private LinearLayout getIconClick(int img_resource){//for example: R.drawable.btn_sound
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		LinearLayout v = new LinearLayout(mContext);
		v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		v.setOrientation(LinearLayout.VERTICAL);
		
		v.setPadding((int)(30*dm.density), 0, 0, 0);
		ImageButton btn = new ImageButton(mContext);
		btn.setBackgroundResource(img_resource);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(dm.density*30), (int)(dm.density*30));
    	// Extra-large is tested first, so it wins if both screen checks are true.
    	if(SharedClass.isExtraLargeScreen(mContext)){
    		v.setPadding((int)(60*dm.density), 0, 0, 0);
    		lp = new LinearLayout.LayoutParams((int)(dm.density*40), (int)(dm.density*40));
    	}else if(SharedClass.isLargeScreen(mContext)){
    		v.setPadding((int)(50*dm.density), 0, 0, 0);
    		lp = new LinearLayout.LayoutParams((int)(dm.density*35), (int)(dm.density*35));
    	}
		btn.setLayoutParams(lp);
		
		
		v.addView(btn);
		
		return v;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside terms, as List.get does.
	 */
	public Term getGroup(int groupPosition) {
        return terms.get(groupPosition);
    }

    public int getGroupCount() {
        return terms.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates one row for terms.get(position), wires its buttons and click handlers, and stores
     * the row on the Term with setView. This is an overload, not ArrayAdapter's recycling getView,
     * so the caller adds the result to parent itself, as addTerm does.
     */
    public View getView(final int position) {
    	
        View v = inflater.inflate(R.layout.term_list_item, null);
        Term t = terms.get(position);
        if (t != null) {
        	

        	ImageButton btn_addFavourite = (ImageButton) v.findViewById(R.id.btn_addfavourite);
        	ImageView btn_del = (ImageView) v.findViewById(R.id.del);
        	// This tag is the index the delete handler in showEdit uses to find the term.
        	btn_del.setTag(position);
        	
        	// In favourites mode the delete button keeps its layout visibility. Otherwise the
        	// delete button is hidden and the favourite toggle shows the stored state.
        	if(fav){
        		btn_addFavourite.setVisibility(View.GONE);
        	} else {
        		btn_addFavourite.setVisibility(View.VISIBLE);
        		btn_del.setVisibility(View.GONE);
        	
        		if(SharedClass.helper.isFavourite(t.getId()))
	        		btn_addFavourite.setBackgroundResource(R.drawable.add_like);
	    		else
	    			btn_addFavourite.setBackgroundResource(R.drawable.dislike);
			
        		
        		btn_addFavourite.setTag(position);
	    		btn_addFavourite.setOnClickListener(new OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					int pos = (Integer) v.getTag();
    					
    					// Toggles by asking the helper at click time rather than reading the icon,
    					// so the new icon always follows the database state.
    					if(SharedClass.helper.isFavourite(getGroup(pos).getId())){
    						//remove from favourite
    						v.setBackgroundResource(R.drawable.dislike);
    						SharedClass.helper.deleteFav(getGroup(pos).getId());
    					}else{
    						//add to favourite
    						v.setBackgroundResource(R.drawable.add_like);
    						SharedClass.helper.addFav(getGroup(pos));
    					}
    				}
	    		});

				
        	}

        	// Reads the row's tag, which is set further down before the row is returned, so the
        	// tag is present before any press can happen.
        	v.setOnLongClickListener(new OnLongClickListener(){
    			@Override
    			public boolean onLongClick(View v) {
    				if(mContext != null && !mContext.isFinishing()){
		        		int p = (Integer) v.getTag();
		        		Term open_target = getGroup(p);
		        		
		        		LearnerFragment.word = open_target.getTerm();
				    	LearnerFragment.translate = open_target.getTranslate();
				    	LearnerFragment.pinyin = open_target.getTranslatePinYin();
				    	mContext.registerForContextMenu(v);
				    	mContext.openContextMenu(v);
				    	mContext.unregisterForContextMenu(v);
				    	return true;
    				}
    				return false;
    			}
    		});
        	
        	TextView text_view = (TextView) v.findViewById(R.id.term_english);
            text_view.setText(t.getTerm());
            
            // The translation panel is built once per Term; when the Term already has one, this
            // row gets no panel.
            if(t.getChildView() == null){
            	View childview = getChildView(position, t);
                t.setChildView(childview);
                childview.setTag(position);
            	// An empty click listener makes the panel clickable, so taps on it are consumed
            	// there rather than reaching the row's expand handler.
            	childview.setOnClickListener(new OnClickListener(){
            		@Override
            		public void onClick(View v) {
        			}
        		});
            	
            	childview.setOnLongClickListener(new OnLongClickListener(){
        			@Override
        			public boolean onLongClick(View v) {
        				if(mContext != null && !mContext.isFinishing()){
			        		int p = (Integer) v.getTag();
			        		Term open_target = getGroup(p);
			        		
			        		LearnerFragment.word = open_target.getTerm();
					    	LearnerFragment.translate = open_target.getTranslate();
					    	LearnerFragment.pinyin = open_target.getTranslatePinYin();
					    	mContext.registerForContextMenu(v);
					    	mContext.openContextMenu(v);
					    	mContext.unregisterForContextMenu(v);
					    	return true;
        				}
    					return false;
        			}
        		});
            	
            	((LinearLayout) v.findViewById(R.id.term_click)).addView(childview);
            }
            
            v.setTag(position);
            v.setOnClickListener(new OnClickListener(){
        		@Override
        		public void onClick(View v) {
        			int pos = (Integer) v.getTag();
        			Term open_target = getGroup(pos);
        			
        			// Opening a new term first stops and releases the previous term's sound, if it
        			// has one, and collapses that term's row, then expands this one. Clicking an
        			// already expanded term skips all of this and does not collapse it.
        			if(!open_target.getExpand()){
	        			if(f.opened_term != null){
	        				if(f.opened_term.getMP() > 0){
	        		    		sp.stop(f.opened_term.getMP());
	        		    		f.opened_term.releaseMP(sp);
	        				}
	        				if(f.opened_term.getView() != null)
	        					collapseGroup(f.opened_term);
	        			}
            			expandGroup(open_target);
	            		f.opened_term = open_target;
        			}
			    	
            		// With auto_play on, the same create-then-play rule as the sound icon applies,
            		// so the first click only creates the sound.
            		if(SharedClass.auto_play){
            			if(open_target.getMP() <= 0){
    	    		    	try {
    	    		    		open_target.createMP(mContext, sp);
    					    } catch (IllegalArgumentException e) {
    						e.printStackTrace();
    					} catch (IllegalStateException e) {
    						e.printStackTrace();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
    	    		    	}
    	    		    	else {
    	    		    		if(open_target.isMPPrepared()){
    	    		    			open_target.playSound(sp);
    	    		    		}
    	    		    	}
            		}
            		f.opened_term = open_target;
        		}
        	});
            
            // Storing the row lets expandGroup, collapseGroup and the delete handler reach it
            // later through the term.
            t.setView(v);
        }
        return v;
    }
    
    
    
    /**
     * Needs both the row and the child view set on the Term; otherwise getView() or getChildView()
     * returns null and the call throws. It also tells the fragment which term is open, which
     * collapseGroup never clears.
     */
    public void expandGroup(Term t){
    	t.setExpand(true);
    	t.getView().setSelected(true);
    	t.getChildView().setVisibility(View.VISIBLE);
    	f.setOpenedTerm(t);
    	
    }
    
    public void collapseGroup(Term t){
    	t.setExpand(false);
    	t.getView().setSelected(false);
    	t.getChildView().setVisibility(View.GONE);
    	
    	
    }
    
    /**
     * Appends to terms and adds the new last row to parent, which keeps row index and list index
     * equal. If the fragment's opened term has the same id, the new row is expanded again, so an
     * open term stays open when its row is added.
     */
    public void addTerm(Term t){
    	terms.add(t);
    	parent.addView(getView(getGroupCount()-1));
    	
    	if(f.opened_term != null && t.getView() != null && f.opened_term.getId().equals(t.getId())){
			expandGroup(t);
		}
    	
    }
    
    /**
     * Turns on delete mode: collapses expanded rows, clears the fragment's opened term, disables
     * row clicks and shows each delete button. It pairs parent.getChildAt(i) with terms.get(i),
     * which relies on the rows having been added in list order.
     */
    public void showEdit(){
    	for(int i=0; i<parent.getChildCount(); i++){
			View v = parent.getChildAt(i);
			Term t = terms.get(i);
			if(t != null && v != null){
				if(t.getExpand()){
					if(f.opened_term != null){
						if(f.opened_term.getId().equals(t.getId())){
							// Sound is stopped only when the expanded term is the one the fragment
							// recorded; opened_term is cleared either way.
							if(f.opened_term.getMP() > 0){
			    	    		sp.stop(f.opened_term.getMP());
			    	    		f.opened_term.releaseMP(sp);
							}
						}
						f.opened_term = null;
					}
        			collapseGroup(t);
            	}
				v.setClickable(false);
				v.setLongClickable(false);
				
				ImageView btn_del = (ImageView) v.findViewById(R.id.del);
				
				btn_del.setVisibility(View.VISIBLE);
				btn_del.setOnClickListener(new OnClickListener(){
		    		@Override
		        	public void onClick(View v) {
		    			// Uses the position that getView stored in the delete button's tag.
		    			final View target = terms.get((Integer) v.getTag()).getView();
		    			final String tid = terms.get((Integer) v.getTag()).getId();
		    			try {
			    			DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									//delete term
	    		    		        	
			    					SharedClass.helper.deleteFav(tid);
			    					// The row is hidden, not removed, so parent's child indices
			    					// still line up with terms for later loops.
			    					target.setVisibility(View.GONE);
			    					// The category title sits two parents above the row container,
			    					// and its count is read fresh from the helper after the
			    					// delete.
			    					TextView cate_title = (TextView) ((View) parent.getParent().getParent()).findViewById(R.id.category_title);
	    		    		        cate_title.setText(mContext.getResources().getString(R.string.fav)+" ("+SharedClass.helper.checkFavNum()+")");
								}
							};
							DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							};
							
							AlertDialog.Builder lv_Builder = new AlertDialog.Builder(mContext);
	
							
							LayoutInflater inflater1 = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						    View dialoglayout = inflater1.inflate(R.layout.center_dialog, null);
							
							lv_Builder.setView(dialoglayout);
							dialoglayout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
							dialoglayout.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
							
							TextView text = (TextView) dialoglayout.findViewById(R.id.dialog_msg);
							text.setText(R.string.delete_msg);
							
							lv_Builder.setPositiveButton(mContext.getResources().getString(R.string.yes), listener_yes);
							lv_Builder.setNegativeButton(mContext.getResources().getString(R.string.no), listener_no);
							AlertDialog alertDialog = lv_Builder.create();
							
							// On large screens the dialog is 450 raw pixels wide, not scaled by
							// density; otherwise it fills the width.
							if(SharedClass.isLargeScreen(mContext))
								alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
							else
								alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							
							alertDialog.show();
		    			} catch (Exception e) {
		    				
		    			}
			    		
		        	}
		    	});
			}
		}
    	edittable = true;
    }
    
    /**
     * Leaves delete mode by re-enabling row clicks and hiding the delete buttons. Collapsed rows
     * stay collapsed, and the delete listeners stay attached while their buttons are hidden.
     */
    public void hideEdit(){
    	for(int i=0; i<parent.getChildCount(); i++){
			View v = parent.getChildAt(i);
			Term t = terms.get(i);
			if(t != null && v != null){
				v.setClickable(true);
				v.setLongClickable(true);
	
				ImageView btn_del = (ImageView) v.findViewById(R.id.del);
				
				btn_del.setVisibility(View.GONE);
			}
		}
    	edittable = false;
    }
    
    public boolean getEditable(){
    	return edittable;
    }
    
}
