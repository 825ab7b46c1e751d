package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Widget.EbeneIndikator;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailLocalState;

public class ActivityMailLocal extends ActivityMailList {

	private LocalMailAdapter mailAdapter;
	private MailLocalState mailState;

	private void setupMenus() {
		super.setOptionsMenu(R.menu.activity_mail_local);

		ParoleActivity.MenuSetup menus = new ParoleActivity.MenuSetup();
		menus.addHomeItem();
		menus.addHelpItem();
		menus.apply();

		ActivityMailList.ListSetup list = new ActivityMailList.ListSetup();
		list.addSortItem();
		list.addFilterItem();
	}

	private class LocalMailAdapter extends ItemAdapter<Knoten, LocalMailRow> {

		@Override
		protected Knoten getItem(LocalMailRow row) {
			return row.getKnoten();
		}

		@Override
		protected void bindItem(LocalMailRow row, Knoten item) {
			row.setKnoten(item);
		}

		@Override
		protected LocalMailRow createView(Knoten knoten) {
			return new LocalMailRow();
		}

		@Override
		protected int getViewType(Knoten knoten) {
			// All rows share one view type and one layout.
			return 0 ;
		}

		public void bindState(MailLocalState state) {
			// This writes the activity's mailState field. A null state leaves the adapter with no
			// data.
			mailState = state;
			if (mailState == null) return;

			// The query runs before its results are handed to the adapter, so the rows show a
			// fresh result set.
			mailState.query.execute();

			setSource(mailState.results);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (currentKnoten == null) return;

		mailStore = currentKnoten.getContainer().getMailStore();

		setContentView(R.layout.activity_mail_local);

		emptyButton.setText(R.string.om_leer);
		emptyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ItemAction() {
					@Override
					protected void run(ActionTarget t) {
						t.openList() ;
					}
				};
			}
		});

		setupMenus();

		DialogActivity.HelpButton hilfe = new DialogActivity.HelpButton();
		hilfe.setIcon(R.drawable.btn_mail_local);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mailState = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// State is dropped on pause. onResume rebuilds it through refreshList.
		mailState = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(isFinishing()) return ;

		// The list is refreshed even when no session exists. Only the mode check and the title
		// depend on the session.
		refreshList();
		if (session == null) return;

		if (!session.mailOptions.isLocalMode()) {
            Toast.makeText(this, R.string.aml_msgChangeToList, Toast.LENGTH_SHORT).show() ;
			new ItemAction() {
				@Override
				protected void run(ActionTarget t) {
					t.openList() ;
				}
			};
		}

		setTitle(getResources().getString(R.string.an_btn_mailLocal));
	}

	@Override
	protected void refreshList() {
		// Each refresh builds a new state and adapter, so no rows carry over from a previous
		// query.
		mailState = new MailLocalState(currentKnoten);
		setMailState(mailState);

		mailAdapter = new LocalMailAdapter();
		mailAdapter.bindState(mailState);
		mailList.setItems(mailAdapter);
	}

	private class LocalMailRow extends ActivityMailList.MailRow {

		private EbeneIndikator levelIndicator;

		public LocalMailRow() {
			super(ActivityMailLocal.this, R.layout.mail_zeile);
		}

		private void setupRowMenu() {
			RowMenu.RowMenuBuilder rowMenu = new RowMenu.RowMenuBuilder(contentView, R.menu.easy_mail_zeile);
			rowMenu.addOpenItem();
			rowMenu.addMoveItem();
			rowMenu.addDeleteItem();
			rowMenu.addInfoItem();
		}

		private void resetIndicator() {
			levelIndicator.setEbene(0);
		}

		@Override
		public void setActive(boolean active) {
			super.setActive(active);
			// An inactive row shows level 0. An active row shows its level.
			if (!active) resetIndicator();
			else showLevel();
		}

		@Override
		protected void reset() {
			super.reset();
			resetIndicator();
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			levelIndicator = findViewById(R.id.cz_ebene);

			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks on a row with no knoten bound do nothing.
					if (knoten == null) return;
					// Mail is marked read only if unread, and before opening, so the opened mail
					// already counts as read.
					if (!knoten.isRead()) {
						ActivityMailLocal.this.readTracker.markRead(knoten);
					}

					ActivityMailLocal.this.openMail(knoten);
				}
			});

			setupRowMenu();
		}

	}

}
