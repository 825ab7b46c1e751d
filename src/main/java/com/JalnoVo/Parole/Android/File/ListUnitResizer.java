/*
 * Saves the replik list's unit size to the settings each time the list's resizer reports a change.
 */
package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.ParoleSettings;

class ListUnitResizer extends LazyListView.UnitResizer {
	final ActivityReplikList activity;
	ListUnitResizer(ActivityReplikList arl, LazyListView listView, float min, float max, boolean continuous) {
		// Qualified superclass construction makes the given list the enclosing instance of this
		// inner resizer.
		listView.super(min, max, continuous);
		activity = arl;
	}

	@Override
	public void onValueChanged(int value) {
		ParoleSettings.Default.replikListUnit.set(activity.unitResizer.getValue());
	}
}
