/*
 * Builds the long-click menu for rows of a mail list. Each builder belongs to one anchor view
 * inside a MailRow and registers with the screen's UI manager. Each time the menu opens, and again
 * when an item is picked, it finds the row's current mail by walking up from the anchor. The open,
 * move, delete and info items each pass that mail to the ActivityMailList.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;

import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.MenuHelper;
import com.JalnoVo.Android.Tools.MenuItemHandler;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;

import java.util.function.Consumer;

/** The long-click menu of the rows of a mail list. */
class RowMenu {
	/** Registers itself for the anchor, a part of a MailRow, and acts on that row's mail. */
	static class RowMenuBuilder extends ContextMenuBuilder {
		private final View anchor;
		private final ActivityMailList activity;

		RowMenuBuilder(View anchor, int menuRes) {
			super(anchor, menuRes);
			this.anchor = anchor;
			// The anchor's context must be an ActivityMailList, or this cast throws.
			activity = (ActivityMailList) anchor.getContext();
			activity.uiManager.register(this);
		}

		private Knoten mail() {
			// The nearest enclosing MailRow gives the mail, so the anchor may sit at any depth
			// inside the row.
			for (ViewParent p = anchor.getParent(); p != null; p = p.getParent())
				if (p instanceof ActivityMailList.MailRow)
					return ((ActivityMailList.MailRow) p).getKnoten();
			return null;
		}

		@Override
		protected boolean prepare(MenuHelper.MenuTarget target) {
			// Without a mail the menu is not prepared.
			target.item = mail();
			return target.item != null;
		}

		void addOpenItem() {
			add(R.id.menuItemMail_open, mail -> {
				// Marking an unread mail read first refreshes the rows, so its name drops the
				// bold.
				if (!mail.isRead())
					activity.readTracker.markRead(mail);
				activity.openMail(mail);
			});
		}

		void addMoveItem() {
			add(R.id.menuItemMail_move, activity::moveMail);
		}

		void addDeleteItem() {
			add(R.id.menuItemMail_delete, mail -> {
				mail.delete();
				// Deleting the mail reloads the list so the removed row disappears.
				activity.refreshList();
			});
		}

		void addInfoItem() {
			add(R.id.menuItemMail_info, activity::showInfo);
		}

		private void add(int itemId, final Consumer<Knoten> action) {
			addHandler(itemId, new MenuItemHandler() {
				@Override
				public boolean onSelected(MenuItem item) {
					// The mail is looked up again when the item is picked, so the action gets
					// whatever knoten the row holds at that moment.
					Knoten mail = mail();
					if (mail == null)
						return false;
					action.accept(mail);
					return true;
				}
			});
		}
	}
}
