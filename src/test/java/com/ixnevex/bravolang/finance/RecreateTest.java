package com.ixnevex.bravolang.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecreateTest {

	@Before
	public void setUp() {
		App.reset();
	}

	/** A rotation: the activity saves its state and a new instance is made from it. */
	static Learner recreate(ActivityController<Learner> controller, int rows) throws Exception {
		Learner again = controller.recreate().get();
		App.waitFor(() -> LearnerTest.rows(again).size() == rows);
		return again;
	}

	static ActivityController<Learner> open(android.content.Intent intent) throws Exception {
		ActivityController<Learner> controller = App.start(Learner.class, intent);
		App.waitFor(() -> LearnerTest.rows(controller.get()).size() > 0);
		return controller;
	}

	@Test
	public void learnerKeepsScenarioAndOpenedTerm() throws Exception {
		ActivityController<Learner> learner = open(LearnerTest.cardIntent("Bank"));
		LearnerTest.row(learner.get(), "deposit").performClick();
		Learner again = recreate(learner, 5);
		assertEquals("Bank", ((TextView) again.findViewById(R.id.scenario_title)).getText().toString());
		assertEquals(5, LearnerTest.rows(again).size());
		View deposit = LearnerTest.row(again, "deposit");
		assertTrue(deposit.isSelected());
		assertEquals(View.VISIBLE, LearnerTest.translation(deposit).getVisibility());
	}

	@Test
	public void learnerKeepsSearchTextAndFavourites() throws Exception {
		MenuScenario menu = App.launchMenu().get();
		menu.findViewById(R.id.search_bar).performClick();
		ActivityController<Learner> search = App.start(Learner.class, shadowOf(menu).getNextStartedActivity());
		((EditText) search.get().findViewById(R.id.search_keyword)).setText("meiyuan");
		App.waitFor(() -> LearnerTest.rows(search.get()).size() == 1);
		Learner again = recreate(search, 1);
		assertEquals("meiyuan", ((EditText) again.findViewById(R.id.search_keyword)).getText().toString());
		assertEquals(List.of("US dollar"), LearnerTest.texts(again, R.id.term_english));

		SharedClass.helper.addFav(SharedClass.retrivalTerm("ban_ess_0"));
		menu.findViewById(R.id.btn_favourite).performClick();
		ActivityController<Learner> favourites = open(shadowOf(menu).getNextStartedActivity());
		Learner favouritesAgain = recreate(favourites, 1);
		assertTrue(LearnerTest.fragment(favouritesAgain).isFavourite());
		assertEquals(List.of("Favourites (1)"), LearnerTest.texts(favouritesAgain, R.id.category_title));
	}

	@Test
	public void settingAndMenuKeepWorking() throws Exception {
		ActivityController<MenuScenario> menu = App.launchMenu();
		MenuScenario menuAgain = menu.recreate().get();
		App.idle();
		menuAgain.findViewById(R.id.btn_info).performClick();
		ActivityController<Setting> setting = Robolectric.buildActivity(Setting.class, shadowOf(menuAgain).getNextStartedActivity()).setup();
		Setting settingAgain = setting.recreate().get();
		App.idle();
		settingAgain.findViewById(R.id.sound_fast).performClick();
		assertEquals(1.05f, SharedClass.sound_speed, 0f);
	}
}
