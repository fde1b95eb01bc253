/*
 * Builds the settings screen. A speed radio group and an auto-play toggle write through to
 * SharedClass preference setters. A block of four rows (about link, feedback email, twitter,
 * facebook) is inflated from one shared row layout, and a share block is filled once the activity
 * exists. onResume copies the current SharedClass values back into the controls. share() lists
 * three fixed rows (rating, email, facebook) followed by each installed plain-text send target
 * whose package matches the twit_name string.
 */
package com.ixnevex.bravolang.finance;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingFragment extends Fragment {

	private LayoutInflater inflater;

	private RadioGroup speed_setting;
	private RadioButton speed_slow, speed_normal, speed_fast;
	private ToggleButton auto_play_value;

	private LinearLayout setting_share;
	private LinearLayout setting_ixnevex;
	private LinearLayout setting_play_auto;

	/**
	 * Maps the checked button to speed index 1 (slow), 2 (normal) or 3 (fast); onResume maps
	 * SharedClass.sound_speed_index back with the same numbers, so both places must stay in step.
	 */
	private RadioGroup.OnCheckedChangeListener speed_change_listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int checked_id) {

			// The checked id is compared with each button's id; an id that matches none of them
			// stores nothing.
			if (checked_id == speed_slow.getId())
				SharedClass.setSoundSpeedPreference(getActivity(), 1);

			else if (checked_id == speed_normal.getId())
				SharedClass.setSoundSpeedPreference(getActivity(), 2);

			else if (checked_id == speed_fast.getId())
				SharedClass.setSoundSpeedPreference(getActivity(), 3);
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Every view field is assigned in this method, so onResume and share() depend on it having
		// run first.
		View v = inflater.inflate(R.layout.setting, container, false);

		speed_setting = (RadioGroup) v.findViewById(R.id.sound_group);
		speed_slow = (RadioButton) v.findViewById(R.id.sound_slow);
		speed_normal = (RadioButton) v.findViewById(R.id.sound_normal);
		speed_fast = (RadioButton) v.findViewById(R.id.sound_fast);

		// The listener is attached before onResume checks a button, so restoring the saved speed
		// also calls setSoundSpeedPreference with that same value.
		speed_setting.setOnCheckedChangeListener(speed_change_listener);

		setting_play_auto = (LinearLayout) v.findViewById(R.id.setting_autoplay);

		// The row is inflated with no parent and then added to the autoplay container; its icon
		// and arrow are hidden because this row shows a toggle instead.
		View setting_item = inflater.inflate(R.layout.setting_list_item, null);
		ImageView img_item = (ImageView) setting_item.findViewById(R.id.setting_item_icon);
		img_item.setVisibility(View.GONE);

		View img_arrow = setting_item.findViewById(R.id.setting_arrow);
		img_arrow.setVisibility(View.GONE);

		TextView setting_play_auto_title = ((TextView) setting_item.findViewById(R.id.setting_item_name));
		setting_play_auto_title.setText(getActivity().getString(R.string.auto_play));
		
		auto_play_value = ((ToggleButton) setting_item.findViewById(R.id.setting_value_toogle));
		
		auto_play_value.setVisibility(View.VISIBLE);
		// setChecked in onResume fires this listener only when the state actually changes, and
		// then it writes the same value back.
		auto_play_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					//on
					SharedClass.setAutoPlay(getActivity(), true);
				} else {
					SharedClass.setAutoPlay(getActivity(), false);
				}
			}
		});

		setting_play_auto.addView(setting_item);

		setting_ixnevex  = (LinearLayout) v.findViewById(R.id.setting_ixnevex);

		// The about block stacks four rows in setting_ixnevex with backgrounds round-top, border,
		// border and round-bottom, so together they read as one rounded group.
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		img_item = (ImageView) setting_item.findViewById(R.id.setting_item_icon);
		img_item.setImageResource(R.drawable.info_inside);

		TextView setting_content = ((TextView) setting_item.findViewById(R.id.setting_item_name));
		setting_content.setText(getActivity().getString(R.string.about_ixnevex));
		
		setting_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// The link's resource id is looked up by name at run time through
				// SharedClass.getResource.
				String url = getActivity().getString(SharedClass.getResource(getActivity(),"ixnevex_link","string"));
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(i);
			}
		});

		LinearLayout ll = (LinearLayout) setting_item.findViewById(R.id.bg_controller);
		ll.setBackgroundResource(R.drawable.bg_round_top);

		setting_ixnevex.addView(setting_item);
		
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		img_item = (ImageView) setting_item.findViewById(R.id.setting_item_icon);
		img_item.setImageResource(R.drawable.feedback);

		setting_content = ((TextView) setting_item.findViewById(R.id.setting_item_name));
		setting_content.setText(getActivity().getString(R.string.feedback_support));

		setting_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent i = new Intent(Intent.ACTION_SENDTO);
					i.setType("text/plain");

					// Each % in feedback_email is replaced by a title built here; for example,
					// app_name2 "Foo", versionName "2.0" and pro true give "Foo v2.0 Pro
					// (Android)".
					String app_title = getString(R.string.app_name2) + " v"
							+ getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName
							+ (SharedClass.pro ? " Pro" : "") + " (Android)";

					i.putExtra(android.content.Intent.EXTRA_SUBJECT, getActivity().getString(R.string.feedback_email).replace("%",app_title));
					i.putExtra(Intent.EXTRA_TEXT, "");
					i.setData(Uri.parse("mailto:" + getString(R.string.email_ixnevex)));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception e) {
					// A missing package entry, or no app able to take the mailto intent, ends up
					// here and is only printed.
					e.printStackTrace();
				}

			}
		});

		ll = (LinearLayout) setting_item.findViewById(R.id.bg_controller);
		ll.setBackgroundResource(R.drawable.bg_border);

		setting_ixnevex.addView(setting_item);
		
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		img_item = (ImageView) setting_item.findViewById(R.id.setting_item_icon);
		img_item.setImageResource(R.drawable.twit_inside);

		setting_content = ((TextView) setting_item.findViewById(R.id.setting_item_name));
		setting_content.setText(getActivity().getString(R.string.twitter));

		setting_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Large screens swap an InfoFragment into the same container and add a back-stack
				// entry so Back returns here; other screens open the Info activity. Both routes
				// pass target "twitter".
				if (SharedClass.isLargeScreen(getActivity())) {

					InfoFragment newFragment = new InfoFragment();
					Bundle args = new Bundle();
					args.putString("target", "twitter");
					newFragment.setArguments(args);

					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();

					transaction.replace(R.id.main_fragment, newFragment);
					transaction.addToBackStack(null);
					transaction.commit();					
				} else {
					
					Intent info_intent = new Intent(getActivity(), Info.class);
					info_intent.putExtra("target", "twitter");
					startActivity(info_intent);

				}
			}
		});

		ll = (LinearLayout) setting_item.findViewById(R.id.bg_controller);
		ll.setBackgroundResource(R.drawable.bg_border);

		setting_ixnevex.addView(setting_item);
		
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		img_item = (ImageView) setting_item.findViewById(R.id.setting_item_icon);
		img_item.setImageResource(R.drawable.facebook_inside);

		setting_content = ((TextView) setting_item.findViewById(R.id.setting_item_name));
		setting_content.setText(getActivity().getString(R.string.facebook));

		setting_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same routing as the twitter row, with target "facebook".
				if (SharedClass.isLargeScreen(getActivity())) {

					InfoFragment newFragment = new InfoFragment();
					Bundle args = new Bundle();
					args.putString("target", "facebook");
					newFragment.setArguments(args);

					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();

					transaction.replace(R.id.main_fragment, newFragment);
					transaction.addToBackStack(null);
					transaction.commit();					
				} else {

					Intent info_intent = new Intent(getActivity(), Info.class);
					info_intent.putExtra("target", "facebook");
					startActivity(info_intent);

				}
			}
		});

		ll = (LinearLayout) setting_item.findViewById(R.id.bg_controller);
		ll.setBackgroundResource(R.drawable.bg_round_bottom);

		setting_ixnevex.addView(setting_item);


		// Only looked up here; share() fills this container once the activity has been created.
		setting_share = (LinearLayout) v.findViewById(R.id.setting_share);

		return v;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// share() runs at this point because it needs setting_share from onCreateView and an
		// attached activity.
		share(); 		
	}


	/**
	 * Queries all activities that accept a plain-text ACTION_SEND, keeps the fixed entries plus
	 * the matching packages, and adds one bound row per entry to setting_share. Rows are appended
	 * without clearing the container first.
	 */
	public void share(){
		PackageManager pm = getActivity().getPackageManager();

		Intent main = new Intent(Intent.ACTION_SEND, null);
		main.setType("text/plain");

		List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);


		ArrayList<ResolveInfo> apps = new ArrayList<ResolveInfo>();

		// the first three rows are fixed entries: rating, email and facebook
		apps.add(null);
		// bindView picks by position for 0, 1 and 2 and never reads getItem there, so these null
		// slots are never dereferenced.
		apps.add(null);
		apps.add(null);

		for (ResolveInfo app : launchables) {
			String package_name = app.activityInfo.packageName;

			// Each match is compared with the package named by the twit_name string resource;
			// several activities from that package would each add a row.
			if (package_name.equals(getActivity().getString(
					SharedClass
					.getResource(getActivity(), "twit_name", "string")))) {
				apps.add(app);
			}
		}

		if (apps.size() > 0) {
			setting_share.setVisibility(View.VISIBLE);
		} else {
			setting_share.setVisibility(View.GONE);
			return;
		}

		Collections.sort(launchables,
				new ResolveInfo.DisplayNameComparator(pm));

		ShareAdapter share_adapter = new ShareAdapter(pm, apps);

		// Rows are made by the adapter with a null parent and then added straight to the
		// LinearLayout, which gives them their final layout.
		for (int i = 0; i < share_adapter.getCount(); i++) {
			View new_view = share_adapter.getView(i, null, null);
			share_adapter.bindView(i, new_view);
			setting_share.addView(new_view);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// When a Facebook object exists, its token is extended each time the screen comes back.
		if (SharedClass.fb != null){
			SharedClass.fb.extendToken();
		}
		
		switch (SharedClass.sound_speed_index) {
		
		case 1 :
			speed_setting.check(speed_slow.getId());
		break;
		
		case 2 :
			speed_setting.check(speed_normal.getId());
		break;
		
		case 3 :
			speed_setting.check(speed_fast.getId());
		break;
		
		// Any index other than 1, 2 or 3 shows normal, without writing anything until the listener
		// fires.
		default:
			speed_setting.check(speed_normal.getId());
		break;
		}
		
		if (SharedClass.auto_play)
			auto_play_value.setChecked(true);
		else
			auto_play_value.setChecked(false);
	}

	/**
	 * Adapter over the share list that share() uses to build and bind each row by hand; it is
	 * never attached to a list view.
	 */
	private class ShareAdapter extends ArrayAdapter<ResolveInfo> {

		private PackageManager pm = null;
		List<ResolveInfo> apps;

		public ShareAdapter(PackageManager pm, List<ResolveInfo> apps) {
			super(getActivity(), R.layout.setting_list_item, apps);

			this.pm = pm;
			this.apps = apps;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = newView(parent);
			}

			bindView(position, convertView);

			return convertView;
		}

		private View newView(ViewGroup parent) {
			return (getActivity().getLayoutInflater().inflate(
					R.layout.setting_list_item, parent, false));
		}

		private void bindView(int position, View row) {
			TextView label = (TextView) row.findViewById(R.id.setting_item_name);

			ImageView icon = (ImageView) row.findViewById(R.id.setting_item_icon);

			String name = "";
			int img = 0;

			// Positions above 2 hold real ResolveInfo entries; one whose package did not match
			// twit_name would keep an empty label and icon 0.
			if (position > 2) {
				if (getItem(position).activityInfo.packageName
						.equals(getActivity().getString(R.string.twit_name))) {

					name = "" + getItem(position).loadLabel(pm);
					img = R.drawable.twit_inside;					

					// The shared text is share_twitter, a space, then share_link.
					String share_word = getActivity().getString(R.string.share_twitter)+ " " + getActivity().getString(R.string.share_link);
					
					
					row.setOnClickListener(new ShareClickListener(share_word,
							getItem(position).activityInfo));
				}
			} else if (position == 0) {
				
				name = getActivity().getString(R.string.rating);
				img = R.drawable.android;

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							// Tries market_link followed by this package name; if starting that
							// throws, for example because no app handles it, it falls back to
							// share_link. Both requests use code RATE_NOW.
							startActivityForResult( new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(getActivity().getString(R.string.market_link) + getActivity().getPackageName())) , SharedClass.RATE_NOW);
						} catch (Exception e) {
							startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri
									.parse(getActivity().getString(R.string.share_link))) , SharedClass.RATE_NOW);
						}
					}
				});

			} else if (position == 1) {
				name = getActivity().getString(R.string.email);
				img = R.drawable.feedback;

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							Intent i = new Intent(Intent.ACTION_SENDTO);
							i.setType("text/plain");

							// The subject replaces each % in share_email with app_name2, the body
							// carries the store page for this package, and the bare mailto: leaves
							// the recipient to the user.
							i.putExtra(
									android.content.Intent.EXTRA_SUBJECT,getString(R.string.share_email).replace("%",getString(R.string.app_name2)));
							i.putExtra(
									Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+ getActivity().getPackageName());
							i.setData(Uri.parse("mailto:"));
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			} else if (position == 2) {
				name = getActivity().getString(R.string.fb_name);
				img = R.drawable.facebook_inside;

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The parameters are kept in SharedClass.fb_params so
						// Setting.onActivityResult can publish again after a successful FB_SHARE
						// result; the row does nothing when there is no Facebook object.
						if(SharedClass.fb != null){
							SharedClass.fb_params = new Bundle();
							SharedClass.fb_params.putString("caption", " ");
							SharedClass.fb_params.putString("name", getActivity().getString(R.string.share_fb_title));
							SharedClass.fb_params.putString("description",getActivity().getString(R.string.share_fb_word));
							SharedClass.fb_params.putString("picture",getActivity().getString(R.string.share_icon));
							SharedClass.fb_params.putString("link",getActivity().getString(R.string.share_link));
							SharedClass.fb.publish(getActivity(), SharedClass.fb_params);		
						}						
					}
				});
			}

			// A single row is fully rounded; otherwise the first row is rounded at the top, the
			// last at the bottom, and the rest get a border. With three fixed rows and one match,
			// positions 0 to 3 get top, border, border, bottom.
			if (apps.size() == 1) {
				LinearLayout linear = (LinearLayout) row.findViewById(R.id.bg_controller);
				linear.setBackgroundResource(R.drawable.bg_round);
			} else if (position == 0) {
				LinearLayout linear = (LinearLayout) row.findViewById(R.id.bg_controller);
				linear.setBackgroundResource(R.drawable.bg_round_top);
			} else if (position == apps.size() - 1) {
				LinearLayout linear = (LinearLayout) row.findViewById(R.id.bg_controller);
				linear.setBackgroundResource(R.drawable.bg_round_bottom);
			} else {
				LinearLayout linear = (LinearLayout) row.findViewById(R.id.bg_controller);
				linear.setBackgroundResource(R.drawable.bg_border);
			}

			label.setText(name);
			icon.setImageResource(img);
		}

		/**
		 * Sends the text to one chosen activity by giving the intent an explicit component built
		 * from that activity's package and class name, so the system chooser is skipped.
		 */
		class ShareClickListener implements View.OnClickListener {

			String content;
			ActivityInfo activity;

			public ShareClickListener(String c, ActivityInfo a) {
				content = c;
				activity = a;
			}

			public void onClick(View v) {
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, content);
				i.setComponent(name);
				getActivity().startActivity(i);
			}

		}
	}
}
