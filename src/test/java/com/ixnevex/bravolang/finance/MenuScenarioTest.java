package com.ixnevex.bravolang.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MenuScenarioTest {

	@Before
	public void setUp() {
		App.reset();
	}

	static String dialogTitle() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
	}

	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
	}

	@Test
	public void headerSearchAndFooterNavigate() throws Exception {
		ComponentName business = new ComponentName("com.ixnevex.bravolang.business", "com.ixnevex.bravolang.business.Main");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(business);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(business, launcher);
		MenuScenario menu = App.launchMenu().get();

		menu.findViewById(R.id.btn_info).performClick();
		assertEquals(Setting.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.btn_favourite).performClick();
		assertEquals(menu.getString(R.string.no_favourite), dialogTitle());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		SharedClass.helper.addFav(SharedClass.retrivalTerm("ban_ess_0"));
		menu.findViewById(R.id.btn_favourite).performClick();
		Intent fav = shadowOf(menu).getNextStartedActivity();
		assertEquals(Learner.class.getName(), fav.getComponent().getClassName());
		assertTrue(fav.getBooleanExtra("favourite", false));

		menu.findViewById(R.id.search_bar).performClick();
		Intent search = shadowOf(menu).getNextStartedActivity();
		assertEquals(Learner.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getBooleanExtra("search", false));

		((ViewGroup) menu.findViewById(R.id.adv_panel)).getChildAt(0).performClick();
		assertEquals(business, shadowOf(menu).getNextStartedActivity().getComponent());

		((ViewGroup) menu.findViewById(R.id.adv_panel)).getChildAt(1).performClick();
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ixnevex.bravolang.flashcard", store.getDataString());
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		MenuScenario menu = App.launchMenu().get();

		menu.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.exit_msg), dialogMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());

		menu.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(menu.isFinishing());
	}
}
