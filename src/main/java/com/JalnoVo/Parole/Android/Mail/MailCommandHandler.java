package com.JalnoVo.Parole.Android.Mail;

import android.view.View;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Parole.MailFolder;

/** Shows a mail folder in the mail screen in place of the one shown. */
class MailCommandHandler extends Command<MailFolder>.Handler {
	final ActivityMail activity;

	MailCommandHandler(ActivityMail activity, Command<MailFolder> command, View view) {
		command.super(view);
		this.activity = activity;
	}

	@Override
	public boolean handle(MailFolder folder) {
		if (folder == null)
			return false;
		folder.getParoleSession().setCurrentKnoten(folder);
		activity.mailFolder = folder;
		activity.mailControl.setTarget(folder);
		activity.setTitle(folder.getName());
		activity.updateMenu();
		return true;
	}
}
