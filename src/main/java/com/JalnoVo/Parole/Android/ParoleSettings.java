package com.JalnoVo.Parole.Android;

/**
 * Settings of the parole screens, kept like AppSettings.
 */
public class ParoleSettings {
	public static class Default {
		public static final AppSettings.Setting<Integer> replikListUnit = new AppSettings.Setting<>("replikListUnit", 40);
		/** Minutes a parole opened from a QR code stays open. */
		public static final AppSettings.Setting<Integer> paroleTime = new AppSettings.Setting<>("paroleTime", 10);
		public static final AppSettings.Setting<Boolean> showAliases = new AppSettings.Setting<>("showAliases", true);
	}

	public boolean showAliases() {
		return Default.showAliases.get();
	}
}
