package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Replik;

/** Selects a replik's row in the list and makes it the replik whose nickname is edited. */
class ReplikSelector extends LazyListView.Selector {
	private final ActivityReplikList activity;

	ReplikSelector(ActivityReplikList activity, LazyListView list) {
		super(list);
		this.activity = activity;
	}

	@Override
	protected void onSelected(Object item) {
		activity.setSelectedReplik((Replik) item);
	}
}
