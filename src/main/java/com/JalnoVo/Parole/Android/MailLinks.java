package com.JalnoVo.Parole.Android;

import android.view.View;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Parole.Android.Mail.ActivityMail;
import com.JalnoVo.Parole.Android.Mail.IdentityFolder;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.MailItem;

import java.util.UUID;

/**
 * The commands of the mail screens; each screen handles them for the views it shows.
 */
public class MailLinks {
	/** Shows a mail folder. */
	public static final Command<MailFolder> mailCommand = new Command<>();
	/** The list showing the knoten (null: any) has changed and is loaded again. */
	public static final Command<Knoten> listCommand = new Command<>();
	/** Opens a mail item. */
	public static final Command<MailItem> openCommand = new Command<>();
	/** Asks the identity store for the unknown identities. */
	public static final Command<UUID> requestIdentitiesCommand = new Command<>();
	/** Shows the identities of a folder. */
	public static final Command<IdentityFolder> identitiesCommand = new Command<>();
	/** A knoten picked as the source or the target of a list. */
	public static final Command<Knoten> listSource = new Command<>();
	public static final Command<Knoten> listTarget = new Command<>();

	public static class Navigator {
		/** Shows the folder in the view's mail screen, or makes it current and opens the mail screen. */
		public static void open(View view, MailFolder folder) {
			if (mailCommand.execute(view, folder))
				return;
			folder.getParoleSession().setCurrentKnoten(folder);
			ParoleActivity.open(view.getContext(), ActivityMail.class, folder);
		}
	}
}
