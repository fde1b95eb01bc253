/*
 * Checks a plain phone launch end to end: startup fills the database and term data, Bank is stored
 * paid while Funds exists unpaid, pro is false, and the menu shows one card per scenario.
 */
package com.ixnevex.bravolang.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		App.reset();
	}

	@Test
	public void launchLoadsDataAndLandsOnTheScenarioMenu() throws Exception {
		MenuScenario menu = App.launchMenu().get();

		assertTrue(SharedClass.helper.isPaid("bank"));
		assertTrue(SharedClass.helper.isExistProduct("funds"));
		assertFalse(SharedClass.helper.isPaid("funds"));
		assertFalse(SharedClass.pro);
		assertEquals(5, SharedClass.data_term_list.get("Bank").size());
		assertEquals(2, SharedClass.data_term_list.get("Products").size());

		assertEquals(SharedClass.scenario_list.size(), App.cards(menu).size());
		// adv_panel is expected to hold three children on this launch.
		assertEquals(3, ((ViewGroup) menu.findViewById(R.id.adv_panel)).getChildCount());
	}
}
