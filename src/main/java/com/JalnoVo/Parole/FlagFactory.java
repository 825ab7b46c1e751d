package com.JalnoVo.Parole;

/** Makes knoten flags of a session; in this model a flag is its plain number. */
public class FlagFactory {
	public FlagFactory(ParoleSession session) {
	}

	public int create(int flag) {
		return flag;
	}
}
