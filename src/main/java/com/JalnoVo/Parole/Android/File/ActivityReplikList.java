/*
 * Shows the current session's Replik objects in a lazy list, lets the user edit the local Replik's
 * local name and the selected Replik's nickname, and gives each row a context menu to lock or
 * unlock, link a task node or open a details dialog. loadReplikItems fills replikItems, and
 * ReplikAdapter binds each entry to a reused ReplikItemView through setReplik. The updatingText
 * flag is shared by both text watchers, so text set by code is not written back to the model.
 * onCreate and a session reset run the same sequence: reload the list, reload the local name,
 * clear the selection.
 */
package com.JalnoVo.Parole.Android.File;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import common.util.collections.ItemList;
import core.base.data.ReplikIterable;
import common.lib.time.SyncTimestamp;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.BackgroundTask;
import com.JalnoVo.Android.Tools.MenuItemHandler;
import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.MenuHelper;
import com.JalnoVo.Android.Tools.PeriodicUpdater;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyItem;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.IconVisibility;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleSettings;
import com.JalnoVo.Parole.Android.TaskLinkDialog;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.Replik;

/**
 * Replikansicht
 */

public class ActivityReplikList extends ParoleActivity {
	private LazyListView replikList;
	/**
	 * Backing list handed to the adapter once in onCreate; loadReplikItems clears and refills this
	 * same instance, so the adapter keeps its source.
	 */
	private ItemList<Replik> replikItems = new ItemList<>();
	/**
	 * Target of nickname edits; while null, the nickname field is disabled and its watcher does
	 * nothing.
	 */
	private Replik selectedReplik;
	private EditText localNameEdit;
	private EditText nickNameEdit;
	/**
	 * Package-private because ListUnitResizer reads its current value back when persisting it.
	 */
	LazyListView.UnitResizer unitResizer;
	private LazyListView.Selector selector;
	/**
	 * True only inside the try/finally blocks that call setText, so the watchers skip those
	 * changes instead of treating them as user edits.
	 */
	private boolean updatingText;
	private boolean showNickNames;
	private View nickNameLabel;

	/**
	 * Sets the options menu resource first, then adds the default items to it.
	 */
	private void inflateMenu() {
		super.setOptionsMenu(R.menu.activity_replik_list);
		MenuSetup ms = new MenuSetup();
		ms.addDefaultItems();
		ms.apply();
	}

	@Override
	protected void onSessionChanged(boolean reset) {
		// Only a reset rebuilds the list and drops the selection; other session changes keep the
		// current rows.
		super.onSessionChanged(reset);
		if (reset) {
			loadReplikItems();
			loadLocalName();
			setSelectedReplik(null);
		}
	}

	/**
	 * A missing session or a null Repliks iterable leaves the list empty rather than failing.
	 */
	private void loadReplikItems() {
		replikItems.clear();
		ReplikIterable<Replik> items = session != null ? session.getRepliks() : null;
		if (items != null) {
			for (Replik r : items) {
				replikItems.add(r);
			}
		}
	}

