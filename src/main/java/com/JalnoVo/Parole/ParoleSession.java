package com.JalnoVo.Parole;

import android.os.SystemClock;

import core.base.data.ReplikIterable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import outside.IdentityServer;

/**
 * One open parole file: a JSON document holding the knoten tree, the repliks, the rollen, the
 * sync data and the B38 key. Every change made through the model is written back at once.
 */
public class ParoleSession {
	public final IdentityStore identityStore = new IdentityStore();
	public final State state = new State();
	public final Connection connection = new Connection();
	public final MailOptions mailOptions = new MailOptions();

	private File file;
	private String id, password, current, b38;
	private Knoten root;
	private final List<Replik> repliks = new ArrayList<>();
	private final TreeMap<Integer, String> rollen = new TreeMap<>();
	private JSONObject sync;
	private long b38Until;
	private boolean open, loading = true;

	private ParoleSession(File file) {
		this.file = file;
	}

	/** Reads a parole file; a file holding a password opens only with that password. */
	public static ParoleSession load(File file, String password) throws IOException {
		ParoleSession s = new ParoleSession(file);
		try {
			JSONObject o = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			s.password = o.optString("password", null);
			if (s.password != null && !s.password.equals(password)) throw new IOException("Wrong password for " + file);
			s.id = o.optString("id", UUID.randomUUID().toString());
			s.current = o.optString("current", null);
			s.b38 = o.optString("b38", null);
			s.sync = o.optJSONObject("sync");
			JSONObject r = o.optJSONObject("root");
			s.root = r != null ? Knoten.fromJson(s, null, r) : Knoten.create(new Knoten(), s, null, "root", file.getName());
			JSONArray a = o.optJSONArray("repliks");
			for (int i = 0; a != null && i < a.length(); i++) s.repliks.add(new Replik(s, a.getJSONObject(i)));
			JSONObject ro = o.optJSONObject("rollen");
			for (Iterator<String> it = ro == null ? null : ro.keys(); it != null && it.hasNext(); ) {
				String k = it.next();
				s.rollen.put(Integer.valueOf(k), ro.getString(k));
			}
		} catch (JSONException | NumberFormatException e) {
			throw new IOException("Not a parole file: " + file, e);
		}
		s.loading = false;
		s.open = true;
		return s;
	}

	/** Writes a new empty parole file (password null: none) and opens it. */
	public static ParoleSession create(File file, String password) throws IOException {
		ParoleSession s = new ParoleSession(file);
		s.password = password;
		s.id = UUID.randomUUID().toString();
		s.root = Knoten.create(new Knoten(), s, null, "root", file.getName());
		s.loading = false;
		s.open = true;
		s.save();
		return s;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject ro = new JSONObject();
		for (Integer k : rollen.keySet()) ro.put(String.valueOf(k), rollen.get(k));
		JSONArray a = new JSONArray();
		for (Replik r : repliks) a.put(r.toJson());
		return new JSONObject().put("id", id).putOpt("password", password).putOpt("current", current)
				.put("root", root.toJson()).put("repliks", a).put("rollen", ro).putOpt("sync", sync).putOpt("b38", b38);
	}

	/** Writes the session back to its file. */
	public synchronized void save() {
		if (loading) return;
		try {
			Files.write(file.toPath(), toJson().toString(1).getBytes(StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}

	public File getFile() {
		return file;
	}

	/** The file was renamed: later saves go to its new path. */
	public void setFile(File file) {
		this.file = file;
	}

	/** The session id, shared by all repliks (files) of one session. */
	public String getId() {
		return id;
	}

	public boolean isOpen() {
		return open;
	}

	/** Closes the session: it no longer counts as open (another file became current). */
	public void close() {
		open = false;
	}

	public Knoten getRoot() {
		return root;
	}

	/** Replaces the knoten tree with one as toJson writes it (from a sync) and saves. */
	public void setRoot(JSONObject o) throws JSONException {
		root = Knoten.fromJson(this, null, o);
		save();
	}

	/** The knoten (or mail) with this id, or null. */
	public Knoten find(String id) {
		return id == null ? null : root.search(k -> id.equals(k.id));
	}

	/** The knoten stored as current, or the root when none is. */
	public Knoten getCurrentKnoten() {
		Knoten k = find(current);
		return k != null ? k : root;
	}

	public void setCurrentKnoten(Knoten k) {
		current = k == null ? null : k.id;
		save();
	}

	public boolean hasAccount() {
		return root.search(k -> k instanceof MailAccount) != null;
	}

	public ReplikIterable<Replik> getRepliks() {
		return new ReplikIterable<>(repliks);
	}

	public Replik getLocalReplik() {
		for (Replik r : repliks) if (r.isLocal()) return r;
		return null;
	}

	/** The knoten holding this rolle, or null. */
	public Knoten getRolle(int rolle) {
		return find(rollen.get(rolle));
	}

	/** Gives the rolle to the knoten; null takes it away. */
	public void setRolle(int rolle, Knoten k) {
		if (k == null) rollen.remove(rolle);
		else rollen.put(rolle, k.id);
		save();
	}

	/** The sync data of this file (null when it takes no part in a sync); save() after changes. */
	public JSONObject getSyncData() {
		return sync;
	}

	/** True while a B38 key is loaded and its time (elapsed clock) has not run out. */
	public boolean hasB38() {
		return b38 != null && b38Until > SystemClock.elapsedRealtime();
	}

	/** Loads the file's B38 key, active until the given elapsed-clock time; false when the file has none. */
	public boolean loadB38(long until) {
		if (b38 == null) return false;
		b38Until = until;
		return true;
	}

	/** Creates a new B38 key in the file, active until the given elapsed-clock time. */
	public void createB38(long until) {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		b38 = Base64.getEncoder().encodeToString(key);
		b38Until = until;
		save();
	}

	public long getB38Until() {
		return b38Until;
	}

	public void removeB38() {
		b38Until = 0;
	}

	/** The active B38 key, or null. */
	public byte[] getB38Key() {
		return hasB38() ? Base64.getDecoder().decode(b38) : null;
	}

	public class State {
		public boolean isOpen() {
			return open;
		}
	}

	/** Mail goes through the session's mail account: online means the session has one. */
	public class Connection {
		public boolean isOnline() {
			return hasAccount();
		}
	}

	/** Without a mail account mails are kept in the local mail stores only. */
	public class MailOptions {
		public boolean isLocalMode() {
			return !hasAccount();
		}
	}

	/** The identities of the session: MailItems, whose knoten id is the identity id. */
	public class IdentityStore {
		public boolean isReady() {
			return open;
		}

		public MailItem find(String id) {
			Knoten k = ParoleSession.this.find(id);
			return k instanceof MailItem ? (MailItem) k : null;
		}

		public List<MailItem> getItems() {
			List<MailItem> l = new ArrayList<>();
			root.search(k -> k instanceof MailItem && !l.add((MailItem) k)); // collects, never matches
			return l;
		}

		/** Adds a known identity to the session (under the root); an existing one is kept. */
		public MailItem add(String id, String name) {
			MailItem m = find(id);
			if (m != null) return m;
			m = root.add(Knoten.create(new MailItem(), ParoleSession.this, root, id, name));
			save();
			return m;
		}

		/** Asks the identity server for an identity the store does not know; true when it is known afterwards. */
		public boolean request(String id) {
			if (find(id) != null) return true;
			JSONObject o = IdentityServer.lookup(id);
			return o != null && add(id, o.optString("name", id)) != null;
		}
	}
}
