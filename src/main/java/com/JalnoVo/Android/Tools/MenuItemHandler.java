package com.JalnoVo.Android.Tools;

import android.view.MenuItem;

/**
 * Handles one menu item: whether it is shown, whether it is enabled, and the click.
 */
public class MenuItemHandler {
	/** The item is disabled while isEnabled answers false. */
	public boolean checkEnabled;
	/** The item is hidden while isAvailable answers false (otherwise only disabled). */
	public boolean hideUnavailable;
	/** The menu is drawn again after a click. */
	public boolean updateAfterClick;

	public boolean isAvailable(MenuItem item) {
		return true;
	}

	public boolean isEnabled(MenuItem item) {
		return true;
	}

	public boolean onSelected(MenuItem item) {
		return false;
	}

	/** Applies availability and enabled state to the item. */
	void prepare(MenuItem item) {
		boolean available = isAvailable(item);
		item.setVisible(available || !hideUnavailable);
		item.setEnabled(available && (!checkEnabled || isEnabled(item)));
	}
}
