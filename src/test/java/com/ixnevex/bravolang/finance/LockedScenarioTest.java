/*
 * Covers locked scenarios on the phone menu. It checks the pro dialog's buy and restore buttons
 * against IabHelper's pro item, and the notice shown when billing is unsupported. It checks the
 * share dialog, whose rows buy, share or follow to unlock one scenario, and the purchase
 * listener's states. It also checks how a launch follows whether the pro item is still owned.
 * Tapping a locked card opens either the pro dialog or the share dialog, depending on the
 * scenario.
 */
package com.ixnevex.bravolang.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.ixnevex.bravolang.finance.util.IabHelper;
import com.ixnevex.bravolang.finance.util.IabResult;
import com.ixnevex.bravolang.finance.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LockedScenarioTest {

	static final String PRO = "com.ixnevex.bravolang.finance.pro";
	MenuScenario menu;

	@Before
	public void setUp() throws Exception {
		App.reset();
	}

	void launch() throws Exception {
		menu = App.launchMenu().get();
	}

	/**
	 * Looks a scenario up by display name; an unknown name fails the test instead of returning
	 * null.
	 */
	static Scenario scenario(String name) {
		for (Scenario s : SharedClass.scenario_list) {
			if (s.getName().equals(name)) {
				return s;
			}
		}
		throw new AssertionError(name);
	}

	void tapCard(String name) {
		App.cards(menu).get(SharedClass.scenario_list.indexOf(scenario(name))).performClick();
	}

	void proDialogButton(int which) {
		AlertDialog pro = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Asserts that the latest dialog is the pro dialog before pressing, so a wrong dialog
		// fails here rather than later.
		assertEquals(menu.getString(R.string.pro_title), MenuScenarioTest.dialogTitle());
		pro.getButton(which).performClick();
		App.idle();
	}

	static void chooseRow(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.share_list);
		// Clicks a share_list row through its adapter's view. Row 0 is the purchase, row 1
		// Facebook, and row 2 Twitter or the follow link.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		App.idle();
	}

	static void assertAllUnlockedAndPaid() {
		for (Scenario s : SharedClass.scenario_list) {
			assertTrue(s.getName(), s.getUnlock());
			assertTrue(s.getName(), SharedClass.helper.isPaid(s.getFileName()));
		}
		// Every scenario must be unlocked with its file name stored paid, and pro must be set.
		assertTrue(SharedClass.pro);
	}

	@Test
	public void checkPriceFailsUnpaidAndUnlocksEverythingWhenPaid() throws Exception {
		launch();
		tapCard("Funds");
		proDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Unpaid, the buy is refused and nothing unlocks; once the pro item is marked paid, the
		// same button unlocks everything.
		assertEquals("The item could not be bought.", MenuScenarioTest.dialogMessage());
		assertFalse(scenario("Funds").getUnlock());
		assertFalse(SharedClass.helper.isPaid("funds"));

		IabHelper.markPaid(PRO, true);
		tapCard("Funds");
		proDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(menu.getString(R.string.purchase_result_success), MenuScenarioTest.dialogMessage());
		assertAllUnlockedAndPaid();
	}

	@Test
	public void restoreFindsNothingUnpaidAndRestoresWhenOwned() throws Exception {
		launch();
		tapCard("Products");
		proDialogButton(AlertDialog.BUTTON_NEUTRAL);
		// Restore with nothing owned reports failure and leaves Products locked.
		assertEquals(menu.getString(R.string.purchase_result_fail_restore), MenuScenarioTest.dialogMessage());
		assertFalse(scenario("Products").getUnlock());

		IabHelper.markPaid(PRO, true);
		tapCard("Products");
		proDialogButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(menu.getString(R.string.purchase_result_success_restore), MenuScenarioTest.dialogMessage());
		assertAllUnlockedAndPaid();
	}

	@Test
	public void unsupportedBillingShowsTheNotice() throws Exception {
		launch();
		// Set after launch, so only the dialog buttons see billing as unsupported; both buy and
		// restore then show the notice and unlock nothing.
		SharedClass.support_billing = false;
		tapCard("Funds");
		proDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(menu.getString(R.string.purchase_error_support), MenuScenarioTest.dialogMessage());
		tapCard("Funds");
		proDialogButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(menu.getString(R.string.purchase_error_support), MenuScenarioTest.dialogMessage());
		assertFalse(scenario("Funds").getUnlock());
	}

	@Test
	public void launchFollowsTheStoresProItem() throws Exception {
		IabHelper.markPaid(PRO, true);
		launch();
		assertAllUnlockedAndPaid();

		// The next start finds the pro item gone from the store.
		App.reset();
		// reset marks the pro item unowned, so the relaunch finds it gone: pro turns off and Funds
		// locks again, while Countries and Bank stay unlocked.
		launch();
		assertFalse(SharedClass.pro);
		assertFalse(scenario("Funds").getUnlock());
		assertFalse(SharedClass.helper.isPaid("funds"));
		assertTrue(scenario("Countries").getUnlock());
		assertTrue(SharedClass.helper.isPaid("bank"));
	}

	@Test
	public void purchaseStatesUnlockCancelAndRefund() throws Exception {
		launch();
		MenuScenarioFragment fragment = (MenuScenarioFragment) menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		// The listener is called directly with an OK result. The purchase's second argument
		// chooses the state, and the asserts show that 0 unlocks everything, 1 cancels and 2
		// refunds.
		IabResult ok = new IabResult(0, "OK");

		fragment.mPurchaseFinishedListener.onIabPurchaseFinished(ok, new Purchase(PRO, 0));
		App.idle();
		assertAllUnlockedAndPaid();

		fragment.mPurchaseFinishedListener.onIabPurchaseFinished(ok, new Purchase(PRO, 1));
		App.idle();
		// A cancel turns pro off and shows the cancel message, but leaves Funds unlocked.
		assertFalse(SharedClass.pro);
		assertEquals(menu.getString(R.string.purchase_result_cancel), MenuScenarioTest.dialogMessage());
		assertTrue(scenario("Funds").getUnlock());

		fragment.mPurchaseFinishedListener.onIabPurchaseFinished(ok, new Purchase(PRO, 2));
		App.idle();
		assertEquals(menu.getString(R.string.purchase_result_refund), MenuScenarioTest.dialogMessage());
		// A refund relocks Funds and clears the Products paid flag, while Countries, Transactions
		// and Bank stay unlocked or paid.
		assertFalse(scenario("Funds").getUnlock());
		assertFalse(SharedClass.helper.isPaid("products"));
		assertTrue(scenario("Countries").getUnlock());
		assertTrue(SharedClass.helper.isPaid("transactions"));
		assertTrue(SharedClass.helper.isPaid("bank"));
	}

	void comeBack(ShadowActivity.IntentForResult started, int index) {
		// The request code is the scenario's index in scenario_list. Coming back, even with
		// RESULT_CANCELED, unlocks that scenario.
		assertEquals(index, started.requestCode);
		shadowOf(menu).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		App.idle();
	}

	@Test
	public void followOpensInfoAndComingBackUnlocks() throws Exception {
		launch();
		int index = SharedClass.scenario_list.indexOf(scenario("Countries"));
		tapCard("Countries");
		// Row 2 of the Countries share dialog opens Info with target twitter, and the scenario
		// stays locked until the result comes back.
		chooseRow(2);
		ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Info.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("twitter", started.intent.getStringExtra("target"));
		assertFalse(scenario("Countries").getUnlock());

		comeBack(started, index);
		// The unlock is stored as paid and announced in a dialog that names the scenario.
		assertTrue(scenario("Countries").getUnlock());
		assertTrue(SharedClass.helper.isPaid("countries"));
		assertEquals("Countries is unlocked", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void shareOffersPurchaseFacebookAndInstalledAppsThenUnlocks() throws Exception {
		SettingInfoTest.installTwitter();
		launch();
		int index = SharedClass.scenario_list.indexOf(scenario("Transactions"));

		tapCard("Transactions");
		// Row 0 leads to the pro dialog, and row 1 to the fb_error dialog.
		chooseRow(0);
		assertEquals(menu.getString(R.string.pro_title), MenuScenarioTest.dialogTitle());

		tapCard("Transactions");
		chooseRow(1);
		assertEquals(menu.getString(R.string.fb_error), MenuScenarioTest.dialogTitle());

		tapCard("Transactions");
		Dialog share = ShadowDialog.getLatestDialog();
		// With Twitter installed the dialog lists three rows; row 2 sends to the Twitter post
		// activity for a result.
		assertEquals(3, ((ListView) share.findViewById(R.id.share_list)).getAdapter().getCount());
		chooseRow(2);
		ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SEND, started.intent.getAction());
		assertEquals("com.twitter.android.PostActivity", started.intent.getComponent().getClassName());

		comeBack(started, index);
		assertTrue(scenario("Transactions").getUnlock());
		assertTrue(SharedClass.helper.isPaid("transactions"));
		assertEquals("Transactions is unlocked", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}
}
