/*
 * Maps menu item ids to MenuItemHandlers for one activity. DialogActivity calls prepare before its
 * options menu shows, so each handled item gets its visibility and enabled state, and select on a
 * click. Items without a handler keep what the menu resource defines.
 */
package com.JalnoVo.Android.Tools;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The one helper object of an activity for its menus, context menus, dialogs and tasks.
 */
public class MenuHelper {
	/** What a context menu acts on, filled by ContextMenuBuilder.prepare. */
	public static class MenuTarget {
		public Object item;
	}

	private final Activity activity;
	private final SparseArray<MenuItemHandler> handlers = new SparseArray<>();

	public MenuHelper(Activity activity) {
		this.activity = activity;
	}

	public static MenuHelper get(Activity activity) {
		// The activity must be a DialogActivity, whose uiManager is this helper; any other
		// activity makes the cast throw.
		return ((DialogActivity) activity).uiManager;
	}

	public Activity getActivity() {
		return activity;
	}

	public Context getContext() {
		return activity;
	}

	public void addMenuHandler(int itemId, MenuItemHandler handler) {
		// A second handler for the same id replaces the first.
		handlers.put(itemId, handler);
	}

	public void register(ContextMenuBuilder builder) {
		builder.attach(this);
	}

	void prepare(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			MenuItemHandler handler = handlers.get(item.getItemId());
			if (handler != null) {
				handler.prepare(item);
			}
		}
	}

	boolean select(MenuItem item) {
		MenuItemHandler handler = handlers.get(item.getItemId());
		// A disabled item is not run, so a handler never acts on a click that its isEnabled
		// refused.
		if (handler == null || !item.isEnabled()) {
			return false;
		}
		boolean done = handler.onSelected(item);
		if (handler.updateAfterClick) {
			activity.invalidateOptionsMenu();
		}
		return done;
	}
}
