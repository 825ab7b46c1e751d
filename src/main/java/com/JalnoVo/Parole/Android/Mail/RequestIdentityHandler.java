/*
 * Handles the request-identities command for ActivityIdentities: it asks the session's identity
 * store for each unknown identity in the activity's folder and reports how many were requested in
 * a toast.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.view.View;
import android.widget.Toast;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.ParoleSession;

import java.util.UUID;

/**
 * UI-Zweig zum Inititiieren des Identity-Holens.
 */
class RequestIdentityHandler extends Command<UUID>.Handler {

	final ActivityIdentities activity;

	RequestIdentityHandler(ActivityIdentities activity, Command<UUID> event, View triggerView) {
		// Qualified superclass call, because Handler is an inner class of the given Command.
		event.super(triggerView);

		this.activity = activity;
	}

	@Override
	public boolean handle(UUID command) {
		// Returns false when there is no folder, no session or nothing unknown, leaving the
		// command unhandled.
		if (activity.folder == null)
			return false;
		final ParoleSession session = activity.folder.getSession();
		if (session == null)
			return false;
		
		int unknownCount = 0;
		for (Identity icu : activity.folder.getIdentities()) {
			if (!icu.isUnknown())
				continue;
			unknownCount++;
			session.identityStore.request(icu.getId());
		}
		
		if (unknownCount < 1)
			return false;
		
		// Example: with 3 unknown identities the toast shows the message followed by " (3)"; with
		// 1 it shows the plain message.
		if (unknownCount > 1) {
			String message = activity.getResources().getString(R.string.mc_requestedIdentity);
			Toast.makeText(activity, message + " (" + unknownCount + ")", Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(activity, R.string.mc_requestedIdentity, Toast.LENGTH_SHORT).show();
		
		return true;
	}
}
