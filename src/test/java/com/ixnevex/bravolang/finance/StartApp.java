package com.ixnevex.bravolang.finance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as a phone does and prints what its first screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		App.reset();
		MenuScenario menu = App.launchMenu().get();
		System.out.println("Screen: " + menu.getClass().getSimpleName());
		print(menu.getWindow().getDecorView());
		System.out.println("Scenario cards: " + App.cards(menu).size());
		System.out.println("Other apps in the footer: " + ((ViewGroup) menu.findViewById(R.id.adv_panel)).getChildCount());
	}

	private static void print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
