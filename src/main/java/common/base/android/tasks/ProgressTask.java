package common.base.android.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.JalnoVo.Android.Tools.MenuHelper;

/**
 * Work off the UI thread for an activity: doInBackground runs on its own thread, then
 * onFinished (or onCancelled when the thread was interrupted) runs on the UI thread.
 */
public abstract class ProgressTask {
	private final MenuHelper host;
	private final int titleRes;
	private Thread thread;

	public ProgressTask(MenuHelper host, int titleRes) {
		this.host = host;
		this.titleRes = titleRes;
	}

	protected abstract void doInBackground();

	protected void onFinished(boolean isBackground) {
	}

	protected void onCancelled() {
	}

	public MenuHelper getHost() {
		return host;
	}

	public Context getContext() {
		return host.getContext();
	}

	public int getTitle() {
		return titleRes;
	}

	/** Starts the work; false when it already runs. */
	public boolean start() {
		if (thread != null && thread.isAlive()) {
			return false;
		}
		final Handler ui = new Handler(Looper.getMainLooper());
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				doInBackground();
				final boolean cancelled = Thread.currentThread().isInterrupted();
				ui.post(new Runnable() {
					@Override
					public void run() {
						if (cancelled) {
							onCancelled();
						} else {
							onFinished(true);
						}
					}
				});
			}
		}, "ProgressTask");
		thread.start();
		return true;
	}

	public void cancel() {
		if (thread != null) {
			thread.interrupt();
		}
	}
}
