/*
 * Supplies the rows of a list of Scenario objects, picking one of two row layouts by the type
 * number fixed at construction. Type 1 rows show only the scenario's image, while type 2 rows also
 * fill in its name. A row handed back for reuse is rebound, not inflated again.
 */
package com.ixnevex.bravolang.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuScenarioAdapter extends ArrayAdapter<Scenario> {

	/**
	 * The same list is handed to the superclass, so positions here match the ones that getCount
	 * and getItem use.
	 */
	private ArrayList<Scenario> scenarios;

	private Context mContext;
	private LayoutInflater inflater;
	private int type;

	public MenuScenarioAdapter(Context c, int textViewResourceId,
			ArrayList<Scenario> scenarios, LayoutInflater inflater, int type) {
		super(c, textViewResourceId, scenarios);

		this.scenarios = scenarios;
		this.mContext = c;
		this.inflater = inflater;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (convertView == null) {

			// A recycled view is assumed to have come from this adapter and so to carry the layout
			// for the same type; inflation happens only when no view is given.
			if (type == 1)
				v = inflater.inflate(R.layout.scenario, null);
			else if (type == 2)
				v = inflater.inflate(R.layout.scenario_left, null);

		}

		Scenario s = scenarios.get(position);

		if (s != null) {

			TextView tv;
			if (type == 2) {
				tv = (TextView) v.findViewById(R.id.item_text);
				tv.setText(s.getName());
			}

			ImageView iv = (ImageView) v.findViewById(R.id.item_icon);
			iv.setImageResource(s.getImage());
		}

		return v;

	}
}
