package com.JalnoVo.Parole;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail folder: a mail sent to its receivers (identity ids). Sending puts a copy into the
 * receiver's mail store; the send's status is kept here. "ref" names the reference folder, whose
 * receivers this folder takes over and which is sent through first.
 */
public class MailFolder extends Knoten {
	final List<SentMail> sent = new ArrayList<>();
	/** Receivers sent to while the session is open, the last at the end (for undoSend). */
	private final List<String> lastSends = new ArrayList<>();

	@Override
	String kind() {
		return "folder";
	}

	@Override
	void read(JSONObject o) throws JSONException {
		super.read(o);
		JSONArray a = o.optJSONArray("receivers");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject s = a.optJSONObject(i);
			SentMail m = new SentMail(this, s != null ? s.getString("to") : a.getString(i));
			if (s != null && s.has("state")) m.status = new SentMail.SentStatus(s.optLong("time"), s.getInt("state"));
			if (s != null) m.flags = s.optInt("flags");
			sent.add(m);
		}
	}

	@Override
	JSONObject toJson() throws JSONException {
		JSONArray a = new JSONArray();
		for (SentMail m : sent) {
			JSONObject s = new JSONObject().put("to", m.to).put("flags", m.flags);
			if (m.status != null) s.put("time", m.status.time).put("state", m.status.state);
			a.put(s);
		}
		return super.toJson().put("receivers", a);
	}

	/** The folder of this knoten: itself, its first mail folder child, or (with create) a new one. */
	public static MailFolder forNode(Knoten k, boolean create) {
		if (k instanceof MailFolder) return (MailFolder) k;
		for (Knoten c : k.children) if (c instanceof MailFolder) return (MailFolder) c;
		if (!create) return null;
		MailFolder f = k.add(create(new MailFolder(), k.session, k, null, k.name));
		k.markChanged(0);
		return f;
	}

	public ParoleSession getParoleSession() {
		return session;
	}

	/** Open while its session is and it still belongs to it. */
	public boolean isOpen() {
		return session.isOpen() && session.find(id) == this;
	}

	public String getReferenceId() {
		return ref;
	}

	public MailFolder getReference() {
		Knoten k = session.find(ref);
		return k instanceof MailFolder && k != this ? (MailFolder) k : null;
	}

	/** A folder outside every mail account has no reference line. */
	public boolean isStandalone() {
		for (Knoten k = parent; k != null; k = k.parent) if (k instanceof MailAccount) return false;
		return true;
	}

	public SentMail[] getSentMails() {
		return sent.toArray(new SentMail[0]);
	}

	SentMail mailTo(MailItem item) {
		for (SentMail m : sent) if (item != null && m.to.equals(item.id)) return m;
		return null;
	}

	public boolean addReceiver(String identityId) {
		for (SentMail m : sent) if (m.to.equals(identityId)) return false;
		sent.add(new SentMail(this, identityId));
		markChanged(7);
		return true;
	}

	/** Takes over the receivers of the reference chain this folder does not have yet; true when there were any. */
	public boolean hasNewReceivers() {
		boolean added = false;
		for (MailFolder r = getReference(); r != null && r != this; r = r.getReference())
			for (SentMail m : r.sent) added |= addReceiver(m.to);
		return added;
	}

	/** Known receivers not sent to yet. */
	public MailItem[] getSendCandidates() {
		List<MailItem> l = new ArrayList<>();
		for (SentMail m : sent) if (!m.isSent() && m.getReceiver() != null) l.add(m.getReceiver());
		return l.toArray(new MailItem[0]);
	}

	public boolean hasUnsent() {
		return getSendCandidates().length > 0;
	}

	public boolean canSend() {
		return hasUnsent();
	}

	public boolean wasSentTo(MailItem item) {
		SentMail m = mailTo(item);
		return m != null && m.isSent();
	}

	public boolean sendTo(MailItem item) {
		SentMail m = mailTo(item);
		if (m == null || m.isSent()) return false;
		deliver(m, item);
		lastSends.add(m.to);
		return true;
	}

	public boolean resendTo(MailItem item) {
		SentMail m = mailTo(item);
		if (m == null) return false;
		removeCopy(item);
		deliver(m, item);
		return true;
	}

	private void deliver(SentMail m, MailItem item) {
		Knoten copy = create(new Knoten(), session, item, null, name);
		copy.ref = id;
		item.mails.add(copy);
		m.status = new SentMail.SentStatus(System.currentTimeMillis(), 1);
		markChanged(8);
	}

	private Knoten copyAt(MailItem item) {
		for (Knoten k : item.mails) if (id.equals(k.ref)) return k;
		return null;
	}

	private void removeCopy(MailItem item) {
		Knoten c = copyAt(item);
		if (c != null) item.mails.remove(c);
	}

	/** Reads the status of the item's copy (read: 6, received: 5); true when the item is a receiver sent to. */
	public boolean update(MailItem item) {
		SentMail m = mailTo(item);
		if (m == null || !m.isSent()) return false;
		Knoten c = copyAt(item);
		int state = c == null ? m.status.state : c.read ? 6 : 5;
		if (state != m.status.state) {
			m.status = new SentMail.SentStatus(System.currentTimeMillis(), state);
			markChanged(8);
		}
		return true;
	}

	/** Takes back a send that is still editable: the receiver's copy goes, the mail is unsent again. */
	public boolean cancelSend(MailItem item) {
		SentMail m = mailTo(item);
		if (m == null || !m.canUnsend()) return false;
		removeCopy(item);
		m.status = null;
		lastSends.remove(m.to);
		markChanged(8);
		return true;
	}

	/** Removes an editable receiver from the folder. */
	public void removeSend(MailItem item) {
		SentMail m = mailTo(item);
		if (m == null || !m.isEditable()) return;
		if (m.isSent()) cancelSend(item);
		sent.remove(m);
		markChanged(7);
	}

	public boolean canUndoSend() {
		for (String to : lastSends) {
			SentMail m = mailTo(session.identityStore.find(to));
			if (m != null && m.canUnsend()) return true;
		}
		return false;
	}

	/** Takes back the last send. */
	public boolean undoSend() {
		for (int i = lastSends.size() - 1; i >= 0; i--)
			if (cancelSend(session.identityStore.find(lastSends.get(i)))) return true;
		return false;
	}

	/** Sets or clears a flag bit of an editable mail. */
	public boolean setFlag(SentMail mail, int bit, boolean on) {
		if (!sent.contains(mail) || !mail.isEditable()) return false;
		mail.flags = on ? mail.flags | bit : mail.flags & ~bit;
		markChanged(9);
		return true;
	}
}
