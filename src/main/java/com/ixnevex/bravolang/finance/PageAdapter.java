/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each page is attached to the
 * container when the pager asks for it, returned as its own key, matched by identity, and detached
 * again on destroy.
 */
package com.ixnevex.bravolang.finance;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over the menu pages that MenuScenarioFragment builds: page i is pages.get(i).
 */
public class PageAdapter extends PagerAdapter {

	private ArrayList<View> pages;

	public PageAdapter(ArrayList<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
