/*
 * Keeps the identities screen current by rebuilding its rows whenever the list command fires,
 * whatever knoten it names.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.view.View;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Parole.Knoten;

/** Builds the identity rows again when the identities have changed. */
class IdentityListHandler extends Command<Knoten>.Handler {
	final ActivityIdentities activity;

	IdentityListHandler(ActivityIdentities activity, Command<Knoten> command, View view) {
		command.super(view);
		this.activity = activity;
	}

	@Override
	public boolean handle(Knoten changed) {
		// The row list is refreshed before observers of the items are told.
		activity.onRefresh(false);
		activity.items.notifyChanged();
		return true;
	}
}
