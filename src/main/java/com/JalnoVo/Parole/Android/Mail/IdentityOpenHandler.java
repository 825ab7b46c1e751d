/*
 * Answers the open command in the identities screen by showing the item's own mail folder in the
 * mail screen.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.view.View;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Parole.Android.MailLinks;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.MailItem;

/** Opens the mail folder of an identity's item in the mail screen. */
class IdentityOpenHandler extends Command<MailItem>.Handler {
	private final View view;

	IdentityOpenHandler(ActivityIdentities activity, Command<MailItem> command, View view) {
		command.super(view);
		this.view = view;
	}

	@Override
	public boolean handle(MailItem item) {
		// A null item opens nothing and is reported as not handled.
		if (item == null)
			return false;
		// Navigator tries the mail command first; if that is not handled, it makes the folder
		// current and starts the mail screen.
		MailLinks.Navigator.open(view, MailFolder.forNode(item, true));
		return true;
	}
}
