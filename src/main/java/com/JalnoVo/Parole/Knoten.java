package com.JalnoVo.Parole;

import common.util.collections.ItemList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * A node of the session's tree. Kinds: MailFolder, MailAccount, MailItem (JSON "kind"); mails are
 * plain knoten in a container's mail store.
 */
public class Knoten {
	ParoleSession session;
	Knoten parent;
	String id, name, icon, ref, pw;
	boolean read;
	final TreeSet<Integer> flags = new TreeSet<>();
	final List<Knoten> children = new ArrayList<>();
	final List<String> attachments = new ArrayList<>();
	final ItemList<Knoten> mails = new ItemList<>();

	Knoten() {
	}

	static <K extends Knoten> K create(K k, ParoleSession s, Knoten parent, String id, String name) {
		k.session = s;
		k.parent = parent;
		k.id = id != null ? id : UUID.randomUUID().toString();
		k.name = name;
		return k;
	}

	static Knoten fromJson(ParoleSession s, Knoten parent, JSONObject o) throws JSONException {
		String kind = o.optString("kind");
		Knoten k = kind.equals("folder") ? new MailFolder() : kind.equals("account") ? new MailAccount()
				: kind.equals("item") ? new MailItem() : new Knoten();
		create(k, s, parent, o.getString("id"), o.optString("name"));
		k.read(o);
		return k;
	}

	void read(JSONObject o) throws JSONException {
		icon = o.optString("icon", null);
		ref = o.optString("ref", null);
		pw = o.optString("pw", null);
		read = o.optBoolean("read");
		JSONArray a = o.optJSONArray("flags");
		for (int i = 0; a != null && i < a.length(); i++) flags.add(a.getInt(i));
		a = o.optJSONArray("attachments");
		for (int i = 0; a != null && i < a.length(); i++) attachments.add(a.getString(i));
		readList(o.optJSONArray("children"), children);
		readList(o.optJSONArray("mails"), mails);
	}

	private void readList(JSONArray a, List<Knoten> to) throws JSONException {
		for (int i = 0; a != null && i < a.length(); i++) to.add(fromJson(session, this, a.getJSONObject(i)));
	}

	String kind() {
		return null;
	}

	JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject().put("id", id).put("name", name).putOpt("kind", kind())
				.putOpt("icon", icon).putOpt("ref", ref).putOpt("pw", pw);
		if (read) o.put("read", true);
		if (!flags.isEmpty()) o.put("flags", new JSONArray(flags));
		if (!attachments.isEmpty()) o.put("attachments", new JSONArray(attachments));
		putList(o, "children", children);
		putList(o, "mails", mails);
		return o;
	}

	private static void putList(JSONObject o, String key, List<Knoten> l) throws JSONException {
		if (l.isEmpty()) return;
		JSONArray a = new JSONArray();
		for (Knoten k : l) a.put(k.toJson());
		o.put(key, a);
	}

	/** This knoten or the first in its subtree (children, then mails) that matches. */
	Knoten search(Predicate<Knoten> p) {
		if (p.test(this)) return this;
		for (List<Knoten> l : List.of(children, mails))
			for (Knoten k : l) {
				Knoten f = k.search(p);
				if (f != null) return f;
			}
		return null;
	}

	<K extends Knoten> K add(K child) {
		child.parent = this;
		children.add(child);
		return child;
	}

	/** Takes this knoten out of its parent's children or mail store. */
	private void detach() {
		if (!parent.children.remove(this)) parent.mails.remove(this);
	}

	/** Records a change of this knoten (what: the kind of change) and writes the session back. */
	public void markChanged(int what) {
		session.save();
	}

	public ParoleSession getSession() {
		return session;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		markChanged(1);
	}

	public Knoten getParent() {
		return parent;
	}

	public List<Knoten> getChildren() {
		return children;
	}

	/** Takes this knoten (or mail) out of the session. */
	public void delete() {
		if (parent == null) return;
		detach();
		parent = null;
		session.save();
	}

	public void moveTo(MailFolder folder) {
		if (parent != null) detach();
		folder.add(this);
		markChanged(2);
	}

	public boolean hasFlag(int flag) {
		return flags.contains(flag);
	}

	public void setFlag(int flag, boolean on) {
		if (on ? flags.add(flag) : flags.remove(flag)) markChanged(4);
	}

	public void addFlag(int flag) {
		setFlag(flag, true);
	}

	public void clearFlag(int flag) {
		setFlag(flag, false);
	}

	public Knoten getIconKnoten() {
		return session.find(icon);
	}

	public void setIconKnoten(Knoten k) {
		icon = k == null ? null : k.id;
		markChanged(3);
	}

	/** Stores the password this entry holds. */
	public void setPassword(String password) {
		pw = password;
		markChanged(5);
	}

	public boolean isMailFolder() {
		return this instanceof MailFolder;
	}

	/** Accounts and identities are knoten a mail folder can be made for. */
	public boolean isMailTarget() {
		return this instanceof MailAccount || this instanceof MailItem;
	}

	/** The mail folder of this knoten or of the nearest ancestor that has one. */
	public MailFolder findMailFolder() {
		for (Knoten k = this; k != null; k = k.parent) {
			MailFolder f = MailFolder.forNode(k, false);
			if (f != null) return f;
		}
		return null;
	}

	/** The knoten whose mail store holds this knoten's mails: itself or the nearest account or identity, else the root. */
	public Knoten getContainer() {
		Knoten k = this;
		while (k.parent != null && !(k instanceof MailItem || k instanceof MailAccount)) k = k.parent;
		return k;
	}

	public ItemList<Knoten> getMailStore() {
		return mails;
	}

	/** The attached files (their uris). */
	public List<String> getAttachments() {
		return attachments;
	}

	public void addAttachment(String uri) {
		attachments.add(uri);
		markChanged(7);
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
		markChanged(6);
	}
}
