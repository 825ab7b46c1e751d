package com.JalnoVo.Parole.Android.Mail;

import android.view.View;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Parole.Knoten;

/** Loads the sent mails again when the shown folder (or any, for null) has changed. */
class MailListHandler extends Command<Knoten>.Handler {
	final ActivityMail activity;

	MailListHandler(ActivityMail activity, Command<Knoten> command, View view) {
		command.super(view);
		this.activity = activity;
	}

	@Override
	public boolean handle(Knoten changed) {
		if (changed != null && changed != activity.mailFolder)
			return false;
		activity.mailControl.reloadItems();
		return true;
	}
}
