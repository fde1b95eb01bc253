/*
 * Drives the phone Learner screen in favourites and search mode. favourite adds a row through
 * DataHelper and then sets its insert_date directly in the SQLite file, so tests control the
 * listed order. The search tests type into the box and wait for the background loader. The last
 * test posts hand-made messages to addTermHandler to check which loads a fragment accepts.
 */
package com.ixnevex.bravolang.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesSearchTest {

	MenuScenario menu;

	@Before
	public void setUp() throws Exception {
		App.reset();
		menu = App.launchMenu().get();
	}

	void favourite(String tid, String date) {
		SharedClass.helper.addFav(SharedClass.retrivalTerm(tid));
		// The row's insert time is overwritten by direct SQL, so favourites added within one test
		// still sort in a known order.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("chinafinanceLite.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update favourite set insert_date=? where tid=?", new Object[] {date, tid});
		db.close();
	}

	Learner openFavourites() throws Exception {
		menu.findViewById(R.id.btn_favourite).performClick();
		return LearnerTest.open(shadowOf(menu).getNextStartedActivity());
	}

	Learner openSearch() {
		menu.findViewById(R.id.search_bar).performClick();
		return App.start(Learner.class, shadowOf(menu).getNextStartedActivity()).get();
	}

	/**
	 * Presses the positive button of the latest alert, which is the confirmation, then idles so
	 * that its handler's effects are visible.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	@Test
	public void favouritesNewestFirstThenEditDeleteAndClearAll() throws Exception {
		favourite("ban_ess_0", "2026-01-01 10:00:00");
		favourite("cur_cur_1", "2026-02-01 10:00:00");
		Learner learner = openFavourites();
		// The later insert date comes first, and the category title counts the favourites.
		assertEquals(List.of("Chinese yuan", "bank account"), LearnerTest.texts(learner, R.id.term_english));
		assertEquals(List.of("Favourites (2)"), LearnerTest.texts(learner, R.id.category_title));

		learner.findViewById(R.id.btn_edit).performClick();
		assertEquals("Done", ((TextView) learner.findViewById(R.id.btn_edit_text)).getText().toString());
		assertTrue(learner.findViewById(R.id.btn_clear_all).isShown());
		View yuan = LearnerTest.row(learner, "Chinese yuan");
		yuan.findViewById(R.id.del).performClick();
		confirm();
		// A deleted row is hidden with GONE rather than removed, and the title count drops to 1.
		assertEquals(View.GONE, yuan.getVisibility());
		assertFalse(SharedClass.helper.isFavourite("cur_cur_1"));
		assertEquals(List.of("Favourites (1)"), LearnerTest.texts(learner, R.id.category_title));

		learner.findViewById(R.id.btn_clear_all).performClick();
		confirm();
		assertEquals(0, SharedClass.helper.checkFavNum());
		// Clearing all leaves nothing to show, so the learner finishes.
		assertTrue(learner.isFinishing());
	}

	@Test
	public void favouriteOfAVanishedTermIsDroppedFromTheList() throws Exception {
		favourite("ban_ess_2", "2026-01-01 10:00:00");
		// gone_0 is stored as a favourite but exists in no scenario data, so opening the list
		// drops it and deletes its row.
		SharedClass.helper.addFav(new Term("gone_0", "gone", "", "", "gone_0"));
		Learner learner = openFavourites();
		assertEquals(List.of("interest rate"), LearnerTest.texts(learner, R.id.term_english));
		assertFalse(SharedClass.helper.isFavourite("gone_0"));
	}

	@Test
	public void favouriteSearchFindsTheStoredTermAndSkipsAVanishedOne() throws Exception {
		favourite("ban_ess_2", "2026-01-01 10:00:00");
		Learner learner = openFavourites();
		// gone_0 is added after the screen is open, so only the search pass meets it. The list
		// then holds the loaded row plus the search's match for the same term, and nothing for
		// gone_0.
		SharedClass.helper.addFav(new Term("gone_0", "gone", "", "", "gone_0"));
		SharedClass.helper.searchFavourite("e", LearnerTest.fragment(learner).fav_adapter);
		assertEquals(List.of("interest rate", "interest rate"), LearnerTest.texts(learner, R.id.term_english));
	}

	@Test
	public void searchMatchesUnlockedScenariosWithoutAccentsAndClears() throws Exception {
		Learner learner = openSearch();
		EditText box = (EditText) learner.findViewById(R.id.search_keyword);
		assertTrue(box.isShown());

		box.setText("yinhang");
		// The search runs off the main thread, so results appear only after waitFor; yinhang
		// matches the accent-free pinyin of two Bank terms.
		App.waitFor(() -> LearnerTest.texts(learner, R.id.category_title).size() > 0);
		assertEquals(List.of("Bank (2)"), LearnerTest.texts(learner, R.id.category_title));
		assertEquals(List.of("bank account", "Where is the nearest bank?"), LearnerTest.texts(learner, R.id.term_english));

		box.setText("jijin");
		App.waitFor(() -> LearnerTest.texts(learner, R.id.term_english).isEmpty());
		// The extra sleep and idle give a late loader a chance to post, so the empty result is
		// known to be final.
		Thread.sleep(200);
		App.idle();
		assertEquals(List.of(), LearnerTest.texts(learner, R.id.term_english));

		// Two quick changes follow. Only the last search, meiyuan, may leave rows, so results of
		// the overtaken yinhang search must be dropped.
		box.setText("yinhang");
		box.setText("meiyuan");
		App.waitFor(() -> LearnerTest.texts(learner, R.id.category_title).size() > 0);
		Thread.sleep(200);
		App.idle();
		assertEquals(List.of("Currency (1)"), LearnerTest.texts(learner, R.id.category_title));

		// A blank query clears the content at once, without waiting for a loader.
		box.setText(" ");
		assertEquals(List.of(), LearnerTest.texts(learner, R.id.term_english));
	}

	@Test
	public void searchStopsAtTheResultLimit() throws Exception {
		// With the limit at 3, a one-letter query that matches many terms stops after three rows.
		SharedClass.max_search_no = 3;
		Learner learner = openSearch();
		((EditText) learner.findViewById(R.id.search_keyword)).setText("n");
		App.waitFor(() -> LearnerTest.texts(learner, R.id.term_english).size() >= 3);
		Thread.sleep(200);
		App.idle();
		assertEquals(3, LearnerTest.texts(learner, R.id.term_english).size());
	}

	@Test
	public void termViewsReachOnlyTheModeTheyWereLoadedFor() throws Exception {
		Learner learner = openSearch();
		LearnerFragment fragment = LearnerTest.fragment(learner);
		LinearLayout content = (LinearLayout) learner.findViewById(R.id.term_content);
		fragment.newSearch("");

		// newSearch makes searched the current search number. A message carrying an older number,
		// or a scenario load marked -1, is ignored, while a message with the current number is
		// added.
		post(fragment, fragment.searched - 1, null);
		post(fragment, -1, "Bank");
		assertEquals(0, content.getChildCount());
		post(fragment, fragment.searched, null);
		assertEquals(1, content.getChildCount());

		// After switching to Bank scenario mode, only -1 messages that name Bank are accepted;
		// messages for Currency or with no scenario are dropped.
		fragment.updateView("Bank", false);
		App.waitFor(() -> content.getChildCount() == 2);
		int loaded = content.getChildCount();
		post(fragment, -1, "Currency");
		post(fragment, -1, null);
		assertEquals(loaded, content.getChildCount());
		post(fragment, -1, "Bank");
		assertEquals(loaded + 1, content.getChildCount());
	}

	static void post(LearnerFragment fragment, int what, String scenario) {
		// Each message carries a blank View as the term to add, what as the search number, and an
		// optional scenario name in its data bundle. The idle call delivers it before the caller
		// counts children.
		Message msg = new Message();
		msg.obj = new View(RuntimeEnvironment.getApplication());
		msg.what = what;
		if (scenario != null) {
			Bundle data = new Bundle();
			data.putString("scenario", scenario);
			msg.setData(data);
		}
		fragment.addTermHandler.sendMessage(msg);
		App.idle();
	}
}
