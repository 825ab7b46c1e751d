/*
 * Holds one replik's entry in the session file: the constructor reads it from JSON, toJson writes
 * it back, and each setter, lock and unlock calls the session's save so the change reaches the
 * file at once. The kind string answers the isLocal, isSelf, isServer and isPreActive tests, and
 * the task knoten is kept only by id and looked up in the session tree on each read.
 */
package com.JalnoVo.Parole;

import common.lib.time.SyncTimestamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A replik (copy) of the session on one device or server. kind: "local" (this file), "self",
 * "server", "preActive" or "remote"; state 1 inactive, 2 locked.
 */
public class Replik {
	private final ParoleSession session;
	private final String id, name, alias, kind;
	private final boolean fixed;
	private String nick, localName, task;
	private int state;
	private long lastSync;

	/**
	 * Only id is required: without it getString throws, and load reports the file as not a parole
	 * file. A missing kind counts as "remote"; a missing name, nick or localName becomes an empty
	 * string; a missing alias or task stays null; state and lastSync default to 0.
	 */
	Replik(ParoleSession session, JSONObject o) throws JSONException {
		this.session = session;
		id = o.getString("id");
		name = o.optString("name");
		alias = o.optString("alias", null);
		kind = o.optString("kind", "remote");
		fixed = o.optBoolean("fixed");
		nick = o.optString("nick");
		localName = o.optString("localName");
		task = o.optString("task", null);
		state = o.optInt("state");
		lastSync = o.optLong("lastSync");
	}

	/**
	 * putOpt leaves alias and task out while they are null, so reading the result back gives null
	 * again.
	 */
	JSONObject toJson() throws JSONException {
		return new JSONObject().put("id", id).put("name", name).putOpt("alias", alias).put("kind", kind)
				.put("fixed", fixed).put("nick", nick).put("localName", localName).putOpt("task", task)
				.put("state", state).put("lastSync", lastSync);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getNickName() {
		return nick;
	}

	public void setNickName(String nick) {
		this.nick = nick;
		session.save();
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
		session.save();
	}

	public boolean isLocal() {
		return kind.equals("local");
	}

	public boolean isSelf() {
		return kind.equals("self");
	}

	public boolean isServer() {
		return kind.equals("server");
	}

	public boolean isPreActive() {
		return kind.equals("preActive");
	}

	public boolean isFixed() {
		return fixed;
	}

	public int getState() {
		return state;
	}

	public void lock() {
		state = 2;
		session.save();
	}

	public void unlock() {
		// Sets 0, which is neither inactive (1) nor locked (2).
		state = 0;
		session.save();
	}

	public SyncTimestamp getLastSync() {
		// A stored 0 (never synced) gives a timestamp that SyncTimestamp.isEmpty reports as empty.
		return SyncTimestamp.of(lastSync);
	}

	public void setLastSync(SyncTimestamp time) {
		lastSync = time.getValue();
		session.save();
	}

	public Knoten getTaskNode() {
		// Null when no task is set or its knoten is no longer in the tree.
		return session.find(task);
	}

	public void setTaskNode(Knoten k) {
		task = k == null ? null : k.getId();
		session.save();
	}
}
