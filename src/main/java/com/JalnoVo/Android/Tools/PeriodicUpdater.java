package com.JalnoVo.Android.Tools;

import android.text.format.DateUtils;
import android.view.View;

import java.text.DateFormat;
import java.util.Date;

import common.lib.time.SyncTimestamp;

/**
 * Updates a text every second until stopped, for texts that show times relative to now.
 * The length is the number of characters the text may take.
 */
public abstract class PeriodicUpdater implements Runnable {
	private final View view;
	private final int length;
	private boolean running;

	/** Starts at once: the first update runs from the view's message queue. */
	public PeriodicUpdater(View view, int length) {
		this.view = view;
		this.length = length;
		running = true;
		view.post(this);
	}

	protected abstract void onUpdate();

	public int getLength() {
		return length;
	}

	public void start() {
		running = true;
		view.removeCallbacks(this);
		run();
	}

	public void stop() {
		running = false;
		view.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!running) {
			return;
		}
		onUpdate();
		view.postDelayed(this, 1000);
	}

	/** The time relative to now, e.g. "5 minutes ago". */
	public String getText(SyncTimestamp time) {
		return DateUtils.getRelativeTimeSpanString(time.getValue(), System.currentTimeMillis(),
				DateUtils.SECOND_IN_MILLIS).toString();
	}

	/** Date and time: the long form from 20 characters, the short one from 16, else the time alone. */
	public String format(long millis) {
		if (length < 16) {
			return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(millis));
		}
		int style = length >= 20 ? DateFormat.MEDIUM : DateFormat.SHORT;
		return DateFormat.getDateTimeInstance(style, DateFormat.SHORT).format(new Date(millis));
	}
}
