/*
 * Runs the app under large-screen qualifiers, where one FragmentActivity hosts the main fragment
 * and, in landscape, a side menu whose rows swap the main area in place. Row 0 of the side menu is
 * favourites, and row i+1 is scenario_list index i. Also checks the banner width chosen for the
 * space, that pro or no network removes the banner, and restore from a locked side-menu row.
 */
package com.ixnevex.bravolang.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.ads.AdView;
import com.ixnevex.bravolang.finance.util.IabHelper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LargeScreenTest {

	FragmentActivity main;

	@Before
	public void setUp() throws Exception {
		App.reset();
	}

	Fragment mainFragment() {
		// Idle first so that a pending fragment transaction commits before the lookup.
		App.idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	LeftMenuScenarioFragment sideMenu() {
		return (LeftMenuScenarioFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
	}

	View menuRow(int row) {
		return ((ViewGroup) main.findViewById(R.id.menu)).getChildAt(row);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void sideMenuChangesTheMainAreaInPlace() throws Exception {
		main = (FragmentActivity) App.launch().get();
		assertFalse(main.isFinishing());
		assertTrue(mainFragment() instanceof MenuScenarioFragment);
		// One menu row per scenario, plus the favourites row.
		assertEquals(SharedClass.scenario_list.size() + 1, ((ViewGroup) main.findViewById(R.id.menu)).getChildCount());

		// Row 2 is scenario_list index 1, Currency; the new learner marks its row selected and
		// loads three terms.
		menuRow(2).performClick();
		LearnerFragment learner = (LearnerFragment) mainFragment();
		assertEquals("Currency", learner.getScenario());
		assertTrue(menuRow(2).isSelected());
		App.waitFor(() -> LearnerTest.rows(main).size() == 3);
		assertEquals(3, LearnerTest.rows(main).size());

		menuRow(0).performClick();
		// With no favourites only a dialog appears, and the selection stays on Currency. Once a
		// favourite exists, row 0 opens the favourites learner and takes the selection.
		assertEquals(main.getString(R.string.no_favourite), MenuScenarioTest.dialogTitle());
		assertTrue(menuRow(2).isSelected());
		SharedClass.helper.addFav(SharedClass.retrivalTerm("num_num_0"));
		menuRow(0).performClick();
		assertTrue(((LearnerFragment) mainFragment()).isFavourite());
		assertTrue(menuRow(0).isSelected());
		assertFalse(menuRow(2).isSelected());

		EditText search = (EditText) main.findViewById(R.id.search_bar_text_left);
		// Typing in the side search box replaces the main fragment with a search learner at once;
		// meiyuan matches one term.
		search.setText("meiyuan");
		LearnerFragment results = (LearnerFragment) mainFragment();
		assertTrue(results.isSearch());
		App.waitFor(() -> LearnerTest.rows(main).size() == 1);
		assertEquals(1, LearnerTest.rows(main).size());
		search.setText("");
		// Clearing the text empties term_content; the sleep first lets any loader still running
		// finish.
		Thread.sleep(300);
		App.idle();
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.term_content)).getChildCount());

		main.findViewById(R.id.menu_header_left).findViewById(R.id.btn_info).performClick();
		// The info button in the side menu header opens settings in the main area.
		assertTrue(mainFragment() instanceof SettingFragment);
	}

	@Test
	@Config(qualifiers = "large-port")
	public void portraitMenuOpensInPlaceAndBackReturns() throws Exception {
		main = (FragmentActivity) App.launch().get();
		assertTrue(mainFragment() instanceof MenuScenarioFragment);
		// Portrait has no side menu fragment. Menu, settings, favourites and search replace each
		// other in the main area, and Back returns to the menu without finishing.
		assertEquals(null, sideMenu());

		main.findViewById(R.id.btn_info).performClick();
		assertTrue(mainFragment() instanceof SettingFragment);
		main.onBackPressed();
		assertTrue(mainFragment() instanceof MenuScenarioFragment);

		SharedClass.helper.addFav(SharedClass.retrivalTerm("ban_ess_0"));
		main.findViewById(R.id.btn_favourite).performClick();
		assertTrue(((LearnerFragment) mainFragment()).isFavourite());
		main.onBackPressed();

		main.findViewById(R.id.search_bar).performClick();
		assertTrue(((LearnerFragment) mainFragment()).isSearch());
		main.onBackPressed();
		assertTrue(mainFragment() instanceof MenuScenarioFragment);
		assertFalse(main.isFinishing());
	}

	int bannerWidthDp(View panel) {
		ViewGroup group = (ViewGroup) panel;
		// An empty ad panel means no banner. Otherwise it must hold exactly one AdView, whose
		// minimum width in pixels is turned back into dp by dividing by density.
		if (group.getChildCount() == 0) {
			return 0;
		}
		assertEquals(1, group.getChildCount());
		AdView banner = (AdView) group.getChildAt(0);
		return (int) (banner.getMinimumWidth() / main.getResources().getDisplayMetrics().density);
	}

	int learnerBannerWidthDp() {
		return bannerWidthDp(main.findViewById(R.id.footer_main).findViewById(R.id.adView));
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-large-land")
	public void widestFittingBannerUnlessPro() throws Exception {
		main = (FragmentActivity) App.launch().get();
		// At 800dp wide the side menu gets a 320dp banner, and the wider learner footer gets a
		// 468dp one.
		assertEquals(320, bannerWidthDp(sideMenu().getView().findViewById(R.id.adView)));
		menuRow(1).performClick();
		App.idle();
		assertEquals(468, learnerBannerWidthDp());

		IabHelper.markPaid(LockedScenarioTest.PRO, true);
		App.launch();
		// reset clears the pro item, so it is marked owned again before the launch that the
		// asserts check.
		App.reset();
		IabHelper.markPaid(LockedScenarioTest.PRO, true);
		main = (FragmentActivity) App.launch().get();
		assertTrue(SharedClass.pro);
		// With pro, the panels stay empty in both places.
		assertEquals(0, bannerWidthDp(sideMenu().getView().findViewById(R.id.adView)));
		menuRow(1).performClick();
		App.idle();
		assertEquals(0, learnerBannerWidthDp());
	}

	@Test
	public void noBannerWithoutNetwork() throws Exception {
		// Only the mobile network is switched off. Wi-Fi is already reported down, so the app sees
		// no connection and the learner footer stays empty.
		App.network(false);
		main = LearnerTest.openFromMenu("Bank");
		assertEquals(0, learnerBannerWidthDp());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void lockedSideMenuRowRestoresTheOwnedPurchase() throws Exception {
		main = (FragmentActivity) App.launch().get();
		IabHelper.markPaid(LockedScenarioTest.PRO, true);
		// The Products row is locked. The neutral button of its dialog is restore, which finds the
		// pro item marked owned just before.
		menuRow(SharedClass.scenario_list.indexOf(LockedScenarioTest.scenario("Products")) + 1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		App.idle();
		assertEquals(main.getString(R.string.purchase_result_success_restore), MenuScenarioTest.dialogMessage());
		LockedScenarioTest.assertAllUnlockedAndPaid();
	}
}
