package com.JalnoVo.Parole;

import common.util.collections.ItemList;

import java.util.Comparator;

/** The mails of a knoten's container (its local mail store), as a query and its results. */
public class MailLocalState {
	public final Query query = new Query();
	public final ItemList<Knoten> results = new ItemList<>();
	private final Knoten knoten;

	public MailLocalState(Knoten knoten) {
		this.knoten = knoten;
	}

	public class Query {
		/** Sort by name instead of store order; show unread mails only. */
		public boolean byName, unreadOnly;

		public void execute() {
			results.clear();
			if (knoten != null)
				for (Knoten m : knoten.getContainer().getMailStore()) if (!unreadOnly || !m.isRead()) results.add(m);
			if (byName) results.sort(Comparator.comparing(Knoten::getName, String.CASE_INSENSITIVE_ORDER));
			results.notifyChanged();
		}
	}
}
