/*
 * Test helpers shared by the Robolectric tests. reset puts the SharedClass statics, IabHelper's
 * pro item and the network back to a known start. The launch helpers start activities through
 * Robolectric controllers and drain the main looper. waitFor and the view-search helpers let tests
 * read views that background loaders add later. Call reset before launching, because a launch
 * reads the state it sets.
 */
package com.ixnevex.bravolang.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevex.bravolang.finance.util.IabHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: a fresh app state, the launch as a device does it, and waiting for loaders. */
final class App {

	private App() {
	}

	/** Robolectric keeps statics between tests, so every test starts from a fresh install. */
	static void reset() {
		SharedClass.scenario_list = null;
		SharedClass.data_term_list = null;
		SharedClass.helper = null;
		SharedClass.biller = null;
		SharedClass.fb = null;
		SharedClass.fb_params = null;
		SharedClass.currentActivity = null;
		SharedClass.pro = true;
		SharedClass.pending = false;
		SharedClass.support_billing = false;
		SharedClass.search_scenario = "";
		SharedClass.auto_play = true;
		SharedClass.sound_speed_index = 2;
		SharedClass.col_no = 3;
		SharedClass.max_menu_item = 9;
		SharedClass.max_search_no = 100;
		// IabHelper then owns no pro item, so a launch starts unpaid until a test calls markPaid
		// with true.
		IabHelper.markPaid("com.ixnevex.bravolang.finance.pro", false);
		network(true);
	}

	/** A device names its networks; Robolectric's default ones have no type name. */
	static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", connected));
		// Wi-Fi is always reported disconnected, so only the mobile entry decides whether the app
		// sees a connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", false));
	}

	private static NetworkInfo networkInfo(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// ShadowNetworkInfo.newInstance takes no type name, so the private field is set by
		// reflection.
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** Starts the launcher activity from the manifest's launcher intent and gives it focus. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is read from the manifest, so the helper works for whichever activity
		// the manifest marks as launcher.
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(main, launcher).setup();
		// Idle first so that work posted during setup runs before focus is given; focus comes
		// last.
		idle();
		controller.windowFocusChanged(true);
		return controller;
	}

	/** Launches on a phone and follows the launcher into the activity it starts. */
	static ActivityController<MenuScenario> launchMenu() throws Exception {
		// On a phone the launcher is expected to have started another activity during setup, and
		// that intent is used to build a MenuScenario.
		Intent next = shadowOf(launch().get()).getNextStartedActivity();
		ActivityController<MenuScenario> menu = Robolectric.buildActivity(MenuScenario.class, next).setup();
		idle();
		return menu;
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background loaders post their views, then runs the main looper until cond holds. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Polls at most 200 times with 20 ms sleeps, about 4 seconds, and never fails on timeout;
		// the caller's own assertion reports it. The sleep gives loader threads time to post, and
		// idle delivers their messages.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		// One last idle delivers anything posted after cond first held.
		idle();
	}

	/** The scenario cards of the menu, in scenario_list order; blank filler cards are left out. */
	static List<View> cards(Activity activity) {
		List<View> cards = new ArrayList<View>();
		for (View card : findAll(activity.getWindow().getDecorView(), R.id.item_withicon)) {
			// Filler cards have no click listener, so this check keeps only the scenario cards.
			if (card.hasOnClickListeners()) {
				cards.add(card);
			}
		}
		return cards;
	}

	/** Visible views below root with the given id, in layout order. */
	static List<View> findAll(View root, int id) {
		List<View> found = new ArrayList<View>();
		// The root itself counts when it matches. Children of a hidden group are still visited,
		// but they fail isShown, so hidden subtrees add nothing. The order is depth-first, parent
		// before children.
		if (root.getId() == id && root.isShown()) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(findAll(group.getChildAt(i), id));
			}
		}
		return found;
	}
}
