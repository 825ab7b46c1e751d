package com.JalnoVo.Parole.storage.files;

import android.content.Intent;

/** Arguments and results exchanged with the file screens through intents. */
public class FileIntents {
	/** One value of an argument or result holder. */
	public static class Value<T> {
		private T value;

		public Value(T value) {
			this.value = value;
		}

		public T get() {
			return value;
		}

		public void set(T value) {
			this.value = value;
		}
	}

	/** What a caller asks of the file list: the file to select, and how the list is used. */
	public static class ChangeFileArgs {
		public boolean valid;
		public final Value<String> path = new Value<>(null);
		public final Value<String> reason = new Value<>(null);
		public final Value<Boolean> addIfMissing = new Value<>(false);
		public final Value<Boolean> pickForWidget = new Value<>(false);
		public final Value<Boolean> openInApp = new Value<>(true);
		public final Value<Boolean> commitOnly = new Value<>(false);

		/** Valid when the intent names a path. */
		public void readIntent(Intent intent) {
			valid = intent != null && intent.hasExtra("path");
			if (!valid) {
				return;
			}
			path.set(intent.getStringExtra("path"));
			reason.set(intent.getStringExtra("reason"));
			addIfMissing.set(intent.getBooleanExtra("addIfMissing", false));
			pickForWidget.set(intent.getBooleanExtra("pickForWidget", false));
			openInApp.set(intent.getBooleanExtra("openInApp", true));
			commitOnly.set(intent.getBooleanExtra("commitOnly", false));
		}
	}

	/** A file a screen hands back: its path and password. */
	public static class FileResult {
		public final Value<String> path = new Value<>(null);
		public final Value<String> password = new Value<>(null);

		public void readResult(Intent data) {
			path.set(data == null ? null : data.getStringExtra("path"));
			password.set(data == null ? null : data.getStringExtra("password"));
		}

		public void writeTo(Intent data) {
			data.putExtra("path", path.get());
			data.putExtra("password", password.get());
		}

		/** The result intent of a screen that hands back this file. */
		public static Intent of(String path, String password) {
			FileResult result = new FileResult();
			result.path.set(path);
			result.password.set(password);
			Intent data = new Intent();
			result.writeTo(data);
			return data;
		}
	}
}
