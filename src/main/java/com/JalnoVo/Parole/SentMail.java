package com.JalnoVo.Parole;

/**
 * The send of a mail folder to one receiver. Not sent while it has no status. Editable while not
 * sent or only just sent (state 1): then it can be taken back, removed and its flags changed.
 */
public class SentMail {
	final MailFolder folder;
	final String to;
	SentStatus status;
	int flags;

	SentMail(MailFolder folder, String to) {
		this.folder = folder;
		this.to = to;
	}

	/** Status of a send: time (ms) and state 1 sent, 2 denied, 3 pending, 4 delivered to the server, 5 received, 6 read. */
	public static class SentStatus {
		public final long time;
		public final int state;

		public SentStatus(long time, int state) {
			this.time = time;
			this.state = state;
		}
	}

	public SentStatus getStatus() {
		return status;
	}

	public boolean isSent() {
		return status != null;
	}

	/** The session's own identity, which sends the folder. */
	public MailItem getSender() {
		return (MailItem) folder.session.getRoot().search(k -> k instanceof MailItem && ((MailItem) k).isOwn());
	}

	/** The receiver's identity, or null while the session does not know it. */
	public MailItem getReceiver() {
		return folder.session.identityStore.find(to);
	}

	/** The receiver's identity id, known to the session or not. */
	public String getReceiverId() {
		return to;
	}

	public boolean isEditable() {
		return status == null || status.state == 1;
	}

	public boolean canUnsend() {
		return isSent() && isEditable();
	}

	/** Flag bits: 2 private, 4 forward, 8 feedback. */
	public int getFlags() {
		return flags;
	}
}
