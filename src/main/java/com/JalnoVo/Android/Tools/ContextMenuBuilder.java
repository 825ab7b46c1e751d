package com.JalnoVo.Android.Tools;

import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A context menu of one view: a long click shows the menu resource as a popup, with each
 * item shown and enabled as its handler says, for the target that prepare fills in.
 */
public class ContextMenuBuilder {
	private final View anchor;
	private final int menuRes;
	private final SparseArray<MenuItemHandler> handlers = new SparseArray<>();

	public ContextMenuBuilder(View anchor, int menuRes) {
		this.anchor = anchor;
		this.menuRes = menuRes;
	}

	/** Fills the target; the menu is shown only when this answers true. */
	protected boolean prepare(MenuHelper.MenuTarget target) {
		return true;
	}

	public void addHandler(int itemId, MenuItemHandler handler) {
		handlers.put(itemId, handler);
	}

	void attach(MenuHelper host) {
		anchor.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return show() != null;
			}
		});
	}

	/** Shows the popup; null when prepare refused. */
	public PopupMenu show() {
		if (!prepare(new MenuHelper.MenuTarget())) {
			return null;
		}
		final PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
		popup.inflate(menuRes);
		Menu menu = popup.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			MenuItemHandler handler = handlers.get(item.getItemId());
			if (handler == null) {
				item.setVisible(false);
			} else {
				handler.prepare(item);
			}
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				MenuItemHandler handler = handlers.get(item.getItemId());
				return handler != null && handler.onSelected(item);
			}
		});
		popup.show();
		return popup;
	}
}
