package com.JalnoVo.Parole.Android.Mail;

import android.app.Activity;

import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.MailItem;
import com.JalnoVo.Parole.SentMail;

/** Fills the sender and receiver parts of a sent-mail row. */
public class MailRowBinder {
	private final Activity activity;

	public MailRowBinder(Activity activity) {
		this.activity = activity;
	}

	public RowBinding bind(MailFolder folder, SentMail mail) {
		return new RowBinding(folder, mail);
	}

	public class RowBinding {
		private final MailFolder folder;
		private final SentMail mail;

		RowBinding(MailFolder folder, SentMail mail) {
			this.folder = folder;
			this.mail = mail;
		}

		public void bindSender(IdentityIcons icons, TextWriter writer) {
			MailItem sender = mail.getSender();
			bindItem(sender, sender == null ? null : sender.getId(), icons, writer);
		}

		public void bindReceiver(IdentityIcons icons, TextWriter writer) {
			bindItem(mail.getReceiver(), mail.getReceiverId(), icons, writer);
		}

		/** The texts start unscrolled for each mail. */
		public void bindTexts(SelfScrollableContainer texts) {
			texts.scrollTo(0, 0);
		}

		/** An id the session does not know yet stays in the icon as an unknown identity. */
		private void bindItem(MailItem item, String id, IdentityIcons icons, TextWriter writer) {
			IdentityFolder identities = new IdentityFolder(folder.getParoleSession());
			if (id != null)
				identities.add(new Identity(item, id));
			icons.setList(identities);
			writer.write(item == null ? activity.getString(R.string.ac_unknown)
					: item.isOwn() ? activity.getString(R.string.mrb_own, item.getName()) : item.getName());
		}
	}

	/** Where a text of the row goes. */
	public abstract static class TextWriter {
		protected abstract void write(CharSequence text);
	}
}
