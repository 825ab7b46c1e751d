package com.JalnoVo.Parole;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An identity of the session (its knoten id is the identity id); its mail store receives the mails
 * sent to it. "own" marks the session's own identity.
 */
public class MailItem extends Knoten {
	boolean own;

	@Override
	String kind() {
		return "item";
	}

	@Override
	void read(JSONObject o) throws JSONException {
		super.read(o);
		own = o.optBoolean("own");
	}

	@Override
	JSONObject toJson() throws JSONException {
		JSONObject o = super.toJson();
		return own ? o.put("own", true) : o;
	}

	public boolean isOwn() {
		return own;
	}
}
