package com.JalnoVo.Parole.Android.Mail;

import com.JalnoVo.Parole.ParoleSession;

import java.util.ArrayList;
import java.util.List;

/** Identities of a session in a given order, known and unknown ones. */
public class IdentityFolder {
	private final ParoleSession session;
	private final List<Identity> identities = new ArrayList<>();
	private int known = -1;

	public IdentityFolder(ParoleSession session) {
		this.session = session;
	}

	public void add(Identity identity) {
		identity.session = session;
		identities.add(identity);
	}

	public ParoleSession getSession() {
		return session;
	}

	public List<Identity> getIdentities() {
		known = countKnown();
		return identities;
	}

	/** True when identities became known since getIdentities was called. */
	public boolean hasChanged() {
		return known != countKnown();
	}

	private int countKnown() {
		int n = 0;
		for (Identity i : identities) if (!i.isUnknown()) n++;
		return n;
	}
}
