package com.JalnoVo.Parole.Android;

import com.JalnoVo.Parole.Knoten;

/** A knoten to pick in ActivityClassic; it starts with the current choice and gets the picked one. */
public abstract class TaskLinkDialog {
	public Knoten knoten;

	/** Called when the pick ends; success when a knoten was picked into knoten. */
	protected abstract void onFinished(boolean success);

	public abstract String getTitle();
}
