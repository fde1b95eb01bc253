/*
 * Exercises the phone Learner screen for one scenario. It covers opening a scenario from its menu
 * card, category grouping, tapping a term row to expand it, the share, copy and sound icons on the
 * opened row, and the favourite heart. The static helpers here find rows by their English text and
 * are reused by the other screen tests.
 */
package com.ixnevex.bravolang.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class LearnerTest {

	@Before
	public void setUp() throws Exception {
		App.reset();
	}

	/** Opens a scenario's card on the phone menu as a user does. */
	static Learner openFromMenu(String name) throws Exception {
		return open(cardIntent(name));
	}

	/** The intent that tapping a scenario's card on the phone menu starts. */
	static Intent cardIntent(String name) throws Exception {
		MenuScenario menu = App.launchMenu().get();
		// Cards keep scenario_list order, so the scenario's list index picks its card.
		App.cards(menu).get(SharedClass.scenario_list.indexOf(LockedScenarioTest.scenario(name))).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	static Learner open(Intent intent) throws Exception {
		return RecreateTest.open(intent).get();
	}

	static LearnerFragment fragment(Learner learner) {
		return (LearnerFragment) learner.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	static List<View> rows(Activity screen) {
		return App.findAll(screen.findViewById(R.id.term_content), R.id.term_english);
	}

	static View row(Learner learner, String english) {
		for (View text : rows(learner)) {
			if (((TextView) text).getText().toString().equals(english)) {
				// The English text sits two levels below the row view, so its grandparent is the
				// whole row; an unknown text fails the test.
				return (View) text.getParent().getParent();
			}
		}
		throw new AssertionError(english);
	}

	static List<String> texts(Activity screen, int id) {
		List<String> found = new ArrayList<String>();
		for (View v : App.findAll(screen.findViewById(R.id.term_content), id)) {
			found.add(((TextView) v).getText().toString());
		}
		return found;
	}

	@Test
	public void cardOpensScenarioTermsUnderCategoryTitles() throws Exception {
		Learner learner = openFromMenu("Bank");
		// Bank's terms load in the background, so the test waits for both category titles before
		// reading.
		App.waitFor(() -> texts(learner, R.id.category_title).size() == 2);
		assertEquals("Bank", ((TextView) learner.findViewById(R.id.scenario_title)).getText().toString());
		assertEquals(List.of("Essentials", "Examples"), texts(learner, R.id.category_title));
		assertEquals(List.of("bank account", "deposit", "interest rate", "I want to open an account.", "Where is the nearest bank?"),
				texts(learner, R.id.term_english));

		Learner single = openFromMenu("Currency");
		assertEquals(3, rows(single).size());
		// Currency's terms show without any category title, unlike Bank's two groups.
		assertEquals(List.of(), texts(single, R.id.category_title));
	}

	static View translation(View row) {
		// The first child of term_click holds the translation, which stays hidden until the row is
		// opened.
		return ((ViewGroup) row.findViewById(R.id.term_click)).getChildAt(0);
	}

	static int icons(View row) {
		return ((ViewGroup) row.findViewById(R.id.icon_panel)).getChildCount();
	}

	static View icon(View row, int index) {
		// Each icon sits in its own slot in icon_panel, so the clickable view is the slot's first
		// child.
		return ((ViewGroup) ((ViewGroup) row.findViewById(R.id.icon_panel)).getChildAt(index)).getChildAt(0);
	}

	@Test
	public void tappingATermExpandsItAloneAndAutoPlaysItsSound() throws Exception {
		Learner learner = openFromMenu("Bank");
		View deposit = row(learner, "deposit");
		View rate = row(learner, "interest rate");
		assertEquals(View.GONE, translation(deposit).getVisibility());

		deposit.performClick();
		assertTrue(deposit.isSelected());
		assertEquals(View.VISIBLE, translation(deposit).getVisibility());
		// The pinyin text ends with a space, which the assert compares exactly.
		assertEquals("cúnkuǎn ", ((TextView) deposit.findViewById(R.id.pinyin)).getText().toString());
		assertEquals("存款", ((TextView) deposit.findViewById(R.id.word)).getText().toString());
		// Without a Twitter app the opened row has three icons. The sound icon is last and copy is
		// second to last, as the later tests rely on.
		assertEquals(3, icons(deposit));
		ShadowSoundPool pool = shadowOf(fragment(learner).sp);
		// Auto-play is on after reset, so opening the row plays its sound once it has loaded.
		App.waitFor(() -> pool.wasResourcePlayed(R.raw.ban_ess_1));
		assertTrue(pool.wasResourcePlayed(R.raw.ban_ess_1));

		rate.performClick();
		// Opening another row closes the previous one, so only one term is open at a time, and
		// getOpenedTerm follows it.
		assertFalse(deposit.isSelected());
		assertEquals(View.GONE, translation(deposit).getVisibility());
		assertEquals(View.VISIBLE, translation(rate).getVisibility());
		assertEquals("ban_ess_2", fragment(learner).getOpenedTerm().getId());
	}

	@Test
	public void openedTermSharesToTwitterWhenInstalledAndToFacebook() throws Exception {
		SettingInfoTest.installTwitter();
		Learner learner = openFromMenu("Number");
		View tenThousand = row(learner, "ten thousand");
		tenThousand.performClick();
		// With Twitter installed a fourth icon appears; index 0 is Facebook and index 1 is
		// Twitter.
		assertEquals(4, icons(tenThousand));

		icon(tenThousand, 1).performClick();
		Intent tweet = shadowOf(learner).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
		String text = tweet.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text must contain the quoted Chinese, its pinyin, the English and the share
		// link.
		for (String part : List.of("\"一万\"", "yí wàn", "ten thousand", learner.getString(R.string.share_link))) {
			assertTrue(text, text.contains(part));
		}

		icon(tenThousand, 0).performClick();
		// Sharing to Facebook here ends in the fb_error dialog.
		assertEquals(learner.getString(R.string.fb_error), MenuScenarioTest.dialogTitle());
	}

	@Test
	public void soundButtonLoadsThenPlaysAtTheChosenSpeed() throws Exception {
		SharedClass.setSoundSpeedPreference(RuntimeEnvironment.getApplication(), 1);
		SharedClass.setAutoPlay(RuntimeEnvironment.getApplication(), false);
		Learner learner = openFromMenu("Currency");
		View rate = row(learner, "exchange rate");
		rate.performClick();
		ShadowSoundPool pool = shadowOf(fragment(learner).sp);
		Thread.sleep(100);
		// With auto-play off, opening the row plays nothing; the 100 ms sleep gives any playback
		// started on opening time to show up.
		assertFalse(pool.wasResourcePlayed(R.raw.cur_cur_0));

		View sound = icon(rate, icons(rate) - 1);
		sound.performClick();
		App.waitFor(() -> pool.wasResourcePlayed(R.raw.cur_cur_0));
		// Speed index 1 plays at rate 0.75.
		assertEquals(0.75f, pool.getResourcePlaybacks(R.raw.cur_cur_0).get(0).rate, 0f);
		sound.performClick();
		// A second tap plays again, giving two playbacks.
		App.waitFor(() -> pool.getResourcePlaybacks(R.raw.cur_cur_0).size() == 2);
		assertEquals(2, pool.getResourcePlaybacks(R.raw.cur_cur_0).size());
	}

	static void chooseMenuItem(int position) {
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(position);
		App.idle();
	}

	static String clipboard() {
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void copyButtonAndLongPressPutTheTermOnTheClipboard() throws Exception {
		Learner learner = openFromMenu("Bank");
		View deposit = row(learner, "deposit");
		deposit.performClick();

		icon(deposit, icons(deposit) - 2).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The copy menu lists the Chinese first, then the English, then the pinyin, as items 0, 1
		// and 2.
		assertEquals("Copy 存款", menu.getListView().getAdapter().getItem(0).toString());
		chooseMenuItem(0);
		assertEquals("存款", clipboard());
		assertEquals("Copied: 存款", ShadowToast.getTextOfLatestToast());

		// A long press on a row gives the same choices: item 1 copies the English and item 2 the
		// pinyin.
		row(learner, "bank account").performLongClick();
		chooseMenuItem(1);
		assertEquals("bank account", clipboard());
		row(learner, "bank account").performLongClick();
		chooseMenuItem(2);
		assertEquals("yínháng zhànghù", clipboard());
	}

	@Test
	public void heartAddsAndRemovesTheFavourite() throws Exception {
		Learner learner = openFromMenu("Bank");
		View heart = row(learner, "deposit").findViewById(R.id.btn_addfavourite);
		// The heart's drawable shows the state: dislike when the term is not a favourite, add_like
		// once it is added.
		assertEquals(R.drawable.dislike, shadowOf(heart.getBackground()).getCreatedFromResId());

		heart.performClick();
		assertTrue(SharedClass.helper.isFavourite("ban_ess_1"));
		assertEquals(R.drawable.add_like, shadowOf(heart.getBackground()).getCreatedFromResId());

		heart.performClick();
		assertFalse(SharedClass.helper.isFavourite("ban_ess_1"));
		assertEquals(R.drawable.dislike, shadowOf(heart.getBackground()).getCreatedFromResId());
	}
}
