package com.JalnoVo.Parole.Android.Mail;

import com.JalnoVo.Parole.MailItem;
import com.JalnoVo.Parole.ParoleSession;

/**
 * An identity by its id: known when the session has its MailItem, unknown otherwise. In a folder it
 * looks the item up again, so it becomes known once the store learns it.
 */
public class Identity {
	private MailItem item;
	private final String id;
	ParoleSession session;

	public Identity(MailItem item, String id) {
		this.item = item;
		this.id = id;
	}

	public MailItem getItem() {
		if (item == null && session != null) item = session.identityStore.find(id);
		return item;
	}

	public String getId() {
		return id;
	}

	public boolean isUnknown() {
		return getItem() == null;
	}

	public Labels getLabels() {
		return new Labels(getItem() != null ? item.getName() : id, id);
	}

	/** Texts of a row: the name and an extra line (the id). */
	public static class Labels {
		public final String name, extra;

		Labels(String name, String extra) {
			this.name = name;
			this.extra = extra;
		}
	}
}
