/*
 * Wraps one Facebook SDK session so that activities can log in and post to the feed. authorize
 * checks for a Wi-Fi or mobile connection, starts the SDK login with the publish_stream permission
 * and writes the resulting token and expiry to the default shared preferences. publish reads those
 * values back into the SDK object. If the session is valid and the device is online, it opens the
 * "feed" dialog; otherwise it falls back to authorize. The hosting activity must pass its
 * onActivityResult calls to facebook.authorizeCallback and call publish again after a successful
 * SharedClass.FB_SHARE result, as Learner and MenuScenario do. Login failures and cancels remove
 * the stored token, and every failure or offline case shows the same center_dialog error popup.
 */
package com.ixnevex.bravolang.finance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookConnector {
	/**
	 * Public so that hosting activities can call authorizeCallback on the same SDK instance that
	 * started the login.
	 */
	public Facebook facebook;
	private String appId = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Holds the "access_token" and "access_expires" keys, which the authorize callbacks write or
	 * remove and publish reads, so the session survives across connector instances.
	 */
	private SharedPreferences sharedPrefs;
	/**
	 * Kept only for extendToken, which has no activity to hand.
	 */
	private Context context;
	
	public FacebookConnector(Context context) {
		this.context = context;
		facebook = new Facebook(appId);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
	
	/**
	 * Starts the SDK login only when a connection is up; otherwise it shows a no-internet dialog
	 * and makes no login attempt.
	 */
	public void authorize(Activity activity) {
		boolean connected = false;
        // Scans every network, not just the active one: connected ends up true if any entry typed
        // WIFI or MOBILE reports connected (for example, Wi-Fi down and mobile up gives true), and
        // entries of other types are ignored.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                	connected = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                	connected = true;
        }
        if(connected){
    		SharedClass.appendLog("fb authorize");
        	try{
				// The request code SharedClass.FB_SHARE is what the hosting activity's
				// onActivityResult matches to call publish again once login returns RESULT_OK.
				facebook.authorize(activity, new String[] {"publish_stream"}, SharedClass.FB_SHARE,			
				new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						// Persists the new token and expiry so that a later publish, even from a
						// fresh connector, can restore the session; commit writes synchronously
						// before the callback returns.
						SharedClass.appendLog("fb " + facebook.getAccessExpires() );
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putString("access_token", facebook.getAccessToken());
						editor.putLong("access_expires", facebook.getAccessExpires());
						editor.commit();
					}
		
					@Override
					public void onFacebookError(FacebookError error) {
						// The popup shows the SDK error type and message on two lines; it is built
						// inside a try so that a failure to inflate or show it never stops the
						// preference cleanup below.
						SharedClass.appendLog("FacebookError " +error.getErrorType() +" " + error.getMessage() );
						try {
							
			        		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        	    View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
			        	    AlertDialog.Builder rate_dialog = new AlertDialog.Builder(activity);
			        	    rate_dialog.setView(dialoglayout);
			        	    ((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.fb_error);
			        	    ((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(error.getErrorType()+"\n"+error.getMessage());
			        	    rate_dialog.setNeutralButton(activity.getResources().getString(R.string.close), new DialogInterface.OnClickListener(){
			        				@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}        				
			        	    });
			        
			        	    AlertDialog alertDialog = rate_dialog.create();
			        	    // Large screens get a fixed 450-pixel-wide window, while other screens
			        	    // fill the width; the height always wraps the content.
			        	    if(SharedClass.isLargeScreen(activity)) 
			        	    	alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
			        	    else
			        	    	alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			        	    alertDialog.show();
	        			}
	        			catch(Exception e){
	        			}
						// Removing both keys means the next publish finds nothing to restore from
						// preferences for this session.
						SharedPreferences.Editor editor = sharedPrefs.edit();
		                editor.remove("access_token");
		                editor.remove("access_expires");
		                editor.commit();
					}
		
					@Override
					public void onError(DialogError e) {
						// Dialog-level errors, as opposed to Facebook API errors, show only
						// e.getMessage() but clear the stored token in the same way.
						SharedClass.appendLog("error" +e.getMessage() );
						try {
			        		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        	    View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
			        	    AlertDialog.Builder rate_dialog = new AlertDialog.Builder(activity);
			        	    rate_dialog.setView(dialoglayout);
			        	    ((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.fb_error);
			        	    ((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(e.getMessage());
			        	    rate_dialog.setNeutralButton(activity.getResources().getString(R.string.close), new DialogInterface.OnClickListener(){
			        				@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}        				
			        	    });
			        
			        	    AlertDialog alertDialog = rate_dialog.create();
			        	    if(SharedClass.isLargeScreen(activity)) 
			        	    	alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
			        	    else
			        	    	alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			        	    alertDialog.show();
	        			}
	        			catch(Exception er){
	        			}
						SharedPreferences.Editor editor = sharedPrefs.edit();
		                editor.remove("access_token");
		                editor.remove("access_expires");
		                editor.commit();
					}
		
					@Override
					public void onCancel() {
						// A cancelled login is treated like a failure for storage: both keys are
						// removed.
						SharedClass.appendLog("fb cancel");
						SharedPreferences.Editor editor = sharedPrefs.edit();
		                editor.remove("access_token");
		                editor.remove("access_expires");
		                editor.commit();
					}

				});
        	}
        	catch( Exception error ) {
				
        	}
        }
        else{
        	// Offline branch: it shows the error_request title with the error_internet message and
        	// only lets the user dismiss it.
        	try {
        		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	    View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
        	    AlertDialog.Builder rate_dialog = new AlertDialog.Builder(activity);
        	    rate_dialog.setView(dialoglayout);
        	    ((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.error_request);
        	    ((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(R.string.error_internet);
        	    rate_dialog.setNeutralButton(activity.getResources().getString(R.string.close), new DialogInterface.OnClickListener(){
        				@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}        				
        	    });
        
        	    AlertDialog alertDialog = rate_dialog.create();
        	    if(SharedClass.isLargeScreen(activity)) 
        	    	alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
        	    else
        	    	alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	    alertDialog.show();
			}
			catch(Exception e){
			}
        }
	}
    
    /**
     * Restores any stored session into the SDK object before it decides between posting and
     * logging in, so the order of these steps matters.
     */
    public void publish(Activity activity, Bundle params) {
    	String access_token = sharedPrefs.getString("access_token", null);
    	// -1 marks a missing expiry; only a positive value is applied, so a missing or zero expiry
    	// leaves the SDK object's own expiry untouched.
    	long expires = sharedPrefs.getLong("access_expires", -1);
    	SharedClass.appendLog("fb get " + expires );
    	if(access_token != null) {
            facebook.setAccessToken(access_token);
    	}
    	if(expires > 0) {
            facebook.setAccessExpires(expires);
    	}

        // A valid session leads straight to the feed dialog; an invalid one goes to authorize,
        // whose successful result brings the activity back here with SharedClass.fb_params.
        if(facebook.isSessionValid()) {
        	// The same Wi-Fi or mobile scan as in authorize; it is checked only after the session
        	// test, so an offline user with no valid session is sent to authorize, which then
        	// shows the offline dialog.
        	boolean connected = false;
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                    	connected = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                    	connected = true;
            }
            if(connected) {
            	try {
	    			// Opens the SDK's "feed" dialog with the caller's params bundle; onComplete
	    			// does nothing, so a post that succeeds leaves no trace here.
	    			facebook.dialog(activity, "feed", params, new Facebook.DialogListener() {
	    				@Override
	    				public void onComplete(Bundle values) {
	    				}
	    				@Override
	    				public void onFacebookError(FacebookError error) {
	    					SharedClass.appendLog("FacebookError " +error.getErrorType() +" " + error.getMessage() );
	    					try {
                    			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	        	    		View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
    	        	    		AlertDialog.Builder rate_dialog = new AlertDialog.Builder(activity);
    	        	    		rate_dialog.setView(dialoglayout);
    	        				((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.fb_error);
    	        				((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(error.getErrorType()+"\n"+error.getMessage());
    	        				rate_dialog.setNeutralButton(activity.getResources().getString(R.string.close), new DialogInterface.OnClickListener(){
    	        					@Override
    	        					public void onClick(DialogInterface dialog, int which) {
    	        						dialog.dismiss();
    	        					}        				
    	        				});

    	        				AlertDialog alertDialog = rate_dialog.create();
    	        				if(SharedClass.isLargeScreen(activity)) 
    	        					alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
    	        				else
    	        					alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	        				alertDialog.show();
                        	} catch(Exception e) {
                        	}
	    					// Feed errors also drop the stored token, which forces a new login on
	    					// the next publish.
	    					SharedPreferences.Editor editor = sharedPrefs.edit();
			                editor.remove("access_token");
			                editor.remove("access_expires");
			                editor.commit();
	    				}									
	    				@Override
	    				public void onError(DialogError e) {
	    					SharedClass.appendLog("error" +e.getMessage() );
	    					try {
                    			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	        	    		View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
    	        	    		AlertDialog.Builder rate_dialog = new AlertDialog.Builder(activity);
    	        	    		rate_dialog.setView(dialoglayout);
    	        				((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.fb_error);
    	        				((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(e.getMessage());
    	        				rate_dialog.setNeutralButton(activity.getResources().getString(R.string.close), new DialogInterface.OnClickListener(){
    	        					@Override
    	        					public void onClick(DialogInterface dialog, int which) {
    	        						dialog.dismiss();
    	        					}        				
    	        				});

    	        				AlertDialog alertDialog = rate_dialog.create();
    	        				if(SharedClass.isLargeScreen(activity)) 
    	        					alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
    	        				else
    	        					alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	        				alertDialog.show();
                        	} catch(Exception er){
                        	}
	    					SharedPreferences.Editor editor = sharedPrefs.edit();
			                editor.remove("access_token");
			                editor.remove("access_expires");
			                editor.commit();
	    				}									
	    				// Unlike a cancelled login, cancelling the feed dialog keeps the stored
	    				// token.
	    				@Override
	    				public void onCancel() {
	    				}								
	    			});
        		}
	    		catch(Exception error) {
				}
            } else {
            	try {
            		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	    View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
            	    AlertDialog.Builder rate_dialog = new AlertDialog.Builder(activity);
            	    rate_dialog.setView(dialoglayout);
            	    ((TextView)dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.error_request);
            	    ((TextView)dialoglayout.findViewById(R.id.dialog_msg)).setText(R.string.error_internet);
            	    rate_dialog.setNeutralButton(activity.getResources().getString(R.string.close), new DialogInterface.OnClickListener(){
            				@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}        				
            	    });
            
            	    AlertDialog alertDialog = rate_dialog.create();
            	    if(SharedClass.isLargeScreen(activity)) 
            	    	alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
            	    else
            	    	alertDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            	    alertDialog.show();
    			}
    			catch(Exception e){
    			}
            }
        } else {
        	// The login's FB_SHARE result is what triggers the follow-up publish, through the
        	// hosting activity's onActivityResult.
        	authorize(activity);
        }
    }
    
    /**
     * Asks the SDK to refresh the token with the stored context and no listener; the refreshed
     * values are not written back to preferences here, and any exception is ignored.
     */
    public void extendToken() {
    	try {
    		facebook.extendAccessTokenIfNeeded(context, null);
    	}
    	catch( Exception e ) {
			
    	}
    }
}
