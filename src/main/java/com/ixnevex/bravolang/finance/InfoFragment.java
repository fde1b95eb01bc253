/*
 * Shows a web page in a WebView with an options menu for back, reload and forward. onCreateView
 * binds the WebView and the label before onActivityCreated uses them to pick the URL from the
 * "target" argument and start loading. The menu's enabled states follow the WebView history each
 * time the menu is prepared.
 */
package com.ixnevex.bravolang.finance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class InfoFragment extends Fragment {
	WebView webview;
	TextView info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment would never receive onCreateOptionsMenu or
		// onOptionsItemSelected.
		setHasOptionsMenu(true); 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The default page is used when target is null or is neither "facebook" nor "twitter"; in
		// that case the label text is left as the layout set it.
		String myURL = getActivity().getString(R.string.ixnevex_link);
		if(getArguments().getString("target") != null) {
			if (getArguments().getString("target").equals("facebook")){
				myURL = getString(R.string.fb_link);
				info.setText(getActivity().getString(R.string.facebook));
			}
			else if (getArguments().getString("target").equals("twitter")){
				myURL = getString(R.string.twit_link);
				info.setText(getActivity().getString(R.string.twitter));
			}
		}
		// Enables zoom with built-in controls and JavaScript, and sets a custom user agent string
		// on every load.
		WebSettings websettings = webview.getSettings();
		websettings.setUserAgentString("silly_that_i_have_to_do_this");
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(myURL); 

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.info, container, false);
		webview = (WebView) v.findViewById(R.id.web_content);
		info = (TextView) v.findViewById(R.id.name_info);
		return v;
	}




	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.layout.info_menu, menu);

	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Recomputed on every menu preparation, so an item is enabled exactly when the WebView has
		// history in that direction.
		if(webview.canGoForward()){
			menu.findItem(R.id.goforward).setEnabled(true);
		}
		else{
			menu.findItem(R.id.goforward).setEnabled(false);
		}
		if(webview.canGoBack()){
			menu.findItem(R.id.goback).setEnabled(true);
		}
		else{
			menu.findItem(R.id.goback).setEnabled(false);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
		case R.id.goback:
			webview.goBack();
			break;
		case R.id.reload:
			webview.reload();
			break;
		case R.id.goforward:
			webview.goForward();
			break;
		}
		// Returns true for every item, so the event counts as handled even for ids not covered by
		// the switch.
		return true;
	}
}
