package com.JalnoVo.Parole.Android.Setup;

/**
 * How the app is set up: the shop switched off, extended functions on, the setup running.
 */
public class SetupConfig {
	public static final SetupConfig current = new SetupConfig();

	public boolean shopDisabled;
	public boolean extended;
	public boolean running;
}
