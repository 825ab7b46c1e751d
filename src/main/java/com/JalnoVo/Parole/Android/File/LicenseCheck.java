package com.JalnoVo.Parole.Android.File;

import outside.LicenseServer;

/** Asks the licence server whether this installation is licensed. */
public class LicenseCheck {
	public boolean isUnlocked() {
		return LicenseServer.isLicensed();
	}
}
