package com.JalnoVo.Parole.Android.Mail;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.JalnoVo.Android.Tools.MenuItemHandler;
import com.JalnoVo.Android.Widget.EbeneIndikator;
import com.JalnoVo.Android.Widget.LazyItem;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Android.ActivitySelectKnotenByIcon;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.MailLocalState;

import common.util.collections.ItemList;

import java.util.ArrayList;

/**
 * A list of the mails of a knoten (the parameter; without one the screen closes): rows, the empty
 * button, read marking, opening, and the sort and filter menu items.
 */
public abstract class ActivityMailList extends ParoleActivity {
	protected Knoten currentKnoten;
	protected ItemList<Knoten> mailStore;
	protected TextView emptyButton;
	protected LazyListView mailList;
	protected final ReadTracker readTracker = new ReadTracker();
	private MailLocalState state;
	private boolean byName, unreadOnly;
	private final ArrayList<int[]> listItems = new ArrayList<>();
	/** The mail that the knoten picker moves. */
	private Knoten moving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentKnoten = (Knoten) getParameter(Knoten.class);
		if (currentKnoten == null)
			finish();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		emptyButton = findViewById(R.id.aml_leer);
		mailList = findViewById(R.id.aml_list);
	}

	/** Loads the mails again. */
	protected abstract void refreshList();

	/** Takes the state of a new query, which runs with the sort and filter chosen. */
	protected void setMailState(MailLocalState mailState) {
		state = mailState;
		mailState.query.byName = byName;
		mailState.query.unreadOnly = unreadOnly;
		mailState.results.addObserver(rebind ->
				emptyButton.setVisibility(mailState.results.isEmpty() ? View.VISIBLE : View.GONE));
	}

	/** Shows the mail: its name and its attachments. */
	protected void openMail(Knoten mail) {
		StringBuilder text = new StringBuilder();
		for (String uri : mail.getAttachments())
			text.append(uri).append('\n');
		newBuilder().setTitle(mail.getName())
				.setMessage(text.length() > 0 ? text : getString(R.string.aml_noAttachments)).show();
	}

	/** Shows where the mail is kept and whether it was read. */
	void showInfo(Knoten mail) {
		newBuilder().setTitle(mail.getName()).setMessage(getString(R.string.aml_info,
				mail.getParent() == null ? "" : mail.getParent().getName(),
				getString(mail.isRead() ? R.string.aml_read : R.string.aml_unread))).show();
	}

	/** Lets the user pick the mail folder to move the mail to. */
	void moveMail(Knoten mail) {
		moving = mail;
		ActivitySelectKnotenByIcon.Request request = new ActivitySelectKnotenByIcon.Request();
		request.mode = 4;
		open(this, ActivitySelectKnotenByIcon.class, request);
	}

	@Override
	protected void onResult(Result result) {
		if (result.data instanceof ActivitySelectKnotenByIcon.Request && moving != null
				&& ((ActivitySelectKnotenByIcon.Request) result.data).selected instanceof MailFolder) {
			moving.moveTo((MailFolder) ((ActivitySelectKnotenByIcon.Request) result.data).selected);
			moving = null;
			return;
		}
		super.onResult(result);
	}

	public class ReadTracker {
		public void markRead(Knoten mail) {
			mail.setRead(true);
			mailList.refreshItems();
		}
	}

	/** Sort (by name) and filter (unread only) items of the options menu. */
	public class ListSetup {
		public void addSortItem() {
			addListItem(R.id.menuItem_sort, R.string.aml_sort);
		}

		public void addFilterItem() {
			addListItem(R.id.menuItem_filter, R.string.aml_filter);
		}
	}

	private void addListItem(final int id, int title) {
		listItems.add(new int[] { id, title });
		uiManager.addMenuHandler(id, new MenuItemHandler() {
			@Override
			public boolean onSelected(MenuItem item) {
				if (id == R.id.menuItem_sort)
					byName = !byName;
				else
					unreadOnly = !unreadOnly;
				refreshList();
				invalidateOptionsMenu();
				return true;
			}
		});
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean shown = super.onCreateOptionsMenu(menu);
		for (int[] item : listItems)
			if (menu.findItem(item[0]) == null)
				menu.add(Menu.NONE, item[0], Menu.NONE, item[1]).setCheckable(true)
						.setChecked(item[0] == R.id.menuItem_sort ? byName : unreadOnly);
		return shown || !listItems.isEmpty();
	}

	/** A row of one mail: its name (bold while unread) and, while shown, its level. */
	public static class MailRow extends SelfScrollableContainer implements LazyItem {
		protected View contentView;
		protected Knoten knoten;
		private TextView nameView;
		private boolean active;

		public MailRow(Context context, int layoutRes) {
			super(context);
			LayoutInflater.from(context).inflate(layoutRes, this);
			onFinishInflate();
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			contentView = getChildAt(0);
			nameView = findViewById(R.id.cz_name);
		}

		public Knoten getKnoten() {
			return knoten;
		}

		public void setKnoten(Knoten knoten) {
			this.knoten = knoten;
			reset();
			if (knoten == null)
				return;
			nameView.setText(knoten.getName());
			nameView.setTypeface(null, knoten.isRead() ? Typeface.NORMAL : Typeface.BOLD);
			if (active)
				showLevel();
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		@Override
		public void onVisible(boolean visible) {
			setActive(visible);
		}

		protected void reset() {
			nameView.setText("");
		}

		/** Shows how deep in the tree the mail is kept. */
		protected void showLevel() {
			int level = 0;
			for (Knoten k = knoten; k != null && k.getParent() != null; k = k.getParent())
				level++;
			EbeneIndikator indicator = findViewById(R.id.cz_ebene);
			indicator.setEbene(level);
		}
	}
}
