package com.JalnoVo.Parole.Android.Mail;

import android.view.View;

import com.JalnoVo.Android.Tools.Command;

/**
 * Identities shown in the identities screen are not opened again: their unknown ones are looked
 * up instead.
 */
class IdentitiesCommandHandler extends Command<IdentityFolder>.Handler {
	final ActivityIdentities activity;

	IdentitiesCommandHandler(ActivityIdentities activity, Command<IdentityFolder> command, View view) {
		command.super(view);
		this.activity = activity;
	}

	@Override
	public boolean handle(IdentityFolder shown) {
		for (Identity icu : shown.getIdentities())
			if (icu.isUnknown()) {
				activity.requestUnknown();
				break;
			}
		return true;
	}
}
