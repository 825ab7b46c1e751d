package com.JalnoVo.Parole.Android.Mail;

import com.JalnoVo.Android.Tools.MenuHelper;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.MailItem;
import com.JalnoVo.Parole.ParoleSession;

import common.base.android.tasks.ProgressTask;

import java.util.ArrayList;

/**
 * Imports the identities of a mail QR code (their ids, separated by blanks, commas or semicolons):
 * each is asked from the identity store, which knows it or gets it from the identity server. The
 * identities found are added to the list given.
 */
public class MailIdentImport extends ProgressTask {
	private final String data;
	private final ParoleSession session;
	private final ArrayList<MailItem> found;
	private boolean success;

	public MailIdentImport(MenuHelper host, String data, ParoleSession session, ArrayList<MailItem> found) {
		super(host, R.string.mii_task);
		this.data = data;
		this.session = session;
		this.found = found;
	}

	@Override
	protected void doInBackground() {
		if (session == null || data == null)
			return;
		for (String id : data.trim().split("[\\s,;]+"))
			if (!id.isEmpty() && session.identityStore.request(id))
				found.add(session.identityStore.find(id));
		success = true;
	}

	@Override
	protected void onFinished(boolean isBackground) {
		onDone();
	}

	/** Called on the UI thread when the import has ended. */
	protected void onDone() {
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean nothingFound() {
		return found.isEmpty();
	}
}
