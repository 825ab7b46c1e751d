package com.JalnoVo.Parole;

/** The session's mail account: mail folders inside it are sent through it (JSON kind "account"). */
public class MailAccount extends Knoten {
	@Override
	String kind() {
		return "account";
	}
}
