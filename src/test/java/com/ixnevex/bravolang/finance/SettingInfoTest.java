package com.ixnevex.bravolang.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingInfoTest {

	MenuScenario menu;
	Context app;

	@Before
	public void setUp() throws Exception {
		App.reset();
		app = RuntimeEnvironment.getApplication();
	}

	Setting openSetting() throws Exception {
		menu = App.launchMenu().get();
		menu.findViewById(R.id.btn_info).performClick();
		return App.start(Setting.class, shadowOf(menu).getNextStartedActivity()).get();
	}

	static void installTwitter() {
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
		ResolveInfo send = new ResolveInfo();
		send.activityInfo = new ActivityInfo();
		send.activityInfo.packageName = "com.twitter.android";
		send.activityInfo.name = "com.twitter.android.PostActivity";
		send.activityInfo.applicationInfo = new ApplicationInfo();
		send.activityInfo.applicationInfo.packageName = "com.twitter.android";
		send.nonLocalizedLabel = "Tweet";
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.setType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, send);
	}

	static Intent clickRow(Setting setting, int group, int index) {
		((ViewGroup) setting.findViewById(group)).getChildAt(index).performClick();
		return shadowOf(setting).getNextStartedActivity();
	}

	@Test
	public void speedAndAutoPlayAreShownStoredAndUsed() throws Exception {
		SharedClass.setAutoPlay(app, false);
		Setting setting = openSetting();
		assertTrue(((RadioButton) setting.findViewById(R.id.sound_normal)).isChecked());
		ToggleButton autoPlay = (ToggleButton) setting.findViewById(R.id.setting_value_toogle);
		assertFalse(autoPlay.isChecked());

		setting.findViewById(R.id.sound_fast).performClick();
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("speed", 0));
		assertEquals(1.05f, SharedClass.sound_speed, 0f);
		setting.findViewById(R.id.sound_slow).performClick();
		assertEquals(0.75f, SharedClass.sound_speed, 0f);
		autoPlay.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("auto_play", false));
		assertTrue(SharedClass.auto_play);

		// A new process reads the choice back at launch.
		App.reset();
		Setting again = openSetting();
		assertEquals(1, SharedClass.sound_speed_index);
		assertTrue(((RadioButton) again.findViewById(R.id.sound_slow)).isChecked());
	}

	@Test
	public void aboutFeedbackAndSocialRowsOpenTheirTargets() throws Exception {
		Setting setting = openSetting();
		Intent about = clickRow(setting, R.id.setting_ixnevex, 0);
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals(app.getString(R.string.ixnevex_link), about.getDataString());

		Intent mail = clickRow(setting, R.id.setting_ixnevex, 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@ixnevex.com", mail.getDataString());
		assertEquals("Feedback: Chinese Finance Terms v1.0 (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Intent twitter = clickRow(setting, R.id.setting_ixnevex, 2);
		assertEquals(Info.class.getName(), twitter.getComponent().getClassName());
		assertEquals("twitter", twitter.getStringExtra("target"));
		assertEquals("facebook", clickRow(setting, R.id.setting_ixnevex, 3).getStringExtra("target"));
	}

	@Test
	public void shareRowsRateMailFacebookAndTwitter() throws Exception {
		installTwitter();
		Setting setting = openSetting();
		assertEquals(4, ((ViewGroup) setting.findViewById(R.id.setting_share)).getChildCount());

		Intent rate = clickRow(setting, R.id.setting_share, 0);
		assertEquals("market://details?id=com.ixnevex.bravolang.finance", rate.getDataString());
		Intent mail = clickRow(setting, R.id.setting_share, 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Have a look at Chinese Finance Terms", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		clickRow(setting, R.id.setting_share, 2);
		assertEquals(app.getString(R.string.fb_error), MenuScenarioTest.dialogTitle());

		Intent tweet = clickRow(setting, R.id.setting_share, 3);
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.share_link)));
	}

	Info openInfo(String target) throws Exception {
		Setting setting = openSetting();
		return App.start(Info.class, clickRow(setting, R.id.setting_ixnevex, target.equals("twitter") ? 2 : 3)).get();
	}

	@Test
	public void infoLoadsTheTargetPageWithItsTitle() throws Exception {
		Info info = openInfo("facebook");
		WebView web = (WebView) info.findViewById(R.id.web_content);
		assertEquals(app.getString(R.string.fb_link), shadowOf(web).getLastLoadedUrl());
		assertEquals("Facebook", ((TextView) info.findViewById(R.id.name_info)).getText().toString());

		Info about = App.start(Info.class, new Intent(app, Info.class)).get();
		assertEquals(app.getString(R.string.ixnevex_link), shadowOf((WebView) about.findViewById(R.id.web_content)).getLastLoadedUrl());
	}

	@Test
	public void infoMenuEnablesBackAndForwardOnlyWhenPossible() throws Exception {
		Info info = openInfo("twitter");
		WebView web = (WebView) info.findViewById(R.id.web_content);
		Menu menu = shadowOf(info).getOptionsMenu();
		info.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertFalse(menu.findItem(R.id.goback).isEnabled());
		assertFalse(menu.findItem(R.id.goforward).isEnabled());

		shadowOf(web).setCanGoBack(true);
		info.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.goback).isEnabled());
		assertFalse(menu.findItem(R.id.goforward).isEnabled());

		shadowOf(info).clickMenuItem(R.id.goback);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(info).clickMenuItem(R.id.reload);
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
