package com.JalnoVo.Parole.Android.Mail;

import android.view.View;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Parole.Android.MailLinks;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.MailItem;

/** Opening a mail item in the mail screen shows the item's own mail folder there. */
class MailOpenHandler extends Command<MailItem>.Handler {
	private final View view;

	MailOpenHandler(ActivityMail activity, Command<MailItem> command, View view) {
		command.super(view);
		this.view = view;
	}

	@Override
	public boolean handle(MailItem item) {
		return item != null && MailLinks.mailCommand.execute(view, MailFolder.forNode(item, true));
	}
}
