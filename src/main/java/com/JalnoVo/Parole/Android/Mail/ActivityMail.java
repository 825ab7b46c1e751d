/*
 * Shows the mail items of the current session's node in a MailControl fragment and offers menu
 * actions to add receivers, send all and undo a send. onCreate finds the fragment, sets a send
 * callback that refreshes the menu, registers menu and command handlers, and takes the session's
 * current node if it is a MailFolder. onResume finishes unless isSessionReady holds, then points
 * the fragment at the folder and sets the title; onRefresh points it at the folder again and
 * onResult reloads its items. onDestroy detaches the fragment from the folder.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.JalnoVo.Android.Tools.MenuItemHandler;
import com.JalnoVo.Parole.Android.MailLinks;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.ParoleSession;

import common.base.events.Callback;

import java.util.Objects;

public class ActivityMail extends ParoleActivity {

	MailControl mailControl;
	MailFolder mailFolder;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mail);
		// The fragment comes from the layout, so it exists only after setContentView.
		mailControl = (MailControl)getFragmentManager().findFragmentById(R.id.am_versand);
		mailControl.setEditMode(false);
		// After a send the menu is updated so the send and undo items reflect the folder's new
		// state.
		mailControl.sendTask = new Callback() {
			@Override public void run() {
				ActivityMail.this.updateMenu();
			}
		};
		
		setupMenu();
		setupActions();
		
		// Without a current session mailFolder stays null, and onResume then finishes through
		// isSessionReady.
		ParoleSession session = ParoleApp.instance.session;
		if (session == null)
			return;

		Knoten db = session.getCurrentKnoten();
		if (db instanceof MailFolder)
			mailFolder = (MailFolder)db;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mailFolder = null;
		// Clearing the target stops the fragment from referring to the folder after the activity
		// is gone.
		if (mailControl != null)
			mailControl.setTarget(null);
	}
	
	
	
	private void setupMenu() {
		super.setOptionsMenu(R.menu.activity_mail);
		MenuSetup setup = new MenuSetup();
		setup.addDefaultItems();
		setup.apply();

		uiManager.addMenuHandler(R.id.menuItem_add, new MenuItemHandler() {
			@Override
			public boolean onSelected(MenuItem item) {
				// The folder is passed as the parameter of the receivers screen and may still be
				// null here.
				open(ActivityMail.this, ActivityReceivers.class, mailFolder);
				return true;
			}
		});

		uiManager.addMenuHandler(R.id.menuItem_sendMail, new MenuItemHandler() {
			// Enabled only when the app is ready, a folder is set and the folder reports it can
			// send.
			@Override
			public boolean isEnabled(MenuItem item) {
				if (!appState.ready)
					return false;
				if (mailFolder == null)
					return false;
				return mailFolder.canSend();
			}
			@Override
			public boolean onSelected(MenuItem item) {
				mailControl.sendAll();
				return true;
			}

			{ checkEnabled = true; }
		});
		
		uiManager.addMenuHandler(R.id.menuItem_sendMailUndo, new MenuItemHandler() {
			@Override
			public boolean isEnabled(MenuItem item) {
				if (!appState.ready)
					return false;
				if (mailFolder == null)
					return false;
				return mailFolder.canUndoSend();
			}
			@Override
			public boolean onSelected(MenuItem item) {
				// The state may have changed since the menu was drawn. Passing this check also
				// guarantees mailFolder is not null.
				if (!isEnabled(item))
					return false;
				
				// A failed undo still counts as handled but shows no toast and leaves the items
				// unreloaded.
				if (!mailFolder.undoSend())
					return true;

				Toast.makeText(ActivityMail.this, R.string.am_unsend, Toast.LENGTH_SHORT).show();
				mailControl.reloadItems();
				return true;
			}

			{ checkEnabled = true; }
		});
	}
	
	
	private void setupActions() {
		new MailCommandHandler(this, Objects.requireNonNull(MailLinks.mailCommand), mailControl.getView());
		new MailListHandler(this, Objects.requireNonNull(MailLinks.listCommand), mailControl.getView());
		new MailOpenHandler(this, Objects.requireNonNull(MailLinks.openCommand), mailControl.getView());
	}
	
	/**
	 * False when no folder was found, when it is not open, or when it belongs to a session other
	 * than the app's current one.
	 */
	private boolean isSessionReady() {
		if (mailFolder == null)
			return false;
		if (!mailFolder.isOpen())
			return false;
		if (mailFolder.getParoleSession() != ParoleApp.instance.session)
			return false;
		return true;
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing())
			return;
		
		if (!isSessionReady()) {
			finish();
			return;
		}
		
		// Die richtigen Items anzeigen
		mailControl.setTarget(mailFolder);
		setTitle(mailFolder.getName());
	}

	@Override
	protected void onRefresh(boolean clearedUi) {
		super.onRefresh(clearedUi);

		// Die richtigen Items anzeigen
		mailControl.setTarget(mailFolder);
	}
	
	
	
	@Override
	protected void onResult(Result result) {
		super.onResult(result);
		
		// Any returned result reloads the items, since the called screen may have changed them.
		mailControl.reloadItems();
	}
}
