/*
 * Shows the identities of the IdentityFolder passed as a start parameter in a LazyListView whose
 * adapter reads the shared ItemList items. onResume fills items through rebuildItems on the first
 * resume or after the folder changed; otherwise it only notifies the list. Each IdentityRow binds
 * one Identity, showing its labels and two check views that set or clear flags on the identity's
 * item. requestUnknown runs a ProgressTask that asks the session's identity store for every
 * unknown identity and rebuilds the list if any request succeeded. The row unit size is saved in
 * onPause and restored when onResume rebuilds.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.ItemView;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.MailLinks;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.FlagFactory;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailItem;
import com.JalnoVo.Parole.ParoleSession;

import common.base.android.tasks.ProgressTask;
import common.util.collections.ItemList;

import java.util.ArrayList;
import java.util.Objects;

public class ActivityIdentities extends ParoleActivity {

	/**
	 * Package-visible so RequestIdentityHandler can read it; null means onCreate finished the
	 * activity.
	 */
	IdentityFolder folder;

	/**
	 * The adapter's source, filled in place by rebuildItems so the adapter keeps seeing the same
	 * list.
	 */
	ItemList<Identity> items = new ItemList<>();
	LazyListView list;
	private LazyListView.UnitResizer unitResizer;

	private TextView emptyView;
	private int unknownCount;
	
	/**
	 * Set by onResume after a rebuild; requestUnknown clears it so the next resume rebuilds and
	 * reapplies the saved unit size.
	 */
	private boolean loaded;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a folder the activity finishes before any view is set up, and onResume returns
		// early on the null folder.
		folder = (IdentityFolder) getParameter(IdentityFolder.class);
		if (folder == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_easy_list);
		
		list = findViewById(R.id.el_knotenList);
		unitResizer = Objects.requireNonNull(list).new UnitResizer(30, 210, true) {
			@Override
			public void onValueChanged(int unitSize) {
			}
		};
		list.setScrollPadding(new RectF(0, 0, 0, 0));
		list.setUnitResizer(unitResizer);
		// Start value until onResume applies the unit size saved in AppSettings.
		unitResizer.setValue(100);
		// requestMoveMode always returns false, so the list never enters move mode.
		list.setMoveModeInformer(new LazyListView.MoveModeInformer() {
			@Override
			public boolean requestMoveMode(boolean editMode) {
				return false;
			}
			
			@Override
			public void onMoveModeChanged(boolean inTransition) {
			}
		});
		
		IdentityAdapter adapter = new IdentityAdapter();
		list.setItems(adapter);
		// items is still empty here; onResume fills it.
		adapter.setSource(items);

		emptyView = findViewById(R.id.el_leer);
		emptyView.setVisibility(View.GONE);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		DialogActivity.TitleButton bar = new DialogActivity.TitleButton();
		bar.setIcon(R.drawable.img_mail_group);

		setupViews();
		setupActions();
	}

	/**
	 * One list row: icon, name, extra text and two exclusive check views backed by flags 25 and 26
	 * on the identity's item.
	 */
	private class IdentityRow extends SelfScrollableContainer implements ItemView {
		private IdentityIcons icon;
		private AutoSizeText nameView;
		private AutoSizeText extraView;
		private ImageFitView whiteCheck, blackCheck;

		private Identity identity;

		private View scrollingView;

		public IdentityRow() {
			super(ActivityIdentities.this);
			getLayoutInflater().inflate(R.layout.easy_identity_zeile, this);
			// The row is built in code rather than inflated as a view, so onFinishInflate is
			// called by hand to look up the child views inflated into this container.
			onFinishInflate();
		}
		
		/**
		 * Returns null while no identity is bound, which the click handlers use as the signal to
		 * do nothing.
		 */
		private MailItem entry() {
			return identity == null ? null : identity.getItem();
		}
		
		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			icon = findViewById(R.id.eiz_icon);
			nameView = findViewById(R.id.eiz_name);
			extraView = findViewById(R.id.eiz_zusatz);
			scrollingView = findViewById(R.id.eiz_scrolling);
			scrollingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MailItem entry = entry();
					if (entry == null)
						return;
					// Opens the bound item through the shared open command, with the scrolling
					// view as trigger.
					MailLinks.openCommand.execute(scrollingView, entry);
				}
			});
			
			whiteCheck = findViewById(R.id.eiz_listWhite);
			blackCheck = findViewById(R.id.eiz_listBlack);

			// Flags follow the check state: if white is unchecked, clicking adds flag 25, clears
			// 27, and if black was checked unchecks it and clears 26; clicking a checked white
			// only clears 25. The toggle comes last, so the view reflects the new flag state.
			whiteCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Knoten db = entry();
					if (db == null)
						return;
					if (whiteCheck.isChecked())
						db.clearFlag(25);
					else {
						db.addFlag(new FlagFactory(ParoleApp.instance.session).create(25));
						db.clearFlag(27);
						if (blackCheck.isChecked()) {
							blackCheck.toggle();
							db.clearFlag(26);
						}
					}
					whiteCheck.toggle();
				}
			});

			// Mirrors the white handler with flags 26 and 25 swapped; flag 27 is again cleared
			// when a flag is set.
			blackCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Knoten db = entry();
					if (blackCheck.isChecked())
						db.clearFlag(26);
					else {
						db.addFlag(new FlagFactory(ParoleApp.instance.session).create(26));
						db.clearFlag(27);
						if (whiteCheck.isChecked()) {
							whiteCheck.toggle();
							db.clearFlag(25);
						}
					}
					blackCheck.toggle();
				}
			});
		}

		@Override
		public void bindIdentity(boolean isNew) {
			if (identity == null)
				return;

			// Icons setzen
            {
                // A one-element folder, so the icon view shows only this row's identity.
                IdentityFolder f = new IdentityFolder(folder.getSession());
                f.add(identity);
                icon.setList(f);
            }

			// Labels setzen
			if (identity.isUnknown()) {
				String nameText = getResources().getString(R.string.ac_unknown);
				// unknownCount counts every unknown identity, and the single unknown row stands
				// for all of them. For example, 3 shows "3 " before the text.
				if (unknownCount > 1)
					nameText = unknownCount + " " + nameText;
				nameView.setText(nameText);
				extraView.setText(R.string.il_unknownZusatz);

				// The merged unknown row stands for several identities, so it offers no flag
				// toggles.
				whiteCheck.setVisibility(View.GONE);
				blackCheck.setVisibility(View.GONE);
			}
			else {
				whiteCheck.setVisibility(View.VISIBLE);
				blackCheck.setVisibility(View.VISIBLE);

				Identity.Labels labels = new Identity(identity.getItem(), identity.getId()).getLabels();
				nameView.setText(labels.name);
				extraView.setText(labels.extra);
				
				if (isNew) {
					Knoten db = identity.getItem();
					whiteCheck.setChecked(db.hasFlag(25));
					blackCheck.setChecked(db.hasFlag(26));
				}
			}
		}

		public Identity getIdentity() {
			return identity;
		}
		public void setIdentity(Identity icu) {
			// Compares references, so an equal but distinct Identity object still counts as new.
			boolean isNewIcu = identity != icu;
			identity = icu;
			bindIdentity(isNewIcu);
		}
	}

	/**
	 * Every row has view type 0; createView ignores the item and setIdentity does the binding.
	 */
	private class IdentityAdapter extends ItemAdapter<Identity, IdentityRow> {
		@Override
		protected Identity getItem(IdentityRow row) {
			return row.getIdentity();
		}
		@Override
		protected void bindItem(IdentityRow row, Identity item) {
			row.setIdentity(item);
		}
		@Override
		protected IdentityRow createView(Identity item) {
			return new IdentityRow();
		}
		@Override
		protected int getViewType(Identity item) {
			return 0;
		}
	}
	
	/**
	 * Known identities keep folder order. All unknown ones collapse into one row, the first found,
	 * which is always added last. unknownCount is reset on every rebuild.
	 */
	private void rebuildItems() {
		items.clear();
		unknownCount = 0;
		if (folder == null)
			return;
		
		Identity unknownIcu = null;
		for (Identity icu : folder.getIdentities()) {
			if (!icu.isUnknown()) {
				items.add(icu);
				continue;
			}
			unknownCount++;
			if (unknownIcu == null)
				unknownIcu = icu;
		}
		if (unknownIcu != null)
			items.add(unknownIcu);
	}
	
	
	
	private void setupViews() {
	}

	/**
	 * Returns false when there is no folder, no session or no unknown identity; otherwise it
	 * starts the task and returns true at once, before any request has finished.
	 */
	protected boolean requestUnknown() {
		if (folder == null)
			return false;
		final ParoleSession session = folder.getSession();
		if (session == null)
			return false;
		
		final ArrayList<Identity> unknown = new ArrayList<>();
		for (Identity icu : folder.getIdentities())
			if (icu.isUnknown())
				unknown.add(icu);
		
		if (unknown.size() < 1)
			return false;
		
		new ProgressTask(uiManager, R.string.aumt_task) {
			private int done;
			
			@Override
			protected void doInBackground() {
				for (Identity icu : unknown) {
					// done counts the ids the store knows or gets from the server. Missing ones are
					// handled in notifyMissing.
					if (!session.identityStore.request(icu.getId()))
						continue;
					done++;
				}
			}
			
			@Override
			protected void onFinished(boolean isBackground) {
				// Finishing and cancelling both go through onDone, so missing identities are
				// reported either way.
				onDone();
			}
			
			@Override
			protected void onCancelled() {
				onDone();
			}
			
			private void onDone() {
				// Runs even when done is 0, so the missing-identity notice appears even if every
				// request failed.
				notifyMissing();
				
				if (done < 1)
					return;
				
				// A rebuild happens only if at least one id was resolved.
				loaded = false;
				rebuildItems();
			}
			
			// Requests every identity that is still unknown once more and shows a single toast for
			// all of them, not one per identity.
			private void notifyMissing() {
				boolean leftUnknown = false;
				for (Identity icu : unknown) {
					if (!icu.isUnknown())
						continue;
					leftUnknown = true;
					session.identityStore.request(icu.getId());
				}
				if (leftUnknown)
					Toast.makeText(getContext(), R.string.mc_requestedIdentityNoConn, Toast.LENGTH_SHORT).show();
			}
		}.start();
		
		return true;
	}
	
	private void setupActions() {
		// Each handler gets this activity, a shared MailLinks command and the list as trigger
		// view; requireNonNull fails at once if a command is unset.
		new IdentityOpenHandler(this, Objects.requireNonNull(MailLinks.openCommand), list);
		new RequestIdentityHandler(this, Objects.requireNonNull(MailLinks.requestIdentitiesCommand), list);
		new IdentitiesCommandHandler(this, Objects.requireNonNull(MailLinks.identitiesCommand), list);
		new IdentityListHandler(this, Objects.requireNonNull(MailLinks.listCommand), list);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppSettings.identityList.unitSize.set(unitResizer.getValue());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing())
			return;
		if (folder == null)
			return;

		// Example: on first resume loaded is false, so the list is rebuilt; on a later resume with
		// an unchanged folder only notifyChanged runs.
		if (!loaded || folder.hasChanged()) {
			loaded = true;
			
			unitResizer.setValue(AppSettings.identityList.unitSize.get());
			rebuildItems();
		}
		else
			items.notifyChanged();
	}
	
	@Override
	protected void onRefresh(boolean cleared) {
		super.onRefresh(cleared);
		// Rebuilds every time; rebuildItems itself returns after clearing when folder is null.
		rebuildItems();
	}


}
