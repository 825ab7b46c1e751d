package com.JalnoVo.Parole.Android.File;

import android.os.SystemClock;

import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Widgets.LockWidgetProvider;
import com.JalnoVo.Parole.ParoleSession;

/** Base of the QR screens: the current session (the baum) and its B38 key. */
public class ActivityQR extends ParoleActivity {
	/** The current session, or null. */
	protected ParoleSession getBaum() {
		return session;
	}

	/** Loads the session's B38 key for the B38 time of the settings. */
	protected void loadB38() {
		float seconds = AppSettings.SettingsStore.timeSeconds.get();
		if (seconds <= 0) {
			seconds = AppSettings.defaultTimeSeconds;
		}
		getBaum().loadB38(SystemClock.elapsedRealtime() + (long) (seconds * 1000));
		// like every way of turning B38 on: redraw the lock widgets and start the CheckB38 check
		LockWidgetProvider.refreshB38State(this);
	}

	/** Without the session it requires, the screen goes to the file list. */
	@Override
	protected void onResume() {
		super.onResume();
		if (requiresSession() && session == null) {
			new ItemAction() {
				@Override
				protected void run(ActionTarget target) {
					target.openStarter();
				}
			};
		}
	}

	protected boolean requiresSession() {
		return true;
	}
}
