package com.JalnoVo.Android.Tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Creates something on the UI of the host activity, typically a dialog, and tells when it is
 * done: a dialog when it is dismissed, anything else at once.
 */
public abstract class BackgroundTask<T> {
	private final MenuHelper host;

	public BackgroundTask(MenuHelper host) {
		this.host = host;
	}

	public abstract T create();

	public void onDone(T result) {
	}

	public AlertDialog.Builder newBuilder() {
		return new AlertDialog.Builder(host.getContext());
	}

	public boolean show() {
		final T result = create();
		if (result == null) {
			return false;
		}
		if (result instanceof Dialog) {
			Dialog dialog = (Dialog) result;
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					onDone(result);
				}
			});
			dialog.show();
		} else {
			onDone(result);
		}
		return true;
	}
}
