/*
 * Checks several rules: DataHelper's paid-product and favourite rows, how SharedClass.loadScenario
 * turns scenario types and stored paid flags into unlock states, the terms parsed from the data
 * XML, the stored speed and auto-play preferences, and Term.containWord matching.
 */
package com.ixnevex.bravolang.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	Context context;

	@Before
	public void setUp() {
		App.reset();
		context = RuntimeEnvironment.getApplication();
		// reset leaves helper null, so a new one is built for each test before any SharedClass
		// call needs it.
		SharedClass.helper = new DataHelper(context);
	}

	@Test
	public void paidRowsAreInsertedUpdatedAndRefunded() {
		DataHelper db = SharedClass.helper;
		assertFalse(db.isExistProduct("funds"));
		// Inserting with 0 creates the row unpaid; updatePaidProduct marks it paid, and
		// refundPaidProduct clears it again.
		db.insertPaidProduct("funds", 0);
		assertTrue(db.isExistProduct("funds"));
		assertFalse(db.isPaid("funds"));
		db.updatePaidProduct("funds");
		assertTrue(db.isPaid("funds"));
		db.refundPaidProduct("funds");
		assertFalse(db.isPaid("funds"));
		// A product with no row reads as unpaid instead of failing.
		assertFalse(db.isPaid("bank"));
	}

	@Test
	public void favouriteRowsAddRemoveAndClear() {
		// retrivalTerm looks terms up in the loaded data, so the data must be initialised before
		// favourites can be added.
		SharedClass.dataInitialization(context);
		DataHelper db = SharedClass.helper;
		db.addFav(SharedClass.retrivalTerm("ban_ess_1"));
		db.addFav(SharedClass.retrivalTerm("cur_cur_0"));
		assertTrue(db.isFavourite("ban_ess_1"));
		assertFalse(db.isFavourite("ban_ess_2"));
		assertEquals(2, db.checkFavNum());
		db.deleteFav("ban_ess_1");
		assertFalse(db.isFavourite("ban_ess_1"));
		assertEquals(1, db.checkFavNum());
		db.deleteAllFav();
		assertEquals(0, db.checkFavNum());
	}

	@Test
	public void firstRunUnlocksOnlyUnlockTypeAndLaterRunsKeepTheStoredFlag() throws Exception {
		// On a first run only scenarios of the unlock type, here Bank and Currency, are unlocked
		// and stored paid. Funds and Countries stay locked, and pro stays false.
		SharedClass.loadScenario(context);
		assertTrue(LockedScenarioTest.scenario("Bank").getUnlock());
		assertTrue(SharedClass.helper.isPaid("currency"));
		assertFalse(LockedScenarioTest.scenario("Funds").getUnlock());
		assertFalse(LockedScenarioTest.scenario("Countries").getUnlock());
		assertFalse(SharedClass.helper.isPaid("transactions"));
		assertFalse(SharedClass.pro);

		// On a later run the stored paid flag wins over the type: paid Funds opens, and refunded
		// Bank stays locked.
		SharedClass.helper.updatePaidProduct("funds");
		SharedClass.helper.refundPaidProduct("bank");
		SharedClass.loadScenario(context);
		assertTrue(LockedScenarioTest.scenario("Funds").getUnlock());
		assertFalse(LockedScenarioTest.scenario("Bank").getUnlock());

		// After a DB upgrade every row not marked paid is written again from its type.
		Field upgraded = DataHelper.class.getDeclaredField("upgraded");
		upgraded.setAccessible(true);
		// upgraded is static, so it is cleared in the finally block; left true, it would change
		// loadScenario for every later test in the run.
		upgraded.set(null, true);
		try {
			SharedClass.loadScenario(context);
		} finally {
			upgraded.set(null, false);
		}
		// Bank's refunded row is rewritten from its type and unlocks again. Funds keeps its paid
		// mark, and Products, which is not of the unlock type, stays locked.
		assertTrue(LockedScenarioTest.scenario("Bank").getUnlock());
		assertTrue(SharedClass.helper.isPaid("bank"));
		assertTrue(LockedScenarioTest.scenario("Funds").getUnlock());
		assertFalse(LockedScenarioTest.scenario("Products").getUnlock());
	}

	@Test
	public void dataXmlGivesTermsTheirScenarioAndCategory() {
		SharedClass.loadDataXML(context);
		// data_term_list holds one entry per scenario name, seven here.
		assertEquals(7, SharedClass.data_term_list.size());
		Iterator<Term> bank = SharedClass.data_term_list.get("Bank").iterator();
		Term first = bank.next();
		assertEquals("ban_ess_0", first.getId());
		assertEquals("bank account", first.getTerm());
		assertEquals("银行账户", first.getTranslate());
		assertEquals("yínháng zhànghù", first.getTranslatePinYin());
		assertEquals("ban_ess_0", first.getSoundFile());
		assertEquals("Essentials", first.getCategory());
		assertEquals("Bank", first.getScenario());
		Term last = null;
		while (bank.hasNext()) {
			last = bank.next();
		}
		assertEquals("Examples", last.getCategory());
		assertEquals("Where is the nearest bank?", last.getTerm());
	}

	@Test
	public void speedAndAutoPlayPreferencesAreStoredAndReadBack() {
		SharedClass.getPreferences(context);
		// With nothing stored, index 2 and a speed of 0.95 are the defaults.
		assertEquals(2, SharedClass.sound_speed_index);
		assertEquals(0.95f, SharedClass.sound_speed, 0f);
		assertTrue(SharedClass.auto_play);

		SharedClass.setSoundSpeedPreference(context, 1);
		SharedClass.setAutoPlay(context, false);
		// The statics are set back before reading, so the asserts prove the values came from the
		// stored preferences.
		SharedClass.sound_speed_index = 2;
		SharedClass.auto_play = true;
		SharedClass.getPreferences(context);
		assertEquals(1, SharedClass.sound_speed_index);
		assertEquals(0.75f, SharedClass.sound_speed, 0f);
		assertFalse(SharedClass.auto_play);

		SharedClass.setSoundSpeedPreference(context, 3);
		// Setting the preference updates sound_speed at once: index 1 gives 0.75, 2 gives 0.95 and
		// 3 gives 1.05.
		assertEquals(1.05f, SharedClass.sound_speed, 0f);
	}

	@Test
	public void containWordIgnoresCaseAndAccents() {
		Term term = new Term("ban_ess_2", "Interest rate", "利率", "lìlǜ", "ban_ess_2");
		assertTrue(term.containWord("interest"));
		// Accents and case are ignored, so plain lilu matches lìlǜ and LÌ matches too; an empty
		// query matches every term.
		assertTrue(term.containWord("lilu"));
		assertTrue(term.containWord("LÌ"));
		assertTrue(term.containWord("利"));
		assertTrue(term.containWord(""));
		assertFalse(term.containWord("deposit"));
	}
}