	/**
	 * With no session the field keeps its old text; with no local Replik it is set to the empty
	 * string.
	 */
	private void loadLocalName() {
		if (session == null) {
			return;
		}
		try {
			updatingText = true;
			Replik local = session.getLocalReplik();
			localNameEdit.setText(local == null ? "" : local.getLocalName());
		} finally {
			updatingText = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_dlg_file);
		showNickNames = settings.showAliases();
		replikList = findViewById(R.id.sd_replikList);
		// Allows unit sizes from 10 to 90; the stored size is applied only after the resizer is
		// attached to the list.
		unitResizer = new ListUnitResizer(this, replikList, 10f, 90f, true);
		replikList.setUnitResizer(unitResizer);
		unitResizer.setValue(ParoleSettings.Default.replikListUnit.get().intValue());
		selector = new ReplikSelector(this, replikList);
		replikList.setSelector(selector);
		localNameEdit = findViewById(R.id.sd_localName);
		// Writes typed text to the session's local Replik; this is skipped while text is set by
		// code and when there is no session or local Replik.
		localNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// ignorieren
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// ignorieren
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (updatingText) {
					return;
				}
				if (session == null) {
					return;
				}
				Replik replik = session.getLocalReplik();
				if (replik == null) {
					return;
				}
				replik.setLocalName(s.toString());
			}
		});
		// Each click makes the field focusable and focuses it, so it can take keyboard input.
		localNameEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				localNameEdit.setFocusable(true);
				localNameEdit.setFocusableInTouchMode(true);
				localNameEdit.requestFocus();
			}
		});
		nickNameLabel = findViewById(R.id.sd_nickNameLabel);
		nickNameEdit = findViewById(R.id.sd_nickName);
		nickNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// ignorieren
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// ignorieren
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (updatingText) {
					return;
				}
				// Without a selection, typed text stays only in the field.
				if (selectedReplik == null) {
					return;
				}
				selectedReplik.setNickName(s.toString());
				// Asks the list to lay out again after the model change.
				replikList.requestLayout();
			}
		});
		// The adapter is attached before the list is filled; loadReplikItems then populates the
		// same replikItems that the adapter was given.
		ReplikAdapter adapter = new ReplikAdapter();
		replikList.setItems(adapter);
		adapter.setSource(replikItems);
		loadReplikItems();
		loadLocalName();
		// Starting with no selection leaves the nickname field disabled.
		setSelectedReplik(null);
		new DialogActivity.Header().setIcon(R.drawable.btn_listofrepl);
		registerList(replikList);
		inflateMenu();
	}

	/**
	 * Passing null disables the field and clears the label's selected state but leaves the old
	 * text in place. A Replik enables the field and loads its nickname under updatingText, so the
	 * watcher does not set it straight back.
	 */
	void setSelectedReplik(Replik replik) {
		selectedReplik = replik;
		if (replik == null) {
			nickNameEdit.setEnabled(false);
			nickNameLabel.setSelected(false);
			return;
		}
		nickNameEdit.setEnabled(true);
		nickNameEdit.setFocusable(true);
		nickNameEdit.setFocusableInTouchMode(true);
		nickNameLabel.setSelected(true);
		try {
			updatingText = true;
			nickNameEdit.setText(replik.getNickName());
		} finally {
			updatingText = false;
		}
	}

	/**
	 * One list row bound to a Replik that may be null; the row is reused for other items through
	 * setReplik, and it owns its own periodic sync-time updater.
	 */
	private class ReplikItemView extends SelfScrollableContainer implements LazyItem {
		private Replik replik;
		private View itemLayout;
		private AutoSizeText nameView;
		private AutoSizeText syncedView;
		private ImageFitView iconView;
		private ImageFitView statusView;
		private PeriodicUpdater syncedUpdater;
		public ReplikItemView() {
			super(ActivityReplikList.this);
			itemLayout = getLayoutInflater().inflate(R.layout.sync_dlg_replik, this, false);
			addView(itemLayout);
			nameView = findViewById(R.id.sd_replik_name);
			syncedView = findViewById(R.id.sd_replik_synced);
			iconView = findViewById(R.id.sd_replik_icon);
			statusView = findViewById(R.id.sd_replik_status);
			setupMenu();
			nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports this row's current Replik to the list's selector when its name is
					// tapped.
					selector.select(replik);
				}
			});
			// Refreshes the last-sync text on a 25 interval through nameView; an empty timestamp
			// shows blank text, and a null Replik leaves the text untouched.
			syncedUpdater = new PeriodicUpdater(nameView, 25) {
				@Override
				protected void onUpdate() {
					if (replik == null) {
						return;
					}
					SyncTimestamp st = replik.getLastSync();
					if (SyncTimestamp.isEmpty(st)) {
						syncedView.setText("");
					} else {
						syncedView.setText(syncedUpdater.getText(st));
					}
				}
			};
			// The layout was inflated without attaching it, so its height is forced to
			// MATCH_PARENT here to fill the row container.
			itemLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTaskLink();
				}
			});
		}

		/**
		 * Appends the alias in parentheses only when aliases are shown and one exists, e.g. name X
		 * with alias Y gives "X (Y)".
		 */
		private String getDisplayName() {
			if (replik == null) {
				return "<null>";
			}
			String result = replik.getName();
			if (showNickNames) {
				String nick = replik.getAlias();
				if (nick != null) {
					result += " (" + nick + ")";
				}
			}
			return result;
		}

		/**
		 * Checks run in a fixed order: local or self, then server, then pre-active, then state 1
		 * or 2. Any other state falls back to the remote icon; 0 means no Replik.
		 */
		private int getIconRes() {
			if (replik == null) {
				return 0;
			}
			if (replik.isLocal()) {
				return R.drawable.img_replarten_local;
			}
			if (replik.isSelf()) {
				return R.drawable.img_replarten_local;
			}
			if (replik.isServer()) {
				return R.drawable.img_replarten_server;
			}
			if (replik.isPreActive()) {
				return R.drawable.img_replarten_preaktiv;
			}
			switch (replik.getState()) {
			case 1:
				return R.drawable.img_replarten_inaktiv;
			case 2:
				return R.drawable.img_replarten_deaktiv;
			}
			return R.drawable.img_replarten_remote;
		}

		private void refresh() {
			nameView.setText(getDisplayName());
			updateIconVisibility();
			updateStatusIcon();
		}

		/**
		 * Opens a TaskLinkDialog seeded with the current task node; only a successful finish
		 * writes the chosen node back and refreshes the row. Returns false when no Replik is
		 * bound.
		 */
		private boolean openTaskLink() {
			if (replik == null) {
				return false;
			}
			open(ActivityReplikList.this, ActivityClassic.class, new TaskLinkDialog() {
				{
					knoten = replik.getTaskNode();
				}

				@Override
				protected void onFinished(boolean success) {
					if (!success) {
						return;
					}
					replik.setTaskNode(knoten);
					refresh();
				}

				@Override
				public String getTitle() {
					return ReplikItemView.this.getResources().getString(R.string.arl_task_link);
				}
			});
			return true;
		}

		private void updateIconVisibility() {
			if (replik == null) {
				return;
			}
			Knoten task = replik.getTaskNode();
			// The result of IconVisibility.apply decides whether the icon is shown or removed from
			// the layout.
			boolean hasIcon = IconVisibility.apply(task, iconView);
			iconView.setVisibility(hasIcon ? VISIBLE : GONE);
		}

		private void updateStatusIcon() {
			int res = getIconRes();
			// A 0 result keeps whatever image the reused row showed before.
			if (res != 0) {
				statusView.setImageResource(res);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Keeps the offered width but changes the mode to AT_MOST, so the row may measure
			// narrower than offered and never wider.
			int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
			super.onMeasure(width, heightMeasureSpec);
		}

		@Override
		public void setLazySelected(boolean selected) {
			// Mirrors the lazy selection onto the inflated layout and the name view, so both show
			// the selected state.
			super.setLazySelected(selected);
			itemLayout.setSelected(selected);
			nameView.setSelected(selected);
		}

		private void setupMenu() {
			// The context menu opens only when the row has a Replik, which becomes the menu
			// target.
			ContextMenuBuilder menus = new ContextMenuBuilder(nameView, R.menu.replik_zeile) {
				@Override
				protected boolean prepare(MenuHelper.MenuTarget target) {
					target.item = replik;
					return target.item != null;
				}
			};
			uiManager.register(menus);
			menus.addHandler(R.id.menuItemReplik_sperren, new MenuItemHandler() {
				{
					updateAfterClick = true;
				}

				@Override
				public boolean isAvailable(MenuItem mi) {
					if (replik == null) {
						return false;
					}
					if (replik.isFixed()) {
						return false;
					}
					if (replik.getState() == 2) {
						mi.setTitle(R.string.arl_menuItemReplikEntsperren);
					} else {
						mi.setTitle(R.string.arl_menuItemReplikSperren);
					}
					return true;
				}

				@Override
				public boolean onSelected(final MenuItem item) {
					// The checks are repeated here because the bound Replik can change between
					// opening the menu and picking an item.
					if (replik == null) {
						return false;
					}
					if (replik.isFixed()) {
						return false;
					}
					if (replik.getState() == 2) {
						replik.unlock();
					} else {
						replik.lock();
					}
					refresh();
					return true;
				}
			});
			menus.addHandler(R.id.menuItemReplik_info, new MenuItemHandler() {
				@Override
				public boolean isAvailable(MenuItem item) {
					return replik != null;
				}

				@Override
				public boolean onSelected(MenuItem item) {
					return openTaskLink();
				}
			});
			menus.addHandler(R.id.menuItemReplik_details, new MenuItemHandler() {
				@Override
				public boolean isAvailable(MenuItem mi) {
					return replik != null;
				}

				@Override
				public boolean onSelected(final MenuItem item) {
					if (replik == null) {
						return false;
					}
					// Builds the details dialog through a BackgroundTask tied to the UI manager;
					// nothing is done once it is finished.
					new BackgroundTask<ReplikDetailsDialog>(uiManager) {
						@Override
						public ReplikDetailsDialog create() {
							return new ReplikDetailsDialog(replik);
						}

						@Override
						public void onDone(ReplikDetailsDialog dialog) {
							// nothing to do
						}
					}.show();
					return true;
				}
			});
		}

		/**
		 * Refreshes the row first; then a non-null Replik starts the sync-time updater, and null
		 * clears the synced text.
		 */
		void setReplik(Replik replik) {
			this.replik = replik;
			refresh();
			if (this.replik != null) {
				syncedUpdater.start();
			} else {
				syncedView.setText("");
			}
		}

		Replik getReplik() {
			return replik;
		}

		@Override
		public void onVisible(boolean visible) {
			// A row is refreshed when it comes into view.
			if (visible) {
				refresh();
			}
		}
	}

	/**
	 * Shows a Replik's name, nickname and last sync time. The time is updated periodically only
	 * when a timestamp exists; otherwise the fixed "never" text is shown.
	 */
	private class ReplikDetailsDialog extends Dialog {
		private Replik replik;
		private PeriodicUpdater syncedUpdater;
		private TextView syncedView;

		public ReplikDetailsDialog(Replik replik) {
			super(uiManager.getContext());
			if (replik == null) {
				dismiss();
				return;
			}
			this.replik = replik;
			setContentView(R.layout.replik_details);
			setTitle(R.string.arl_details_header);
			((TextView) findViewById(R.id.rdd_name)).setText(this.replik.getName());
			((EditText) findViewById(R.id.rdd_nickName)).setText(this.replik.getNickName());
			syncedView = findViewById(R.id.rdd_synced);
			final SyncTimestamp st = this.replik.getLastSync();
			if (SyncTimestamp.isEmpty(st)) {
				syncedView.setText(R.string.arl_synced_never);
			} else {
				syncedUpdater = new PeriodicUpdater(syncedView, 25) {
					@Override
					protected void onUpdate() {
						syncedView.setText(syncedUpdater.getText(st));
					}
				};
				syncedUpdater.start();
			}
		}
	}

	/**
	 * Uses a single view type, so every row is a ReplikItemView that is rebound to a new Replik;
	 * getItem reads the Replik back from the view.
	 */
	private class ReplikAdapter extends ItemAdapter<Replik, ReplikItemView> {
		@Override
		protected Replik getItem(ReplikItemView view) {
			return view.getReplik();
		}

		@Override
		protected void bindItem(ReplikItemView view, Replik item) {
			view.setReplik(item);
		}

		@Override
		protected ReplikItemView createView(Replik item) {
			return new ReplikItemView();
		}

		@Override
		protected int getViewType(Replik item) {
			return 0;
		}
	}
}
