/*
 * Maps each setting to a key in one private preferences file. get returns the default while the
 * file is not opened or the key is absent, and otherwise returns the stored object. set chooses
 * the storage type from the runtime type of the value. int arrays travel as comma-joined strings,
 * and any other object is stored as its toString text.
 */
package com.JalnoVo.Parole.Android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, each a typed value kept in the shared preferences.
 */
public class AppSettings {
	static SharedPreferences prefs;

	public static float defaultTimeSeconds = 300f;

	static void init(Context context) {
		// Must run before any set; until then prefs is null and every get returns the default.
		prefs = context.getSharedPreferences("parole", Context.MODE_PRIVATE);
	}

	/** One stored value with its default. */
	public static class Setting<T> {
		private final String key;
		private final T defaultValue;

		public Setting(String key, T defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}

		@SuppressWarnings("unchecked")
		public T get() {
			if (prefs == null || !prefs.contains(key)) {
				return defaultValue;
			}
			Object v = prefs.getAll().get(key);
			// The default value's type, not the stored one, decides whether text is parsed back
			// into an array.
			if (defaultValue instanceof int[]) {
				String text = (String) v;
				// Needed because splitting an empty string gives one empty part, which parseInt
				// would reject.
				if (text.isEmpty()) {
					return (T) new int[0];
				}
				String[] parts = text.split(",");
				int[] result = new int[parts.length];
				for (int i = 0; i < parts.length; i++) {
					result[i] = Integer.parseInt(parts[i]);
				}
				return (T) result;
			}
			// Returned as stored, with no conversion, so T must match the type that set wrote.
			return (T) v;
		}

		public void set(T value) {
			SharedPreferences.Editor e = prefs.edit();
			if (value instanceof Integer) {
				e.putInt(key, (Integer) value);
			} else if (value instanceof Boolean) {
				e.putBoolean(key, (Boolean) value);
			} else if (value instanceof Float) {
				e.putFloat(key, (Float) value);
			} else if (value instanceof Long) {
				e.putLong(key, (Long) value);
			} else if (value instanceof int[]) {
				StringBuilder sb = new StringBuilder();
				for (int i : (int[]) value) {
					// A comma goes before every number but the first: {3, 7} becomes "3,7", and an
					// empty array becomes "".
					sb.append(sb.length() == 0 ? "" : ",").append(i);
				}
				e.putString(key, sb.toString());
			} else if (value == null) {
				// Removing the key makes later get calls return the default.
				e.remove(key);
			} else {
				e.putString(key, value.toString());
			}
			e.apply();
		}
	}

	public static class SettingsStore {
		public static final Setting<Integer> itemSize = new Setting<>("itemSize", 60);
		public static final Setting<Boolean> fileChanged = new Setting<>("fileChanged", false);
		public static final Setting<Integer> mailListPadding = new Setting<>("mailListPadding", 30);
		public static final Setting<Float> timeSeconds = new Setting<>("timeSeconds", 0f);
		public static final Setting<int[]> rollenSelection = new Setting<>("rollenSelection", new int[0]);
		public static final Setting<Integer> rollenUnits = new Setting<>("rollenUnits", 30);
		public static final Setting<Boolean> longStatusTime = new Setting<>("longStatusTime", false);
	}

	public static class IdentityList {
		/**
		 * The dotted key keeps this per-list setting apart from the keys in SettingsStore.
		 */
		public final Setting<Integer> unitSize = new Setting<>("identityList.unitSize", 60);
	}

	public static final IdentityList identityList = new IdentityList();
}
