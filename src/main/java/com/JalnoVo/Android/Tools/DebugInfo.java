package com.JalnoVo.Android.Tools;

import android.content.pm.ApplicationInfo;

import com.JalnoVo.Parole.Android.ParoleApp;

/** Whether the app runs as a debuggable build. */
public class DebugInfo {
	public static boolean isEnabled() {
		return ParoleApp.instance != null
				&& (ParoleApp.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
