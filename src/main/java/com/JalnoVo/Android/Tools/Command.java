package com.JalnoVo.Android.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.util.WeakHashMap;

/**
 * A command that a view triggers; the handler registered for the view's activity carries it out.
 */
public class Command<T> {
	private final WeakHashMap<Context, Handler> handlers = new WeakHashMap<>();

	static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/** Runs the handler of the source's activity; false when there is none. */
	public boolean execute(View source, T arg) {
		Handler handler = handlers.get(activityOf(source.getContext()));
		return handler != null && handler.handle(arg);
	}

	public abstract class Handler {
		protected Handler(View scope) {
			this(activityOf(scope.getContext()));
		}

		protected Handler(Activity scope) {
			handlers.put(scope, this);
		}

		public abstract boolean handle(T arg);
	}
}
